/*
 * Opens the estekhareh screen from the surah screen's menu item and checks its result popup. The
 * popup is hidden at first, filled with the ayah, its Persian text and a surah and page reference
 * after the button, and closed by OK. A first back press closes the popup and only a second one
 * finishes the screen.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EstekharehTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newUserGetsAnAnswerAndClosesItWithOkOrBack() throws Exception {
        Activity sureha = AppStart.launch();
        DailyAyahTest.touch(sureha.findViewById(R.id.item_estekhareh));
        Intent intent = shadowOf(app).getNextStartedActivity();
        EstekharehActivity screen = Robolectric.buildActivity(EstekharehActivity.class, intent).setup().visible().get();
        // Idling runs any posted startup work before the popup is checked as INVISIBLE.
        shadowOf(getMainLooper()).idle();
        View popup = screen.findViewById(R.id.popup_element_natijeh_estekhareh);
        assertEquals(View.INVISIBLE, popup.getVisibility());

        screen.findViewById(R.id.buttonEstekhareh).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertFalse(((TextView) screen.findViewById(R.id.tvNatijehAyeh)).getText().toString().isEmpty());
        assertFalse(((TextView) screen.findViewById(R.id.tvNatijehFarsi)).getText().toString().isEmpty());
        // The reference must be some text, a literal backslash, digits, a space, the letter ص and
        // more digits.
        assertTrue(((TextView) screen.findViewById(R.id.tvNatijehSureh)).getText().toString().matches(".+\\\\\\d+ ص\\d+"));
        screen.findViewById(R.id.buttonOK).performClick();
        assertEquals(View.GONE, popup.getVisibility());

        screen.findViewById(R.id.buttonEstekhareh).performClick();
        // With the popup open, back hides it and leaves the screen running; only the next back
        // finishes it.
        screen.onBackPressed();
        assertEquals(View.GONE, popup.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
