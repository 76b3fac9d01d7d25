/*
 * Verifies a phone number by texting a random four-digit code and signing the user in once the
 * typed code matches. onCreate takes the number from the application object and starts Send_Data
 * at once. Send_Data, on a worker thread, creates token, posts it to the Kavenegar verify lookup
 * endpoint and, on status 200, saves it and starts a 59-second countdown that swaps the validate
 * and retry buttons. Validate_Token compares typed input with token and, on a match, runs
 * Send_Karbar_phone_to_Server_to_SignIn, which lets SignIn_Result copy subscription data into
 * Utility.karbar before opening one of two activities. Worker threads hand results to the UI
 * thread through the fields stat, token and Sign_In_result.
 */
package ir.calvotra.quranpen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneValidating extends AppCompatActivity {
    GlobalClass globalVariable;
    String phoneNumber;
    EditText editTextCode;
    TextView tv_change_phone;
    TextView tv_sms_timer, tv_phone_sent;
    Button buttonTryAgain, buttonValidate;
    private String token;
    /**
     * Static, so every instance shares it; it is assigned in onCreate and used by Send_Data's UI
     * callback to store the sent code under "sms_random_token".
     */
    static SharedPreferences sp;
    private Context context;
    /**
     * Holds the status read from the SMS response; -1 means no usable answer, and only 200 counts
     * as a successful send.
     */
    private int stat = -1;

    /**
     * Stays -1 until SignIn_Result returns 1; the sign-in UI callback navigates only when it
     * equals 1, otherwise it shows the failure alert.
     */
    private int Sign_In_result = -1;
    /**
     * The code typed by the user, copied in by the validate button and by the text watcher, then
     * read by Validate_Token.
     */
    private String entered_token;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView adds content, otherwise Android
        // throws, so this order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_phone_validating);
        Utility.fixPaddingAndroid15(getWindow(),
                findViewById(android.R.id.content));
        // With edge-to-edge enabled, the root view is padded by the system bar insets so its
        // content is not drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        globalVariable = (GlobalClass) getApplication();
        context = getApplicationContext();

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        phoneNumber = globalVariable.phone_number;

        // Send_Data runs before the views below are looked up. Its UI work is posted through
        // runOnUiThread to the main thread, which is busy in onCreate, so those runnables only run
        // after every findViewById here has finished.
        Send_Data(); // First Send SMS

        editTextCode = findViewById(R.id.editTextCode);
        tv_change_phone = findViewById(R.id.tv_change_phone);
        tv_sms_timer = findViewById(R.id.tv_sms_timer);
        tv_phone_sent = findViewById(R.id.tv_phone_sent);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        buttonValidate = findViewById(R.id.buttonValidate);

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                Send_Data();
            }
        });


        buttonValidate.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // Validate Token and Start Next Activity
                String entered_code = editTextCode.getText().toString();
                // Input shorter than four characters is stopped here; longer input passes, and
                // Validate_Token then rejects any length other than four.
                if (entered_code.length() < 4) {
                    Utility.Popup_Alert(PhoneValidating.this, null,
                            "کد چهار رقمی که برای شما پیامک شده را در کادر سفید رنگ وارد کنید",
                            getLayoutInflater().inflate(R.layout.popup_alert, null));
                } else if (Double.isNaN(Double.parseDouble(Utility.ArabicToEnglish(entered_code)))) {
                    Utility.Popup_Alert(PhoneValidating.this, null,
                            "کد وارد شده با کدی که برای شما پیامک شده مطابقت ندارد",
                            getLayoutInflater().inflate(R.layout.popup_alert, null));
                } else {
                    // Only input that passed both checks reaches Validate_Token, which reads it
                    // from this field rather than taking a parameter.
                    entered_token = entered_code;
                    Validate_Token();
                }
            }
        });

        tv_change_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to Eshterak_QHoda to enter another number; finish() removes this screen
                // so Back does not come back to a code sent to the old number.
                Intent i = new Intent(getApplicationContext(), Eshterak_QHoda.class);
                startActivity(i);
                finish();
            }
        });

        editTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = editTextCode.getText().toString();
                // The empty branch ignores short input; only text of exactly four characters is
                // stored, and the watcher has no other effect.
                if (code.length() < 4 || Double.isNaN(Double.parseDouble(Utility.ArabicToEnglish(code)))) {
                } else {
                    if (code.length() == 4) {
                        entered_token = code;
                    }
                }
            }
        });

    }

    private void Validate_Token() {
        // The code is passed through Utility.ArabicToEnglish first, so both the length check and
        // the comparison below use the converted text.
        entered_token = Utility.ArabicToEnglish(entered_token);
        if (entered_token.length() != 4) {
            Utility.Popup_Alert(PhoneValidating.this, null,
                    "کد وارد شده باید چهار رقم باشد", getLayoutInflater().inflate(R.layout.popup_alert, null));
        } else {
            // token is replaced on every Send_Data call before the request is made, so after a
            // retry a code from an earlier SMS no longer matches, even when the new send fails.
            if (token.equals(entered_token)) {
                // The number is stored before sign-in because the sign-in request reads it back
                // through Utility.karbar.get_Mobile.
                Utility.Set_Phone(context, phoneNumber);
                Utility.karbar.set_Mobile(context, phoneNumber);
                Send_Karbar_phone_to_Server_to_SignIn();
            } else {
                Utility.Popup_Alert(PhoneValidating.this, null,
                        "کد وارد شده با کدی که برای شما پیامک شده مطابقت ندارد",
                        getLayoutInflater().inflate(R.layout.popup_alert, null));
            }
        }
    }

    private void Send_Karbar_phone_to_Server_to_SignIn() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The status text is updated on the UI thread, because this runnable runs on a
                    // worker thread where views must not be touched.
                    runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            tv_phone_sent.setText("در حال وارد شدن...");
                        }
                    });

                    // Builds a form-encoded body such as
                    // karbar_mobile=<number>&app_num=<CurrentAppNum>, encoding each key and value
                    // as UTF-8.
                    String data = URLEncoder.encode("karbar_mobile", "UTF-8") + "="
                            + URLEncoder.encode(
                                    Utility.karbar.get_Mobile(context),
                            "UTF-8");
                    data += "&" + URLEncoder.encode("app_num", "UTF-8") + "="
                            + URLEncoder.encode(Utility.CurrentAppNum, "UTF-8");

                    BufferedReader reader = null;
                    try {
                        // Defined URL  where to send data
                        URL url = new URL("https://server.example/notifyServer/karbar_sign_in.php");

                        // Send POST data request
                        URLConnection conn = url.openConnection();
                        // Enabling output makes the connection send the written body, which for an
                        // HTTP connection turns the request into a POST.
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

                        // Append Server Response To Content String
                        String server_response = sb.toString();

                        // Create JSONObject from JSON response string
                        JSONObject obj = new JSONObject(server_response);

                        // SignIn_Result either returns 1 or throws; a missing or wrongly typed key
                        // ends in the catch below, and Sign_In_result keeps its previous value.
                        Sign_In_result = SignIn_Result(obj);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after the network step whether it succeeded or failed, so the user always
                // gets either navigation or an alert.
                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        if(Sign_In_result == 1) {
                            // The destination depends on the active flag that SignIn_Result has
                            // just stored: an active subscription opens the profile screen,
                            // anything else opens QHoda_Products.
                            if(Utility.karbar.get_Eshterak_Is_Active(context)) {
                                // Start new activity
                                Intent i = new Intent(
                                        getApplicationContext(),
                                        Karbar_QHoda_Profile.class);
                                startActivity(i);
                                finish();

                            } else {
                                // User is not active
                                // Start Eshterak Activity
                                Intent i = new Intent(
                                        getApplicationContext(),
                                        QHoda_Products.class);
                                startActivity(i);
                                finish();

                            }
                        } else {
                            // sign in failed
                            Utility.Popup_Alert(PhoneValidating.this, null,
                                    "اشکالی در ورود به حساب کاربری شما به وجود آمده، لطفاً با پشتیبانی تماس بگیرید. (در صفحه اول برنامه، امکانات را انتخاب کنید و سپس تماس با ما را انتخاب کنید)",
                                    getLayoutInflater().inflate(R.layout.popup_alert, null));
                        }

                    }
                });
            }
        });
        thread.start();  //start the thread
    }

    /**
     * Pads to two digits for the timer label, for example 7 gives "07" and 42 gives "42".
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Lets the code be submitted only while the countdown runs; when it ends, validation is hidden
     * and the retry button is shown instead.
     */
    public void Restart_Timer() {
        buttonTryAgain.setVisibility(View.INVISIBLE);
        buttonValidate.setVisibility(View.VISIBLE);

        // A one-element array is used because the anonymous timer can only capture effectively
        // final locals, yet the counter must change on each tick.
        int[] time = { 59 };
        // Lasts 59 seconds and ticks every second, so the label counts down from "0:59", one
        // second per tick.
        new CountDownTimer(59000L, 1000L) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                tv_sms_timer.setText("0:" + checkDigit(time[0]));
                time[0] = time[0] - 1;
            }

            public void onFinish() {
                buttonValidate.setVisibility(View.INVISIBLE);
                buttonTryAgain.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    public void Send_Data() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            tv_phone_sent.setText("در حال ارسال کد تایید....");
                        }
                    });


                    // Resetting here keeps a 200 from an earlier send from being taken as success
                    // if this request fails before a status is read.
                    stat = -1;
                    // four-digit verification code in [1000, 9999)
                    int randomNumber = 1000 + new SecureRandom().nextInt(8999);
                    token = String.valueOf(randomNumber);

                    String apiKey = Utility.SMS_API_Key;
                    // The API key is a path segment of the endpoint URL, not a form field.
                    String url = "https://api.kavenegar.com/v1/" + apiKey + "/verify/lookup.json";
                    // The form body carries receptor (the phone number), token (the code) and
                    // template (Utility.SMS_Template).
                    String data = URLEncoder.encode("receptor", "UTF-8") + "="
                            + URLEncoder.encode(phoneNumber, "UTF-8");
                    data += "&" + URLEncoder.encode("token", "UTF-8") + "="
                            + URLEncoder.encode(token, "UTF-8");
                    data += "&" + URLEncoder.encode("template", "UTF-8") + "="
                            + URLEncoder.encode(Utility.SMS_Template, "UTF-8");

                    BufferedReader reader = null;
                    try {
                        URL obj = new URL(url);
                        URLConnection conn = obj.openConnection();
                        conn.setDoOutput(true);
                        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                        wr.write(data);
                        wr.flush();
                        wr.close();

                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        String server_response = sb.toString();

                        // Create JSONObject from JSON response string
                        JSONObject obj_sms = new JSONObject(server_response);
                        // SMS_Result throws on an unexpected response shape; that is caught by the
                        // catch just below, leaving stat at -1.
                        stat = SMS_Result(obj_sms);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // Any status other than 200, including the -1 left by a failure, ends in
                        // the error toast.
                        if (stat == 200) { // OK
                            tv_phone_sent.setText("کد تایید به شماره " + phoneNumber + " ارسال شد");

                            // commit() writes synchronously, so the token is on disk before this
                            // callback returns.
                            sp.edit().putString("sms_random_token", token).commit();

                            // The countdown starts only after a successful send; after a failed
                            // send the buttons keep their current visibility, so the user can
                            // retry if the retry button is showing.
                            Restart_Timer();

                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "اشکالی در ارسال پیامک تایید پیش آمده، مجددا تلاش کنید",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });


            }
        });

        thread.start();  //start the thread

    } // Send Data

    /**
     * Expects a response shaped like {"return":{"status":200}} and returns the inner status; any
     * JSON error is rethrown unchecked for the caller's catch.
     */
    private int SMS_Result(JSONObject obj_sms) {
        try {
            JSONObject returnObj = obj_sms.getJSONObject("return");
            return returnObj.getInt("status");

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies sign-in data into Utility.karbar and picks one of three cases from days_left: no
     * purchase, expired, or active. karbar_id and days_left are read first, so a response missing
     * either stores nothing beyond what was already set.
     */
    private int SignIn_Result(JSONObject obj) {
        try {
            Context context = getApplicationContext();

            Utility.karbar.set_ID(context, obj.getString("karbar_id"));

            int Eshterak_Days_Left = obj.getInt("days_left");
            Utility.karbar.set_Eshterak_Days_Left(context, Eshterak_Days_Left);

            // -50000 marks a subscription that was never bought; this branch sets only the text,
            // the day count and the inactive flag, skipping tarikh, days_num and title.
            if(Eshterak_Days_Left == -50000) {

                // خریداری نشده
                Utility.karbar.set_Eshterak_Vaziat_Tozih(context,
                        "هنوز اشتراکی خریده نشده است.");

                Utility.karbar.set_Eshterak_Days_Left(context,
                        Eshterak_Days_Left);

                Utility.karbar.set_Eshterak_Is_Active(context, false);


            } else {
                // Zero or a negative count means expired. For example, -3 builds a message around
                // Math.abs(-3) = 3, passed through Utility.EnglishToArabic, and marks the user
                // inactive.
                if(Eshterak_Days_Left < 1) {
                    // سررسید شده یا اشتراک شخصی کاربر منقضی شده
                    Utility.karbar.set_Eshterak_kharid_Tarikh(context,
                            obj.getString("tarikh"));

                    Utility.karbar.set_Eshterak_Vaziat_Tozih(context,
                            "مدت اشتراک شما " + Utility.EnglishToArabic(String.valueOf(
                                    Math.abs(Eshterak_Days_Left))) + " روز قبل به پایان رسیده است.");

                    Utility.karbar.set_Eshterak_Days_Left(context,
                            Eshterak_Days_Left);

                    Utility.karbar.set_Eshterak_Is_Active(context, false);


                } else if(Eshterak_Days_Left >= 1) {
                    // اشتراک شخصی فعال است

                    if ( Eshterak_Days_Left == 50000) {
                        // 50000 marks a permanent subscription and gets its own message naming
                        // Utility.app_name instead of a day count.
                        Utility.karbar.set_Eshterak_Vaziat_Tozih(context,
                            "اشتراک دائمی و همیشگی شما برای " + Utility.app_name + " فعال است.");
                    } else {
                        // Any other positive count is shown as a number of days left, for example
                        // 12 produces a message containing the converted 12.
                        Utility.karbar.set_Eshterak_Vaziat_Tozih(context,
                            Utility.EnglishToArabic(String.valueOf(Eshterak_Days_Left)) +
                                    " روز از اشتراک شما باقی مانده است.");
                    }
                    Utility.karbar.set_Eshterak_kharid_Tarikh(context,
                            obj.getString("tarikh"));

                    Utility.karbar.set_Eshterak_Days_Left(context,
                            Eshterak_Days_Left);

                    Utility.karbar.set_Eshterak_Is_Active(context, true);
                }

                // Reached in both the expired and the active case, so both require days_num and
                // title in the response.
                Utility.karbar.set_Eshterak_Days_Num(context,
                        (obj.getInt("days_num")));

                Utility.karbar.set_Eshterak_Vaziat_Title(context,
                        obj.getString("title"));
            }

            // Every path that does not throw returns 1, so the caller treats any fully parsed
            // response as a successful sign-in.
            return 1;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }



}
