/*
 * Drives the reciter audio download screen, opened through the downloads hub, against files served
 * by StubServerRule. One test serves a single 4000-byte file under every verse name of suras 78 to
 * 114, so the juz 30 download completes without a purchase, then deletes it all. Another serves a
 * 64 MiB verse and stops in the middle, to check that the partial file is removed and the wake
 * lock released. The rest check the upgrade popup for locked sets and that the spoken-translation
 * choice persists across screens.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

/** DownloadGhamediAudiosActivity (opened from the downloads hub) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadGhamediAudiosTest {

    /**
     * The hub's audio button starts the screen; it is built from that recorded intent and made
     * visible.
     */
    private DownloadGhamediAudiosActivity openFromHub() {
        AllDownloadsActivity hub = Robolectric.buildActivity(AllDownloadsActivity.class).setup().get();
        hub.findViewById(R.id.btnAudios).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadGhamediAudiosActivity.class, next).setup().visible().get();
    }

    @Test
    public void juz30DownloadsWithoutPurchaseAndDeleteEmptiesTheReciter() throws Exception {
        // The server is started before any file is put on it.
        StubServerRule.start();
        String base = GhariInfo.GetGhariUrl(Utility.Defaut_Ghari_Index);   // the default reciter, the one the player reads too
        // put returns the local path of the stored body; every other verse reuses it through
        // symbolic links.
        Path one = StubServerRule.put(base + "078001.mp3", new byte[4000]);
        for (int sura = 78; sura <= 114; sura++)
            for (int aya = 1; aya <= Utility.GetSurahAyatNum(sura - 1); aya++) {
                // Each link is named with Utility.GetFileName(sura, aya) in the same directory and
                // points at the first file by its relative name. Existing links are skipped, so
                // the loop can run again over the same directory.
                Path link = one.resolveSibling(Utility.GetFileName(sura, aya) + ".mp3");
                if (!Files.exists(link)) Files.createSymbolicLink(link, one.getFileName());
            }
        DownloadGhamediAudiosActivity screen = openFromHub();
        TextView count = screen.findViewById(R.id.textFilesNum);
        screen.findViewById(R.id.btnJuz30).performClick();
        // The label must come to read 564 downloaded files, the count expected for the verses
        // linked above.
        assertTrue(StubServerRule.await(() -> count.getText().toString().equals("564 دانلود شده")));

        screen.findViewById(R.id.btnDelete).performClick();
        // Confirms the delete dialog, then idles the main looper so the label refresh runs before
        // it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("0 دانلود شده", count.getText().toString());
    }

    @Test
    public void stopInTheMiddleOfAVerseLeavesNoPartOfIt() throws Exception {
        StubServerRule.start();
        // ghariIndex 27 selects the reciter, and the essedes purchase mark unlocks the paid
        // translation button. Both are committed before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("ghariIndex", 27)
                .putString("essedes", "essed" + Utility.IMEINumber).commit();
        DownloadGhamediAudiosActivity screen = openFromHub();
        int[] buttons = {R.id.btnJuz30, R.id.btnTen1Gooya};
        // Each run pairs a button, the first URL it fetches, and the local verse file under
        // pen_tmp/audio.
        String[] urls = {GhariInfo.GetGhariUrl(27) + "078001.mp3", "https://translations.example/data/translations/Makarem_Kabiri_16Kbps/001001.mp3"};
        String[] verses = {"Hani_Rifai_192kbps/078001", "Makarem_Kabiri_16Kbps/001001"};
        for (int run = 0; run < 2; run++) {
            // The file is put with an empty body and then grown to 64 MiB with setLength, so no
            // bytes have to be written.
            try (RandomAccessFile big = new RandomAccessFile(StubServerRule.put(urls[run], new byte[0]).toFile(), "rw")) {
                big.setLength(64L << 20);   // far longer than what arrives before Stop takes effect
            }
            File verse = new File(screen.getFilesDir(), "pen_tmp/audio/" + verses[run]);
            screen.findViewById(buttons[run]).performClick();
            // Waits up to about 20000 one-millisecond sleeps until more than 3000 bytes of the
            // verse have arrived, so Stop lands mid-file.
            for (int i = 0; i < 20000 && verse.length() <= 3000; i++) Thread.sleep(1);
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // A released wake lock shows the worker has ended; only then is the verse file
            // checked.
            assertTrue(StubServerRule.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld()));
            assertFalse(verse.exists());
        }
    }

    @Test
    public void tenJuzAndSpokenTranslationOpenTheUpgradePopup() {
        DownloadGhamediAudiosActivity screen = openFromHub();
        // Without a purchase, each of these buttons shows PenActiveDialogClass, whose upgrade
        // button starts BuyQuranFarsiActivity.
        for (int button : new int[]{R.id.btnTen1, R.id.btnTen2Gooya}) {
            screen.findViewById(button).performClick();
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup instanceof DownloadGhamediAudiosActivity.PenActiveDialogClass);
            popup.findViewById(R.id.btn_upgrade).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(BuyQuranFarsiActivity.class.getName(), next.getComponent().getClassName());
        }
        // Neither button downloaded anything.
        assertEquals("0 دانلود شده", ((TextView) screen.findViewById(R.id.textFilesNum)).getText().toString());
    }

    @Test
    public void theSpokenTranslationChoiceIsKept() {
        Spinner gooya = openFromHub().findViewById(R.id.spinnerGooya);
        // After the looper is idled, the selection listener has stored gooyaIndex 1. A freshly
        // built screen must restore that choice.
        gooya.setSelection(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("gooyaIndex", 0));
        Spinner again = Robolectric.buildActivity(DownloadGhamediAudiosActivity.class).setup().get().findViewById(R.id.spinnerGooya);
        assertEquals(1, again.getSelectedItemPosition());
    }
}
