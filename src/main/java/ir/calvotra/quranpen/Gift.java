/*
 * Sells gift copies. The screen fetches a unit price from a server and lets the user enter a
 * count. It then shows the full total and a 10 percent discounted total, and on confirmation sends
 * the browser to a payment page. onCreate starts a thread that switches to the offline layout when
 * there is no network; otherwise it starts DownloadTaskPrice, which POSTs the sku and app number,
 * stores the parsed price in amount and recomputes the totals. The static fields tedad, amount and
 * full_amount_ba_takhfif are shared by that task, the count field's watcher and BuyFromZenderoid.
 * BuyFromZenderoid sends the discounted total and stores a random secret that the return screen
 * later compares.
 */
package ir.calvotra.quranpen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class Gift extends AppCompatActivity {

    /**
     * Sent as app_num in the price request and as AppNum in the payment request.
     */
    private String CurrentAppNum="6";
    static final String SKU_PREMIUM	="Pen";

    /**
     * Fetches the price in the background, holding a partial wake lock from onPreExecute until
     * onPostExecute. doInBackground always returns null, so onPostExecute always recomputes the
     * totals, whether or not the price request succeeded.
     */
    public class DownloadTaskPrice extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTaskPrice(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {

                String sku = SKU_PREMIUM;

                URL url;
                String data = "";
                // The body is form-encoded as sku=...&app_num=..., with every key and value
                // URL-encoded in UTF-8.
                data += URLEncoder.encode("sku", "UTF-8") + "=" + URLEncoder.encode(sku, "UTF-8");
                data += "&" + URLEncoder.encode("app_num", "UTF-8") + "=" + URLEncoder.encode(CurrentAppNum, "UTF-8");

                String text = "";
                BufferedReader reader = null;

                try {
                    // Defined URL  where to send data
                    url = new URL("https://quranpen.example/notifyServer/testp.php");


                    // Send POST data request

                    URLConnection conn = url.openConnection();
                    // With output enabled, the written body is sent, and for HTTP this makes the
                    // request a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    wr.close();

                    // Get the server response
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;


                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line + "\n");
                    }

                    // Lines are joined with newlines and then every newline is stripped before
                    // parsing, so a one-line reply of 60000 becomes 60000. A non-numeric reply
                    // throws, the catch below prints it, and amount keeps its earlier value, 58000
                    // at first.
                    text = sb.toString();

                    // Parse the price from the server response
                    amount=Integer.valueOf(text.replaceAll("\n", ""));
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        // The close in finally runs whether the exchange succeeded or failed.
                        reader.close();
                    } catch (Exception ex) {
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The wake lock is tagged with this task's class name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // Releases the lock taken in onPreExecute; this method runs on the UI thread.
            mWakeLock.release();
            if (result == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty count field asks for the count instead of computing totals.
                        if (((EditText) findViewById(R.id.tedad)).getText().length() == 0) {
                            Toast.makeText(getApplicationContext(), "تعداد را وارد کنید", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // With price 58000 and count 2, the screen shows 116000 and a discounted
                        // 104400, which is the product times 0.9, truncated to int.
                        tedad = Integer.valueOf(((EditText) findViewById(R.id.tedad)).getText().toString());
                        ((TextView) findViewById(R.id.mablagh_b_takhfif)).setText("( " + amount * tedad + " تومان)");
                        // This discounted total is the Amount that BuyFromZenderoid later sends.
                        full_amount_ba_takhfif=(int)(amount*tedad*0.9);
                        ((TextView) findViewById(R.id.mablagh_ba_takhfif)).setText("( " + full_amount_ba_takhfif + " تومان)");
                    }
                });
            }
        }
    }


    /**
     * These are static, so they outlive the activity instance; a Try again restart keeps the last
     * count and fetched price.
     */
    private static int tedad=1;
    private static int amount=58000;
    private static int full_amount_ba_takhfif=58000;
    private static String seller_name="فروشنده نمونه";
    private static String seller_mobile="09120000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gift);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);

        TextView txt_offline = (TextView)findViewById(R.id.txt_offline);
        TextView page_title = (TextView)findViewById(R.id.page_title);
        TextView tedad_title = (TextView)findViewById(R.id.tedad_title);
        TextView mablagh_b_takhfif = (TextView)findViewById(R.id.mablagh_b_takhfif);
        TextView mablagh_b_takhfif_title = (TextView)findViewById(R.id.mablagh_b_takhfif_title);
        TextView mablagh_ba_takhfif = (TextView)findViewById(R.id.mablagh_ba_takhfif);
        TextView mablagh_ba_takhfif_title = (TextView)findViewById(R.id.mablagh_ba_takhfif_title);
        TextView page_note = (TextView)findViewById(R.id.page_note);


        txt_offline.setTypeface(tf);
        page_title.setTypeface(tf);
        tedad_title.setTypeface(tf);
        mablagh_b_takhfif.setTypeface(tf);
        mablagh_b_takhfif_title.setTypeface(tf);
        mablagh_ba_takhfif.setTypeface(tf);
        mablagh_ba_takhfif_title.setTypeface(tf);
        page_note.setTypeface(tf);

        final LinearLayout layoutOffline = (LinearLayout) findViewById(R.id.layoutOffline);
        final LinearLayout layoutOnline = (LinearLayout) findViewById(R.id.layoutOnline);
        layoutOffline.setVisibility(View.GONE);
        // The online layout shows first; the network thread below may swap the two.
        layoutOnline.setVisibility(View.VISIBLE);

        Button buttonTryAgain = (Button) findViewById(R.id.buttonTryAgain);
        buttonTryAgain.setTypeface(tf);
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes this instance and starts a fresh one, which repeats the network check
                // and the price fetch.
                Intent myIntent = new Intent(getApplicationContext(), Gift.class);
                Gift.this.finish();
                startActivity(myIntent);
            }
        });


        Button buttonOK = (Button) findViewById(R.id.buttonOK);
        buttonOK.setTypeface(tf);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText seller_mobile_et = (EditText) findViewById(R.id.seller_mobile);
                // Only length is checked: 11 or more characters pass.
                if(seller_mobile_et.getText().toString().length()<11) {
                    Toast.makeText(getApplicationContext(),"شماره همراه معتبر وارد کنید",Toast.LENGTH_LONG).show();
                }
                else {
                    seller_mobile=seller_mobile_et.getText().toString();
                    // Saved through Utility so that BuyFromZenderoid can read it back with
                    // Get_Phone.
                    Utility.Set_Phone(getApplicationContext(),seller_mobile);
                    // Payment opens only when Utility.market contains this text; otherwise the
                    // number is saved and nothing else happens.
                    if(Utility.market.contains("zarrinpal")) {
                        BuyFromZenderoid();
                    }
                }
            }
        });


        Button buttonOfflinePay =(Button)findViewById(R.id.buttonOfflinePay);
        buttonOfflinePay.setTypeface(tf);
        buttonOfflinePay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only shows an alert dialog; nothing is stored or sent.
                Utility.alert(Gift.this, "لطفاً به شماره کارت 6037990000000000 به نام فروشنده نمونه - بانک ملی، مبلغ تعیین شده را واریز نمایید و رسید آن را از قسمت تماس با ما در ایتا ارسال فرمایید تا شناسه(ها)ی فعالسازی برای شما ارسال گردد", "تایید");
            }
        });


        final EditText tedad_et = (EditText)findViewById(R.id.tedad);
        tedad_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field returns early, so clearing the count keeps the last computed
                // totals on screen.
                if(tedad_et.getText().toString().length()<=0) {
                    return;
                }
                // Same calculation as in onPostExecute. The watcher keeps the totals current as
                // the user types, and the price task reuses the typed count when it finishes.
                tedad = Integer.valueOf(tedad_et.getText().toString());
                ((TextView) findViewById(R.id.mablagh_b_takhfif)).setText("( " + amount * tedad + " تومان)");
                full_amount_ba_takhfif=(int)(amount*tedad*0.9);
                ((TextView) findViewById(R.id.mablagh_ba_takhfif)).setText("( " + full_amount_ba_takhfif + " تومان)");
            }
        });


        // Runs off the UI thread. Layout changes go through runOnUiThread, and the price task is
        // started from here.
        new Thread() {
            public void run() {
                try{
                    // Without a network, the offline layout replaces the online one and no price
                    // is fetched.
                    if(!Utility.isNetworkAvailable(getApplicationContext())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layoutOffline.setVisibility(View.VISIBLE);
                                layoutOnline.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }

                    Get_Price();
                }
                catch (Exception e){}
            }
        }.start();

    }






    /**
     * Builds a random secret from SecureRandom.nextLong as a decimal string and saves it under the
     * key secret. It then opens a payment URL in the browser carrying that secret, the sku, the
     * discounted total, a description naming the count, the stored phone and the app number. The
     * callback scheme and host parameters tell the payment page where to return, and GiftBought
     * then compares the returned S value with the saved secret. The activity finishes after
     * launching.
     */
    public void BuyFromZenderoid() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        SecureRandom random = new SecureRandom();
        String Phone = Utility.Get_Phone(getApplicationContext());
        String rand_secret = String.valueOf(random.nextLong());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);   // store the payment secret in SharedPreferences
        // commit writes synchronously, so the secret is stored before the browser opens and before
        // the return screen reads it.
        sharedPreferences.edit().putString("secret", rand_secret).commit();
        String Description="هدیه ی "+"هُدی"+" نسخه "+Utility.Get_Version_Name(getApplicationContext()) + " " + Utility.market + " به تعداد "+tedad;

        intent.setData(Uri.parse("https://payment.example/zarinpal/request.php?S="+rand_secret+"&sku="+SKU_PREMIUM+"&Amount="+full_amount_ba_takhfif+"&Description="+Description+"&Mobile="+Phone+"&AppNum="+CurrentAppNum+"&paid_callback_scheme=quranpenscheme&not_paid_callback_scheme=quranpenscheme&paid_callback_host=bought_gift&not_paid_callback_host=zenderoidapp_gift"));
        startActivity(intent);
        finish();
    }




    /**
     * Starts the price task with the application context, which the task uses to get the power
     * service for its wake lock.
     */
    private void Get_Price() {
        // execute this when the downloader must be fired
        DownloadTaskPrice downloadTask = new DownloadTaskPrice(this.getApplicationContext());
        downloadTask.execute("https://quranpen.example/notify/");
    }


}
