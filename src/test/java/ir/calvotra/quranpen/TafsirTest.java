/*
 * Exercises the two tafsir screens, index and text, against the local HTTPS stub server. Choosing
 * a tafsir that is not on the device asks whether to download it: Yes downloads and unzips nur.db
 * and then restarts the screen, while No keeps the current choice. The tests wait on the real
 * background download by polling the unzipped file's size and the next started activity while they
 * run the main looper. A zip whose database has an unexpected size must not leave nur.zip behind,
 * and a later full download must still be read, and stopping a download must release the wake
 * lock.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The tafsir screens against tafsir files made by scripts/make-tafsir.py and served by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TafsirTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The keys tafsir, TafsirIndex, soraID and ayaNum written here decide which tafsir and which
     * ayah the screens open.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Both tafsir screens show their text in the same view id, so one reader serves both.
     */
    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.textViewTafsir)).getText().toString();
    }

    /** Chooses a tafsir in the action bar list and answers the download question with button. */
    private static void choose(TafsirIndexActivity a, int index, int button) {
        // Picking a navigation item for a tafsir that is not on the device must raise the download
        // question; the idle delivers the selection before the dialog is fetched.
        a.getSupportActionBar().setSelectedNavigationItem(index);
        shadowOf(getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the generator script so the stub server can serve the nur tafsir; the test fails on any
     * nonzero exit code, and the script path is resolved from the working directory with python3
     * taken from the PATH.
     */
    private static void makeNur() throws Exception {
        StubServerRule.start();
        assertEquals(0, new ProcessBuilder("python3", "scripts/make-tafsir.py", StubServerRule.ROOT.toString(), "nur")
                .inheritIO().start().waitFor());
    }

    /** Opens screen on the saved tafsir nur, which is missing, and answers its download question Yes. */
    private void openAndDownloadNur(Class<? extends Activity> screen) {
        // commit writes synchronously, so the activity reads these values when it is created.
        prefs.edit().putString("tafsir", "nur").putInt("TafsirIndex", 3).commit();
        Robolectric.buildActivity(screen).setup();
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).runOneTask(); // the click only: the download's own messages wait
    }

    /** Waits, without running the UI thread, for nur.db to be unzipped at size; then for the screen's restart. */
    private Intent unzipped(long size) throws Exception {
        // Polls for up to 400 × 50 ms = 20 s until the database reaches the exact length, then
        // asserts that length, so a partial unzip fails.
        File db = new File(app.getFilesDir(), "pen_tmp/tfs/nur.db");
        for (int i = 0; i < 400 && db.length() != size; i++) Thread.sleep(50);
        assertEquals(size, db.length());
        // The restart is posted to the UI thread, so await idles the looper until a started
        // activity appears.
        assertTrue(StubServerRule.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void missingTafsirIsDownloadedOnYesAndKeptOnNo() throws Exception {
        makeNur();
        // The screens start at surah 2, ayah 4; the text is expected to hold the note for ayah 3
        // because both ayahs fall in one group.
        prefs.edit().putInt("soraID", 2).putInt("ayaNum", 4).commit();
        TafsirIndexActivity index = Robolectric.buildActivity(TafsirIndexActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        choose(index, 3, DialogInterface.BUTTON_POSITIVE);
        // 29399040 is the exact length the generated nur.db must have before the screen's restart
        // intent is used to rebuild it.
        Intent again = unzipped(29399040);
        index = Robolectric.buildActivity(TafsirIndexActivity.class, again).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(text(index).contains("نکته سوره 2 آیه 3")); // the group of ayahs 3-4

        choose(index, 1, DialogInterface.BUTTON_NEGATIVE); // nemo is not on the device: "No"
        // After No, the saved tafsir and the selected action bar item (index 3) both stay on nur.
        assertEquals("nur", prefs.getString("tafsir", ""));
        assertEquals(3, index.getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(text(index).contains("نکته سوره 2 آیه 3"));

        // the other tafsir screen opens the same choice without asking again
        Activity other = Robolectric.buildActivity(TafsirTextActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // No dialog is answered here, so the text must come from the nur.db left by the earlier
        // download.
        assertTrue(text(other).contains("نکته سوره 2 آیه 3"));
    }

    @Test
    public void zipGivingNoTafsirIsNotResumedButFetchedAgain() throws Exception {
        StubServerRule.start();
        // Builds in memory a zip whose single entry, nur.db, holds 4096 zero bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("nur.db"));
            zip.write(new byte[4096]); // not the size the screens accept
        }
        // The same zip is put on both hosts, so whichever address the screens use serves it.
        for (String host : new String[] {"downloads.example", "qpen-files.example"})
            StubServerRule.put("https://" + host + "/qpen/tfs/nur.zip", bytes.toByteArray());
        // For each screen in turn, the small database is unzipped and nur.zip must be gone
        // afterwards.
        for (Class<? extends Activity> screen : List.of(TafsirIndexActivity.class, TafsirTextActivity.class)) {
            openAndDownloadNur(screen);
            unzipped(4096);
            assertFalse(new File(app.getFilesDir(), "pen_tmp/tfs/nur.zip").exists());
        }
        // Regenerating nur replaces the served zip with the full one; the 4096-byte file must not
        // be kept, and the note for surah 1, ayah 1 shows the full database is read.
        makeNur();
        openAndDownloadNur(TafsirTextActivity.class);
        Activity text = Robolectric.buildActivity(TafsirTextActivity.class, unzipped(29399040)).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(text(text).contains("نکته سوره 1 آیه 1"));
    }

    @Test
    public void stoppedDownloadReleasesTheWakeLock() throws Exception {
        makeNur();
        for (Class<? extends Activity> screen : List.of(TafsirIndexActivity.class, TafsirTextActivity.class)) {
            // Deleting the database makes nur missing again before the second screen, so its
            // download question shows again.
            new File(app.getFilesDir(), "pen_tmp/tfs/nur.db").delete();
            openAndDownloadNur(screen);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The negative button of the latest dialog after Yes must stop the download, and the
            // looper is run until the latest wake lock is no longer held.
            assertTrue(StubServerRule.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld()));
        }
    }

    @Test
    public void delWarningOpens() {
        Activity warning = Robolectric.buildActivity(TafsirDelWarning.class).setup().get();
        ViewGroup content = warning.findViewById(android.R.id.content);
        // Checks only that the first child of the content view is a TextView with some text.
        assertTrue(((TextView) content.getChildAt(0)).length() > 0);
    }
}
