/*
 * Upgrade screen for zarrinpal builds with one buy button and one paid-before button, both in the
 * Farsi font. Each opens its next screen and finishes this one, so Back never returns here.
 */
package ir.calvotra.quranpen;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The upgrade screen of zarrinpal builds: payment goes through the subscription plans
 * (Karbar_QHoda_Profile leads to sign-in and QHoda_Products, which opens the gateway), or the
 * user says a purchase was made before.
 */
public class BuyQuranFarsiActivityZarCustomTab extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_quran_farsi_zar_custom_tab);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        TextView pageTitle = findViewById(R.id.page_title);
        TextView pageText = findViewById(R.id.page_text);
        Button buttonBuy = findViewById(R.id.buttonBuy);
        Button btnPaidBefore = findViewById(R.id.btn_paid_before);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        pageTitle.setTypeface(tf);
        pageText.setTypeface(tf);
        buttonBuy.setTypeface(tf);
        btnPaidBefore.setTypeface(tf);

        buttonBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Buying starts at the user profile screen rather than at a payment screen
                // directly.
                startActivity(new Intent(getApplicationContext(), Karbar_QHoda_Profile.class));
                finish();
            }
        });
        // A user who paid before goes to BuyCheckActivity, the same check screen the market hub's
        // check button opens.
        btnPaidBefore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BuyCheckActivity.class));
                finish();
            }
        });
    }
}
