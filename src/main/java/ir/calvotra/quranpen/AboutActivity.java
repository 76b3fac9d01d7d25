package ir.calvotra.quranpen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** A text screen: shows the about text (txt_about). */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        ((TextView) findViewById(R.id.page_title)).setTypeface(tf);
        ((TextView) findViewById(R.id.page_text)).setTypeface(tf);
    }
}
