/*
 * Launches the app from its start and checks that the splash ends on the surah list, that the list
 * holds all 114 surahs with names from Utility, and that typing one surah's name into the search
 * field leaves only that surah.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheSurahListWhoseNameFilterNarrowsIt() throws Exception {
        Activity screen = AppStart.launch();
        // Whatever activity the launch ends on must be the surah list.
        assertTrue(screen instanceof SurehaActivity);

        ListView surahs = screen.findViewById(R.id.listViewSurah);
        assertEquals(114, surahs.getAdapter().getCount());
        TextView name = surahs.getAdapter().getView(1, null, surahs).findViewById(R.id.txt_sur_title);
        assertEquals(Utility.GetSurahNamesArray()[1], name.getText().toString());

        ((EditText) screen.findViewById(R.id.editText1)).setText(Utility.GetSurahNamesArray()[1]);
        // Filtering is applied through the main looper, so it is idled before the rows are
        // counted.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, surahs.getAdapter().getCount());
        TextView number = surahs.getAdapter().getView(0, null, surahs).findViewById(R.id.txt_sur_num);
        // Index 1 of the names array is surah 2, so the single remaining row must show 2 in
        // Arabic-Indic digits.
        assertEquals(Utility.EnglishToArabic("2"), number.getText().toString());
    }
}
