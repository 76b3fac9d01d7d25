/*
 * Shows the screen reached when the payment page returns to the app. Its buttons open a support
 * chat link and an SMS draft to Utility.supportNumber. When the launching intent carries data, the
 * screen reads the RefID and S query parameters and compares S with the secret BuyFromZenderoid
 * stored. A missing or different value sends the user to SurehaActivity and closes this screen;
 * otherwise the RefID is shown.
 */
package ir.calvotra.quranpen;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class GiftBought extends AppCompatActivity {

    private static final String SKU_PREMIUM = "Pen";
    private static final String CurrentAppNum = "quranpen";
    private static final String TAG = "Payam";
    private static int amount = 58000;

    private String fontName = Utility.font_matn_farsi;

    /**
     * Holds the RefID from the return URI and stays empty until one is read.
     */
    String imei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_bought);

        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        TextView page_text = (TextView)findViewById(R.id.page_text);
        TextView page_title = (TextView)findViewById(R.id.page_title);
        TextView page_text_help = (TextView)findViewById(R.id.page_text_help);
        TextView editTextRefID = (TextView)findViewById(R.id.editTextRefID);
        Button btnEitaa = (Button)findViewById(R.id.btnEitaa);
        Button btnSMS = (Button)findViewById(R.id.btnSMS);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        page_text.setTypeface(tf);
        page_title.setTypeface(tf);
        page_text_help.setTypeface(tf);
        editTextRefID.setTypeface(tf);
        btnEitaa.setTypeface(tf);
        btnSMS.setTypeface(tf);


        btnEitaa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eitaa.com/sample_support"));
                (GiftBought.this).startActivity(myIntent);
            }
        });

        btnSMS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:" + Utility.supportNumber));
                // The sms_body extra prefills the message text in the SMS app.
                sendIntent.putExtra("sms_body", Utility.sms_txt);
                startActivity(sendIntent);
            }
        });


        Intent intent = getIntent(); // gets the previously created intent
        Uri data = intent.getData();
        // Without data, the screen shows only its fixed text and buttons.
        if(data!=null) {
            // Logs the URI with its query removed, then its scheme and host.
            Log.d(TAG, data.buildUpon().clearQuery().build().toString()); // received data without its query
            Log.d(TAG, data.getScheme());
            Log.d(TAG, data.getHost());

            String received_data = data.toString();
            imei = data.getQueryParameter("RefID");
            final String secret = data.getQueryParameter("S");
            String current_secret = PreferenceManager.getDefaultSharedPreferences(this).getString("secret", null);
            // A null on either side counts as a mismatch; for example, a stored secret 123 and a
            // returned S of 124 leave this screen for SurehaActivity.
            if(secret == null || current_secret == null || !secret.equals(current_secret)) { // go to sureha page
                startActivity(new Intent(getApplicationContext(), SurehaActivity.class));
                finish();
                return;
            }
            Log.d(TAG, imei);
            // Only a matching secret reaches this point and displays the reference id.
            editTextRefID.setText(imei);
        }

    }
}
