package ir.calvotra.quranpen;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private TestAdapter openDb(String name) {
        TestAdapter db = new TestAdapter(context, name);
        db.createDatabase();
        db.open();
        return db;
    }

    @Test
    public void bookmarkOutlivesCreateDatabaseAndIsDeleted() {
        TestAdapter db = openDb("mark.db");
        db.BookMarkAyah(78, 30, 582, "");
        db.close();

        db = openDb("mark.db"); // the shipped empty copy must not replace the changed one
        Cursor c = db.getBookMarks();
        assertEquals(1, c.getCount());
        assertEquals("78", Utility.GetColumnValue(c, "soraID"));
        assertEquals("30", Utility.GetColumnValue(c, "ayaID"));
        assertEquals("582", Utility.GetColumnValue(c, "pageID"));
        db.DeleteBookmark(Integer.valueOf(Utility.GetColumnValue(c, "id"))).close();
        c.close();
        c = db.getBookMarks();
        assertEquals(0, c.getCount());
        c.close();
        db.close();
    }

    @Test
    public void pageCursorIsOnFirstRowAndReadableAfterClose() {
        TestAdapter db = openDb("ayeh");
        Cursor c = db.getAyatByPage(2);
        Cursor last = db.getRealAyahId(78, 30);
        db.close();

        assertEquals(6, c.getCount());
        assertEquals("0", Utility.GetColumnValue(c, "id_ayeh")); // the bismillah row comes first
        c.moveToLast();
        assertEquals("5", Utility.GetColumnValue(c, "id_ayeh"));
        // the app's rule: id minus one row per earlier bismillah is the running ayah number
        int id = Integer.valueOf(Utility.GetColumnValue(c, "id"));
        assertEquals(Utility.GetRealAyahNumber(2, 5), id - 1);
        assertEquals(Utility.GetRealAyahNumber(78, 30), Integer.valueOf(Utility.GetColumnValue(last, "id")) - 76);
        c.close();
        last.close();
    }

    @Test
    public void searchFindsFatihaWordButNotBismillahRows() {
        TestAdapter db = openDb("ayeh");
        Cursor c = db.searchInQuran("الرحمن");
        db.close();
        assertEquals("1", Utility.GetColumnValue(c, "id_soreh"));
        assertEquals("1", Utility.GetColumnValue(c, "npage"));
        c.moveToNext();
        assertEquals("3", Utility.GetColumnValue(c, "id_ayeh"));
        c.moveToNext(); // the next is 2:163, not the bismillah row of surah 2 (id_ayeh 0)
        assertEquals("2", Utility.GetColumnValue(c, "id_soreh"));
        assertEquals("163", Utility.GetColumnValue(c, "id_ayeh"));
        c.close();
    }
}
