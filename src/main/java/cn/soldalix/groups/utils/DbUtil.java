/*
 * Wraps SQLiteDatabase schema checks and changes used when upgrading tables. The existence checks
 * query sqlite_master, and renameTable and addColumn call them first, so repeating one of those
 * steps skips it instead of failing. Each check closes its cursor before returning, while
 * queryTablesLike and queryTableNames hand an open cursor to the caller, who must close it.
 */
package cn.soldalix.groups.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

final public class DbUtil {

    /*
     * 判断数据库中是否列存在
     */
    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // The column is found by matching the table's stored CREATE statement text, not by reading
        // the table's column list.
        String SQL_CHECK = "SELECT name FROM sqlite_master WHERE type='table' AND name=? AND (sql LIKE ? OR sql LIKE ?)";
        final String COLUMN_LEFT = "%%,%s %%";
        final String COLUMN_RIGHT = "%%, %s %%";
        // For column "age" the two patterns become "%,age %" and "%, age %", so a match needs the
        // name right after a comma, with or without one space, and followed by a space.
        String like1 = String.format(COLUMN_LEFT, column);
        String like2 = String.format(COLUMN_RIGHT, column);
        Cursor c = db.rawQuery(SQL_CHECK, new String[]{table, like1, like2});
        if (c == null) {
            FileLogger.error("DBUtil", "cursor can't be Null when addColumn.");
            throw new RuntimeException("cursor can't be Null when addColumn.");
        }
        boolean existed = c.getCount() > 0;

        FileLogger.debug("DBUtil", String.format("Check column[table:%s, name:%s] existed: %s", table, column, existed));
        c.close();
        return existed;
    }

    public static void renameTable(SQLiteDatabase db, String fromTName, String toTName) {
        final String SQL_RENAME = "ALTER TABLE %1$s RENAME TO %2$s";
        // The rename runs only when the source table exists, so calling it again after it has
        // succeeded does nothing.
        if (tableExists(db, fromTName))
            db.execSQL(String.format(SQL_RENAME, fromTName, toTName));
    }

    /*
     * 数据库创建索引
     */
    public static void createIndex(SQLiteDatabase db, String table, String column) {
        // For table "msg" and column "time" the index is named msg_time, and IF NOT EXISTS lets
        // the call be repeated.
        final String SQL_FORMAT = "CREATE INDEX IF NOT EXISTS %1$s_%2$s ON %1$s(%2$s)";
        long start = SystemClock.uptimeMillis();
        db.execSQL(String.format(SQL_FORMAT, table, column));
        FileLogger.debug("DBUtil", String.format("createIndex %1$s_%2$s cost %3$dms", table, column, SystemClock.uptimeMillis() - start));
    }

    public static void dropTable(SQLiteDatabase db, String tName) {
        final String SQL_DROP = "DROP TABLE IF EXISTS %1$s";
        db.execSQL(String.format(SQL_DROP, tName));
    }

    /*
     * 数据库中增加一列
     */
    public static void addColumn(SQLiteDatabase db, String table, String column, String colType) {
        final String SQL_ADD_COLUMN = "ALTER TABLE %1$s ADD COLUMN %2$s %3$s";
        // Checked first because SQLite rejects ADD COLUMN for a column the table already has.
        if (!hasColumn(db, table, column)) {
            db.execSQL(String.format(SQL_ADD_COLUMN, table, column, colType));
        }
    }

    public static Cursor queryTablesLike(SQLiteDatabase db, String nameLike) {
        String SQL_CHECK = "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?";
        // This is a prefix match: "msg_" becomes "msg_%", so every table whose name starts with it
        // is returned.
        final String COLUMN_RIGHT = "%s%%";
        String name = String.format(COLUMN_RIGHT, nameLike);
        return db.rawQuery(SQL_CHECK, new String[]{name});
    }

    /*
     * 判断数据库中是否表存在
     */
    public static boolean tableExists(SQLiteDatabase db, String table) {
        // An empty name returns false without running a query.
        if (StringUtils.isEmpty(table)) {
            return false;
        }
        String SQL_CHECK = "SELECT * FROM sqlite_master WHERE type='table' AND name=?";
        Cursor c = db.rawQuery(SQL_CHECK, new String[]{table});
        if (c == null) {
            FileLogger.error("DBUtil", "cursor is Null when checkTableExisted.");
            throw new RuntimeException("cursor is Null when checkTableExisted.");
        }
        boolean existed = c.getCount() > 0;

        FileLogger.debug("DBUtil", String.format("Check [table:%s] existed: %s", table, existed));
        c.close();
        return existed;
    }

    public static Cursor queryTableNames(SQLiteDatabase db, String nameLike) {
        return queryTablesLike(db, nameLike);
    }
}
