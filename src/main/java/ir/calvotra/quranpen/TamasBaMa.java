/*
 * Contact and about screen. It shows the app version from the package manager and wires each
 * button and icon to an intent: the Eitaa channel link, an SMS composer to Utility.supportNumber,
 * the developer site, a store page picked by Utility.market, and the in-app help and privacy
 * screens. Edge-to-edge drawing is enabled before the layout is set, and the root view is then
 * padded by the system bar insets.
 */
package ir.calvotra.quranpen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class TamasBaMa extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled before setContentView so the layout is drawn edge to edge from the start.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_tamas_ba_ma);

        // Fix padding for edge-to-edge
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        // Replaces the root view's padding with the system bar insets so content stays clear of
        // the status and navigation bars; the insets are returned so they pass on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // ------------------ Text View Version --------------------------------------
        TextView txtVersion = (TextView) findViewById(R.id.textViewVersion);

        PackageManager pm = getPackageManager();
        PackageInfo pInfo = null;
        try {
            // Reads this app's own package info with flags 0; on NameNotFoundException pInfo stays
            // null and the version text keeps its layout value.
            pInfo = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pInfo != null) {
            // The label is the app name, the Persian word for version, then versionName.
            txtVersion.setText(Utility.app_name + " نسخه ی " + pInfo.versionName);
        }
        // ---------------------- privacy button -------------
        TextView txtPrivacy = findViewById(R.id.textViewPrivacy);
        // Opens the in-app privacy screen Privacy_QHoda.
        txtPrivacy.setOnClickListener(v -> {
            Intent goPrivacy =new Intent(getApplicationContext(), Privacy_QHoda.class);
            startActivity(goPrivacy);
        });

        Button buttonEitaa = (Button)this.findViewById(R.id.btnEitaa);
        Button buttonSMS = (Button)this.findViewById(R.id.btnSMS);
        Button buttonGoToSite = (Button) findViewById(R.id.buttonGoToSite);

        Button buttonGoToHelp = (Button) findViewById(R.id.buttonGoToHelp);
        // Opens the in-app HelpActivity.
        buttonGoToHelp.setOnClickListener(v -> {
            Intent goHelp = new Intent(getApplicationContext(), HelpActivity.class);
            startActivity(goHelp);
        });
        Button buttonMarketPage = (Button) findViewById(R.id.buttonGoToMarketPage);
        // Assigned exactly once in the branches below and final so the click lambda can capture
        // it.
        final String marketPageUrl;
        // String.matches tests the whole string as a regex; these names contain no special
        // characters, so each test is an exact match. The values zarrinpal and play use the same
        // URL as the fallback for any other value.
        if (Utility.market.matches("myket")) marketPageUrl = "https://myket.ir/developer/dev-00000";
        else if (Utility.market.matches("zarrinpal") || Utility.market.matches("play"))
            marketPageUrl = "https://sample-developer.example/apps";
        else if (Utility.market.matches("bazaar"))
            marketPageUrl = "https://cafebazaar.ir/developer/sample-developer";
        else
            marketPageUrl = "https://sample-developer.example/apps";

        buttonEitaa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eitaa.com/sample_channel"));
                startActivity(browserIntent);
            }
        });
        buttonSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An sms: URI with the support number opens a messaging app addressed to it;
                // sms_body prefills the app name, a colon and a newline.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + Utility.supportNumber));
                browserIntent.putExtra("sms_body", Utility.app_name + ":\n");
                startActivity(browserIntent);
            }
        });
        // ---------------------- go to site -------------------------------
        buttonGoToSite.setOnClickListener(v -> {
            // Opens the developer website in a browser through ACTION_VIEW.
            Intent goHelp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sample-developer.example"));
            startActivity(goHelp);
        });
        // ---------------------- go to market -------------------------------
        buttonMarketPage.setOnClickListener(v -> {
            Intent goHelp = new Intent(Intent.ACTION_VIEW, Uri.parse(marketPageUrl));
            startActivity(goHelp);
        });

        // ------------------------------------------------------------------------

        ImageView imgViewEitaa = (ImageView)this.findViewById(R.id.imgEitaa);
        ImageView imgViewSMS = (ImageView)this.findViewById(R.id.imgSMS);
        // Each icon repeats the action of its matching button, so the channel and the SMS composer
        // open from either the button or the icon.
        imgViewEitaa.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eitaa.com/sample_channel"));
            startActivity(browserIntent);
        });
        imgViewSMS.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + Utility.supportNumber));
            browserIntent.putExtra("sms_body", Utility.app_name + ":\n");
            startActivity(browserIntent);
        });
    }


}
