/*
 * Keeps one process-wide SQLite helper for a database of two tables, both keyed by user id and
 * message id. One holds each message's JSON with its group number and time; the other holds the
 * text to search. getInstance builds the helper once under the class lock, and the same object is
 * returned on every later call. Because the schema is built only with IF NOT EXISTS, running it
 * again is harmless.
 */
package cn.soldalix.groups.logic.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The message cache database (MsgCacheV2.db), attached to the main database by MGProvider as
 * "MsgCache": the raw messages kept for a user (MsgCache) and their search text
 * (MsgCacheSearch).
 */
public class MsgCacheDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLite call onUpgrade once on the next open of the database.
     */
    private static final int VERSION = 1;

    private static MsgCacheDatabaseHelper instance;

    private MsgCacheDatabaseHelper(Context context) {
        super(context, "MsgCacheV2.db", null, VERSION);
    }

    public static synchronized MsgCacheDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept because the static instance lives for the whole
            // process.
            instance = new MsgCacheDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS MsgCache("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId TEXT NOT NULL, "
                + "msgId TEXT NOT NULL, "
                + "gNo TEXT, "
                + "cTime TEXT, "
                + "mJson TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS MsgCacheSearch("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId TEXT NOT NULL, "
                + "msgId TEXT NOT NULL, "
                + "content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Running onCreate again only adds tables that are absent; existing tables keep their
        // columns and rows, and nothing is migrated.
        onCreate(db);
    }
}
