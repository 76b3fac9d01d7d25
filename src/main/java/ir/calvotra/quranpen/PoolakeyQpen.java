/*
 * An activity that sells the premium "Pen" upgrade through in-app billing run by a
 * PoolakeyWrapper. onCreate makes the window full-screen and edge-to-edge. If the market string
 * contains "zarrinpal", it hands off to a separate payment activity and stops. Otherwise it picks
 * a public key by market, adjusts the buttons, creates the wrapper and connects it. Tapping the
 * image starts a purchase of SKU_PREMIUM, and only a successful purchase reaches kherid, which
 * saves an upgrade marker and opens BoughtActivity.
 */
package ir.calvotra.quranpen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;

public class PoolakeyQpen extends AppCompatActivity {

    /**
     * Preference key under which kherid stores the marker "essed" followed by Utility.IMEINumber,
     * so the stored value depends on that identifier.
     */
    private static final String PREF_USER_Upgraded = "essedes";
    static final String TAG = "خرید از پولکی : ";

    public static String fontName = "BZar.ttf";

    // The SKUs of the product
    static final String SKU_PREMIUM = "Pen"; //Item جهت خرید نسخه مخصوص
    static final String SKU_GAS = "gas";
    static final String SKU_INFINITE_GAS = "infinite_gas";

    final static int TANK_MAX = 4;

    // Current amount of gas in tank, in units
    int mTank;

    // Does the user have the premium upgrade?
    boolean mIsPremium = false;

    // Does the user have an active subscription to the infinite gas plan?
    boolean mSubscribedToInfiniteGas = false;

    // request code for the purchase flow
    static final int RC_REQUEST = 13660421;

    // The helper object
    private PoolakeyWrapper poolakeyWrapper;
    /**
     * Set in onCreate according to Utility.market and handed to the PoolakeyWrapper constructor.
     */
    private String base64EncodedPublicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //برای حذف عنوان پنجره فعال زیر
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar, and the next line keeps the screen awake while this activity is
        // shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With edge-to-edge on, content draws behind the system bars, so the listener below pads
        // R.id.main by the bar insets. It returns the insets unconsumed so child views still
        // receive them.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_poolakey_qpen);
        Utility.fixPaddingAndroid15(getWindow(),findViewById(android.R.id.content));
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return windowInsets;
        });

        // The rest of onCreate is skipped on this path, so no wrapper is created and no click
        // listeners are set.
        if (Utility.market.contains("zarrinpal")) {
            Intent intent = new Intent(getApplicationContext(), BuyQuranFarsiActivityZarCustomTab.class);
            // finish only marks this activity to close, so the startActivity call after it still
            // runs, and Back will not come back here.
            finish();
            startActivity(intent);
            return;
        }

        // بازار کافه بازار:
        base64EncodedPublicKey = "YOUR_BAZAAR_PUBLIC_KEY";
        // The default key stays unless a later check matches; for market "myket" the Myket key
        // replaces it, and the iranapps check runs after and would win if both matched.
        if (Utility.market.contains("myket")) base64EncodedPublicKey = "YOUR_MYKET_PUBLIC_KEY";
        if (Utility.market.contains("iranapps")) base64EncodedPublicKey = "YOUR_IRANAPPS_PUBLIC_KEY";

        TextView pageText = (TextView) findViewById(R.id.page_text);

        TextView pageTitle = (TextView) findViewById(R.id.page_title);

        Button buttonBuy = (Button) findViewById(R.id.buttonBuy);

        Button buttonBuyUp = (Button) findViewById(R.id.buttonBuyUp);

        Button buttonWhy = (Button) findViewById(R.id.buttonWhy);

        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);

        // Only branding changes here: the image is hidden and the buy button gets a
        // market-specific label.
        if (Utility.market.contains("myket")) {
            imageView1.setVisibility(View.GONE);
            buttonBuy.setText("پرداخت از طریق مایکت");

        } else if (Utility.market.contains("iranapps")) {
            imageView1.setVisibility(View.GONE);
            buttonBuy.setText("پرداخت از طریق ایران اپس");
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        
        final GlobalClass globalClass = (GlobalClass) getApplicationContext();

        // Opens the screen that explains why the app is not free.
        buttonWhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getApplicationContext(), WhyNotFreeActivity.class);
                startActivity(intent);


            }
        });

        // The image is the control that starts the premium purchase flow.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpgradeAppButtonClicked(view);
            }
        });

        // Some sanity checks to see if the developer (that's you!) really followed the
        // instructions to run this sample (don't put these checks on your app!)
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        // Created only after the key is chosen. The connection callbacks only log, so nothing
        // waits for a successful connection before a purchase can be attempted.
        poolakeyWrapper = new PoolakeyWrapper(base64EncodedPublicKey, this);
        poolakeyWrapper.connect(new PoolakeyWrapper.ConnectionCallback() {
            @Override
            public void connectionSucceed() {
                Log.d(TAG, "اتصال موفق بود");
            }

            @Override
            public void connectionFailed(@Nullable Throwable t) {
                Log.d(TAG, "اتصال ناموفق بود.");
            }

            @Override
            public void disconnected() {
                Log.d(TAG, "اتصال قطع شد");
            }
        });

    }

    /**
     * Builds a purchase request for SKU_PREMIUM with the fixed payload "payload" and a null third
     * argument. Of the callbacks, only purchaseSucceed changes app state; the others just log.
     */
    public void onUpgradeAppButtonClicked(View view) {
        final PurchaseRequest purchaseRequest = new PurchaseRequest(
                SKU_PREMIUM,
                "payload",
                null
        );

        // The activity's result registry lets the wrapper register a launcher for the market's
        // purchase screen and receive its result.
        poolakeyWrapper.purchaseProduct(this.getActivityResultRegistry(), purchaseRequest, new PoolakeyWrapper.PurchaseCallback() {
            @Override
            public void purchaseFlowBegan() {
                Log.d(TAG, "خرید شروع شد.");
            }

            @Override
            public void failedToBeginFlow(@Nullable Throwable t) {
                Log.d(TAG, "اشکال در آغاز فرایند خرید.");
            }

            @Override
            public void purchaseSucceed(PurchaseInfo purchaseInfo) {
                Log.d(TAG, "خرید با موفقیت انجام شد.");
                // PoolakeyQpen.this is needed because this code runs inside the anonymous callback
                // class.
                PoolakeyQpen.this.kherid();
            }

            @Override
            public void purchaseCanceled() {
                Log.d(TAG, "خرید لغو شد.");
            }

            @Override
            public void purchaseFailed(@Nullable Throwable t) {
                Log.d(TAG, "خرید با مشکل مواجه شد.");
            }
        });
    }

    /**
     * Records the upgrade and moves to BoughtActivity. finish removes the purchase screen so Back
     * does not return to it.
     */
    void kherid() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREF_USER_Upgraded, "essed" + Utility.IMEINumber);
        // commit writes synchronously, so the marker is saved before the next activity starts and
        // may read it.
        editor.commit();
        Intent i = new Intent(getApplicationContext(), BoughtActivity.class);
        startActivity(i);
        finish();
    }

}
