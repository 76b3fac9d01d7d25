/*
 * Downloads hub with two buttons in the app's Farsi font: one opens DownloadQPagesActivity for the
 * page images, the other DownloadGhamediAudiosActivity for the audio.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The downloads hub: one button for the page images and one for the reciters' audio.
 */
public class AllDownloadsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_downloads);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        // The typeface is read from the assets fonts folder on every create, using the file name
        // held in Utility.font_matn_farsi.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
        Button btnPages = (Button) findViewById(R.id.btnPages);
        Button btnAudios = (Button) findViewById(R.id.btnAudios);
        btnPages.setTypeface(tf);
        btnAudios.setTypeface(tf);

        // Neither listener calls finish(), so this hub stays on the back stack and Back from
        // either download screen returns here.
        btnPages.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), DownloadQPagesActivity.class));
            }
        });

        btnAudios.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), DownloadGhamediAudiosActivity.class));
            }
        });
    }
}
