/*
 * Lets the user enter a payment reference number and asks a remote script whether that number
 * counts as a paid purchase. On success it stores a flag in the default shared preferences and
 * opens BoughtActivity. The OK button first checks the length of the number. Check_Paid_Or_Not
 * then starts a thread that checks connectivity and launches DownloadTaskCheckPaidOrNot, which
 * posts the reference, parses the reply into paid and acts on it in onPostExecute. The refID and
 * imei fields are shared between the click handler and the task, so refID must be set before the
 * task runs.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class BuyCheckActivity extends Activity {
    /**
     * Sent as the sku form field with every check.
     */
    static final String SKU_PREMIUM = "Pen";

    /**
     * Assigned in onCreate before any button can start the task that writes the purchase flag
     * through it.
     */
    SharedPreferences sp;
    private String[] infoArray;
    private String fullFileInfo;
    /**
     * Holds the last entered reference number. The click handler writes it, and doInBackground
     * copies it into imei, so the value at that moment is the one sent.
     */
    String refID = "";

    private String url_ico;
    private String url_banner;
    private String url_app;
    private String url_target;

    private String CurrentAppName = "quranpen";
    /**
     * Sent as the app_num form field.
     */
    private String CurrentAppNum = "6";
    /**
     * Prefilled message body for the SMS support button.
     */
    String sms_txt = "قرآن هُدی:\n";
    private static int amount = 20000;
    private String noteId = "";
    /**
     * Holds the reference while the request is built. Once a payment is confirmed it is
     * overwritten with Utility.IMEINumber, and that value goes into the stored flag.
     */
    private String imei = "";
    private int small_icon = R.drawable.email;
    private static final int notifyid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_check);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        TextView txt_page_text = findViewById(R.id.page_text);
        TextView txt_page_title = findViewById(R.id.page_title);
        final Button btnOK = findViewById(R.id.buttonOK);
        Button btnWhatsapp = findViewById(R.id.btnWhatsapp);
        Button btnEitaa = findViewById(R.id.btnEitaa);
        Button btnSms = findViewById(R.id.btnSMS);
        final EditText refNum = findViewById(R.id.editTextRefNum);
        // One typeface is loaded from assets and applied to every text widget below.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        txt_page_text.setTypeface(tf);
        txt_page_title.setTypeface(tf);
        btnOK.setTypeface(tf);
        btnWhatsapp.setTypeface(tf);
        btnEitaa.setTypeface(tf);
        btnSms.setTypeface(tf);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refID = refNum.getText().toString();
                // A reference shorter than six characters, such as "12345", is rejected locally
                // with a toast and no request is made. The text is not trimmed, so spaces count
                // toward the six.
                if (refID.length() < 6) {
                    Toast.makeText(getApplicationContext(),
                            "شماره تراکنش وارد شده معتبر نیست"
                            , Toast.LENGTH_LONG)
                            .show();
                } else {
                    Check_Paid_Or_Not();
                }
            }
        });
        btnEitaa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eitaa.com/quranapp_support"));
                startActivity(i);
            }
        });
        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/message/EXAMPLE0000000"));
                startActivity(i);
            }
        });
        btnSms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The sms: URI addresses Utility.supportNumber, and the sms_body extra prefills
                // the message with sms_txt.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + Utility.supportNumber));
                i.putExtra("sms_body", sms_txt);
                startActivity(i);
            }
        });
    }

    /**
     * Does the connectivity check on a worker thread. The offline alert is a dialog, so it is
     * posted back through runOnUiThread.
     */
    public void Check_Paid_Or_Not() {
        new Thread() {
            public void run() {
                try {
                    if (!Utility.isNetworkAvailable(getApplicationContext())) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Utility.alert(BuyCheckActivity.this, "شما به اینترنت متصل نیستید", "تایید");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // The application context given here is used only to reach the power
                        // service for the wake lock.
                        new DownloadTaskCheckPaidOrNot(getApplicationContext()).execute(new String[]{"https://quranapp.example/notify/"});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }.start();
    }

    /**
     * Posts the reference to the payment check script, records the verdict in paid, and in
     * onPostExecute either stores the purchase flag and opens BoughtActivity or shows an error
     * toast.
     */
    public class DownloadTaskCheckPaidOrNot extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Written in doInBackground and read in onPostExecute. It stays false when the request or
         * parsing fails, so any error ends in the error toast.
         */
        private boolean paid;

        public DownloadTaskCheckPaidOrNot(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                imei = refID;
                // Builds the URL-encoded form body "sku=Pen&app_num=6&imei=<reference>". For
                // example, a reference "123 456" is sent as imei=123+456.
                String skuSend = URLEncoder.encode("sku", "UTF-8") + "=" + URLEncoder.encode(SKU_PREMIUM, "UTF-8");
                String appNumSend = URLEncoder.encode("app_num", "UTF-8") + "=" + URLEncoder.encode(CurrentAppNum, "UTF-8");
                skuSend = skuSend + "&" + appNumSend;
                String imeiSend = URLEncoder.encode("imei", "UTF-8") + "=" + URLEncoder.encode(imei, "UTF-8");
                skuSend = skuSend + "&" + imeiSend;
                URL url = new URL("https://quranapp.example/notifyServer/paymentCheck.php");
                URLConnection conn = url.openConnection();
                // Enabling output makes the connection send the body; for an HTTP URL this turns
                // the request into a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(skuSend);
                wr.flush();
                BufferedReader reader = null;
                // Get and store the response
                try {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    String fullFileInfo = sb.toString();
                    // Strips newlines so that a one-line reply such as "3\n" becomes "3" for
                    // parsing.
                    fullFileInfo = fullFileInfo.replaceAll("\n", "");
                    // Any reply containing "false" means unpaid. Otherwise the whole reply must be
                    // an integer: "3" gives paid, "0" gives unpaid. A non-numeric reply throws
                    // NumberFormatException, which the catch below absorbs, leaving paid false.
                    if (fullFileInfo.contains("false")) {
                        paid = false;
                    } else {
                        int numb_paid_or_notify = Integer.valueOf(fullFileInfo);
                        if (numb_paid_or_notify > 0) {
                            paid = true;
                        } else {
                            paid = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // If getInputStream threw, reader is still null here, and the exception
                        // from this call is swallowed by the empty catch.
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null on every path, so onPostExecute always takes its else branch.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the request. It is tagged with the
            // task's class name and released at the start of onPostExecute.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // Released before either outcome is handled, so the lock is held only while the
            // request runs.
            mWakeLock.release();
            if (result != null) {

            } else {
                if (paid) {
                    imei = Utility.IMEINumber;
                    // Stores "essed" plus Utility.IMEINumber under the key essedes. commit writes
                    // synchronously, so the flag is saved before BoughtActivity starts.
                    sp.edit().putString("essedes", "essed" + imei).commit();
                    Intent i = new Intent(getApplicationContext(), BoughtActivity.class);
                    startActivity(i);
                    // Finishing removes this screen, so pressing back from BoughtActivity does not
                    // return to it.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "شماره اشتباه، با پشتیبانی تماس بگیرید"
                            , Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

}
