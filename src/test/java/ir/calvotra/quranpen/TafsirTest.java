package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The tafsir screens against tafsir files made by scripts/make-tafsir.py and served by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TafsirTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.textViewTafsir)).getText().toString();
    }

    /** Chooses a tafsir in the action bar list and answers the download question with button. */
    private static void choose(TafsirIndexActivity a, int index, int button) {
        a.getSupportActionBar().setSelectedNavigationItem(index);
        shadowOf(getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void missingTafsirIsDownloadedOnYesAndKeptOnNo() throws Exception {
        StubServerRule.start();
        assertEquals(0, new ProcessBuilder("python3", "scripts/make-tafsir.py", StubServerRule.ROOT.toString(), "nur")
                .inheritIO().start().waitFor());
        prefs.edit().putInt("soraID", 2).putInt("ayaNum", 4).commit();
        TafsirIndexActivity index = Robolectric.buildActivity(TafsirIndexActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        choose(index, 3, DialogInterface.BUTTON_POSITIVE);
        assertTrue(StubServerRule.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(29399040, new File(app.getFilesDir(), "pen_tmp/tfs/nur.db").length());
        Intent again = shadowOf(app).getNextStartedActivity();
        index = Robolectric.buildActivity(TafsirIndexActivity.class, again).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(text(index).contains("نکته سوره 2 آیه 3")); // the group of ayahs 3-4

        choose(index, 1, DialogInterface.BUTTON_NEGATIVE); // nemo is not on the device: "No"
        assertEquals("nur", prefs.getString("tafsir", ""));
        assertEquals(3, index.getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(text(index).contains("نکته سوره 2 آیه 3"));

        // the other tafsir screen opens the same choice without asking again
        Activity other = Robolectric.buildActivity(TafsirTextActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(text(other).contains("نکته سوره 2 آیه 3"));
    }

    @Test
    public void delWarningOpens() {
        Activity warning = Robolectric.buildActivity(TafsirDelWarning.class).setup().get();
        ViewGroup content = warning.findViewById(android.R.id.content);
        assertTrue(((TextView) content.getChildAt(0)).length() > 0);
    }
}
