/*
 * Robolectric tests that walk the account screens against the server that StubServerRule starts
 * before each test: phone sign-in with an SMS code, the profile and logout, payment callback links
 * checked against the stored "secret" preference, the offline count of subscription days, the
 * contact, help, privacy and about screens, gift pricing and the exit dialog. The static helpers
 * are also used by PurchaseTest. Network work finishes off the main thread, so the tests poll with
 * waitFor, which idles the paused main looper between checks so posted results reach the screens.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Account, contact/help, gift codes and the exit dialog, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * An 11-digit mobile number that passes the screens' checks; the sign-in test also uses it as
     * the name of the file holding the sent SMS code.
     */
    static final String PHONE = "09121234567";
    Context ctx;

    @Before
    public void setUp() throws Exception {
        StubServerRule.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    // ---- helpers shared with PurchaseTest ----
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Makes up to 400 checks 20 ms apart (about 8 s), idling the main looper after each sleep; on
     * timeout it returns false rather than throwing, so callers wrap it in assertTrue when a
     * timeout must fail the test.
     */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int turn = 0; turn < 400; turn++) {
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
            idle();
        }
        return false;
    }

    /**
     * The one-element array lets the lambda keep the intent it polled; the result is null if no
     * activity starts within waitFor's limit.
     */
    static Intent next() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
        return got[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // Uses the first activity the package manager resolves, so the link's scheme and host must
        // be declared in the manifest.
        if (intent.getComponent() == null)   // a link: the system picks the activity by the manifest
            intent.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
                    .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message of the latest dialog, which must be the popup_alert layout; tests call
     * ShadowDialog.reset() before each try so an earlier dialog is never read again.
     */
    static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.tv_alert_txt)).getText().toString();
    }

    /**
     * Sends a raw down/up pair at (0,0) instead of performClick, so views that react to touch
     * events also respond.
     */
    static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    // ---- jobs ----
    @Test
    public void newUserSignsInWithThePhoneAndTheCodeTheStandInKeptAndSeesThePlans() throws Exception {
        Path sms = StubServerRule.ROOT.resolve("_data/sms/" + PHONE + ".txt");
        // Removing the old file ensures the code read later was sent during this run.
        Files.deleteIfExists(sms);
        Activity sureha = AppStart.launch();
        touch(sureha.findViewById(R.id.frameHelp));
        // Touching the help frame opens the profile, and opening the profile in turn starts
        // Eshterak_QHoda, which the next open() picks up.
        Intent profile = next();
        assertEquals(Karbar_QHoda_Profile.class.getName(), profile.getComponent().getClassName());
        open(profile);
        Activity eshterak = open(next());
        assertTrue(eshterak instanceof Eshterak_QHoda);

        EditText phone = eshterak.findViewById(R.id.editTextPhone);
        phone.setText("");
        eshterak.findViewById(R.id.buttonSubmit).performClick();
        idle();
        assertEquals("شماره همراه خود را در کادر سفید رنگ وارد کنید", alertText());
        // Letters and a 13-digit number get the same rejection, unlike the empty field above.
        for (String bad : new String[]{"0912abc4567", "0912123456789"}) {
            ShadowDialog.reset();
            phone.setText(bad);
            eshterak.findViewById(R.id.buttonSubmit).performClick();
            idle();
            assertEquals(bad, "شماره همراه معتبر وارد کنید", alertText());
        }
        phone.setText(PHONE);
        eshterak.findViewById(R.id.buttonSubmit).performClick();
        Activity validating = open(next());
        assertTrue(validating instanceof PhoneValidating);
        assertTrue(waitFor(() -> text(validating, R.id.tv_phone_sent).contains("ارسال شد")));
        // Java's HTTPS connections use these system proxy properties, so pointing them at port 1
        // on localhost makes the resend fail; the finally block clears them so later requests
        // reach the server again.
        System.setProperty("https.proxyHost", "127.0.0.1");   // a resend with the network down is reported
        System.setProperty("https.proxyPort", "1");
        try {
            validating.findViewById(R.id.buttonTryAgain).performClick();
            assertTrue(waitFor(() -> "اشکالی در ارسال پیامک تایید پیش آمده، مجددا تلاش کنید".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        validating.findViewById(R.id.buttonTryAgain).performClick();
        assertTrue(waitFor(() -> text(validating, R.id.tv_phone_sent).contains("ارسال شد")));
        // The server writes the code it sends for PHONE to this file, and the test expects four
        // characters.
        String code = Files.readString(sms).trim();
        assertEquals(4, code.length());

        // Two wrong codes: a different four-digit number (1001 only when the real code is 1000),
        // and the code with its second character replaced by a dot, e.g. "4821" becomes "4.21".
        for (String wrong : new String[]{code.equals("1000") ? "1001" : "1000", code.charAt(0) + "." + code.substring(2)}) {
            ShadowDialog.reset();
            ((EditText) validating.findViewById(R.id.editTextCode)).setText(wrong);
            validating.findViewById(R.id.buttonValidate).performClick();
            idle();
            assertEquals(wrong, "کد وارد شده با کدی که برای شما پیامک شده مطابقت ندارد", alertText());
        }
        ((EditText) validating.findViewById(R.id.editTextCode)).setText(Utility.EnglishToArabic(code));   // typed in Arabic-Indic digits
        validating.findViewById(R.id.buttonValidate).performClick();
        // The product list is set before the plans screen opens, so its fetch returns
        // PurchaseTest.PLANS, which the count of 2 below expects.
        StubServerRule.data("products.json", PurchaseTest.PLANS);
        Activity plans = open(next());
        assertTrue(plans instanceof QHoda_Products);
        ListView list = plans.findViewById(R.id.listViewProducts);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals(PHONE, Utility.karbar.get_Mobile(ctx));
        // After sign-in the ID must not be the string "null", the value that means unset, as the
        // logout test shows for the mobile.
        assertFalse(Utility.karbar.get_ID(ctx).matches("null"));
    }

    @Test
    public void profileShowsItsStateAndLogoutClearsIt() throws Exception {
        Utility.karbar.set_Mobile(ctx, PHONE);
        // The profile has a stored mobile but no subscription, so it offers a new payment and
        // hides the product title.
        Activity profile = open(new Intent(ctx, Karbar_QHoda_Profile.class));
        assertTrue(waitFor(() -> text(profile, R.id.tv_vaziat).length() > 0));
        assertEquals(Utility.EnglishToArabic(PHONE), text(profile, R.id.tv_mobile_number));
        assertEquals("تا کنون برای ثبت نام، اشتراکی خریداری نشده است.", text(profile, R.id.tv_vaziat));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_new_pay).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.lt_product_title).getVisibility());

        profile.findViewById(R.id.btn_logout).performClick();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Logout first asks for confirmation; confirming resets the mobile to "null" and closes
        // the profile.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("null", Utility.karbar.get_Mobile(ctx));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void paymentCallbacksAreCheckedAgainstTheStoredSecret() throws Exception {
        Utility.karbar.set_Mobile(ctx, PHONE);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("secret", "4711").commit();
        // The link has no component, so open() resolves it by its scheme and the host
        // qhodaprofile; S equals the stored secret 4711, so the success popup appears.
        Activity ok = open(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.paid_callback_scheme + "://qhodaprofile?S=4711&RefID=88")));
        assertTrue(ok instanceof Karbar_QHoda_Profile);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_title);
        assertEquals("عضویت موفقیت آمیز", title.getText().toString());
        // The result is not asserted; this only lets the profile's refresh finish before the next
        // screen opens.
        waitFor(() -> text(ok, R.id.tv_vaziat).length() > 0);   // its sign-in refresh

        // S=999 does not match the secret, so the payment error alert appears.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.paid_callback_scheme + "://qhodaprofile?S=999&RefID=88")));
        assertEquals("مشکلی در فرایند پرداخت رخ داده است. با پشتیبانی تماس بگیرید.", alertText());

        // A matching S opens GiftBought with RefID 5521 in its field; with S=1 the screen closes
        // and starts SurehaActivity instead.
        Activity gift = open(new Intent(Intent.ACTION_VIEW, Uri.parse("quranpenscheme://bought_gift?S=4711&RefID=5521")));
        assertTrue(gift instanceof GiftBought);
        assertEquals("5521", text(gift, R.id.editTextRefID));
        Activity wrong = open(new Intent(Intent.ACTION_VIEW, Uri.parse("quranpenscheme://bought_gift?S=1&RefID=5521")));
        assertTrue(wrong.isFinishing());
        assertEquals(SurehaActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void daysLeftOfflineForPermanentActiveAndExpiredPlans() {
        Karbar_QHoda k = Utility.karbar;
        // With no purchase stored the count is -50000.
        assertEquals(-50000, k.Calculate_Days_Left_Offline(ctx));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        long day = 24L * 3600 * 1000;
        k.set_Eshterak_kharid_Tarikh(ctx, f.format(new Date()));
        k.set_Eshterak_Days_Num(ctx, -1);
        // A day count of -1 marks a permanent plan, counted as 50000 days, which also makes
        // AyaKherides true through the subscription.
        assertEquals(50000, k.Calculate_Days_Left_Offline(ctx));
        assertTrue(Utility.AyaKherides(ctx));
        k.set_Eshterak_Days_Num(ctx, 30);
        k.set_Eshterak_kharid_Tarikh(ctx, f.format(new Date(System.currentTimeMillis() - 10 * day)));
        // A 30-day plan bought 10 days ago leaves 30 - 10 = 20 days, so it is active.
        assertEquals(20, k.Calculate_Days_Left_Offline(ctx));
        assertTrue(k.get_Eshterak_Is_Active(ctx));
        k.set_Eshterak_kharid_Tarikh(ctx, f.format(new Date(System.currentTimeMillis() - 40 * day)));
        // Bought 40 days ago it is 30 - 40 = -10, inactive, and with no legacy mark stored
        // AyaKherides is false too.
        assertEquals(-10, k.Calculate_Days_Left_Offline(ctx));
        assertFalse(k.get_Eshterak_Is_Active(ctx));
        assertFalse(Utility.AyaKherides(ctx));
    }

    @Test
    public void contactShowsTheVersionAndOpensItsLinksHelpPrivacyAndAbout() throws Exception {
        Activity sureha = AppStart.launch();
        touch(sureha.findViewById(R.id.item_about));
        Activity tamas = open(next());
        assertTrue(tamas instanceof TamasBaMa);
        // The version line is the app name, a fixed label and the package's version name.
        assertEquals(Utility.app_name + " نسخه ی " + Utility.Get_Version_Name(ctx), text(tamas, R.id.textViewVersion));
        tamas.findViewById(R.id.buttonGoToSite).performClick();
        // Each link button starts a view intent, and next() returns them in the order they were
        // clicked.
        assertEquals("https://sample-developer.example", next().getDataString());
        tamas.findViewById(R.id.buttonGoToMarketPage).performClick();
        assertEquals("https://cafebazaar.ir/developer/sample-developer", next().getDataString());
        tamas.findViewById(R.id.btnSMS).performClick();
        assertEquals("sms:" + Utility.supportNumber, next().getDataString());

        tamas.findViewById(R.id.buttonGoToHelp).performClick();
        Activity help = open(next());
        // The help screen loads helpB.html, and both help pages must exist in the assets.
        assertEquals("file:///android_asset/help/helpB.html", shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertNotNull(ctx.getAssets().open("help/helpB.html"));
        assertNotNull(ctx.getAssets().open("help/help.html"));

        tamas.findViewById(R.id.textViewPrivacy).performClick();
        // Privacy and about share one text screen that shows a string resource in page_text; the
        // about screen is reached from Eshterak_QHoda's contact button.
        assertEquals(ctx.getString(R.string.txt_privacy), text(open(next()), R.id.page_text));
        Activity eshterak = open(new Intent(ctx, Eshterak_QHoda.class));
        eshterak.findViewById(R.id.btn_tamas).performClick();
        assertEquals(ctx.getString(R.string.txt_about), text(open(next()), R.id.page_text));
    }

    @Test
    public void giftFetchesThePriceComputesTotalsAndAsksForAnEmptyCount() throws Exception {
        StubServerRule.data("prices.txt", "Pen 50000\n");
        Activity gift = open(new Intent(ctx, Gift.class));
        // The server's price line is 50000 for one gift, shown before any count is typed.
        assertTrue(waitFor(() -> text(gift, R.id.mablagh_b_takhfif).equals("( 50000 تومان)")));
        ((EditText) gift.findViewById(R.id.tedad)).setText("3");
        assertEquals("( 150000 تومان)", text(gift, R.id.mablagh_b_takhfif));
        // A count of 3 gives 3 × 50000 = 150000, and 135000 after the discount (10% off).
        assertEquals("( 135000 تومان)", text(gift, R.id.mablagh_ba_takhfif));
        ((EditText) gift.findViewById(R.id.seller_mobile)).setText("0912");
        gift.findViewById(R.id.buttonOK).performClick();
        // "0912" is too short, so only a toast appears and the phone is not saved.
        assertEquals("شماره همراه معتبر وارد کنید", ShadowToast.getTextOfLatestToast());
        ((EditText) gift.findViewById(R.id.seller_mobile)).setText(PHONE);
        gift.findViewById(R.id.buttonOK).performClick();
        assertEquals(PHONE, Utility.Get_Phone(ctx));   // the gateway opens for zarrinpal builds only

        // With AsyncTask work held on this paused executor, the new screen's price fetch runs only
        // at runAll(), after the count has been emptied, so handling its result meets the empty
        // count and shows the toast.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Activity again = open(new Intent(ctx, Gift.class));
        ((EditText) again.findViewById(R.id.tedad)).setText("");
        assertTrue(waitFor(() -> tasks.runAll() > 0));
        idle();
        assertEquals("تعداد را وارد کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitDialogExitsStaysSharesAndOffersTheUpgradeOnlyWhenNotBought() throws Exception {
        SurehaActivity sureha = (SurehaActivity) AppStart.launch();
        sureha.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        // With nothing bought, the exit dialog offers the upgrade, which opens
        // BuyQuranFarsiActivity.
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_upgrade).getVisibility());
        d.findViewById(R.id.btn_upgrade).performClick();
        assertEquals(BuyQuranFarsiActivity.class.getName(), next().getComponent().getClassName());
        sureha.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_comment).performClick();
        // The comment button starts an ACTION_EDIT intent and the share button starts a chooser.
        assertEquals(Intent.ACTION_EDIT, next().getAction());
        sureha.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        sureha.onBackPressed();
        d = ShadowDialog.getLatestDialog();
        // The no button only dismisses the dialog; the activity keeps running.
        d.findViewById(R.id.btn_no).performClick();
        assertFalse(d.isShowing());
        assertFalse(sureha.isFinishing());

        // paid, set by the test alone: the legacy mark the store purchase writes
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("essedes", "essed" + Utility.IMEINumber).commit();
        sureha.onBackPressed();
        d = ShadowDialog.getLatestDialog();
        // With the legacy mark present, the upgrade button is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.btn_upgrade).getVisibility());
        d.findViewById(R.id.btn_exit).performClick();
        assertTrue(sureha.isFinishing());
        // Exit finishes the activity without starting another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
