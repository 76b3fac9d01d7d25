/*
 * Drives the Quran page download screen, opened from the downloads hub with pageTypeIndex set in
 * preferences, against pages served by StubServerRule. It checks falling back to the next mirror
 * on a 404, that a page which fails to decode moves on once to the next mirror and is replaced,
 * the message when no mirror has the page type, the connection error when there is no network, and
 * that Stop ends the task and frees the wake lock. Two tests replace the AsyncTask executor with a
 * PausedExecutorService, so background work runs only when the test calls runAll, interleaved with
 * idling the main looper.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import javax.imageio.ImageIO;

/** DownloadQPagesActivity (opened from the downloads hub) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQPagesTest {

    /**
     * pageTypeIndex is committed before the hub is built, so the screen opened from it reads the
     * chosen type, 0 or 1 in these tests.
     */
    private DownloadQPagesActivity openFromHub(int pageType) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pageTypeIndex", pageType).commit();
        AllDownloadsActivity hub = Robolectric.buildActivity(AllDownloadsActivity.class).setup().get();
        hub.findViewById(R.id.btnPages).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadQPagesActivity.class, next).setup().get();
    }

    /**
     * Gives an empty string while no alert has been shown, so await conditions can poll this
     * before the first alert appears.
     */
    private static String alertText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void a404OnTheFirstMirrorFallsBackAndThePagesShowInTheReader() throws Exception {
        StubServerRule.start();
        // A 211 by 160 image with random pixels from seed 1; its width 211 identifies the
        // downloaded page in the reader later.
        BufferedImage img = new BufferedImage(211, 160, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(1);
        for (int x = 0; x < 211; x++) for (int y = 0; y < 160; y++) img.setRGB(x, y, r.nextInt());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // Only page 3 is stored as a real file; pages 4 to 201 link to it.
        Path first = StubServerRule.put("https://mirror.quranpen.example/003.png", png.toByteArray());
        for (int p = 4; p <= 201; p++) {   // the second mirror has pages 3..201; the first has none (404)
            Path link = first.resolveSibling(Utility.Str_Page(p) + ".png");
            if (!Files.exists(link)) Files.createSymbolicLink(link, first.getFileName());
        }
        DownloadQPagesActivity screen = openFromHub(0);
        screen.findViewById(R.id.btnTen1).performClick();
        assertTrue(StubServerRule.await(() -> alertText().equals("دانلود انجام شد")));
        // 199 files, one for each of pages 3 through 201.
        assertEquals(199, new File(screen.getFilesDir(), "pen_tmp/pages").list().length);
        String log = StubServerRule.log();
        // The log shows the first mirror tried for page 3 and the fallback serving up to page 201.
        assertTrue(log.contains("GET https://pages.quranpen.example/qpen/pages/003.png"));
        assertTrue(log.contains("GET https://mirror.quranpen.example/201.png"));

        ((GlobalClass) RuntimeEnvironment.getApplication()).pageInt = 3;
        // The reader is built after pageInt is set to 3; idling the looper lets its fragments load
        // their pages.
        QPageActivity reader = Robolectric.buildActivity(QPageActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        boolean shown = false;
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            // Only the fragment for page 3 is inspected; a bitmap width of 211 proves the
            // downloaded image was used.
            if (((MyFragmentOld) f).pnum != 3) continue;
            ImageView page = f.getView().findViewById(R.id.imageViewQPage);
            shown = ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 211;
        }
        assertTrue(shown);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real decoding, so a broken page fails as on a device
    public void aBrokenPageMovesToTheNextMirrorOnceAndIsNotKept() throws Exception {
        StubServerRule.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        StubServerRule.put("https://mirror.quranpen.example/402.png", new byte[60000]);   // the second mirror: a broken page
        for (int p = 402; p <= 604; p++)   // the third has them all, the first none (404)
            StubServerRule.put("https://ia801206.us.archive.org/4/items/quran_pages_mirror/" + p + ".png", png.toByteArray());
        // Background tasks wait here until runAll, so each mirror's task runs only when the loop
        // below allows it.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        DownloadQPagesActivity screen = openFromHub(0);
        screen.findViewById(R.id.btnTen3).performClick();
        for (int task = 0; task < 5; task++) {   // a task per mirror, each started when the last one ends
            background.runAll();
            shadowOf(getMainLooper()).idle();
        }
        // Exactly one done alert among all shown dialogs, so the broken page did not lead to a
        // second completion.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "دانلود انجام شد".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
        // The kept page402 has the size of the small valid PNG from the third mirror, not the
        // 60000-byte broken one.
        assertEquals(png.size(), new File(screen.getFilesDir(), "pen_tmp/pages/page402").length());
    }

    @Test
    public void withoutItsServerThePageTypeShowsAllRoutesBlocked() throws Exception {
        StubServerRule.start();   // it has no such page and answers 404
        DownloadQPagesActivity screen = openFromHub(1);
        screen.findViewById(R.id.btnTen3).performClick();
        // The alert must begin with the text shown, and no page402 file may appear in
        // pen_tmp/pages2.
        assertTrue(StubServerRule.await(() -> alertText().startsWith("تمامی مسیرها")));
        assertFalse(new File(screen.getFilesDir(), "pen_tmp/pages2/page402").exists());
    }

    @Test
    public void withoutNetworkItShowsTheConnectionError() throws Exception {
        // With no active network info, both page types must fail before any request.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type = 0; type < 2; type++) {
            DownloadQPagesActivity screen = openFromHub(type);
            TextView msg = screen.findViewById(R.id.tvMsg);
            screen.findViewById(R.id.btnTen2).performClick();
            assertTrue(StubServerRule.await(() -> alertText().startsWith("خطا هنگام دانلود")));
            // Reset so the second pass waits for its own alert, not the one left over from the
            // first pass.
            ShadowAlertDialog.reset();
            assertEquals(View.VISIBLE, msg.getVisibility());
            assertTrue(msg.getText().toString().contains("اتصال به اینترنت"));
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    @Test
    public void stopEndsTheDownloadAndReleasesTheWakeLock() throws Exception {
        // Stop is clicked before the background task has run at all; runAll then lets it run after
        // the Stop.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        DownloadQPagesActivity screen = openFromHub(0);
        screen.findViewById(R.id.btnTen3).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        background.runAll();
        shadowOf(getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // No page file is kept after the stop.
        assertFalse(new File(screen.getFilesDir(), "pen_tmp/pages/page402").exists());
    }
}
