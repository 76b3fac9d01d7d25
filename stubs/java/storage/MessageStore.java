// Stand-in for the push SDK's storage.MessageStore: the SDK's SQLite store of received message ids
// (table _upstream_n_notif_table), used to drop duplicate notifications.
package storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageStore extends SQLiteOpenHelper {
    private static MessageStore instance;
    private final Context context;
    public SQLiteDatabase db;

    private MessageStore(Context context) {
        super(context, "push_messages.db", null, 1);
        this.context = context;
    }

    public static synchronized MessageStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) instance.close();
            instance = new MessageStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE _upstream_n_notif_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " gcm_msg_id TEXT UNIQUE, msg_type INTEGER, msg_create_date TEXT, msg_create_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public boolean contains(String messageId) {
        Cursor c = db.query("_upstream_n_notif_table", new String[]{"gcm_msg_id"}, "gcm_msg_id = ?",
                new String[]{messageId}, null, null, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }
}
