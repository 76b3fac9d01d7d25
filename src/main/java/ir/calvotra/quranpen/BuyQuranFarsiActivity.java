/*
 * Upgrade hub with four choices: buy through PoolakeyQpen, pay offline, check a payment in
 * BuyCheckActivity, or say a purchase was made before in BeforeBuyAskActivity. The texts and
 * buttons use the Farsi font, and the two texts switch to the bazaar wording when the market is
 * bazaar. Three of the buttons close the hub as they leave it, so Back from those screens skips
 * it.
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
 * The upgrade hub that the upgrade buttons open: buy through the market, pay offline, check a
 * payment's reference number, or say a purchase was made before.
 */
public class BuyQuranFarsiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_quran_farsi);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        TextView pageTitle = findViewById(R.id.page_title);
        TextView pageText = findViewById(R.id.page_text);
        TextView pageText2 = findViewById(R.id.page_text2);
        Button buttonBuy = findViewById(R.id.buttonBuy);
        Button buttonBuyOffline = findViewById(R.id.buttonBuyOffline);
        Button buttonCheckBuy = findViewById(R.id.buttonCheckBuy);
        Button buttonBeforeCheck = findViewById(R.id.buttonBeforeCheck);

        // A substring test, so any market string containing "bazaar" gets both bazaar texts; every
        // other market keeps the texts set in the layout.
        if (Utility.market.contains("bazaar")) {
            pageText.setText(R.string.txt_buy_quran_farsi_bazaar);
            pageText2.setText(R.string.txt_buy_quran_farsi2_bazaar);
        }

        // The typeface is loaded once and shared by all seven views below.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        pageTitle.setTypeface(tf);
        pageText.setTypeface(tf);
        pageText2.setTypeface(tf);
        buttonBuy.setTypeface(tf);
        buttonBuyOffline.setTypeface(tf);
        buttonCheckBuy.setTypeface(tf);
        buttonBeforeCheck.setTypeface(tf);

        buttonBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finish() after starting the market purchase removes the hub from the back stack,
                // so Back from the purchase flow does not return here.
                startActivity(new Intent(getApplicationContext(), PoolakeyQpen.class));
                finish();
            }
        });
        // Unlike the other three buttons, this one keeps the hub open, so Back from the offline
        // payment screen comes back to it.
        buttonBuyOffline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BuyOffline.class));
            }
        });
        buttonCheckBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BuyCheckActivity.class));
                finish();
            }
        });
        buttonBeforeCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BeforeBuyAskActivity.class));
                finish();
            }
        });
    }
}
