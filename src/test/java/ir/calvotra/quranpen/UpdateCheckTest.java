/*
 * Checks the surah screen's update check against the stub server's checkUpdate.php. Each run
 * writes the version the server reports, starts the screen, waits until the server log shows a new
 * checkUpdate.php request, and then watches for the update popup. A server version one above the
 * app's version code must show the popup, and the same version must not. The data file is deleted
 * after each test.
 */
package ir.calvotra.quranpen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

/** SurehaActivity's update check against the stand-in server's checkUpdate.php. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private boolean updatePopupShown() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A popup counts only when it is showing and its layout holds the warning text view.
        return p != null && p.isShowing() && p.getContentView().findViewById(R.id.txt_warning) != null;
    }

    /** Starts the surah screen with the server's latest version set; true if the update popup shows. */
    private boolean startWithServerVersion(String version) throws Exception {
        StubServerRule.start();
        StubServerRule.data("checkUpdate.txt", "* " + version + "\n");
        // Split with limit -1 gives one part more than there are matches, so a log with two
        // requests gives 3, and a larger count later means a new request reached the server.
        int before = StubServerRule.log().split("checkUpdate.php", -1).length;
        Robolectric.buildActivity(SurehaActivity.class).setup();
        assertTrue(StubServerRule.await(() -> {
            try { return StubServerRule.log().split("checkUpdate.php", -1).length > before; }
            catch (Exception e) { return false; }
        }));
        // Only 40 turns (about 2 s) are allowed, so in the same-version case the helper returns
        // false after that short wait.
        return StubServerRule.await(this::updatePopupShown, 40);
    }

    @Test
    public void newerVersionOnServerShowsTheUpdatePopup() throws Exception {
        assertTrue(startWithServerVersion(String.valueOf(BuildConfig.VERSION_CODE + 1)));
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        assertFalse(startWithServerVersion(String.valueOf(BuildConfig.VERSION_CODE)));
    }

    @After
    public void dropData() throws Exception {
        // Deleted after each test so that no later test reads this version.
        Files.deleteIfExists(StubServerRule.ROOT.resolve("_data/checkUpdate.txt"));
    }
}
