/*
 * Collects the user's mobile number before the products screen. If the profile already holds a
 * mobile value other than the text "null", it opens QHoda_Products and finishes. Otherwise the
 * submit button rejects input that is empty, non-digit or not 11 digits, then checks the network.
 * It stores an accepted number in GlobalClass.phone_number and hands control to PhoneValidating. A
 * privacy link and a contact button open other screens.
 */
package ir.calvotra.quranpen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class Eshterak_QHoda extends AppCompatActivity {

    /**
     * The preferences handle is static, so every instance shares it; onCreate reassigns it.
     */
    static SharedPreferences sp;
    String phoneNumber;
    private Context context;
    private int stat = -1;
    GlobalClass globalVariable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request must come before setContentView, or the platform rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_eshterak_qhoda);
        Utility.fixPaddingAndroid15(this.getWindow(), this.findViewById(android.R.id.content));
        // Pads the root view by the system bar insets, so content stays clear of the bars under
        // edge-to-edge display.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        context = getApplicationContext();
        globalVariable = ((GlobalClass) getApplication());
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored mobile is matched against the literal string "null", so any other stored
        // value counts as already registered.
        if(!Utility.karbar.get_Mobile(context).matches("null")) {
            startActivity(new Intent(getApplicationContext(), QHoda_Products.class));
            finish();
        }

        final EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        Button buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        Button buttonTamas = (Button) findViewById(R.id.btn_tamas);
        TextView textViewPrivacy = (TextView) findViewById(R.id.textViewPrivacy);
        textViewPrivacy.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), Privacy_QHoda.class));
        });
        // Opens the about screen and closes this one.
        buttonTamas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
                finish();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                phoneNumber = editTextPhone.getText().toString();
                // The checks run in order: empty, digits only, then exactly 11 characters (the
                // length the profile requires).
                if(phoneNumber.length() == 0) {
                    Utility.Popup_Alert(Eshterak_QHoda.this, null,
                            "شماره همراه خود را در کادر سفید رنگ وارد کنید",
                            getLayoutInflater().inflate(R.layout.popup_alert, null));
                }
                else if(!phoneNumber.matches("[0-9]+")) {
                    Utility.Popup_Alert(Eshterak_QHoda.this, null,
                            "شماره همراه معتبر وارد کنید",
                            getLayoutInflater().inflate(R.layout.popup_alert, null));
                }
                else if(phoneNumber.length() != 11) {
                    Utility.Popup_Alert(Eshterak_QHoda.this, null,
                            "شماره همراه معتبر وارد کنید",
                            getLayoutInflater().inflate(R.layout.popup_alert, null));
                }else {
                    // Without a network the alert shows on this screen and the number is not passed on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!Utility.isNetworkAvailable(context)) {
                                Utility.Popup_Alert(Eshterak_QHoda.this, null,
                                        "به اینترنت متصل شوید",
                                        getLayoutInflater().inflate(R.layout.popup_alert, null));
                            }
                        }
                    });
                    // The runnable above only shows the alert. This second check is what stops the
                    // flow.
                    if(!Utility.isNetworkAvailable(context)) return;

                    // The number travels to PhoneValidating through the application object, not
                    // the intent, and this screen then finishes.
                    globalVariable.phone_number = phoneNumber;
                    Intent intent = new Intent(getApplicationContext(), PhoneValidating.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
