/*
 * Tests the 3D surah feature in two parts. The first is the surah list's popup choice that opens
 * QSimplePage3DActivity. The second is that activity's play button: it resumes a partial local
 * file from the stub server with a Range request and plays the finished file. It also drops a
 * player that failed to prepare and holds a wake lock only while the download dialog runs. The
 * surah number travels in GlobalClass.soraInt, so the tests set it before building the activity.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The 3D surahs: the choice on the surah list, and QSimplePage3DActivity's resumed download and play. */
@RunWith(RobolectricTestRunner.class)
public class QSimplePage3DTest {

    @Test
    public void alJinnOffersThe3DChoiceWhichOpensIt() {
        SurehaActivity screen = Robolectric.buildActivity(SurehaActivity.class).setup().get();
        ListView surahs = screen.findViewById(R.id.listViewSurah);
        // Row 71 is the 72nd surah; picking it shows a popup that offers the 3D page.
        surahs.performItemClick(surahs.getAdapter().getView(71, null, surahs), 71, 71);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btnGoTo3d).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QSimplePage3DActivity.class.getName(), next.getComponent().getClassName());
        // soraInt holds the 1-based surah number, one more than the row position that was clicked.
        assertEquals(72, ((GlobalClass) RuntimeEnvironment.getApplication()).soraInt);
    }

    @Test
    public void playResumesAPartialFileWithRangeThenPlaysIt() throws Exception {
        StubServerRule.start();
        byte[] audio = new byte[3889296];   // Surah_File_Len[1]
        // A fixed seed gives varied but repeatable bytes, so the final comparison catches any
        // offset error in the resumed part.
        new Random(1).nextBytes(audio);
        StubServerRule.put("https://voice-host.example/qpen/voice3d/sur001.mp3", audio);
        ((GlobalClass) RuntimeEnvironment.getApplication()).soraInt = 1;
        QSimplePage3DActivity screen = Robolectric.buildActivity(QSimplePage3DActivity.class).setup().get();
        File local = new File(screen.getFilesDir(), "pen_tmp/audio/Heaven/001");
        local.getParentFile().mkdirs();
        // The first 1000000 bytes stand for a download that stopped partway; the activity must
        // continue from this length.
        Files.write(local.toPath(), Arrays.copyOf(audio, 1000000));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(4321, 0));

        screen.findViewById(R.id.imgPlay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SeekBar seek = screen.findViewById(R.id.seekBar);
        // The seek bar's maximum is set from the player's duration of 4321, which happens only
        // after the download completes and the player prepares.
        assertTrue(StubServerRule.await(() -> seek.getMax() == 4321));
        assertTrue(StubServerRule.log().contains("sur001.mp3 Range:bytes=1000000-"));
        assertArrayEquals(audio, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void aFileThatFailsToLoadIsDroppedAndACancelledDownloadLetsGoOfTheWakeLock() throws Exception {
        ((GlobalClass) RuntimeEnvironment.getApplication()).soraInt = 1;
        QSimplePage3DActivity screen = Robolectric.buildActivity(QSimplePage3DActivity.class).setup().get();
        File local = new File(screen.getFilesDir(), "pen_tmp/audio/Heaven/001");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), new byte[3889296]);   // the right size, but no sound in it
        // The registered exception makes every prepare of this path fail even though its length is
        // right.
        ShadowMediaPlayer.addException(DataSource.toDataSource(local.getPath()), new IOException("corrupt"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener records the shadow of each MediaPlayer built, so the test can count
        // play attempts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        screen.findViewById(R.id.imgPlay).performClick();
        screen.findViewById(R.id.imgPlay).performClick();   // tries the file again, not the failed player
        assertEquals(2, players.size());
        // The first player has reached END, meaning it was released after its failure, and the
        // second tap built a fresh one.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        ShadowPausedAsyncTask.overrideExecutor(task -> { });   // the download stays under way
        // After the failed plays the latest alert is the download question, and its positive
        // button starts the download, which the empty executor never runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The wake lock is held while the download is under way.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Cancelling the progress dialog must release the wake lock even though the task itself
        // never ran.
        screen.mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
