/*
 * Checks the surah screen's first-run popups across three launches in one test. On the first start
 * the features panel shows, and its OK leads to a notification-permission popup whose button
 * requests POST_NOTIFICATIONS. The second start shows the version-changes popup instead, and the
 * third start shows no new popup. Each launch goes through start(), which keeps idling the main
 * looper long enough for the screen's delayed background step to post its work and for that work
 * to run before the assertions.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class FirstRunPopupsTest {
    /**
     * The shadow application records popup windows shown by any activity of the app, so
     * getLatestPopupWindow reflects the newest popup across all three launches.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** Starts the surah screen and lets its delayed first-run step (1 s in the background) finish. */
    private SurehaActivity start() throws Exception {
        SurehaActivity screen = Robolectric.buildActivity(SurehaActivity.class).setup().get();
        // Sixty turns of 50 ms give about 3 s of real time, well past the 1 s background delay.
        // Idling after each sleep runs whatever the background thread has posted to the main
        // looper in the meantime.
        for (int turn = 0; turn < 60; turn++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void featuresOnceThenPermissionThenVersionChangesOnce() throws Exception {
        SurehaActivity first = start();
        View features = first.findViewById(R.id.popup_element_app_features);
        assertEquals(View.VISIBLE, features.getVisibility());
        first.findViewById(R.id.buttonOK).performClick();
        assertEquals(View.GONE, features.getVisibility());
        PopupWindow permission = app.getLatestPopupWindow();
        permission.getContentView().findViewById(R.id.btn_ok_permission).performClick();
        assertArrayEquals(new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(first).getLastRequestedPermission().requestedPermissions);

        SurehaActivity second = start();
        assertEquals(View.GONE, second.findViewById(R.id.popup_element_app_features).getVisibility());
        PopupWindow changes = app.getLatestPopupWindow();
        assertNotNull(changes.getContentView().findViewById(R.id.tvhelp0));

        start();
        // Getting the very same object back means the third launch opened no popup at all, so the
        // version-changes popup is shown only once.
        assertSame(changes, app.getLatestPopupWindow());
    }
}
