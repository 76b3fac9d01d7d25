/*
 * Shows the help screen: it sets the layout, applies a font loaded from assets to the title, and
 * loads one of two bundled HTML help pages into a WebView.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class HelpActivity extends Activity {
    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));
        // createFromAsset reads the font file again on every onCreate; the file name is taken from
        // Utility.
        Typeface font_matn_farsi = Typeface.createFromAsset(this.getAssets(), "fonts/" + Utility.font_matn_farsi);

        TextView page_title = (TextView) findViewById(R.id.page_title);
        page_title.setTypeface(font_matn_farsi);

        WebView webView=(WebView)findViewById(R.id.webView1);
        // A market string containing "bazaar" selects helpB.html; any other value selects
        // help.html.
        if (Utility.market.contains("bazaar"))
            webView.loadUrl("file:///android_asset/help/helpB.html");
        else
            webView.loadUrl("file:///android_asset/help/help.html");
    }
}
