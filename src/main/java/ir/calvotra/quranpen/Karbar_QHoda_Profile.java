/*
 * Shows the signed-in user's subscription status and keeps the locally stored subscription data in
 * step with the server. onCreate binds the views and buttons. If the activity was opened by a
 * payment-return URI, it checks the URI's secret against the one saved in preferences. Otherwise,
 * and after a good payment, it starts Send_Karbar_phone_to_Server_to_SignIn. That method posts the
 * mobile number on a background thread and stores the JSON answer through SignIn_Result into
 * Utility.karbar. It then posts back to the UI thread, where Show_Information reads those stored
 * fields to fill the screen.
 */
package ir.calvotra.quranpen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Karbar_QHoda_Profile extends AppCompatActivity {

    private static final String TAG = "QHoda Pardakht Payam";
    private TextView tv_mobile_number, tv_vaziat, tv_product_desc,tv_tarikh;
    private Button btn_new_pay, btn_return,btn_logout;
    LinearLayout lt_product_tarikh,lt_product_title;
    /**
     * Written by the background sign-in thread and read in the runnable it posts to the UI thread.
     * It stays -1 unless a parsed server answer yields 1.
     */
    private int Sign_In_result = -1;
    /**
     * The Application object, so try_counter lives across new instances of this activity,
     * including the one it starts for itself on a failed sign-in.
     */
    GlobalClass globalVariable;
    Context ctx;
    /**
     * Taken from the payment-return URI and only used for logging.
     */
    private String RefID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so this order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Edge-to-edge layout, system bar insets applied as padding
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_karbar_qhoda_profile);
        View content = findViewById(android.R.id.content);
        Utility.fixPaddingAndroid15(this.getWindow(), content);
        // Pads the root view by the system bar insets so content is not drawn under the status or
        // navigation bars once edge-to-edge is on.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        ctx = getApplicationContext();
        globalVariable = (GlobalClass) getApplication();

        // A stored mobile that is the text "null" or not exactly 11 characters sends the user to
        // the subscription page. finish() does not end onCreate, so the setup below still runs.
        if(Utility.karbar.get_Mobile(ctx).matches("null") || Utility.karbar.get_Mobile(ctx).length()!=11){
            // no valid mobile number stored, go to the subscription page
            Intent goto_tarakoneshim_shodeh = new Intent(getApplicationContext(), Eshterak_QHoda.class);
            startActivity(goto_tarakoneshim_shodeh);
            finish();
        }

        tv_mobile_number = findViewById(R.id.tv_mobile_number);
        tv_vaziat = findViewById(R.id.tv_vaziat);
        tv_product_desc = findViewById(R.id.tv_product_desc);
        tv_tarikh = findViewById(R.id.tv_tarikh);
        btn_new_pay= findViewById(R.id.btn_new_pay);
        btn_return= findViewById(R.id.btn_return);
        btn_logout= findViewById(R.id.btn_logout);
        lt_product_title= findViewById(R.id.lt_product_title);
        lt_product_tarikh= findViewById(R.id.lt_product_tarikh);

        /////////////////////////// Handle behavior of buttons /////////////////////////////////
        btn_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Karbar_QHoda_Profile.this.finish();
            }
        });

        btn_new_pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent go_to_QHoda_Products = new Intent(getApplicationContext(), QHoda_Products.class);
                startActivity(go_to_QHoda_Products);
                // Finishing here makes the products page replace this one instead of stacking on
                // top of it.
                finish();//finishing activity

            }
        });


        Button btn_tamas = findViewById(R.id.btn_tamas);
        btn_tamas.setOnClickListener(v -> {
            Intent goto_tamas = new Intent(getApplicationContext(), TamasBaMa.class);
            startActivity(goto_tamas);
            finish();
        });

        btn_logout.setOnClickListener(v -> PromptLogout());
        /////////////////// Handle Behavior of Buttons  End //////////////////////////

        ///////////////////// Receiving intent from the payment page /////////////////////
        Intent intent = getIntent();
        // Data is non-null only when the activity was opened through a URI, as on return from the
        // payment page. A plain launch goes straight to the server refresh below.
        Uri data = intent.getData();
        if (data != null) {
            try {
                // query left out, it carries the payment secret
                Log.d(TAG, data.buildUpon().clearQuery().build().toString());
                Log.d(TAG, data.getScheme());
                Log.d(TAG, data.getHost());

                String bazgasht_url = data.toString();
                RefID = data.getQueryParameter("RefID");
                // Parameter "S" carries the server's copy of the secret stored on the phone before
                // payment.
                String secret_from_server = data.getQueryParameter("S");

                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
                String secret_at_phone = SP.getString("secret", null);
                // Passes only when the stored secret is non-empty and appears anywhere inside the
                // server's value. For example, stored "abc" matches server "xabcx", while a
                // missing "S" or no stored secret fails.
                boolean secret_is_ok = secret_at_phone != null && !secret_at_phone.isEmpty()
                        && secret_from_server != null && secret_from_server.contains(secret_at_phone);

                String haml_payam_title, haml_payam_matn;

                if (secret_is_ok) {
                    haml_payam_title = "عضویت موفقیت آمیز";
                    haml_payam_matn = "فرایند تهیه ی اشتراک شما با موفقیت انجام شد. اکنون تمامی امکانات برنامه برای شما فعال می باشد.";
                    Utility.Popup_Alert(Karbar_QHoda_Profile.this,haml_payam_title,haml_payam_matn, getLayoutInflater().inflate(R.layout.popup_alert, null));
                    // fetch the updated subscription data from the server
                    Send_Karbar_phone_to_Server_to_SignIn();
                    Log.d(TAG, RefID);

                }else{
                    //secret is not ok
                    haml_payam_title = "توجه";
                    haml_payam_matn = "مشکلی در فرایند پرداخت رخ داده است. با پشتیبانی تماس بگیرید.";
                    Utility.Popup_Alert(Karbar_QHoda_Profile.this,haml_payam_title,haml_payam_matn, getLayoutInflater().inflate(R.layout.popup_alert, null));
                }
            } catch (Exception ee) {
                // nothing to display
            }
        }else {
            Send_Karbar_phone_to_Server_to_SignIn();
        }

    }//End Of AcOnCreate

    /**
     * Clears the stored account through Utility.karbar and closes the page. The Toast uses the
     * application context, so it still shows after finish().
     */
    public void Logout(){
        Utility.karbar.LogOut(getApplicationContext());
        finish();
        Toast.makeText(getApplicationContext(), "با موفقیت از حساب خارج شدید", Toast.LENGTH_LONG).show();
    }

    /**
     * Asks for confirmation first. Only the positive button leads to Logout.
     */
    private void PromptLogout()
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        Logout();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        //do nothing
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("آیا برای خروج از حساب اطمینان دارید؟").setPositiveButton("بله", dialogClickListener)
                .setNegativeButton("خیر", dialogClickListener).show();
    }

    /**
     * Reloads all stored fields and then fills the screen. The stored server day count is used
     * only to spot the "not bought" value -50000. The days shown come from
     * Calculate_Days_Left_Offline.
     */
    public void Show_Information(){
        Utility.karbar.get_all_fields(getApplicationContext());

        tv_mobile_number.setText(Utility.EnglishToArabic(Utility.karbar.mobile));
        int in_vazeat_bar = Utility.karbar.get_Eshterak_Days_Left(ctx);

        btn_logout.setVisibility(View.VISIBLE);

        // Not bought: the product layouts and the return button are hidden, the pay button is
        // shown, and nothing else is filled in.
        if (in_vazeat_bar == -50000) { //not yet bought
            tv_vaziat.setText("تا کنون برای ثبت نام، اشتراکی خریداری نشده است.");
            HideItems();
            return;
        }else{ ShowItems();}
        tv_tarikh.setText(Utility.EnglishToArabic(Utility.GetShamsidate( Utility.karbar.get_Eshterak_kharid_Tarikh(ctx) ) ));
        tv_product_desc.setText("اشتراک "+Utility.karbar.get_Eshterak_Vaziat_Title(ctx));


        int in_vazeat_bar_offline = Utility.karbar.Calculate_Days_Left_Offline(ctx);

        // Zero counts as expired. For example, -3 prints "ended 3 days ago" through Math.abs,
        // shows the pay button and hides return.
        if (in_vazeat_bar_offline < 1) {
            String rooz = Utility.EnglishToArabic(String.valueOf(Math.abs(in_vazeat_bar_offline)));
            tv_vaziat.setText("مدت اشتراک شما " + rooz + " روز قبل به پایان رسیده است.");
            btn_new_pay.setVisibility(View.VISIBLE);
            btn_return.setVisibility(View.GONE);
        } else if (in_vazeat_bar_offline >= 1) {
            btn_new_pay.setVisibility(View.GONE);
            btn_return.setVisibility(View.VISIBLE);

            // 50000 is the value this code treats as a permanent subscription, matching the text
            // it prints. Any other positive value prints as days remaining.
            if (in_vazeat_bar_offline == 50000) {//dayemi
                tv_vaziat.setText("اشتراک دائمی و همیشگی شما برای " + Utility.app_name + " فعال است.");

            } else {//sal & mah
                String rooz = Utility.EnglishToArabic(String.valueOf(in_vazeat_bar_offline));
                tv_vaziat.setText("از اشتراک شما " + rooz + " روز باقی مانده است.");
            }
        }
    }

    public void ShowItems(){
        lt_product_tarikh.setVisibility(View.VISIBLE);
        lt_product_title.setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding the product rows, it sets up the buttons for a user with no subscription.
     */
    public void HideItems(){
        lt_product_tarikh.setVisibility(View.GONE);
        lt_product_title.setVisibility(View.GONE);
        btn_return.setVisibility(View.GONE);
        btn_new_pay.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the network work off the UI thread, because Android forbids network calls on the main
     * thread. All view changes go back through runOnUiThread.
     */
    private void Send_Karbar_phone_to_Server_to_SignIn() {
        new Thread(new Runnable() {
            public void run() {
                try {// post the user's mobile number to the server and read the subscription state
                    // With no network, the screen is filled from the data already stored on the
                    // phone.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!Utility.isNetworkAvailable(getApplicationContext())) {
                                Show_Information();
                            }
                        }
                    });

                    // This return leaves run() entirely, so the result runnable at the end is
                    // never posted. That covers the offline case and a mobile whose length is not
                    // 11.
                    if (!Utility.isNetworkAvailable(getApplicationContext()) || Utility.karbar.get_Mobile(ctx).length() != 11) {
                        return;
                    }

                    String data;
                    // Builds a form body like karbar_mobile=<mobile>&app_num=<app num>, with each
                    // name and value URL-encoded as UTF-8.
                    data = URLEncoder.encode("karbar_mobile", "UTF-8") + "=" + URLEncoder.encode(Utility.karbar.get_Mobile(getApplicationContext()), "UTF-8");
                    data += "&" + URLEncoder.encode("app_num", "UTF-8") + "=" + URLEncoder.encode(Utility.CurrentAppNum, "UTF-8");

                    URL url;
                    URLConnection urlConnection;
                    String myUrl = "https://api.example/notifyServer/karbar_sign_in.php";
                    try {
                        //send post action
                        url = new URL(myUrl);
                        urlConnection = url.openConnection();
                        // For an HTTP connection, setDoOutput(true) turns the request into a POST
                        // carrying the body written below.
                        urlConnection.setDoOutput(true);
                        OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                        osw.write(data);
                        osw.flush();
                        // The body is flushed and closed before getInputStream, which sends the
                        // request and waits for the reply.
                        osw.close();

                        String newLine = "";

                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                            StringBuilder response = new StringBuilder();
                            String inputLine;

                            while ((inputLine = reader.readLine()) != null) {
                                response.append(inputLine + "\n");
                            }

                            newLine = response.toString();

                            JSONObject json_exsit_result = new JSONObject(newLine);
                            // The reader is closed by try-with-resources. A JSON parse error, or
                            // the RuntimeException thrown by SignIn_Result, lands in the catch
                            // below and leaves Sign_In_result unchanged.
                            Sign_In_result = SignIn_Result(json_exsit_result);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a finished or failed request, but not after the early return
                // above.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (Sign_In_result == 1) {//signed in
                            Show_Information();
                        } else {//sign in failed
                            // try_counter sits on the Application object. The first failure
                            // restarts this activity once for a new attempt. Any later failure
                            // shows the contact-support popup instead.
                            if (globalVariable.try_counter == 0) {// first failure: reopen this page once
                                globalVariable.try_counter = globalVariable.try_counter + 1;
                                Intent eshterak = new Intent(getApplicationContext(), Karbar_QHoda_Profile.class);
                                startActivity(eshterak);
                                finish();
                            } else {
                                String title, matn;
                                title = null;
                                matn = "اشکالی در ورود به حساب کاربری شما به وجود آمده، اتصال به اینترنت را بررسی کنید و اگر بازهم مشکل برطرف نشد با پشتیبانی تماس بگیرید. (در صفحه اول برنامه، امکانات را انتخاب کنید و سپس تماس با ما را انتخاب کنید)";
                                Utility.Popup_Alert(Karbar_QHoda_Profile.this, title, matn, getLayoutInflater().inflate(R.layout.popup_alert, null));
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Saves the server's karbar_id, days_left, tarikh, days_num and title into Utility.karbar,
     * along with a status text and active flag chosen by days_left. It returns 1 once karbar_id is
     * stored. A missing key throws a JSONException, which is rethrown as a RuntimeException, so no
     * value is returned even if some fields were already saved.
     */
    private int SignIn_Result(JSONObject j_object){
        int result = -1;
        try {
            Context ctx;
            ctx = getApplicationContext();

            String karbar_id =  j_object.getString("karbar_id");
            Utility.karbar.set_ID(ctx,karbar_id);
            result = 1;

            int days_left = j_object.getInt("days_left");
            Utility.karbar.set_Eshterak_Days_Left(ctx,days_left);

            // -50000 marks "not bought yet". In that case no date, day count or title is stored.
            if (days_left == -50000) {//not bought yet
                Utility.karbar.set_Eshterak_Vaziat_Tozih(ctx, "هنوز اشتراکی خریده نشده است.");
                Utility.karbar.set_Eshterak_Days_Left(ctx, days_left);
                Utility.karbar.set_Eshterak_Is_Active(ctx, false);

            } else {
                // Zero or negative days means expired: the purchase date is kept and the
                // subscription is marked inactive. For example, -5 stores the text "ended 5 days
                // ago".
                if (days_left < 1) {
                    Utility.karbar.set_Eshterak_kharid_Tarikh(ctx, j_object.getString("tarikh"));

                    String rooz = Utility.EnglishToArabic(String.valueOf(Math.abs(days_left)));
                    Utility.karbar.set_Eshterak_Vaziat_Tozih(ctx,"مدت اشتراک شما " + rooz + " روز قبل به پایان رسیده است.");
                    Utility.karbar.set_Eshterak_Days_Left(ctx, days_left);
                    Utility.karbar.set_Eshterak_Is_Active(ctx, false);

                } else if (days_left >= 1) {

                    if (days_left == 50000) {//dayemi
                        Utility.karbar.set_Eshterak_Vaziat_Tozih(ctx,"اشتراک دائمی و همیشگی شما برای " + Utility.app_name + " فعال است.");
                    } else {//sal & mah
                        String rooz = Utility.EnglishToArabic(String.valueOf(days_left));
                        Utility.karbar.set_Eshterak_Vaziat_Tozih(ctx,rooz + " روز از اشتراک شما باقی مانده است.");
                    }

                    Utility.karbar.set_Eshterak_kharid_Tarikh(ctx,j_object.getString("tarikh"));
                    Utility.karbar.set_Eshterak_Days_Left(ctx, days_left);
                    Utility.karbar.set_Eshterak_Is_Active(ctx, true);
                }

                // Only reached for a bought subscription, expired or active.
                Utility.karbar.set_Eshterak_Days_Num(ctx,j_object.getInt("days_num"));
                Utility.karbar.set_Eshterak_Vaziat_Title(ctx,j_object.getString("title"));
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

}
