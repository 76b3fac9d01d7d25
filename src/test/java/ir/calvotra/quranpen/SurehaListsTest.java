/*
 * Clicks rows in the surah screen's juz, page and surah lists and checks that each click starts
 * the page reader and records the chosen page both in the application object and in the
 * LastReadingPage preference. A separate test builds the surah adapter directly and checks the
 * number shown on its last row.
 */
package ir.calvotra.quranpen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SurehaListsTest {

    /** Clicks a row of a list of the surah screen; returns the page the reader is sent to. */
    private int open(int listId, int row) {
        SurehaActivity screen = Robolectric.buildActivity(SurehaActivity.class).setup().get();
        ListView list = screen.findViewById(listId);
        // The row's position is passed as both its position and its id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Taking the next started intent also removes it from the queue, so a second call in the
        // same test sees its own intent.
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QPageActivity.class.getName(), reader.getComponent().getClassName());
        // The page reaches the reader through the GlobalClass field, and the saved LastReadingPage
        // must equal it; the default of -1 makes a missing write fail.
        int page = ((GlobalClass) RuntimeEnvironment.getApplication()).pageInt;
        assertEquals(page, PreferenceManager.getDefaultSharedPreferences(screen).getInt("LastReadingPage", -1));
        return page;
    }

    @Test
    public void juzRowsOpenTheFirstPageOfTheirJuz() {
        // Row 1 opens page 1 and row 30 opens page 582, so the row index here equals the juz
        // number.
        assertEquals(1, open(R.id.listViewJoz, 1));
        assertEquals(582, open(R.id.listViewJoz, 30));
    }

    @Test
    public void pageRowsOpenThatPage() {
        // Row 604 opens page 604, so page rows are numbered from 1 up to the last page.
        assertEquals(604, open(R.id.listViewPage, 604));
    }

    @Test
    public void surahRowsOpenTheSurahsFirstPage() {
        // Row 1 must open the first page of the surah Utility indexes as 1, which UtilityTest pins
        // at page 2.
        assertEquals(Utility.GetFirstPageOfSurah(1), open(R.id.listViewSurah, 1));
    }

    @Test
    public void surahAdapterDrawsTheLastOfItsHeaderAndSurahRows() {
        // 115 empty entries, one more than the 114 surahs; position 114 is the last surah and must
        // show ١١٤ in Arabic-Indic digits.
        String[] rows = new String[115];
        Arrays.fill(rows, "");
        CustomListSurah adapter = new CustomListSurah(Robolectric.buildActivity(Activity.class).setup().get(),
                rows, Utility.GetSurahNamesArray(), null, R.layout.list_surah);
        TextView number = adapter.getView(114, null, null).findViewById(R.id.txt_sur_num);
        assertEquals("١١٤", number.getText().toString());
    }
}
