/*
 * Shows a full-screen splash with a randomly chosen saying and the app version, initializes the
 * PushPole SDK, and starts a thread that waits one second, opens SurehaActivity and finishes the
 * splash. A permission flow is also defined here. PromptAllow can request all three permissions in
 * PERMISSIONS at once, can open an explanation dialog whose dismissal reopens the prompt, or can
 * lead to PromptDenied, which finishes the activity. onRequestPermissionsResult starts the shared
 * background thread when the first three results are granted, and otherwise shows PromptDenied.
 */
package ir.calvotra.quranpen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pushpole.sdk.PushPole;

import java.util.Random;

public class Splash extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * This thread is started from both onCreate and onRequestPermissionsResult.
     */
    Thread background;

    /**
     * This is the request code for the combined request. Its value 1 equals
     * REQUEST_READ_EXTERNAL_STORAGE, so a combined result enters the handled branch of
     * onRequestPermissionsResult.
     */
    int PERMISSION_ALL = 1;
    /**
     * The order matters: onRequestPermissionsResult checks grantResults[0], [1] and [2], which
     * follow this order for the combined request.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_PHONE_STATE = 0;
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    private String TAG = "salam";
    /**
     * Anonymous listeners use this reference, because inside them this refers to the listener.
     */
    Activity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String[] hadis = {
                "بهترین شما کسی است که قرآن را آموخته و به دیگران بیاموزد.",
                "شخصی که در درونش از قرآن چیزی نباشد مانند خانه ای است خالی و خرابه.",
                "هر که علم اولین و آخرین را می خواهد، باید آن را در قرآن بجوید.",
                "جلا دهنده ی قلب ها، قرائت قرآن است.",
                "هر جوان مؤمنی که قرآن بخواند ، قرآن با گوشت وخونش آمیخته گردد."};
        setContentView(R.layout.activity_splash);
        PushPole.initialize(this, false);

        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/"
                + Utility.font_matn_farsi);

        TextView tvHadis = (TextView) findViewById(R.id.tvHadis);
        TextView tvCompany = (TextView) findViewById(R.id.tvCompany);
        // nextInt(5) yields 0 to 4, which covers the five entries of hadis; adding entries
        // requires raising the bound.
        int rand = new Random().nextInt(5);
        tvHadis.setText("پیامبر اکرم :\n" + hadis[rand]);
        tvHadis.setTypeface(tf);
        tvCompany.setTypeface(tf);
        PackageManager pskg = getPackageManager();
        PackageInfo pinf = null;
        // If the package lookup throws NameNotFoundException, pinf stays null and tvCompany keeps
        // its layout text.
        try {
            pinf = pskg.getPackageInfo(getApplicationContext().getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pinf != null) {

            tvCompany.setText("کاری از گروه نمونه" + "\n" + "نسخه ی "
                    + pinf.versionName);
        }

        // After a one-second pause this thread starts SurehaActivity and finishes the splash. The
        // empty catch ignores any exception, including an interruption of the sleep.
        background = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                    Intent i = new Intent(getBaseContext(), SurehaActivity.class);
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                }
            }
        };
        background.start();

    }

    /**
     * Builds one dialog whose three buttons share a single listener. Positive sends the combined
     * PERMISSION_ALL request, negative shows PromptDenied, and neutral opens the explanation
     * dialog.
     */
    private void PromptAllow() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The neutral button opens the explanation dialog, and closing that dialog shows
                // this prompt again.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    final Dialog dialogView = new CustomDialogClass(
                            Splash.this);

                    dialogView.show();
                    // The dismiss listener is attached after show(). Closing the explanation
                    // dialog therefore calls PromptAllow again and shows a fresh prompt.
                    dialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            PromptAllow();
                        }
                    });
                }
                // The neutral case was already handled above, so here it only breaks.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        ActivityCompat.requestPermissions(thisActivity, PERMISSIONS,
                                PERMISSION_ALL);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        PromptDenied();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                    default:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.permission_alert))
                .setPositiveButton("تایید", dialogClickListener)
                .setNegativeButton("لغو", dialogClickListener)
                .setNeutralButton("مجوز چرا؟", dialogClickListener)
                .show();
    }

    /**
     * Shows a one-button notice. Its positive button finishes this activity, while closing the
     * notice any other way leaves the activity open.
     */
    private void PromptDenied() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;

                    default:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                        "متاسفانه به دلیل عدم مجوز توسط شما، برنامه قادر به ادامه ی کار نخواهد بود. در صورت تمایل برنامه را مجددا اجرا نموده و مجوزها را تایید نمایید و یا مجددا برنامه را نصب نمایید")
                .setPositiveButton("تایید", dialogClickListener).show();
    }

    /**
     * Returns false at the first permission that is not granted, and true otherwise. A null
     * context, a null array or an empty list all return true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * When the system says a rationale should be shown, this only logs. Otherwise it sends three
     * separate one-permission requests with codes 0, 1 and 2.
     */
    private void requestPhoneStatePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE)) {

            Log.i("salam1",
                    "Displaying camera permission rationale to provide additional context.");

        } else {

            // Permissions have not been granted yet. Request them
            // directly.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE },
                    REQUEST_PHONE_STATE);
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                    REQUEST_READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Request codes 0, 1 and 2 are handled here, and any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_PHONE_STATE
                || requestCode == REQUEST_READ_EXTERNAL_STORAGE
                || requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Response to one of the permission requests.

            Log.i("salam2", "Received response for Camera permission request.");

            // Check if all three required permissions have been granted

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                // Success means the first three entries were all granted, which matches the
                // three-permission PERMISSIONS request sent under PERMISSION_ALL.
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");
                background.start();

            } else {
                Log.i(TAG, "CAMERA permission was NOT granted.");
                // Any denial, or an empty result array, ends in PromptDenied.
                PromptDenied();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Inflates R.menu.splash into the options menu; action_settings below is consumed without any
     * action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Explains the requested permissions in a titleless dialog with one confirm button. The
     * permissions_dialog layout must contain btn_tayid and every txt_dia* view used below, and
     * each of them gets the Farsi font.
     */
    public class CustomDialogClass extends Dialog implements
            android.view.View.OnClickListener {

        public Activity c;
        public Dialog d;
        public Button yes;

        public CustomDialogClass(Activity a) {
            super(a);
            // c keeps the owning activity passed by PromptAllow.
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.permissions_dialog);
            yes = (Button) findViewById(R.id.btn_tayid);

            yes.setOnClickListener(this);

            Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/"
                    + Utility.font_matn_farsi);

            TextView tv = (TextView) findViewById(R.id.txt_dia);
            TextView diaCallD = (TextView) findViewById(R.id.txt_diaCallDsc);
            TextView diaCallT = (TextView) findViewById(R.id.txt_diaCallTitr);
            TextView diaFileD = (TextView) findViewById(R.id.txt_diaFileDsc);
            TextView diaFileT = (TextView) findViewById(R.id.txt_diaFileTitr);
            TextView diaPolicyD = (TextView) findViewById(R.id.txt_diaPolicyDsc);
            yes.setTypeface(mTypeface);
            tv.setTypeface(mTypeface);
            diaCallD.setTypeface(mTypeface);
            diaCallT.setTypeface(mTypeface);
            diaFileD.setTypeface(mTypeface);
            diaFileT.setTypeface(mTypeface);
            diaPolicyD.setTypeface(mTypeface);

        }

        @Override
        public void onClick(View v) {
            // Any click closes the dialog, and closing it fires the dismiss listener set in
            // PromptAllow, which reopens the permission prompt.
            if (v.getId() == R.id.btn_tayid) {
                dismiss();
            }
            dismiss();
        }
    }

}
