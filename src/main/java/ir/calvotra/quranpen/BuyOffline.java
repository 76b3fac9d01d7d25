/*
 * Shows the offline purchase screen, fetching the current price from a remote script on creation
 * and displaying it, alongside buttons that open support channels. onCreate starts
 * DownloadTaskPrice, which posts the SKU and app number and parses the reply as an integer into
 * the static amount. onPostExecute then writes that amount into the price text. If the request or
 * parsing fails, the text shows whatever amount last held, which starts at 58000.
 */
package ir.calvotra.quranpen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class BuyOffline extends AppCompatActivity {
    static final String SKU_PREMIUM = "Pen";
    private String CurrentAppNum = "6";
    /**
     * Static, so a price fetched once is kept for later instances of this screen in the same
     * process. The 58000 default is shown if no fetch has succeeded.
     */
    private static int amount = 58000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_offline);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));
        // The task is started before the views are looked up. The price text is only written in
        // onPostExecute, after setContentView has finished, so the view exists by then.
        Get_Price();
        TextView txt_page_text = findViewById(R.id.page_text);
        TextView txt_page_title = findViewById(R.id.page_title);
        final TextView txt_price = findViewById(R.id.price_text);
        Button btnEitaa = findViewById(R.id.btnEitaa);
        Button btnSms = findViewById(R.id.btnSMS);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        txt_page_text.setTypeface(tf);
        txt_page_title.setTypeface(tf);
        btnEitaa.setTypeface(tf);
        btnSms.setTypeface(tf);

        btnEitaa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eitaa.com/quranapp_support"));
                startActivity(i);
            }
        });
        btnSms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + Utility.supportNumber));
                // Prefills the SMS with Utility.sms_txt.
                i.putExtra("sms_body", Utility.sms_txt);
                startActivity(i);
            }
        });
    }

    /**
     * Called from onCreate on the UI thread, which is the thread AsyncTask.execute expects.
     */
    private void Get_Price() {
        new DownloadTaskPrice(getApplicationContext()).execute("https://quranapp.example/notify/");
    }

    public class DownloadTaskPrice extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTaskPrice(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // The body is "sku=Pen&app_num=6" and carries no user identifier, so the reply
                // depends only on the product and app number.
                String skuSend = URLEncoder.encode("sku", "UTF-8") + "=" + URLEncoder.encode(SKU_PREMIUM, "UTF-8");
                String appNumSend = URLEncoder.encode("app_num", "UTF-8") + "=" + URLEncoder.encode(CurrentAppNum, "UTF-8");
                skuSend = skuSend + "&" + appNumSend;
                BufferedReader reader = null;
                // Get and store the response
                try {
                    URL url = new URL("https://quranapp.example/notifyServer/testp.php");
                    URLConnection conn = url.openConnection();
                    // Turns the HTTP request into a POST carrying the form body.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(skuSend);
                    wr.flush();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    String fullFileInfo = sb.toString();
                    fullFileInfo = fullFileInfo.replaceAll("\n", "");
                    // A reply "58000\n" becomes "58000" and sets amount to 58000. A non-numeric
                    // reply throws NumberFormatException, which the catch below absorbs, leaving
                    // amount unchanged.
                    BuyOffline.amount = Integer.valueOf(fullFileInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // reader is still null if opening the connection or stream threw, and the
                        // exception from this call is swallowed.
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Returns null on every path, so onPostExecute always updates the price text.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU on during the request and is released first thing
            // in onPostExecute.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            if (result != null) {

            } else {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable
                // at once. With amount 58000, the text shows 58000 toman as a one-time payment.
                runOnUiThread(new Runnable() {
                    public void run() {
                        ((TextView) findViewById(R.id.price_text)).setText("(یک بار پرداخت برای همیشه: " + amount + " تومان)");
                    }
                });
            }
        }
    }
}
