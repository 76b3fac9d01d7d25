/*
 * Tests ayah playback in QSimplePageActivity. tap() sets the page through GlobalClass.pageInt,
 * builds the reader, finds the fragment for that page and clicks the row of the wanted surah and
 * ayah. On page 1 the missing ayah files come from the stub server, each ayah plays Repeat_Ayah
 * times, and then the next ayah follows. On page 2 the pen dialog appears and nothing is fetched.
 * Repeat_Ayah is static, so it is reset after each test.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Ayah audio in the simple reader (QSimplePageActivity PlayAyah): download when missing, play, repeat, move on. */
@RunWith(RobolectricTestRunner.class)
public class QSimplePageAyahAudioTest {

    /** Opens the reader at a page and taps the row of an ayah; returns the page's fragment. */
    private QSimplePageActivity.MyFragment tap(int page, int sura, int aya) {
        ((GlobalClass) RuntimeEnvironment.getApplication()).pageInt = page;
        QSimplePageActivity reader = Robolectric.buildActivity(QSimplePageActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The pager keeps several page fragments alive, so only the fragment whose pnum equals the
        // requested page is searched.
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof QSimplePageActivity.MyFragment) || ((QSimplePageActivity.MyFragment) f).pnum != page) continue;
            QSimplePageActivity.MyFragment pageFragment = (QSimplePageActivity.MyFragment) f;
            // soraInt and ayaInt are parallel per-row arrays, and the index where both match is
            // the list position to click.
            for (int row = 0; row < pageFragment.soraInt.length; row++)
                if (pageFragment.soraInt[row] == sura && pageFragment.ayaInt[row] == aya) {
                    ListView list = f.getView().findViewById(R.id.listViewAyat);
                    // A null view is passed because only the position is needed to select the
                    // ayah.
                    list.performItemClick(null, row, row);
                    return pageFragment;
                }
        }
        // Reaching here means no fragment for that page holds the requested ayah.
        throw new AssertionError("no row for " + sura + ":" + aya + " on page " + page);
    }

    @Test
    public void onAFreePageTheAyahIsDownloadedPlayedRepeatedAndTheNextFollows() throws Exception {
        StubServerRule.start();
        StubServerRule.put("https://everyayah.com/data/Parhizgar_48kbps/001001.mp3", new byte[5001]);
        StubServerRule.put("https://everyayah.com/data/Parhizgar_48kbps/001002.mp3", new byte[5002]);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("tartibIndex", 1).commit();   // reciter only
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pen_tmp/audio/Parhizgar_48kbps");
        for (String name : new String[]{"001001", "001002"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, name).getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        QSimplePageActivity.MyFragment.Repeat_Ayah = 2;

        tap(1, 1, 1);
        // The first player appears once 001001 is on disk. Waiting also for 001002 at full length
        // shows the next ayah is fetched while the first plays.
        assertTrue(StubServerRule.await(() -> players.size() == 1 && new File(dir, "001002").length() == 5002));
        assertEquals(5001, new File(dir, "001001").length());
        // Each 1100 ms idle lets one 1000 ms playback finish. With Repeat_Ayah 2, the second
        // player replays 001001 and the third starts 001002, giving three players in all.
        for (int played = 1; played < 3; played++)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(3, players.size());
        assertEquals(DataSource.toDataSource(new File(dir, "001001").getPath()), players.get(1).getDataSource());
        assertEquals(DataSource.toDataSource(new File(dir, "001002").getPath()), players.get(2).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
    }

    @Test
    public void onOtherPagesThePenGateStays() throws Exception {
        StubServerRule.start();
        tap(2, 2, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QSimplePageActivity.MyFragment.PenActiveDialogClass);
        // The sleep gives any background download time to issue its request before the log and the
        // file are checked for its absence.
        Thread.sleep(300);
        assertFalse(StubServerRule.log().contains("002001.mp3"));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pen_tmp/audio/Parhizgar_48kbps/002001").exists());
    }

    @After
    public void resetRepeats() {
        QSimplePageActivity.MyFragment.Repeat_Ayah = 1;
    }
}
