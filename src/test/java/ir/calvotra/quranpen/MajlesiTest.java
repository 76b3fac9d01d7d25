/*
 * Drives the majlesi recitation screens: the list activity, and the TilawatPage it starts. open()
 * taps a row and builds the page from the intent the tap started. The download tests serve audio
 * from StubServerRule and pre-write a partial local file, which forces a ranged resume. They also
 * register media info, so that ShadowMediaPlayer can prepare the local path. In these tests row 0
 * plays once it is downloaded, while row 1 shows the activation popup.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** The majlesi recitations: the list, the free recitation's download and playback, the gate on the others. */
@RunWith(RobolectricTestRunner.class)
public class MajlesiTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Opens the recitation list, taps row pos and returns the recitation page it opens. */
    private TilawatPage open(int pos) {
        MajlesiTilawats list = Robolectric.buildActivity(MajlesiTilawats.class).setup().get();
        ListView rows = list.findViewById(R.id.listViewTilawats);
        // performItemClick needs a view, so getView with a null convertView builds the row at pos,
        // and the listener receives the same position a real tap would give.
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, 0);
        // getNextStartedActivity removes the intent from the shadow's queue, so each call of open
        // sees only the page started by its own tap.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TilawatPage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TilawatPage.class, next).setup().get();
    }

    @Test
    public void listShowsTheRecitations() throws Exception {
        MajlesiTilawats list = Robolectric.buildActivity(MajlesiTilawats.class).setup().get();
        ListView rows = list.findViewById(R.id.listViewTilawats);
        assertEquals(4, rows.getAdapter().getCount());
        TextView title = rows.getAdapter().getView(2, null, rows).findViewById(R.id.txt_tilawat_title);
        // The list activity's title array is read in adapter order, so index 2 must match the
        // third row's title view.
        assertEquals(list.title[2], title.getText().toString());
        assertTrue(title.length() > 0);
    }

    @Test
    public void freeRecitationResumesItsDownloadAndPlays() throws Exception {
        StubServerRule.start();
        // 1100 KiB of one fixed byte value lets the full-file comparison below show whether the
        // resumed bytes were appended after the 300 KiB already on disk.
        byte[] mp3 = new byte[1100 * 1024];
        Arrays.fill(mp3, (byte) 7);
        StubServerRule.put("https://audio.example/data/majlesi/qari1/078.mp3", mp3);
        File local = new File(app.getFilesDir(), "pen_tmp/audio/majlesi/qari1/078.mp3");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), Arrays.copyOf(mp3, 300 * 1024)); // an earlier, stopped download
        // The media player shadow prepares only sources it has media info for; this gives the
        // local path a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        TilawatPage page = open(0);
        page.findViewById(R.id.imgPlay).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // await polls until the page's private player field is set, which the test takes as the
        // sign that the download finished and playback began.
        assertTrue(StubServerRule.await(() -> ReflectionHelpers.getField(page, "player") != null));

        assertArrayEquals(mp3, Files.readAllBytes(local.toPath()));
        // The stub server logs each request with its Range header; a start of 307200 (300 × 1024)
        // shows the download resumed from the existing file length.
        assertTrue(StubServerRule.log().contains("majlesi/qari1/078.mp3 Range:bytes=" + 300 * 1024 + "-"));
        MediaPlayer player = ReflectionHelpers.getField(page, "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // the page opens again with the size recorded; a file that no longer plays offers the download on every tap
        ShadowMediaPlayer.addException(DataSource.toDataSource(local.getPath()), new IOException("corrupt"));
        // Registering an exception for the same path makes the next prepare fail, so the reopened
        // page meets a file it cannot play.
        TilawatPage again = open(0);
        again.findViewById(R.id.imgPlay).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        again.findViewById(R.id.imgPlay).performClick();
        // A different dialog object shows that declining once did not silence the offer: the
        // second tap built a new download question.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void stoppingTheDownloadReleasesTheWakeLock() {
        // PausedExecutorService holds the download task until runAll, so the progress dialog is
        // still showing when its cancel button is pressed.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        open(0).findViewById(R.id.imgPlay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Running the held task only after the cancel lets it reach its end with the cancel
        // already recorded; the wake lock must be released by then.
        background.runAll();
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void otherRecitationsOpenTheActivationPopupWhileNotBought() throws Exception {
        TilawatPage page = open(1);
        page.findViewById(R.id.imgPlay).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btnGoToQPage).performClick();
        shadowOf(getMainLooper()).idle();
        // The popup's go button leads to the purchase hub, BuyQuranFarsiActivity.
        assertEquals(BuyQuranFarsiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
