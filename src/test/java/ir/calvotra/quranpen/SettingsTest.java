/*
 * Drives the settings screen under Robolectric and checks that each control writes the shared
 * preference key other screens read: the spinners for translation, page type, translation display,
 * pen and alarm hour, the reciter popup, and the text-size buttons. Every interaction is followed
 * by idling the main looper, so posted selection callbacks and UI work run before the assertions.
 * The reciter test then opens the simple-page reader to confirm that it takes the reciter and the
 * text size from the same default preferences.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The test application's default shared preferences, where the activity writes and where the
     * tests read the values back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Builds the activity through its full lifecycle up to visible, then idles the main looper so
     * that work posted during creation, such as initial spinner selections, finishes before a test
     * changes anything.
     */
    private SettingsActivity open() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /**
     * Spinner item-selected listeners are delivered through the main looper, so the idle after
     * setSelection is what makes the preference write happen before the test asserts.
     */
    private void choose(SettingsActivity screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void spinnersWriteThePrefsTheirReadersRead() {
        SettingsActivity screen = open();
        choose(screen, R.id.spinnerTransDB, 2);
        choose(screen, R.id.spinnerPageType, 2);
        choose(screen, R.id.spinnerShowTrans, 2);
        choose(screen, R.id.spinnerPen, 1);
        // Position 2 of the translation spinner is expected to store fooladvand; the pen flag is
        // read with a default of true, so a missing key also fails the test.
        assertEquals("fooladvand", sp.getString("TranslatorDB", ""));
        assertEquals(2, sp.getInt("pageTypeIndex", 0));
        assertEquals(2, sp.getInt("trans_type", 0));
        assertFalse(sp.getBoolean("pen_active", true));
    }

    @Test
    public void reciterAndTextSizeReachTheReader() {
        // Makes an empty folder for ayah 1:1 under reciter 9's audio folder, and row 9 is then
        // expected to report one downloaded item; mkdir must return true, so the folder must not
        // already exist.
        File downloaded = new File(app.getFilesDir(), "pen_tmp/audio/" + GhariInfo.GetghariName(9) + "/001001");
        downloaded.getParentFile().mkdirs();
        assertTrue(downloaded.mkdir());
        SettingsActivity screen = open();
        screen.findViewById(R.id.btnGhari).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.mPopupGharihaList.isShowing());
        ListView list = screen.mPopupGharihaList.getContentView().findViewById(R.id.ghariFehrest);
        // 51 reciter rows are expected; row 9 is the reciter whose folder was just made.
        assertEquals(51, list.getAdapter().getCount());
        View row = list.getAdapter().getView(9, null, list);
        assertEquals("1 دانلود شده", ((TextView) row.findViewById(R.id.txt_tilawat_lent)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.img_ghari)).getDrawable());

        // Clicking row 9 must close the popup, store both the index and the URL of that reciter,
        // and show its Persian name on the screen.
        list.performItemClick(row, 9, 9);
        assertFalse(screen.mPopupGharihaList.isShowing());
        assertEquals(9, sp.getInt("ghariIndex", 0));
        assertEquals(GhariInfo.GetGhariUrl(9), sp.getString("ghariUrl", ""));
        assertEquals(GhariInfo.GetGhariPersianName(9), ((TextView) screen.findViewById(R.id.tvGhariName)).getText().toString());

        screen.findViewById(R.id.buttonPlus).performClick();
        TextView sample = screen.findViewById(R.id.tvTransSample);
        // From the 14 sp default, one 2 sp step gives 16 sp; the expected size is converted to
        // pixels with the display metrics because getTextSize returns pixels.
        float px16 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, app.getResources().getDisplayMetrics());
        assertEquals(px16, sample.getTextSize(), 0.01);

        // the reader (simple page) reads both
        QSimplePageActivity reader = Robolectric.buildActivity(QSimplePageActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        // The reader keeps the chosen reciter in a static field holding the folder name of reciter
        // 9, not its Persian display name.
        assertEquals(GhariInfo.GetghariName(9), QSimplePageActivity.ghari);
        assertEquals(px16, ((TextView) reader.findViewById(R.id.txt_farsi)).getTextSize(), 0.01);

        // Eight taps in 2 sp steps would take 16 sp down to 0, yet the stored size must stop at 2,
        // so the minus button stops at that floor.
        for (int tap = 0; tap < 8; tap++)
            screen.findViewById(R.id.buttonMinus).performClick();
        assertEquals(2, sp.getFloat("tv_tarjomeh_size", 14), 0); // the smallest size its 2 sp steps reach
    }

    @Test
    public void alarmHourRegistersOrRemovesTheAlarm() {
        SettingsActivity screen = open();
        // Position 8 must schedule the next alarm at hour 8 local time; position 0 must leave no
        // alarm scheduled.
        choose(screen, R.id.spinnerAlarmTime, 8);
        Calendar at = Calendar.getInstance();
        // The trigger time goes into a Calendar in the default time zone, so only the hour of day
        // is compared and not the date.
        at.setTimeInMillis(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        choose(screen, R.id.spinnerAlarmTime, 0);
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
