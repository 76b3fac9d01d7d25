/*
 * Tests the two page readers: QPageActivity shows page images, and QSimplePageActivity lists ayahs
 * with translations. Static helpers open al-Fatiha from the surah list, build whichever activity
 * was started last, and find the pager's shown page. Others read that page's image resource or the
 * stored LastReadingPage. The pager runs right to left: page n sits at item 604 minus n, so
 * lowering the item moves to the next page. The preferences pageTypeIndex, trans_type and
 * LastReadingPage decide which reader opens and what it shows.
 */
package ir.calvotra.quranpen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Builds the activity the app started last. */
    @SuppressWarnings("unchecked")
    static Activity follow() throws Exception {
        // This takes the next started intent off the queue and loads its class by name, so the
        // caller gets an instance of the activity that was actually started.
        Intent i = shadowOf(app()).getNextStartedActivity();
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i)
                .setup().get();
        // Idling runs the work the new activity posted during setup, such as the pager settling,
        // before the caller inspects it.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    static void touch(View v) {
        // A down followed by an up, both at time 0 and point 0,0, lets a view that listens for
        // touch events see a complete tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** From the surah list, al-Fatiha (its 3D choice answered with the page) in the reader of pageTypeIndex. */
    static Activity openFatiha(int pageTypeIndex) throws Exception {
        // pageTypeIndex chooses the reader. In these tests 0 gives QPageActivity with image
        // resources, and 2 gives QSimplePageActivity.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("pageTypeIndex", pageTypeIndex).commit();
        SurehaActivity sureha = Robolectric.buildActivity(SurehaActivity.class).setup().get();
        ListView surahs = sureha.findViewById(R.id.listViewSurah);
        surahs.performItemClick(surahs.getAdapter().getView(0, null, surahs), 0, 0);
        // Al-Fatiha's popup also offers the 3D page; btnGoToQPage picks the ordinary reader.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnGoToQPage).performClick();
        return follow();
    }

    static String translation(String db, int ayah) {
        // createDatabase runs before open, and close runs after the read, so the helper leaves no
        // database open.
        TestAdapter translator = new TestAdapter(app(), db);
        translator.createDatabase();
        translator.open();
        String text = Utility.GetColumnValue(translator.getAyahTrans(ayah), "txt");
        // The text is read through the same adapter the reader uses, so the tests compare against
        // the database rather than against a fixed string.
        translator.close();
        return text;
    }

    /** The view of the page the pager shows. */
    static View shownPage(Activity a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // instantiateItem returns the fragment already held for the current item, and its view is
        // the page on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    static int imageRes(Activity a) {
        // ShadowDrawable keeps the resource id a drawable was created from, which identifies the
        // page image shown.
        return ((ShadowDrawable) Shadow.extract(((ImageView) shownPage(a).findViewById(R.id.imageViewQPage)).getDrawable()))
                .getCreatedFromResId();
    }

    static int lastPage() {
        // -1 means no page has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(app()).getInt("LastReadingPage", -1);
    }

    @Test
    public void fatihaOpensOnItsPageImageAndSwipingKeepsTheLastPage() throws Exception {
        Activity reader = openFatiha(0);
        assertTrue(reader instanceof QPageActivity);
        assertEquals(R.drawable.page001, imageRes(reader));

        ViewPager pager = reader.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getCurrentItem() - 1); // page 2 lies to the left
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.page002, imageRes(reader));
        // Showing page 2 stores it as the last reading page.
        assertEquals(2, lastPage());
    }

    @Test
    public void pageImagesComeFromTheChosenTypesFilesElseImgnullAndATapGetsThePageOrThePenDialog() throws Exception {
        File png = new File(app().getFilesDir(), "pen_tmp/pages2/page003");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // These bytes must decode to a bitmap; the BitmapDrawable check below relies on it
            // being loadable from the page-type-1 folder.
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNgYPj/HwADAgH/p+FUWgAAAABJRU5ErkJggg=="));
        }
        // pageTypeIndex 1 together with LastReadingPage 3 opens the image reader directly on page
        // 3, with images read from files.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("pageTypeIndex", 1)
                .putInt("LastReadingPage", 3).commit();
        Activity reader = Robolectric.buildActivity(QPageActivity.class).setup().get();
        ImageView image = shownPage(reader).findViewById(R.id.imageViewQPage);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        image.performClick(); // page 3 is not free
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QPageActivity.MyFragment.PenActiveDialogClass);

        ViewPager pager = reader.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        shadowOf(getMainLooper()).idle();
        // Page 4 has no file in the folder, so the placeholder imgnull is shown, and the swipe
        // stores 4 as the last page.
        assertEquals(R.drawable.imgnull, imageRes(reader));
        assertEquals(4, lastPage());
        shownPage(reader).findViewById(R.id.imageViewQPage).performClick();
        // Tapping the placeholder opens the page download screen instead of the pen dialog.
        assertEquals(DownloadQPagesActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void simpleFatihaListsItsAyahsWithTheTranslationSettingsChose() throws Exception {
        Activity reader = openFatiha(2);
        assertTrue(reader instanceof QSimplePageActivity);
        ListView ayat = shownPage(reader).findViewById(R.id.listViewAyat);
        // Al-Fatiha has 7 ayahs. Row 1 is ayah 2, whose Arabic text ends with the ayah number in
        // Arabic-Indic digits between ornate parentheses.
        assertEquals(7, ayat.getAdapter().getCount());
        View row = ayat.getAdapter().getView(1, null, ayat);
        assertTrue(((TextView) row.findViewById(R.id.txt_arabic)).getText().toString().endsWith("\ufd3f" + Utility.EnglishToArabic("2") + "\ufd3e"));
        assertEquals(translation("makarem", 2), ((TextView) row.findViewById(R.id.txt_farsi)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_farsi).getVisibility());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.spinnerTransDB)).setSelection(2); // fooladvand
        // Idling lets the settings screen store the choice, and the reader built next reads it.
        shadowOf(getMainLooper()).idle();
        reader = Robolectric.buildActivity(QSimplePageActivity.class).setup().get();
        ayat = shownPage(reader).findViewById(R.id.listViewAyat);
        String shown = ((TextView) ayat.getAdapter().getView(1, null, ayat).findViewById(R.id.txt_farsi)).getText().toString();
        assertEquals(translation("fooladvand", 2), shown);
        // The second assertion ensures that the two translations differ, so the first one really
        // proves the switch.
        assertNotEquals(translation("makarem", 2), shown);

        // trans_type 2 hides the translation line of each row.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("trans_type", 2).commit();
        reader = Robolectric.buildActivity(QSimplePageActivity.class).setup().get();
        ayat = shownPage(reader).findViewById(R.id.listViewAyat);
        assertEquals(View.GONE, ayat.getAdapter().getView(1, null, ayat).findViewById(R.id.txt_farsi).getVisibility());
    }

    @Test
    public void aTapPlaysAFreeAyahAndOnAPaidPageOpensThePenDialog() throws Exception {
        File audio = new File(app().getFilesDir(), "pen_tmp/audio/Parhizgar_48kbps/001001");
        audio.getParentFile().mkdirs();
        // An empty file with registered media info counts as downloaded, so playback starts
        // without any network.
        audio.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity reader = openFatiha(2);
        View page = shownPage(reader);
        ListView ayat = page.findViewById(R.id.listViewAyat);
        ayat.performItemClick(ayat.getAdapter().getView(0, null, ayat), 0, 0);
        // While an ayah plays, the play/pause label shows the stop text.
        assertEquals("توقف", ((TextView) reader.findViewById(R.id.tvPlayPause)).getText().toString().trim());

        ViewPager pager = reader.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getCurrentItem() - 1); // page 2 is not free
        shadowOf(getMainLooper()).idle();
        ayat = shownPage(reader).findViewById(R.id.listViewAyat);
        ayat.performItemClick(ayat.getAdapter().getView(1, null, ayat), 1, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QSimplePageActivity.MyFragment.PenActiveDialogClass);

        // review: the free pages of juz 30 in the page reader
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_review).performClick();
        Activity pages = follow();
        assertTrue(pages instanceof QPageActivity);
        assertEquals(R.drawable.imgnull, imageRes(pages));
        // The review button opens the image reader at page 582, which shows the imgnull
        // placeholder here.
        assertEquals(582, lastPage());
    }

    @Test
    public void lastReadingReopensThePageTheSimpleReaderLastShowed() throws Exception {
        Activity reader = openFatiha(2);
        ViewPager pager = reader.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, lastPage());
        touch(Robolectric.buildActivity(SurehaActivity.class).setup().get().findViewById(R.id.item_lastpage));
        // Item 602 is 604 minus 2, so the reopened reader shows page 2.
        assertEquals(604 - 2, ((ViewPager) follow().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void pagesSwipedFarAwayLeaveThePagerAndComeBackWhole() throws Exception {
        Activity reader = openFatiha(2);
        ViewPager pager = reader.findViewById(R.id.viewpager);
        // Item 598 is page 6. After the jump only the pages 5, 6 and 7 around it remain attached
        // to the pager.
        pager.setCurrentItem(604 - 6, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, pager.getChildCount()); // pages 5, 6 and 7 only
        pager.setCurrentItem(604 - 1, false);
        shadowOf(getMainLooper()).idle();
        // Returning to page 1 rebuilds its fragment with all 7 al-Fatiha rows.
        assertEquals(7, ((ListView) shownPage(reader).findViewById(R.id.listViewAyat)).getAdapter().getCount());
    }

    /** A host whose rows are two text views with the ids CustomListWords fills. */
    public static class WordsHost extends Activity {
        @Override
        public LayoutInflater getLayoutInflater() {
            // Every inflate returns a fresh row with the two text views, whatever layout is asked
            // for, so CustomListWords can be driven without its real layout. cloneInContext
            // returns the same stub, so inflaters cloned from it keep this behaviour.
            return new LayoutInflater(this) {
                public LayoutInflater cloneInContext(Context c) { return this; }
                public View inflate(int layout, ViewGroup root, boolean attach) {
                    LinearLayout row = new LinearLayout(getContext());
                    for (int id : new int[]{R.id.txt_ar1, R.id.txt_ar2}) {
                        TextView t = new TextView(getContext());
                        t.setId(id);
                        row.addView(t);
                    }
                    return row;
                }
            };
        }
    }

    @Test
    public void aWordRowShowsThePairAtItsPositionHoweverOftenItIsDrawn() {
        Activity host = Robolectric.buildActivity(WordsHost.class).setup().get();
        // Five word pairs are given. Row 0 should show items 0 and 1, and row 1 items 2 and 3; the
        // fifth item forms no full row in these checks.
        CustomListWords words = new CustomListWords(host, new String[2],
                new ArrayList<>(Arrays.asList("a:1", "b:2", "c:3", "d:4", "e:5")), 0);
        // Drawing position 0 again after 1 checks that getView depends only on the position and
        // consumes no entries.
        for (int position : new int[]{0, 1, 0}) {
            View row = words.getView(position, null, null);
            assertEquals("a:1 c:3".split(" ")[position], ((TextView) row.findViewById(R.id.txt_ar1)).getText().toString());
            assertEquals("b:2 d:4".split(" ")[position], ((TextView) row.findViewById(R.id.txt_ar2)).getText().toString());
        }
    }

    @Test
    public void ayahIdSkipsTheBismillahRowsBeforeIt() {
        QSimplePageActivity a = Robolectric.buildActivity(QSimplePageActivity.class).setup().get();
        assertEquals(1, a.GetAyahId(1, 1));
        // Surah 2 ayah 1 gets id 8, right after al-Fatiha's 7, so no bismillah row before surah 2
        // is counted. For surah 78 the id must equal Utility.GetRealAyahNumber.
        assertEquals(8, a.GetAyahId(2, 1));
        assertEquals(Utility.GetRealAyahNumber(78, 1), a.GetAyahId(78, 1));
    }
}
