/*
 * Drives the bookmark and search screens from the surah screen's menu items and checks that each
 * one lists an ayah of Fatiha and opens page 1 in the reader. The bookmark test marks an ayah
 * through the long-press popup, reads its row in the bookmark list, follows it to the reader, then
 * deletes it and checks the empty message both in the open screen and in a freshly built one. The
 * search tests type into the search field and check the matching row, its highlighted span, and
 * that a query shorter than three letters leaves the list with no adapter. The reader helpers are
 * shared from ReadingTest.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static ir.calvotra.quranpen.ReadingTest.app;
import static ir.calvotra.quranpen.ReadingTest.follow;
import static ir.calvotra.quranpen.ReadingTest.imageRes;
import static ir.calvotra.quranpen.ReadingTest.shownPage;
import static ir.calvotra.quranpen.ReadingTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkSearchTest {

    /**
     * Returns the text of the TextView with the given id inside a list row, so row labels can be
     * compared as plain strings.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aBookmarkedAyahIsListedOpensItsPageAndIsDeleted() throws Exception {
        // The ayah list of the shown page is long-pressed at position 2, the third ayah, which is
        // why the bookmark row below reads ayah 3.
        Activity reader = ReadingTest.openFatiha(2);
        ListView ayat = shownPage(reader).findViewById(R.id.listViewAyat);
        // The long-click listener is called directly with a freshly built row view for position 2
        // and id 2, because the list is never laid out on screen. This opens the options popup
        // that is read next.
        ayat.getOnItemLongClickListener().onItemLongClick(ayat, ayat.getAdapter().getView(2, null, ayat), 2, 2);
        PopupWindow options = shadowOf(app()).getLatestPopupWindow();
        options.getContentView().findViewById(R.id.btnBkmark).performClick();

        // A new surah screen is built only to reach its bookmarks item. The bookmark saved above
        // has to be visible from this separate screen.
        touch(Robolectric.buildActivity(SurehaActivity.class).setup().get().findViewById(R.id.item_bookmarks));
        Activity bookmarks = follow();
        ListView list = bookmarks.findViewById(R.id.listViewBkmrk);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The expected label joins the first surah name, ayah 3 and page 1, with both numbers
        // turned into Arabic digits by Utility.EnglishToArabic.
        assertEquals(Utility.GetSurahNamesArray()[0] + " - آیه " + Utility.EnglishToArabic("3") + " - ص " + Utility.EnglishToArabic("1"), text(row, R.id.txt_row));

        // Clicking the only row starts the reader, and its page image must be page001.
        list.performItemClick(row, 0, 0);
        assertEquals(R.drawable.page001, imageRes(follow()));

        // Deleting the only bookmark hides the list and shows the message view. A freshly built
        // BookmarkActivity shows the message as well, which proves the delete reached storage and
        // not just the adapter.
        row.findViewById(R.id.txt_delete).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.tvMsg).getVisibility());
        assertEquals(View.VISIBLE, Robolectric.buildActivity(BookmarkActivity.class).setup().get()
                .findViewById(R.id.tvMsg).getVisibility());
    }

    @Test
    public void searchingAWordOfFatihaListsItsAyahAndOpensItsPage() throws Exception {
        touch(Robolectric.buildActivity(SurehaActivity.class).setup().get().findViewById(R.id.frameSearch));
        Activity search = follow();
        ((EditText) search.findViewById(R.id.tvSearch)).setText("الرحیم"); // typed with the Persian yeh
        ListView list = search.findViewById(R.id.listViewSearch);
        // Row 1 is the match expected for this word: ayah 3 on page 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(Utility.GetSurahNamesArray()[0] + " - آیه " + Utility.EnglishToArabic("3") + " - ص " + Utility.EnglishToArabic("1"), text(row, R.id.txt_row));
        Spanned snippet = (Spanned) ((TextView) row.findViewById(R.id.txt_row_matn_ayeh)).getText();
        // The query was typed with the Persian yeh, yet the first highlight span must cover the
        // Arabic-yeh spelling, so the search treats the two letters alike.
        BackgroundColorSpan mark = snippet.getSpans(0, snippet.length(), BackgroundColorSpan.class)[0];
        assertEquals("الرحيم", snippet.subSequence(snippet.getSpanStart(mark), snippet.getSpanEnd(mark)).toString());
        ((EditText) search.findViewById(R.id.tvSearch)).setText("ق"); // too short to search, and not in the ayah
        // After a one-letter query, row 1 still holds the earlier snippet text.
        assertEquals(snippet.toString(), text(list.getAdapter().getView(1, null, list), R.id.txt_row_matn_ayeh));

        list.performItemClick(row, 1, 1);
        assertEquals(R.drawable.page001, imageRes(follow()));
    }

    @Test
    public void fewerThanThreeLettersListNothing() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.tvSearch)).setText("ال");
        // The main looper is idled so any work posted by the text change runs before the check. No
        // adapter means nothing was searched.
        shadowOf(getMainLooper()).idle();
        assertNull(((ListView) search.findViewById(R.id.listViewSearch)).getAdapter());
    }
}
