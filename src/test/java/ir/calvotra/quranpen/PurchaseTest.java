package ir.calvotra.quranpen;

import static ir.calvotra.quranpen.AccountTest.PHONE;
import static ir.calvotra.quranpen.AccountTest.idle;
import static ir.calvotra.quranpen.AccountTest.next;
import static ir.calvotra.quranpen.AccountTest.open;
import static ir.calvotra.quranpen.AccountTest.text;
import static ir.calvotra.quranpen.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import ir.cafebazaar.poolakey.Payment;

/** Subscription plans and the upgrade screens; the billing stand-ins answer unpaid unless a test says paid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Two plans: a one-month plan with product code sub_1m, and a permanent plan with code Pen and
     * a validity of -1 months. The second plan's id 6 is the id later expected in kharid.txt.
     */
    static final String PLANS = "[{\"id\":\"3\",\"title\":\"یک ماهه\",\"price\":\"20000\",\"price_no_off\":\"25000\","
            + "\"code_yekta\":\"sub_1m\",\"moddate_etebar_mah\":\"1\",\"moddate_etebar_mah_farsi\":\"یک ماه\"},"
            + "{\"id\":\"6\",\"title\":\"دائمی\",\"price\":\"90000\",\"price_no_off\":\"120000\","
            + "\"code_yekta\":\"Pen\",\"moddate_etebar_mah\":\"-1\",\"moddate_etebar_mah_farsi\":\"همیشه\"}]";
    Context ctx;

    @Before
    public void setUp() throws Exception {
        StubServerRule.start();
        ctx = RuntimeEnvironment.getApplication();
        // An empty paid.txt means the server confirms no payment reference or token.
        StubServerRule.data("paid.txt", "");
    }

    @After
    public void unpaid() throws Exception {
        // ownedProductForTests is static, so it is cleared after every test to keep a paid answer
        // from leaking into later tests.
        Payment.ownedProductForTests = null;
        StubServerRule.data("paid.txt", "");
    }

    private QHoda_Products choosePlan(int position) throws Exception {
        StubServerRule.data("products.json", PLANS);
        // The stored mobile number is set before the screen opens; PHONE is also what the line
        // written to kharid.txt is expected to start with.
        Utility.karbar.set_Mobile(ctx, PHONE);
        QHoda_Products products = open(new Intent(ctx, QHoda_Products.class));
        ListView list = products.findViewById(R.id.listViewProducts);
        // The plans arrive from the stub server in the background, so waitFor polls until the
        // adapter exists and holds both entries.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        View row = list.getAdapter().getView(position, null, list);
        // Each row title is the plan's title from product_title with the registration prefix in
        // front.
        assertEquals("ثبت نام " + products.product_title[position], text(row, R.id.tv_product_title));
        // Clicking a row opens the validation popup, which callers then use to confirm or inspect
        // the chosen plan.
        list.performItemClick(row, position, position);
        idle();
        assertTrue(products.mPopupProductValidate.isShowing());
        return products;
    }

    @Test
    public void plansComeFromTheServerAndAnUnpaidPurchaseFailsCleanly() throws Exception {
        QHoda_Products products = choosePlan(0);
        View popup = products.mPopupProductValidate.getContentView();
        assertEquals("ثبت نام اشتراک یک ماهه", text(popup, R.id.tv_popup_title));
        // The price 20000 is shown with a thousands separator and Arabic-Indic digits, followed by
        // the currency word.
        assertEquals(Utility.EnglishToArabic("20,000") + " تومان", text(popup, R.id.tv_popup_price));
        // Tapping the card number copies the bank_card_number string resource to the clipboard as
        // the first clip item.
        popup.findViewById(R.id.tv_card_number).performClick();
        ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ctx.getString(R.string.bank_card_number), clip.getPrimaryClip().getItemAt(0).getText().toString());

        popup.findViewById(R.id.btn_popup_ok).performClick();
        idle();
        assertFalse(products.mPopupProductValidate.isShowing());
        assertTrue(ShadowLog.getLogsForTag(QHoda_Products.TAG).stream().anyMatch(l -> l.msg.equals("خرید لغو شد.")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(products.isFinishing());
        assertFalse(Utility.AyaKherides(ctx));
    }

    @Test
    public void aPaidAnswerSetByTheTestIsRegisteredByKharidAndOpensTheProfile() throws Exception {
        QHoda_Products products = choosePlan(1);
        Payment.ownedProductForTests = "Pen";
        StubServerRule.data("paid.txt", "token-Pen\n");
        products.mPopupProductValidate.getContentView().findViewById(R.id.btn_popup_ok).performClick();
        assertEquals(Karbar_QHoda_Profile.class.getName(), next().getComponent().getClassName());
        // The registration line pairs the phone, the plan id 6 from PLANS and the token.
        assertTrue(Files.readString(StubServerRule.ROOT.resolve("_data/kharid.txt")).contains(PHONE + " 6 token-Pen"));
    }

    @Test
    public void upgradeHubOpensItsFourScreens() throws Exception {
        Activity hub = open(new Intent(ctx, BuyQuranFarsiActivity.class));
        int[] buttons = {R.id.buttonBuy, R.id.buttonBuyOffline, R.id.buttonCheckBuy, R.id.buttonBeforeCheck};
        Class<?>[] screens = {PoolakeyQpen.class, BuyOffline.class, BuyCheckActivity.class, BeforeBuyAskActivity.class};
        // buttons and screens are parallel arrays. next() consumes each click's intent, so every
        // check sees only the screen its own button started.
        for (int i = 0; i < 4; i++) {
            hub.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void poolakeyBuysPenOnlyWhenTheTestSaysPaidAndWhyShowsItsText() throws Exception {
        Activity pool = open(new Intent(ctx, PoolakeyQpen.class));
        pool.findViewById(R.id.buttonBuy).performClick();
        idle();
        // Without an owned product the buy is logged as cancelled, and the essedes preference is
        // never written, so it still returns the default.
        assertTrue(ShadowLog.getLogsForTag(PoolakeyQpen.TAG).stream().anyMatch(l -> l.msg.equals("خرید لغو شد.")));
        assertEquals("hich", PreferenceManager.getDefaultSharedPreferences(ctx).getString("essedes", "hich"));
        assertFalse(Utility.AyaKherides(ctx));
        pool.findViewById(R.id.buttonWhy).performClick();
        // The why button opens a text page whose body is the txt_why_not_free string.
        assertEquals(ctx.getString(R.string.txt_why_not_free), text(open(next()), R.id.page_text));

        Payment.ownedProductForTests = "Pen";
        pool.findViewById(R.id.buttonBuyUp).performClick();
        Activity bought = open(next());
        assertTrue(bought instanceof BoughtActivity);
        assertEquals(ctx.getString(R.string.title_activity_bought), text(bought, R.id.page_title));
        assertTrue(Utility.AyaKherides(ctx));
    }

    @Test
    public void buyOfflineShowsTheCardNumberAndTheServersPrice() throws Exception {
        // prices.txt maps a product code to its price. The offline screen fetches it in the
        // background, which is why the price text is polled rather than read at once.
        StubServerRule.data("prices.txt", "Pen 45000\n");
        Activity offline = open(new Intent(ctx, BuyOffline.class));
        assertEquals(ctx.getString(R.string.bank_card_number), text(offline, R.id.tv_card_number));
        assertTrue(waitFor(() -> text(offline, R.id.price_text).equals("(یک بار پرداخت برای همیشه: 45000 تومان)")));
    }

    @Test
    public void buyCheckOpensTheGateOnlyForAReferenceTheServerConfirms() throws Exception {
        Activity check = open(new Intent(ctx, BuyCheckActivity.class));
        ((EditText) check.findViewById(R.id.editTextRefNum)).setText("123456");
        check.findViewById(R.id.buttonOK).performClick();
        assertTrue(waitFor(() -> "شماره اشتباه، با پشتیبانی تماس بگیرید".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(Utility.AyaKherides(ctx));

        // Once the server lists the same reference, pressing the same button opens BoughtActivity
        // and the gate opens.
        StubServerRule.data("paid.txt", "123456\n");
        check.findViewById(R.id.buttonOK).performClick();
        assertEquals(BoughtActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(Utility.AyaKherides(ctx));
    }

    @Test
    public void beforeBuyAskLeadsWhereItSaysAndItsMarkDoesNotPassTheGate() throws Exception {
        Activity ask = open(new Intent(ctx, BeforeBuyAskActivity.class));
        ask.findViewById(R.id.buttonNo).performClick();
        Activity zar = open(next());
        assertTrue(zar instanceof BuyQuranFarsiActivityZarCustomTab);
        zar.findViewById(R.id.buttonBuy).performClick();
        assertEquals(Karbar_QHoda_Profile.class.getName(), next().getComponent().getClassName());

        ask = open(new Intent(ctx, BeforeBuyAskActivity.class));
        ask.findViewById(R.id.buttonYes).performClick();
        // The yes answer also reaches BoughtActivity, but the final assertion shows that this path
        // alone does not open the purchase gate.
        assertEquals(BoughtActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(Utility.AyaKherides(ctx));
    }
}
