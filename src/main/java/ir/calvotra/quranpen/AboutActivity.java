package ir.calvotra.quranpen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A text screen: shows the about text (txt_about). The other text screens (Bought, WhyNotFree,
 * Privacy_QHoda) are this screen with their own layout.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        ((TextView) findViewById(R.id.page_title)).setTypeface(tf);
        ((TextView) findViewById(R.id.page_text)).setTypeface(tf);
    }

    protected int layout() {
        return R.layout.activity_about;
    }
}
