package ir.calvotra.quranpen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's SQLite helper. A database shipped in assets is copied to the device's database
 * folder the first time it is needed and never overwritten, so bookmarks and other rows written
 * on the device stay. Downloaded tafsir files are opened read-only in place.
 * Every query returns a cursor already on its first row with all its rows loaded, so callers
 * may read it after close(). Schemas: see the notes on the databases (scripts/make-databases.py).
 */
public class TestAdapter {
    private final Context mContext;
    private final String mDbName;
    private SQLiteDatabase mDb;

    public TestAdapter(Context context) {
        this(context, null);
    }

    public TestAdapter(Context context, String dbName) {
        mContext = context;
        mDbName = dbName;
    }

    public void createDatabase() {
        File dbFile = mContext.getDatabasePath(mDbName);
        if (dbFile.exists())
            return;
        dbFile.getParentFile().mkdirs();
        try (InputStream in = mContext.getAssets().open(mDbName);
             OutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        } catch (IOException e) {
            dbFile.delete();
            throw new RuntimeException("Cannot copy database " + mDbName, e);
        }
    }

    public void open() {
        mDb = SQLiteDatabase.openDatabase(mContext.getDatabasePath(mDbName).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /** Opens a downloaded tafsir file; throws when it cannot be opened. */
    public void open(File dbFile) {
        mDb = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public void close() {
        mDb.close();
    }

    /** Runs a query and moves to its first row, which loads the rows into the cursor's window. */
    private Cursor query(String sql, Object... args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++)
            selectionArgs[i] = String.valueOf(args[i]);
        Cursor cursor = mDb.rawQuery(sql, selectionArgs);
        cursor.moveToFirst();
        return cursor;
    }

    // ---------------------------------------------------------------- ayeh

    public Cursor getAyatByPage(int page) {
        return query("SELECT id, id_ayeh, id_soreh, npage, txt_ar FROM ayeh WHERE npage = ? ORDER BY id", page);
    }

    public Cursor getAyatBySoraId(int sora) {
        return query("SELECT id, id_ayeh, id_soreh, npage, txt_ar FROM ayeh WHERE id_soreh = ? ORDER BY id", sora);
    }

    public Cursor getRealAyahId(int sora, int aya) {
        return query("SELECT id FROM ayeh WHERE id_soreh = ? AND id_ayeh = ?", sora, aya);
    }

    public Cursor getAyahArabic(int sora, int aya) {
        return query("SELECT txt_ar FROM ayeh WHERE id_soreh = ? AND id_ayeh = ?", sora, aya);
    }

    /** Ayahs whose text without diacritics contains the word (bismillah rows excluded). */
    public Cursor searchInQuran(String word) {
        return query("SELECT id_ayeh, txt_er, id_soreh, npage FROM ayeh WHERE id_ayeh > 0 AND txt_er LIKE ? ORDER BY id",
                "%" + word + "%");
    }

    // ---------------------------------------------------------------- makarem, bahram, fooladvand, khoramshahi

    /** The translation of the ayah with this running number (Utility.GetRealAyahNumber). */
    public Cursor getAyahTrans(int runningAyah) {
        return query("SELECT txt FROM " + mDbName + " WHERE id = ?", runningAyah);
    }

    // ---------------------------------------------------------------- tmp2

    public boolean checkIfLastAyah(int page, int sora, int aya) {
        Cursor cursor = query("SELECT page FROM lastayah WHERE page = ? AND sora = ? AND aya = ?", page, sora, aya);
        boolean isLast = cursor.getCount() > 0;
        cursor.close();
        return isLast;
    }

    // ---------------------------------------------------------------- mark.db

    public void BookMarkAyah(int sora, int aya, int page, String note) {
        ContentValues values = new ContentValues();
        values.put("soraID", sora);
        values.put("ayaID", aya);
        values.put("pageID", page);
        values.put("note", note);
        mDb.insert("bookmarks", null, values);
    }

    public Cursor getBookMarks() {
        return query("SELECT id, soraID, ayaID, pageID, note FROM bookmarks ORDER BY id");
    }

    /** Deletes the bookmark; returns the executed statement for the caller to close. */
    public SQLiteStatement DeleteBookmark(int id) {
        SQLiteStatement statement = mDb.compileStatement("DELETE FROM bookmarks WHERE id = ?");
        statement.bindLong(1, id);
        statement.executeUpdateDelete();
        return statement;
    }

    // ---------------------------------------------------------------- Utility.DB_MajlesiTilawat

    public Cursor getAllTilawats() {
        return query("SELECT id, fullName, title, lent FROM tilawat ORDER BY id");
    }

    public Cursor getTilawatByID(String id) {
        return query("SELECT id, fullName, title, lent, fileName, folderName, fullSize, realSize, fullText"
                + " FROM tilawat WHERE id = ?", id);
    }

    /** Stores the size in whole kilobytes: "500.0" is kept as "500", which TilawatPage reads back with Long.valueOf. */
    public void SaveTilawatSizeByID(String id, String size) {
        ContentValues values = new ContentValues();
        values.put("realSize", String.valueOf((long) Double.parseDouble(size)));
        mDb.update("tilawat", values, "id = ?", new String[]{id});
    }

    // ---------------------------------------------------------------- verses

    /** Creates the reciter's table if needed; returns a cursor on its sqlite_master row. */
    public Cursor CreateGhariTable(String table) {
        mDb.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " fileName TEXT, fileCount INTEGER, size INTEGER)");
        return query("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", table);
    }

    /** Stores one verse file's size; returns a cursor on the new row. */
    public Cursor InsertVerseSize(String table, String fileName, int fileCount, long size) {
        ContentValues values = new ContentValues();
        values.put("fileName", fileName);
        values.put("fileCount", fileCount);
        values.put("size", size);
        long rowId = mDb.insert("\"" + table + "\"", null, values);
        return query("SELECT * FROM \"" + table + "\" WHERE id = ?", rowId);
    }

    // ---------------------------------------------------------------- hafs

    public Cursor getEstekhareh(int r) {
        return query("SELECT javab, Title, sureh, CategoryID, page FROM estekhareh WHERE id = ?", r);
    }

    // ---------------------------------------------------------------- DailyAyah

    public Cursor CheckTodayAyahShowed(String date) {
        return query("SELECT idAyah FROM archive WHERE tarikh = ?", date);
    }

    public Cursor GetDailyAtatList() {
        return query("SELECT idAyah, tarikh FROM archive ORDER BY id DESC");
    }

    // ---------------------------------------------------------------- DailyAyah (TodayAyah)
    // Query and insert methods TodayAyah needs are kept in this block.

    /** Today's row of ayat: the days walk through the table in turn. */
    public Cursor GetDailyAyahOfDay(long day) {
        return query("SELECT * FROM ayat ORDER BY id LIMIT 1 OFFSET ? % (SELECT COUNT(*) FROM ayat)", day);
    }

    public Cursor GetDailyAyahByRealId(String realID) {
        return query("SELECT * FROM ayat WHERE realID = ?", realID);
    }

    public Cursor GetLastArchivedDailyAyah() {
        return query("SELECT idAyah FROM archive ORDER BY id DESC LIMIT 1");
    }

    public void InsertDailyAyahArchive(String idAyah, String tarikh) {
        ContentValues values = new ContentValues();
        values.put("idAyah", idAyah);
        values.put("tarikh", tarikh);
        mDb.insert("archive", null, values);
    }

    // ---------------------------------------------------------------- tafsir files

    /** nemo.db */
    public Cursor getTafsirOfAyah(int sura, int aya) {
        return query("SELECT Title, Tafsir FROM nemo WHERE sura = ? AND aya = ?", sura, aya);
    }

    /** almiz.db, keyed by the running ayah number. */
    public Cursor getTafsirOfAyah(int runningAyah) {
        return query("SELECT Tafsir FROM almiz WHERE id = ?", runningAyah);
    }

    /** nur.db: the group of ayahs holding this one; column 5 is Nokte, 6 is Payam. */
    public Cursor getTafsirOfAyahNur(int sura, int aya) {
        return query("SELECT id, sura, fromAya, toAya, Aye, Nokte, Payam, TAye FROM nur"
                + " WHERE sura = ? AND fromAya <= ? AND toAya >= ?", sura, aya, aya);
    }

    /** brn.db: every text row of the ayah. */
    public Cursor getTafsirOfAyahBorhan(int sura, int aya) {
        return query("SELECT t_text FROM borhan WHERE sura = ? AND aya = ? ORDER BY id", sura, aya);
    }
}
