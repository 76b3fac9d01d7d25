/*
 * Asks one question before a purchase. The No button opens BuyQuranFarsiActivityZarCustomTab,
 * while Yes calls kherid, which stores a value in the default shared preferences and opens
 * BoughtActivity. Both paths finish this activity, so Back does not return here.
 */
package ir.calvotra.quranpen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class BeforeBuyAskActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_buy_ask);
        // Called after setContentView, so the content view it adjusts already holds the inflated
        // layout.
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        TextView tv1 = (TextView) findViewById(R.id.page_text);
        TextView tv2 = (TextView) findViewById(R.id.page_title);
        // One Typeface loaded from the app's assets is shared by both texts and both buttons.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        tv1.setTypeface(tf);
        tv2.setTypeface(tf);

        Button buttonYes = (Button) findViewById(R.id.buttonYes);
        Button buttonNo = (Button) findViewById(R.id.buttonNo);
        buttonYes.setTypeface(tf);
        buttonNo.setTypeface(tf);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),
                        BuyQuranFarsiActivityZarCustomTab.class);
                startActivity(intent);
                finish();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kherid();
            }
        });
    }

    void kherid() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously before BoughtActivity starts, so that screen can read the
        // new value; the boolean result is ignored.
        editor.putString("essedes", "essed09000000000").commit();
        startActivity(new Intent(getApplicationContext(), ir.calvotra.quranpen.BoughtActivity.class));
        finish();
    }
}
