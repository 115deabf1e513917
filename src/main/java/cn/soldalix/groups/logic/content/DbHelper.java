/*
 * Manages the app's SQLite database, one file per login region, through a lazily built singleton
 * SQLiteOpenHelper. getInstance takes the file name from getUserDbName, which reads the stored
 * login region and records any name change in a static flag. releaseUserInstance and clearInstance
 * drop the cached helper so the next getInstance can open a different file. The framework calls
 * onCreate for a new file, which builds the full current schema from the static create methods,
 * and onUpgrade for an older file, which runs every versioned step above the stored version in
 * ascending order. The alter and drop helpers apply one change to every table that
 * DbUtil.queryTableNames lists for a given name.
 */
package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.utils.DbUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * Several table layouts are shared. One create method builds a layout under whatever tableName it
 * is given, so a column added to the message layout reaches Message, Message_PS, Notify and
 * Message_SUB on new files. Existing files get it only from a matching step in onUpgrade.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Cached helper, or null before the first getInstance and after clearInstance or
     * releaseUserInstance. It is volatile so that the double-checked locking in getInstance hands
     * other threads a fully constructed object.
     */
    private static volatile DbHelper instance;
    /**
     * Static, so every helper object shares it. getUserDbName sets it to true whenever the
     * computed file name differs from dbName, and only setDbNameChanged sets it back.
     */
    private static boolean dbNameChanged;
    /**
     * Schema version given to SQLiteOpenHelper; a file stored at a lower version gets
     * onUpgrade(db, old, 156). A schema change needs this raised, a new "oldVersion <" block in
     * onUpgrade and the same change in the create method, or new and upgraded files end up with
     * different columns.
     */
    private static final int version=156;


    /**
     * Last file name computed by getUserDbName. It is null before the first call, so the first
     * call always counts as a change and sets dbNameChanged.
     */
    private static String dbName;

    
    // Each login region keeps its own database file; a name change is remembered in dbNameChanged.
    public static String getUserDbName(Context context) {
        // The region is looked up per client id, so the name follows whatever region is stored for
        // the current client at the moment of the call.
        String aux = UserPreferences.getLoginRegion(context, MGApp.getClientId(context));
        String newDbName;
        
        // Example: an empty region gives "MainV2.db", while a region "X" gives "Main" + "X" +
        // ".db" = "MainX.db".
        if (StringUtils.isEmpty(aux)) {
            newDbName = "MainV2.db";
        } else {
             newDbName = String.format("Main%s.db", aux);
            }
        
        // This compares against the static dbName, not against the file the cached helper has
        // open. A call made without building a helper still updates dbName and the flag.
        if(!StringUtils.isEqual(newDbName, dbName)) {
            dbNameChanged = true;
            dbName = newDbName;
        }
        return newDbName;
    }

    /**
     * Instance method that writes the static flag, so calling it on any helper object changes the
     * value that every caller of getDbNameChanged sees.
     */
    public void setDbNameChanged(boolean dbNameChanged1) {
        dbNameChanged = dbNameChanged1;
    }


    public boolean getDbNameChanged() {
        return dbNameChanged;
    }

    /**
     * Private, so helpers are built only by getInstance, which passes the name from getUserDbName
     * and the version constant. The null factory makes SQLiteOpenHelper use its default cursor
     * factory.
     */
    private DbHelper(Context context,String dbName1,  SQLiteDatabase.CursorFactory factory,int version1) {
        super(context,dbName1, factory, version1);
    }

    /**
     * Adds column columnName, with type and constraint text columnType (for example "INTEGER DEFAULT 0"), to every
     * table that DbUtil.queryTableNames returns for "Message". A null cursor or no match changes
     * nothing.
     */
    public static void alterMessageTables(SQLiteDatabase database, String columnName, String columnType) {
        Cursor cur=DbUtil.queryTableNames(database,"Message");
        // With no cursor there is nothing to close, so the method just returns.
        if(cur==null){
            return;
        }
        // The count check only skips the loop for an empty cursor; moveToNext would return false
        // at once anyway, so no column is added either way.
        int count=cur.getCount();
        if(count>0){
            while(cur.moveToNext()){
                // Column 0 of each cursor row is used as the table name.
                String tableName=cur.getString(0);
                DbUtil.addColumn(database, tableName, columnName, columnType);
            }
        }
        // Reached only on the non-null path, so every cursor that was obtained is closed here.
        cur.close();
    }

    /**
     * Same pattern as alterMessageTables for the tables listed for "IMM". onUpgrade uses it to add
     * ex and mJson (step 76), bh (step 98) and title (step 151) to each listed table.
     */
    public static void alterIMMTables(SQLiteDatabase database, String columnName, String columnType) {
        Cursor cur=DbUtil.queryTableNames(database,"IMM");
        if(cur==null){
            return;
        }
        if(cur.getCount()>0){
            while(cur.moveToNext()){
                String tableName=cur.getString(0);
                DbUtil.addColumn(database, tableName, columnName, columnType);
            }
        }
        cur.close();
    }


   /**
    * Holds per-user rows with an autoincrement _id. Because of IF NOT EXISTS, onCreate and upgrade
    * step 153 can both call it without failing when the table is already there.
    */
   public static void createGtOfflineTable(SQLiteDatabase db) {
       db.execSQL("CREATE TABLE IF NOT EXISTS GTOffline("


               + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

               + "userId TEXT NOT NULL,"

               + "content TEXT)");
   }


    /**
     * Called from onCreate and from upgrade step 50. The ts column is also added by step 61, for
     * files whose WMRMsg table was built before ts was part of this statement.
     */
    public static void createWMRMsgTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS WMRMsg("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "msgId TEXT,"

                + "gNo TEXT,"

                + "ts INTEGER)");
    }

    /**
     * Private, and called only from onCreate and upgrade step 78, so an existing OnlineServer
     * table keeps its columns.
     */
    private static void createOnlineServerTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS OnlineServer("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "oId TEXT NOT NULL,"

                + "userId TEXT NOT NULL,"

                + "name TEXT,"

                + "avatar TEXT,"

                + "type TEXT,"

                + "status TEXT,"

                + "mobile TEXT,"

                + "cTime TEXT,"
                
                + "lTime TEXT)");
    }

    /**
     * Called by onCreate and step 51. Step 105 adds range separately, so files that had the table
     * before range existed get the same column.
     */
    public static void createMPositionTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS MPosition("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "msgId TEXT,"

                + "pId TEXT,"

                + "status TEXT,"

                + "name TEXT,"

                + "lon TEXT,"

                + "lat TEXT,"

                + "pType TEXT,"

                + "cTime TEXT,"

                + "range TEXT)");
    }

    /**
     * Most later columns here (url, isF, pId, json, desc, info, title, qUrl, rUrl, app_ca_name,
     * app_ca_sort, sInAbout) are also added one by one in onUpgrade. A new column here needs its
     * own upgrade step as well.
     */
    private static void createAppTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS App("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "appId TEXT NOT NULL,"

                + "userId TEXT NOT NULL,"

                + "sort INTEGER,"

                + "status TEXT,"

                + "type TEXT,"

                + "name TEXT,"

                + "lt INTEGER,"

                + "logo TEXT,"

                + "npIc TEXT,"
                
                + "mnIc TEXT,"

                + "mpIc TEXT,"

                + "url TEXT,"

                + "isF DEFAULT 1,"

                + "pId TEXT,"

                + "json TEXT,"

                + "desc TEXT,"

                + "info TEXT,"

                + "title TEXT,"

                + "qUrl TEXT,"

                + "rUrl TEXT,"

                + "app_ca_name TEXT,"
                
                + "app_ca_sort INTEGER,"

                + "sInAbout TEXT)");
    }

    /**
     * Drops each table listed for "Message". Only the step-19 rebuild uses it, and that step calls
     * onCreate right afterwards to recreate the message tables.
     */
    public static void dropMessageTables(SQLiteDatabase database) {
        Cursor cur=DbUtil.queryTableNames(database,"Message");
        if(cur==null){
            return;
        }
        int count=cur.getCount();
        if(count>0){
            while(cur.moveToNext()) {
                String tableName = cur.getString(0);
                DbUtil.dropTable(database, tableName);
            }
        }
        cur.close();
    }

    /**
     * Used by step 23 after IMMsg itself is dropped. That step recreates only IMMsg, so any other
     * table dropped here stays absent until a later create step builds it.
     */
    public static void dropIMMsgTables(SQLiteDatabase database) {
        Cursor cur=DbUtil.queryTableNames(database,"IMMsg");
        if(cur==null){
            return;
        }
        int count=cur.getCount();
        if(count>0){
            while(cur.moveToNext()) {
                String tableName = cur.getString(0);
                DbUtil.dropTable(database, tableName);
            }
        }
        cur.close();
    }

    /**
     * Adds the column to each table listed for "Notify". onUpgrade usually pairs it with
     * alterMessageTables because Notify is built from the message layout and must keep the same
     * columns.
     */
    public static void alterNotifyTables(SQLiteDatabase database, String columnName, String columnType) {
        Cursor cur=DbUtil.queryTableNames(database,"Notify");
        if(cur==null){
            return;
        }
        int count=cur.getCount();
        if(count>0){
            while(cur.moveToNext()) {
                String tableName = cur.getString(0);
                DbUtil.addColumn(database, tableName, columnName, columnType);
            }
        }
        cur.close();
    }

    /**
     * The %1$s placeholder puts tableName into the statement as an identifier. onCreate uses
     * GroupAppRelation, and step 28 drops that table and rebuilds it with this layout, so its
     * existing rows are discarded.
     */
    private static void createAppRelationTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "aId TEXT NOT NULL,"

                + "gId TEXT NOT NULL,"

                + "userId TEXT NOT NULL,"

                + "sort INTEGER,"

                + "status TEXT,"

                + "dm INTEGER,"

                + "hc TEXT,"

                + "ds INTEGER,"

                + "type TEXT,"

                + "name TEXT,"
                
                + "ct TEXT,"
                
                + "lt TEXT,"

                + "logo TEXT,"

                + "npIc TEXT,"

                + "mnIc TEXT,"

                + "mpIc TEXT,"

                + "rcm TEXT,"
                
                + "iAd INTEGER DEFAULT 0,"

                + "count INTEGER DEFAULT -1,"

                + "showShade INTEGER DEFAULT 0)", tableName));
    }

    /**
     * Used for ex (step 26), wTime (34), desc (85), dlc (140) and ex_tp (152), so every attachment
     * table listed keeps the layout of createAttachmentTable.
     */
    public static void alterAttachmentTables(SQLiteDatabase database, String columnName, String columnType) {
        Cursor cur=DbUtil.queryTableNames(database,"Attachment");
        if(cur==null){
            return;
        }
        if(cur.getCount()>0){
            while(cur.moveToNext()){
                String tableName=cur.getString(0);
                DbUtil.addColumn(database, tableName, columnName, columnType);
            }
        }
        cur.close();
    }



    /**
     * onUpgrade calls it once, at step 41, to add nuIds to each table listed for "Reply".
     */
    public static void alterReplyTables(SQLiteDatabase database, String columnName, String columnType) {
        Cursor cur=DbUtil.queryTableNames(database,"Reply");
        if(cur==null){
            return;
        }
        int count=cur.getCount();
        if(count>0){
            while(cur.moveToNext()){
                String tableName=cur.getString(0);
                DbUtil.addColumn(database, tableName, columnName, columnType);
            }
        }
        cur.close();
    }

    /**
     * value is pasted into the SQL as an expression, not bound: "score" reads the score column,
     * while a text constant would need its own quotes. With no WHERE clause, every row of every
     * listed table is updated. Example: step 82 runs "UPDATE Message SET nScore = score" for each
     * listed table.
     */
    public static void setMessageColumn(SQLiteDatabase database, String column, String value) {
        Cursor cur=DbUtil.queryTableNames(database,"Message");
        if(cur==null){
            return;
        }
        int count=cur.getCount();
        if(count>0){
            while(cur.moveToNext()){
                database.execSQL(" UPDATE " + cur.getString(0) + " SET " + column + " = " + value);
            }
        }
        cur.close();
    }

    /**
     * GroupRelation layout. Many of these columns (mobile, studentNo, ds, age, sex, isStay,
     * idCard, job, heH, wh, shS, py, cJson, iHteacher, uJson, qrcode, openAccount) reach older
     * files through their own steps in onUpgrade.
     */
    private static void createGroupRelationTable(SQLiteDatabase db, String tableName) {

        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "rId TEXT NOT NULL,"

                + "pId TEXT NOT NULL,"

                + "gNo TEXT NOT NULL,"

                + "status TEXT,"

                + "ds INTEGER,"

                + "name TEXT,"

                + "avatar TEXT,"

                + "type TEXT,"

                + "cTime TEXT,"

                + "lTime TEXT,"

                + "userType TEXT,"

                + "birth TEXT,"

                + "parentId TEXT,"

                + "mobile TEXT,"

                + "studentNo TEXT,"

                + "age INTEGER DEFAULT 0,"

                + "sex INTEGER DEFAULT 0,"

                + "isStay INTEGER DEFAULT 0,"

                + "idCard TEXT,"

                + "job TEXT,"

                + "heH INTEGER DEFAULT 0,"

                + "wh INTEGER DEFAULT 0,"

                + "shS INTEGER DEFAULT 0,"

                + "py TEXT,"

                + "cJson TEXT,"

                + "iHteacher TEXT,"

                + "uJson TEXT,"
                
                + "qrcode TEXT,"
                
                + "openAccount INTEGER DEFAULT 0)", tableName));
    }

    /**
     * Shared by MGroup and MGroupO. Step 108 also used it for OGroup, which step 110 drops again
     * before creating MGroupO.
     */
    private static void createMGroupTable(SQLiteDatabase db, String tableName) {

        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "gId TEXT NOT NULL,"

                + "number TEXT NOT NULL,"

                + "name TEXT,"

                + "py TEXT,"

                + "type TEXT,"

                + "oType TEXT,"

                + "desc TEXT,"

                + "count INTEGER,"

                + "status TEXT,"

                + "cTime TEXT,"

                + "lTime TEXT,"

                + "ds INTEGER,"

                + "campus TEXT,"

                + "year TEXT,"

                + "logo TEXT,"

                + "sN TEXT,"

                + "title TEXT,"

                + "time TEXT,"

                + "sort INTEGER DEFAULT 0,"

                + "pId TEXT,"

                + "ex TEXT,"

                + "identify TEXT,"

                + "qCode TEXT,"

                + "vType TEXT,"

                + "isTop INTEGER,"

                + "isOpen INTEGER,"

                + "isChat INTEGER,"

                + "isNew INTEGER,"

                + "isReview INTEGER,"

                + "isInvite INTEGER,"

                + "isAddressList INTEGER,"

                + "isAudit INTEGER,"

                + "isOver INTEGER,"

                + "isMN INTEGER,"

                + "nId TEXT,"

                + "elective TEXT,"

                + "is_stu_new INTEGER,"

                + "is_withdraw INTEGER," 

                + "is_show_app INTEGER )", tableName));
    }

    /**
     * Layout of MsgMember and Praise. onUpgrade adds type, uType, value, gN and job to both
     * tables, es to MsgMember at step 136 and es to Praise at step 139.
     */
    public static void createMsgMemberTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "mId TEXT NOT NULL,"

                + "msgId TEXT,"

                + "refId TEXT,"

                + "muId TEXT,"

                + "name TEXT,"

                + "avatar TEXT,"

                + "status TEXT,"

                + "pr INTEGER DEFAULT 0,"

                + "fw INTEGER DEFAULT 0,"

                + "cTime TEXT,"

                + "mTime TEXT,"
                
                + "type TEXT,"
                
                + "uType TEXT,"
                
                + "value TEXT,"
                
                + "gN TEXT,"

                + "es TEXT,"

                + "job TEXT)", tableName));
    }

    /**
     * DMIds, built by onCreate and by step 53.
     */
    private static void createDMIdsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS DMIds("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "msgId TEXT NOT NULL,"

                + "userId TEXT NOT NULL,"

                + "gNo TEXT)");
    }
    
    /**
     * MsgTime, built by onCreate and by step 54. Its timestamp column defaults to 0 when an insert
     * leaves it out.
     */
    private static void createMsgTimeTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS MsgTime("

                   + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                   + "timeId TEXT NOT NULL,"

                   + "msgId TEXT NOT NULL,"

                   + "userId TEXT NOT NULL,"

                   + "type TEXT,"

                   + "title TEXT,"

                   + "time TEXT,"

                   + "timestamp INTEGER DEFAULT 0,"
                   
                   + "cT TEXT,"
                   
                   + "status TEXT,"
                   
                   + "mT TEXT)");
    }

    /**
     * Because of IF NOT EXISTS, an existing table keeps its columns and only gets the later index
     * call. Changing this statement alone therefore does not reach upgraded files.
     */
    public static void createMessageTable(SQLiteDatabase db, String tableName) {

        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"
                
                + "msgId TEXT NOT NULL,"

                + "pMsgId TEXT,"

                + "gNo TEXT,"

                + "type TEXT,"

                + "cTime TEXT NOT NULL,"

                + "mTime TEXT,"

                + "status TEXT,"

                + "ls INTEGER,"

                + "fuId TEXT,"

                + "refId TEXT,"

                + "fun TEXT,"

                + "fua TEXT,"

                + "fcId TEXT,"

                + "content TEXT,"

                + "title TEXT,"

                + "cc INTEGER,"

                + "lc INTEGER,"

                + "ex TEXT,"

                + "nuIds TEXT,"

                + "tags TEXT,"

                + "et TEXT,"
                
                + "tName TEXT,"
                
                + "shc INTEGER DEFAULT 0,"

                + "isP TEXT,"

                + "readed INTEGER DEFAULT 0,"

                + "rc INTEGER DEFAULT 0,"

                + "gName TEXT,"

                + "cId TEXT,"

                + "cName TEXT,"

                + "revC INTEGER DEFAULT 0,"

                + "iss INTEGER DEFAULT 0,"

                + "bh TEXT,"

                + "smId TEXT,"

                + "smName TEXT,"

                + "lv TEXT,"

                + "isc TEXT,"

                + "mType TEXT,"

                + "mJson TEXT,"

                + "nScore TEXT,"

                + "cCount INTEGER DEFAULT 0,"

                + "hC TEXT,"
                
                + "rcm TEXT,"
                
                + "clientId TEXT,"
                
                + "isTop INTEGER DEFAULT 0,"
                
                + "topTime TEXT,"
                
                + "topType TEXT,"
                
                + "re TEXT,"
                
                + "mainDisplay TEXT,"
                
                + "parentType TEXT,"
                
                + "cardType TEXT,"
                
                + "action TEXT,"
                
                + " isInterface INTEGER DEFAULT 0,"
                
                + "tag TEXT,"
                
                + "groupId TEXT,"
                
                + "groupLogo TEXT,"
                
                + "is_example INTEGER DEFAULT 0,"
                
                + "pAppType TEXT,"
                
                + " vRange INTEGER DEFAULT -1 )", tableName));
        
        // Index on msgId, the first column that the dedup statements of step 100 group by.
        DbUtil.createIndex(db, tableName, "msgId");
    }

    /**
     * Does exactly what createMessageTable does. onCreate uses it for Notify, so Notify gets the
     * message layout and the msgId index.
     */
    public static void createMessageTableAlt(SQLiteDatabase db, String tableName) {
        createMessageTable(db, tableName);
    }

    /**
     * Shared by Reply, ReplyCourse, ReplyCCourse and ReplyVideoMeeting. nuIds reaches older Reply
     * tables through step 41.
     */
    public static void createReplyTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "rId TEXT NOT NULL,"

                + "mId TEXT,"

                + "gNo TEXT,"

                + "fuId TEXT,"

                + "fun TEXT,"

                + "fua TEXT,"

                + "content TEXT,"

                + "cTime TEXT,"

                + "mTime TEXT,"

                + "ls INTEGER,"

                + "status TEXT,"

                + "refId TEXT,"

                + "fcId TEXT,"

                + "tuId TEXT,"

                + "tuName TEXT,"
                
                + "tuAvatar TEXT,"

                + "nuIds TEXT)", tableName));
    }

    /**
     * The lv, mType, content and ct columns reach older Unread tables through steps 60, 135 and
     * 143.
     */
    public static void createUnreadTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Unread("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "msgId TEXT NOT NULL,"

                + "refId TEXT,"

                + "type TEXT,"

                + "et TEXT,"

                + "st INTEGER,"

                + "gno TEXT,"

                + "e1 TEXT,"

                + "e2 TEXT,"

                + "lv TEXT,"
                
                + "mType TEXT,"
                    
                + "content TEXT,"
                    
                + "ct TEXT)");
    }

    /**
     * Shared by Attachment, AttachmentIm, AttachmentCourse and AttachmentCCourse.
     * alterAttachmentTables keeps the older copies in line.
     */
    public static void createAttachmentTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "aId TEXT,"

                + "msgId TEXT,"

                + "type TEXT,"

                + "cTime TEXT,"

                + "lUri TEXT,"

                + "rUri TEXT,"

                + "name TEXT,"

                + "size TEXT,"

                + "status TEXT,"

                + "ls INTEGER,"

                + "dr INTEGER,"

                + "mTime TEXT,"

                + "hasO TEXT,"

                + "rm TEXT,"

                + "ex TEXT,"

                + "wTime INTEGER DEFAULT 0,"
                
                + "desc TEXT,"

                + "dlc INTEGER,"

                + "ex_tp TEXT)", tableName));

    }

    /**
     * fromU, TYPE, DIFF (step 81) and cName (step 88) are added to older Praxis tables. SQLite
     * matches column names without regard to case, so TYPE also answers to "type".
     */
    private static void createPraxisTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS Praxis("

                   + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                   + "qId TEXT NOT NULL,"

                   + "userId TEXT NOT NULL,"

                   + "cId TEXT NOT NULL,"
                
                   + "status TEXT,"

                   + "content TEXT,"
                   
                   + "fromU TEXT,"
                
                   + "TYPE TEXT,"
                   
                   + "DIFF TEXT,"
                
                   + "cName TEXT)");
    }
    
    /**
     * PraxisAnswer, built by onCreate and by step 71.
     */
    private static void createPraxisAnswerTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS PraxisAnswer("

                   + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                   + "msgId TEXT NOT NULL,"

                   + "userId TEXT NOT NULL,"

                   + "pId TEXT,"

                   + "content TEXT)");
    }

    /**
     * AddressDate, built by onCreate and by step 62; all four id columns are NOT NULL.
     */
    private static void createAddressDateTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS AddressDate("

                   + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                   + "rId TEXT NOT NULL,"

                   + "userId TEXT NOT NULL,"

                   + "aId TEXT NOT NULL,"

                   + "mId TEXT NOT NULL,"

                   + "status TEXT,"

                   + "address TEXT,"

                   + "sT TEXT,"

                   + "eT TEXT)");
    }

    /**
     * SysMsg with an index on msgId. type, mt and fu reach older files through step 137.
     */
    public static void createSysMsgTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS SysMsg("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId TEXT NOT NULL,"
                        + "msgId TEXT NOT NULL,"
                        + "title TEXT,"
                        + "content TEXT,"
                        + "ex TEXT,"
                        + "gNO TEXT,"
                        + "status TEXT,"
                        + "iAction TEXT,"
                        + "sTime TEXT,"
                        + "eTime TEXT,"
                        + "cTime TEXT,"
                        + "modifyTime TEXT,"
                        + "type TEXT,"
                        + "mt TEXT,"
                        + "fu TEXT )"
                       );
        // Runs even when the table already existed, since only the CREATE TABLE statement carries
        // IF NOT EXISTS.
        DbUtil.createIndex(db, "SysMsg", "msgId");
    }

    /**
     * Children, built by onCreate and by step 59. Step 67 adds bthD, age, sex, isStay and idCard
     * to older copies.
     */
    private static void createChildrenTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS Children("

                   + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                   + "chId TEXT NOT NULL,"

                   + "userId TEXT NOT NULL,"

                   + "type TEXT,"

                   + "name TEXT,"

                   + "mobile TEXT,"

                   + "avatar TEXT,"

                   + "status TEXT,"

                   + "cTime TEXT,"

                   + "lTime TEXT,"

                   + "bthD TEXT,"

                   + "age INTEGER DEFAULT 0,"

                   + "sex INTEGER DEFAULT 0,"

                   + "isStay INTEGER DEFAULT 0,"

                   + "idCard TEXT)");
    }

    /**
     * Used for CourseMessage. Unlike the message layout, type here is INTEGER DEFAULT 0, and the
     * table has its own counter columns.
     */
    public static void createCourseMessageTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "msgId TEXT NOT NULL,"

                + "type INTEGER DEFAULT 0,"

                + "fuId TEXT,"

                + "fun TEXT,"

                + "content TEXT,"

                + "status TEXT,"

                + "cTime TEXT,"

                + "mTime TEXT,"

                + "gId TEXT,"

                + "name TEXT,"

                + "sN TEXT,"
                +"gradeId TEXT,"
                + "suId TEXT,"
                +"vId TEXT,"
                + "cId TEXT,"
                + "score INTEGER,"
                + "lC INTEGER DEFAULT 0,"

                + "coC INTEGER DEFAULT 0,"

                + "revC INTEGER DEFAULT 0,"

                + "repC INTEGER DEFAULT 0,"

                + "isc INTEGER DEFAULT 0,"

                + "iss INTEGER DEFAULT 0,"

                + "isl INTEGER DEFAULT 0)",tableName));

        DbUtil.createIndex(db, tableName, "msgId");
    }

    /**
     * Same columns as createCourseMessageTable plus ia and tScore, both defaulting to 0. Used for
     * CCourseMessage.
     */
    public static void createCCourseMessageTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "msgId TEXT NOT NULL,"

                + "type INTEGER DEFAULT 0,"

                + "fuId TEXT,"

                + "fun TEXT,"

                + "content TEXT,"

                + "status TEXT,"

                + "cTime TEXT,"

                + "mTime TEXT,"

                + "gId TEXT,"

                + "name TEXT,"

                + "sN TEXT,"
                +"gradeId TEXT,"
                + "suId TEXT,"
                +"vId TEXT,"
                + "cId TEXT,"
                + "score INTEGER,"
                + "lC INTEGER DEFAULT 0,"

                + "coC INTEGER DEFAULT 0,"

                + "revC INTEGER DEFAULT 0,"

                + "repC INTEGER DEFAULT 0,"

                + "isc INTEGER DEFAULT 0,"

                + "iss INTEGER DEFAULT 0,"

                + "isl INTEGER DEFAULT 0,"

                + "ia INTEGER DEFAULT 0,"

                + "tScore INTEGER DEFAULT 0)",tableName));

        DbUtil.createIndex(db, tableName, "msgId");
    }

    /**
     * PersonMemoInfo, built by onCreate and by step 48.
     */
    private static void createPersonMemoInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS PersonMemoInfo("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "personId TEXT NOT NULL,"
                + "name TEXT,"
                + "userId TEXT NOT NULL)");
    }

    /**
     * UNIQUE(wuId,type,userId) allows at most one row per triple; a plain INSERT of a second row
     * with the same three values fails with a constraint error. Step 24 also builds TmpTable with
     * this layout.
     */
    public static void createIMSessionTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "status TEXT,"

                + "wuId TEXT NOT NULL,"

                + "wuType TEXT,"

                + "type TEXT,"

                + "title TEXT,"

                + "wuName TEXT,"

                + "wuAvatar TEXT,"

                + "count INTEGER,"

                + "rsId TEXT,"

                + "nmId TEXT,"

                + "nmc TEXT,"

                + "draft TEXT,"

                + "cTime INTEGER,"

                + "mTime INTEGER,"

                + "gNo TEXT,"

                + "ham INTEGER,"

                + "remark TEXT,"

                + "UNIQUE(wuId,type,userId))",tableName));
    }

    /**
     * Shared by IMMsg, IMMailBox and IMMsgLive. The table gets indexes on both msgId and rTime.
     */
    public static void createIMMsgTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "msgId TEXT NOT NULL,"

                + "refId TEXT,"

                + "cId TEXT,"

                + "sId TEXT,"

                + "ls INTEGER,"

                + "ss INTEGER,"

                + "status TEXT,"

                + "lTime TEXT,"

                + "rTime TEXT,"

                + "mType TEXT,"

                + "fuId TEXT,"

                + "fut TEXT,"

                + "fun TEXT,"

                + "fua TEXT,"

                + "fcId TEXT,"

                + "type TEXT,"

                + "content TEXT,"

                + "nuIds TEXT,"

                + "sType TEXT,"

                + "gno TEXT,"

                + "ex TEXT,"
                
                + "mJson TEXT,"

                + "bh TEXT,"

                + "aboutMe INTEGER,"

                + "title TEXT )",tableName));

        DbUtil.createIndex(db, tableName,"msgId");
        
        DbUtil.createIndex(db, tableName,"rTime");
    }

    /**
     * MetaData layout; both mId and cId are NOT NULL, and ds reaches older files through step 57.
     */
    private static void createMetaDataTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                + "userId TEXT NOT NULL,"

                + "mId TEXT NOT NULL,"

                + "mT TEXT,"

                + "ex TEXT,"

                + "ds INTEGER,"

                + "cId TEXT NOT NULL,"

                + "status TEXT,"

                + "key TEXT,"

                + "obj TEXT,"

                + "cTime TEXT,"

                + "lTime TEXT)",tableName));
    }
    
    /**
     * Only empties the cache; unlike releaseUserInstance it does not call close, and it leaves the
     * stored region as it is.
     */
    public void clearInstance() {
        if(null != instance) {
            instance = null;
        }
    }
    
    // Drops the cached helper and clears the stored login region once a region is set.
    public void releaseUserInstance() {
        MGApp mgApp = MGApp.getInstance();
        String loginRegion = UserPreferences.getLoginRegion(mgApp, MGApp.getClientId(mgApp));
        if(null != instance) {
            // With no stored region nothing happens, and the cached helper stays in use.
            if(StringUtils.isNotEmpty(loginRegion)) { 
                // The helper is closed before the reference is cleared, so this call releases the
                // open database.
                instance.close();
                instance = null;
                // The region is cleared after closing, so the next getInstance computes a file
                // name from whatever region is stored by then.
                UserPreferences.setLoginRegion(mgApp, MGApp.getClientId(mgApp), null);
            }
        } 
    }

    /**
     * The file name is fixed when the helper is built, and later region changes are ignored until
     * the cache is emptied. The outer check skips locking once a helper exists; the inner check
     * stops two threads that both saw null from each building one. Building a SQLiteOpenHelper
     * does not open the file; onCreate or onUpgrade run when a database is first requested from
     * it.
     */
    public static DbHelper getInstance(Context context) {
        if(null == instance) {
            synchronized (DbHelper.class) {
                if(null == instance) {
                    String userDbName = getUserDbName(context);
                    instance = new DbHelper(context,userDbName, null, version);
                }
            }
        }
        return instance;
    }
    
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Start time for the duration logged at the end, measured on the uptime clock.
        long startTime = SystemClock.uptimeMillis();
        // LoginAccount and User are created only here and are not in the step-19 drop list, so
        // they survive that rebuild. Later LoginAccount columns come from steps 91, 119, 121 and
        // 146.
        db.execSQL("CREATE TABLE IF NOT EXISTS LoginAccount("

                   + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                   + "userId TEXT,"

                   + "accountName TEXT NOT NULL,"

                   + "autoLogin INTEGER,"

                   + "password TEXT,"

                   + "token TEXT,"

                   + "lastLoginTime INTEGER,"

                   + "csv TEXT,"

                   + "fsv TEXT,"

                   + "bsv TEXT,"

                   + "sId TEXT,"

                   + "pasv TEXT,"

                   + "color TEXT,"

                   + "pColor TEXT,"

                   + "fColor TEXT,"

                   + "tColor TEXT,"

                   + "is_visitor INTEGER )");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS User("

                   + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

                   + "userId TEXT NOT NULL,"

                   + "type TEXT,"

                   + "name TEXT,"

                   + "mobile TEXT,"

                   + "phone TEXT,"

                   + "email TEXT,"

                   + "qq TEXT,"

                   + "avatar TEXT,"

                   + "status TEXT,"

                   + "accountType INTEGER,"

                   + "sId TEXT,"

                   + "llTime INTEGER,"

                   + "loTime INTEGER)");

        // name is reused for each table that is built from a shared layout.
        String name = "MGroup";
        createMGroupTable(db, name);

        name = "GroupRelation";
        createGroupRelationTable(db, name);

        name = "Message";
        createMessageTable(db, name);

        name = "Attachment";
        createAttachmentTable(db, name);

        name = "Reply";
        createReplyTable(db, name);

        name = "MsgMember";
        createMsgMemberTable(db, name);

        name = "GroupAppRelation";
        createAppRelationTable(db, name);

        name = "MetaData";
        createMetaDataTable(db, name);
        
        name = "IMSession";
        createIMSessionTable(db,name);

        name = "IMMsg";
        createIMMsgTable(db,name);
        
        // Message_PS and Message_SUB get the same layout and index as Message.
        name = "Message_PS";
        createMessageTable(db,name);

        name = "Praise";
        createMsgMemberTable(db,name);
        
        // Notify is a message-layout table too; it is built through the alias method.
        createMessageTableAlt(db, "Notify");
        
        createUnreadTable(db);

        name = "AttachmentIm";
        createAttachmentTable(db,name);

        name = "AttachmentCourse";
        createAttachmentTable(db,name);

        name = "CourseMessage";
        createCourseMessageTable(db,name);

        name = "ReplyCourse";
        createReplyTable(db,name);
        name = "CCourseMessage";
        createCCourseMessageTable(db,name);

        name = "AttachmentCCourse";
        createAttachmentTable(db,name);

        name = "ReplyCCourse";
        createReplyTable(db,name);

        name = "Message_SUB";
        createMessageTable(db,name);

        createPersonMemoInfoTable(db);

        createSysMsgTable(db);

        createWMRMsgTable(db);

        createAppTable(db);

        createMPositionTable(db);
        
        createDMIdsTable(db);
        
        createMsgTimeTable(db);

        name = "IMMailBox";
        createIMMsgTable(db,name);

        createChildrenTable(db);
        
        createAddressDateTable(db);
        
        createPraxisTable(db);
        
        createPraxisAnswerTable(db);

        name = "IMMsgLive";
        createIMMsgTable(db,name);
        
        createOnlineServerTable(db);

        name = "MGroupO";
        createMGroupTable(db,name);
        
        name = "ReplyVideoMeeting";
        createReplyTable(db,name);

        createGtOfflineTable(db);

        // Example: a run taking 40 ms logs "onCreate cost 40ms, ver: 156".
        FileLogger.info("DBHelper", String.format("onCreate cost %dms, ver: %d", (SystemClock.uptimeMillis() - startTime), version));
    }
    
    /**
     * Every step is a separate "oldVersion < N" test in ascending order, so a file at version 150
     * runs steps 151 to 156: title for the IMM tables, ex_tp for attachments, GTOffline,
     * showShade, pAppType and vRange. Steps are cumulative, so their order must not change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Files older than 19 lose the listed tables, including any table listed for "Message",
        // and their rows, then get the current schema from onCreate.
        if(oldVersion < 19) { // create
            DbUtil.dropTable(db, "MGroup");
            DbUtil.dropTable(db, "GroupRelation");
            DbUtil.dropTable(db, "Message");
            DbUtil.dropTable(db, "Attachment");
            DbUtil.dropTable(db, "Reply");
            DbUtil.dropTable(db, "MsgMember");
            dropMessageTables(db);
            DbUtil.dropTable(db, "GroupAppRelation");
            DbUtil.dropTable(db, "MetaData");
            DbUtil.dropTable(db, "IMSession");
            DbUtil.dropTable(db,"Praise");

            DbUtil.dropTable(db, "Message_PS");

            // onCreate recreates every current table; LoginAccount and User are kept because IF
            // NOT EXISTS leaves them as they are. The steps below still run afterwards, since each
            // is tested against oldVersion, not against the new layout.
            onCreate(db);
        }

        // On the step-19 path this table already exists, so the statement has no effect there.
        if(oldVersion < 20) {
            String name = "AttachmentIm";
            createAttachmentTable(db, name);
        }

        // IMMsg rows are discarded, not migrated; the table comes back empty with the current IM
        // message layout.
        if(oldVersion < 23) {
            DbUtil.dropTable(db, "IMMsg");
            dropIMMsgTables(db);
            String name = "IMMsg";
            createIMMsgTable(db,name);
        }

        if(oldVersion < 24) {
            // Rebuild IMSession by copying it through a temporary table
            String name = "TmpTable";
            createIMSessionTable(db,name);

            // SELECT * copies columns by position, so this relies on IMSession having the same
            // number and order of columns as the new layout. A duplicate wuId, type and userId
            // triple in the old rows would fail the UNIQUE constraint.
            db.execSQL("INSERT INTO " + name + " SELECT * FROM " + "IMSession");

            // Dropping only after the copy keeps the rows if the INSERT fails; the rename then
            // gives TmpTable the old name.
            DbUtil.dropTable(db,"IMSession");

            DbUtil.renameTable(db,name,"IMSession");
        }

        if(oldVersion  < 25) {
            String name = "CourseMessage";
            createCourseMessageTable(db,name);

            name ="AttachmentCourse";
            createAttachmentTable(db,name);
        }

        if(oldVersion < 26) {
            alterAttachmentTables(db, "ex", "TEXT");
        }
        if(oldVersion  < 27) {
            String name = "ReplyCourse";
            createReplyTable(db,name);
        }

        if(oldVersion < 28) {
            // DROP APP RELATION TABLE;
            final String name = "GroupAppRelation";
            // The rebuild below creates an empty table, so existing GroupAppRelation rows are
            // lost.
            DbUtil.dropTable(db, name);

            createAppRelationTable(db, name);
        }

        if(oldVersion < 29) {
            DbUtil.addColumn(db, "MGroup", "sN", "TEXT");
        }
        
        if(oldVersion < 32) {
            // Each message column is added to both the Message and the Notify tables, so both keep
            // the shared layout.
            alterMessageTables(db, "tName", "TEXT");
            
            alterNotifyTables(db, "tName", "TEXT");
            
            alterMessageTables(db, "shc", "INTEGER DEFAULT 0");
            
            alterNotifyTables(db, "shc", "INTEGER DEFAULT 0");
        }
        
        if(oldVersion < 33) {
            // The same ContentValues object is reused; the second put replaces -15 with -11.
            ContentValues values = new ContentValues(1);
            values.put("ls", -15);
            // Example: a Reply row with fuId equal to userId and a NULL ls gets -15, and one with
            // different ids gets -11. When fuId is NULL, both comparisons are NULL, so the row
            // keeps a NULL ls.
            db.update("Reply", values, "fuId=userId AND ls IS NULL", null);
            values.put("ls", -11);
            db.update("Reply", values, "fuId!=userId AND ls IS NULL", null);
        }
        
        if(oldVersion < 34) {
            alterAttachmentTables(db, "wTime", "INTEGER DEFAULT 0");
            
            String t = "CCourseMessage";
            createCCourseMessageTable(db, t);
            
            t = "AttachmentCCourse";
            createAttachmentTable(db, t);

            t = "ReplyCCourse";
            createReplyTable(db, t);
        }

        if(oldVersion < 35) {
            // Bound values are compared as text: Unread rows with type "_qn" are deleted when
            // their gno matches the number of an MGroup row whose type is "6" or "7".
            db.delete("Unread", "type=? AND gno IN (SELECT number FROM MGroup WHERE type IN (?,?))",
                      new String[] { "_qn", "6", "7"});
        }

        if(oldVersion < 37) {
            DbUtil.addColumn(db, "MGroup", "title", "TEXT");
            DbUtil.addColumn(db, "MGroup", "time", "TEXT");
        }

        if(oldVersion < 38) {
            DbUtil.addColumn(db, "MsgMember", "type", "TEXT");
            DbUtil.addColumn(db, "MsgMember", "uType", "TEXT");
            
            DbUtil.addColumn(db, "Praise", "type", "TEXT");
            DbUtil.addColumn(db, "Praise", "uType", "TEXT");
        }

        if(oldVersion < 39) {
            DbUtil.addColumn(db, "GroupRelation", "mobile", "TEXT");
        }

        if(oldVersion < 40) {
            alterMessageTables(db, "isP", "TEXT");
        }

        if(oldVersion < 41) {
            alterReplyTables(db, "nuIds", "TEXT");
        }
        
        if(oldVersion < 42) {
            alterMessageTables(db, "readed", "INTEGER DEFAULT 0");
            alterNotifyTables(db, "readed", "INTEGER DEFAULT 0");
            alterMessageTables(db, "rc", "INTEGER DEFAULT 0");
            alterNotifyTables(db, "rc", "INTEGER DEFAULT 0");
        }

        if(oldVersion < 43) {
            String name = "Message_SUB";
            createMessageTable(db,name);
        }
        
        if(oldVersion < 44) {
            alterMessageTables(db,"gName","TEXT");
            alterNotifyTables(db,"gName","TEXT");
        }

        if(oldVersion < 46) {
            alterMessageTables(db, "cId", "TEXT");
            alterNotifyTables(db, "cId", "TEXT");
            
            alterMessageTables(db, "cName", "TEXT");
            alterNotifyTables(db, "cName", "TEXT");
            
            alterMessageTables(db, "revC", "INTEGER DEFAULT 0");
            alterNotifyTables(db, "revC", "INTEGER DEFAULT 0");
            
            alterMessageTables(db, "score", "INTEGER DEFAULT 0");
            alterNotifyTables(db, "score", "INTEGER DEFAULT 0");
            
            alterMessageTables(db, "iss", "INTEGER DEFAULT 0");
            alterNotifyTables(db, "iss", "INTEGER DEFAULT 0");
            
            alterNotifyTables(db,"isP","TEXT");
            
            alterMessageTables(db,"bh","TEXT");
            alterNotifyTables(db,"bh","TEXT");
        }
        
        if(oldVersion < 47) {
            alterMessageTables(db, "smId", "TEXT");
            alterNotifyTables(db, "smId", "TEXT");
            
            alterMessageTables(db, "smName", "TEXT");
            alterNotifyTables(db, "smName", "TEXT");
        }
        
        if(oldVersion < 48) {
            createPersonMemoInfoTable(db);
        }
        
        if(oldVersion < 49) {
            createSysMsgTable(db);
        }
        
        if(oldVersion < 50) {
            createWMRMsgTable(db);
        }

        if(oldVersion < 51) {
            createMPositionTable(db);
        }

        if(oldVersion < 52) {
            createAppTable(db);
        }
        
        if(oldVersion < 53) {
            createDMIdsTable(db);
        }

        if(oldVersion < 54) {
            createMsgTimeTable(db);
        }

        if(oldVersion < 55) {
            DbUtil.addColumn(db,"GroupRelation","studentNo","TEXT");
        }

        if(oldVersion < 56) {
            String name = "IMMailBox";
            createIMMsgTable(db,name);
        }

        if(oldVersion  < 57) {
            DbUtil.addColumn(db,"MGroup","ds","INTEGER");
            // The bound string "0" is stored as integer 0 by the INTEGER column. This sets every
            // row, because the column was just added without a default and starts as NULL.
            db.execSQL("UPDATE MGroup SET ds=?", new Object[]{String.valueOf(0)});

            DbUtil.addColumn(db,"GroupRelation","ds","INTEGER");
            db.execSQL("UPDATE GroupRelation SET ds=?", new Object[]{String.valueOf(0)});

            DbUtil.addColumn(db,"GroupAppRelation","ds","INTEGER");
            db.execSQL("UPDATE GroupAppRelation SET ds=?", new Object[]{String.valueOf(0)});

            DbUtil.addColumn(db,"MetaData","ds","INTEGER");
            db.execSQL("UPDATE MetaData SET ds=?",new Object[]{String.valueOf(0)});
        }

        if(oldVersion  < 59) {
            createChildrenTable(db);
        }

        if(oldVersion < 60) {
            alterMessageTables(db, "lv", "TEXT");
            alterNotifyTables(db,"lv","TEXT");
            DbUtil.addColumn(db, "Unread", "lv", "TEXT");
        }

        if(oldVersion < 61) {
            DbUtil.addColumn(db, "WMRMsg", "ts", "INTEGER");
        }

        if(oldVersion < 62) {
            createAddressDateTable(db);
        }
        if(oldVersion < 63) {
            DbUtil.addColumn(db, "App", "url", "TEXT");
        }
        if(oldVersion < 64) {
            DbUtil.addColumn(db, "MGroup", "sort", "INTEGER DEFAULT 0");
        }
        if(oldVersion < 65) {
            alterMessageTables(db, "isc", "TEXT");
        }
        if(oldVersion < 66) {
            DbUtil.addColumn(db, "MGroup", "pId", "TEXT");
        }
        if(oldVersion < 67) {
            DbUtil.addColumn(db, "GroupRelation","age","INTEGER DEFAULT 0");
            DbUtil.addColumn(db, "GroupRelation","sex","INTEGER DEFAULT 0");
            DbUtil.addColumn(db, "GroupRelation","isStay","INTEGER DEFAULT 0");
            DbUtil.addColumn(db, "GroupRelation","idCard","TEXT");

            DbUtil.addColumn(db, "Children","bthD","TEXT");
            DbUtil.addColumn(db, "Children","age","INTEGER DEFAULT 0");
            DbUtil.addColumn(db, "Children","sex","INTEGER DEFAULT 0");
            DbUtil.addColumn(db, "Children","isStay","INTEGER DEFAULT 0");
            DbUtil.addColumn(db, "Children","idCard","TEXT");
        }

        if(oldVersion < 68) {
            DbUtil.addColumn(db, "GroupRelation","job","TEXT");
        }

        if(oldVersion < 69) {
            alterMessageTables(db,"mType","TEXT");
            alterMessageTables(db,"mJson","TEXT");
        }

        if(oldVersion < 70) {
            createPraxisTable(db);
        }
        
        if(oldVersion < 71) {
            createPraxisAnswerTable(db);
        }

        if(oldVersion < 72) {
            DbUtil.addColumn(db, "MGroup", "ex", "TEXT");
        }

        if(oldVersion  < 73) {
            String name = "IMMsgLive";
            createIMMsgTable(db,name);
        }

        if(oldVersion  < 74) {
            DbUtil.addColumn(db, "MGroup", "identify", "TEXT");
        }

        if(oldVersion  < 75) {
            DbUtil.addColumn(db, "GroupRelation","heH","INTEGER DEFAULT 0");
            DbUtil.addColumn(db, "GroupRelation","wh","INTEGER DEFAULT 0");
            DbUtil.addColumn(db, "GroupRelation","shS","INTEGER DEFAULT 0");
        }

        if(oldVersion < 76) {
            alterIMMTables(db,"ex","TEXT");
            alterIMMTables(db,"mJson","TEXT");
        }

        if(oldVersion < 78) {
            DbUtil.addColumn(db, "MGroup", "oType", "TEXT");
            createOnlineServerTable(db);
        }

        if(oldVersion < 79) {
            DbUtil.addColumn(db, "App", "isF", "INTEGER DEFAULT 1");
        }

        if(oldVersion < 80) {
            // Deletes WMRMsg rows whose msgId matches the LIKE pattern that
            // ContentQueries.toLikePattern builds from "-".
            db.delete("WMRMsg", "msgId LIKE ?", new String[] {
                ContentQueries.toLikePattern("-")});
        }

        if(oldVersion < 81) {
            DbUtil.addColumn(db, "Praxis","fromU","TEXT");
            DbUtil.addColumn(db, "Praxis","TYPE","TEXT");
            DbUtil.addColumn(db, "Praxis","DIFF","TEXT");
        }

        if(oldVersion < 82) {
            alterMessageTables(db,"nScore","TEXT");
            // Runs after the nScore column exists. It copies the score column added at step 46
            // into nScore for every row.
            setMessageColumn(db,"nScore","score");
        }

        if(oldVersion < 83) {
            alterMessageTables(db,"cCount","INTEGER DEFAULT 0");
            alterMessageTables(db,"hC","TEXT");
        }
        
        if(oldVersion < 85) {
            alterAttachmentTables(db,"desc","TEXT");

            // getMessageTableNames returns null or a non-empty list, so either check alone would
            // skip the loop when there are no message tables.
            ArrayList<String> allMsgs = getMessageTableNames(db);
            if(null != allMsgs && !allMsgs.isEmpty()) {
                ContentValues values = new ContentValues(1);
                values.put("mTime", 0);
                for(String item : allMsgs) {
                    // Only rows whose type is "1071" get mTime 0; other rows keep their value.
                    db.update(item, values, "type=?", new String[]{"1071"});
                }
            }
        }

        if(oldVersion < 86) {
            DbUtil.addColumn(db, "GroupRelation","py","TEXT");
        }

        if(oldVersion < 87) {
            DbUtil.addColumn(db, "GroupAppRelation", "rcm", "TEXT");
            alterMessageTables(db,"rcm","TEXT");
        }
        
        if(oldVersion <  88) {
            DbUtil.addColumn(db, "Praxis",  "cName", "TEXT");
        }

        if(oldVersion < 89) {
            DbUtil.addColumn(db, "MGroup", "qCode", "TEXT");
        }

        if(oldVersion < 90) {
            DbUtil.addColumn(db, "GroupRelation", "cJson", "TEXT");
        }

        if(oldVersion < 91) {
            DbUtil.addColumn(db, "LoginAccount", "pasv", "TEXT");
        }

        if(oldVersion < 92) {
            DbUtil.addColumn(db, "App", "pId", "TEXT");
        }

        if(oldVersion < 93) {
            alterMessageTables(db, "clientId", "TEXT");
        }

        if(oldVersion < 94) {
            DbUtil.addColumn(db, "GroupRelation", "iHteacher", "TEXT");
        }

        if(oldVersion < 95) {
            DbUtil.addColumn(db, "App", "json", "TEXT");
        }

        if(oldVersion < 96) {
            ArrayList<String> allMsgs = getMessageTableNames(db);
            if(null != allMsgs && !allMsgs.isEmpty()) {
                for(String item : allMsgs) {
                    // Removes every row with type "1005" from each message table.
                    db.delete(item, "type=?", new String[]{"1005"});
                }
            }
        }

        if(oldVersion < 97) {
            DbUtil.addColumn(db, "App", "desc", "TEXT");
        }

        if(oldVersion < 98) {
            alterIMMTables(db, "bh", "TEXT");
        }

        if(oldVersion < 99) {
            // Blanks the stored password of every LoginAccount row.
            db.execSQL("UPDATE LoginAccount SET password=''");
        }

        if(oldVersion < 100) {
            // 删除所有重复数据
            //userId+mId 删除praise表
            db.execSQL("DELETE FROM Praise WHERE _id NOT IN (SELECT MIN(_id) FROM Praise GROUP BY mId,userId)");
            //userId+gId 删除myGroup表
            db.execSQL("DELETE FROM MGroup WHERE _id NOT IN (SELECT MIN(_id) FROM MGroup GROUP BY gId,userId)");

            db.execSQL("DELETE FROM GroupAppRelation WHERE _id NOT IN (SELECT MIN(_id) FROM GroupAppRelation GROUP BY aId,userId)");

            db.execSQL("DELETE FROM App WHERE _id NOT IN (SELECT MIN(_id) FROM App GROUP BY appId,userId)");
            // userId+msgId 删除所有消息表
            Cursor cursor = DbUtil.queryTableNames(db, "Message");
            if(cursor != null) {
                int count = cursor.getCount();
                if(count > 0) {
                    String table;
                    while(cursor.moveToNext()) {
                        table = cursor.getString(0);
                        // %1$s appears twice and takes the same table name both times, so each
                        // table is compared only with itself.
                        db.execSQL(String.format("DELETE FROM %1$s WHERE _id NOT IN (SELECT MIN(_id) FROM %1$s GROUP BY msgId,userId)", table));
                    }
                }
                cursor.close();
            }
        }
        if(oldVersion < 101) {
            alterMessageTables(db,"isTop","INTEGER DEFAULT 0");
            alterMessageTables(db,"topTime","TEXT");
            alterMessageTables(db,"topType","TEXT");
        }

        if(oldVersion < 102) {
            DbUtil.addColumn(db, "App", "info", "TEXT");
        }

        if(oldVersion < 103) {
            DbUtil.addColumn(db, "GroupRelation", "uJson", "TEXT");
        }

        if(oldVersion < 104) {
            DbUtil.addColumn(db, "MGroup", "vType", "TEXT");
        }

        if(oldVersion < 105) {
            DbUtil.addColumn(db, "MPosition", "range", "TEXT");
        }

        if(oldVersion < 106) {
            DbUtil.addColumn(db, "App", "title", "TEXT");
        }

        if(oldVersion < 107) {
            DbUtil.addColumn(db, "App", "qUrl", "TEXT");
            DbUtil.addColumn(db, "App", "rUrl", "TEXT");
        }

        if(oldVersion < 108) {
            // OGroup exists only between steps 108 and 110; step 110 drops it.
            createMGroupTable(db, "OGroup");
        }
        
        if(oldVersion < 109) {
            // Applies to every table listed for "MGroup", so each copy of the group layout gets
            // the same column.
            alterMGroupTables(db, "isTop", "INTEGER DEFAULT 0");

        }

        if(oldVersion < 110) {
            alterMGroupTables(db, "isChat", "INTEGER");
            alterMGroupTables(db, "isNew", "INTEGER");
            alterMGroupTables(db, "isReview", "INTEGER");
            alterMGroupTables(db, "isInvite", "INTEGER");
            alterMGroupTables(db, "isAddressList", "INTEGER");
            alterMGroupTables(db, "isOpen", "INTEGER");
            alterMGroupTables(db, "isAudit", "INTEGER");

            // OGroup is replaced by MGroupO, an empty table with the current group layout.
            DbUtil.dropTable(db, "OGroup");
            createMGroupTable(db,"MGroupO");
        }

        if(oldVersion < 111) {
            DbUtil.addColumn(db, "MsgMember", "value", "TEXT");
            DbUtil.addColumn(db, "Praise", "value", "TEXT");
        }
        
        if(oldVersion < 112) {
            //删除点赞重复数据
            db.execSQL("DELETE FROM Praise WHERE _id NOT IN (SELECT MIN(_id) FROM Praise GROUP BY mId,userId)");

            ArrayList<String> allMsgs = getMessageTableNames(db);
            if(null != allMsgs && !allMsgs.isEmpty()) {
                ContentValues values = new ContentValues(1);
                values.put("mTime", 0);
                for (String item : allMsgs) {
                    // A null where clause updates every row, so each message row gets mTime 0.
                    db.update(item, values, null, null);
                }
            }
        }
        
        if(oldVersion < 113) {
            alterMGroupTables(db, "isOver", "INTEGER");
        }

        if(oldVersion < 114) {
            alterMessageTables(db, "re", "TEXT");
        }

        if(oldVersion < 115) {
            DbUtil.addColumn(db, "MsgMember", "gN", "TEXT");
            DbUtil.addColumn(db, "Praise", "gN", "TEXT");
        }

        if(oldVersion < 116) {
            alterMGroupTables(db, "isMN", "INTEGER");
        }

        if(oldVersion < 117) {
            alterMessageTables(db, "mainDisplay", "TEXT");
            alterMessageTables(db, "parentType", "TEXT");
        }

        if(oldVersion < 118) {
            DbUtil.addColumn(db, "GroupRelation", "qrcode", "TEXT");
        }
        
        if(oldVersion < 119) {
            DbUtil.addColumn(db, "LoginAccount", "color", "TEXT");
            DbUtil.addColumn(db, "LoginAccount", "fColor", "TEXT");
            DbUtil.addColumn(db, "LoginAccount", "pColor", "TEXT");
        }
        
        if(oldVersion < 120) {
            alterMGroupTables(db, "nId", "TEXT");
        }
        
        if(oldVersion < 121) {
            DbUtil.addColumn(db, "LoginAccount", "tColor", "TEXT");
        }
        
        if(oldVersion < 122) {
            DbUtil.addColumn(db, "GroupAppRelation", "iAd", "INTEGER DEFAULT 0");
        }
        
        if(oldVersion < 123) {
            DbUtil.addColumn(db, "MGroup", "elective", "TEXT");
        }

        if(oldVersion < 124) {
            DbUtil.addColumn(db, "GroupRelation", "openAccount", "INTEGER");
        }
        
        if(oldVersion < 125) {
            DbUtil.addColumn(db, "IMSession", "ham", "INTEGER");
        }
        
        if(oldVersion < 126) {
            // Same loop as alterIMMTables but with the name "IMMsg"; only the non-null cursor is
            // closed.
            Cursor cursor = DbUtil.queryTableNames(db, "IMMsg");
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    DbUtil.addColumn(db, cursor.getString(0), "aboutMe", "INTEGER");
                }
                cursor.close();
            }
        }

        if(oldVersion < 127) {
            alterMessageTables(db, "cardType", "TEXT");
            alterMessageTables(db, "action", "TEXT");
        }

        if(oldVersion < 128) {
            DbUtil.addColumn(db, "App", "app_ca_name", "TEXT");
        }
        if(oldVersion < 129) {
            DbUtil.addColumn(db, "App", "app_ca_sort", "INTEGER");

        }
        if(oldVersion < 130) {
            DbUtil.addColumn(db, "GroupAppRelation", "count", "INTEGER DEFAULT -1");
        }
        if (oldVersion < 131) {
            DbUtil.addColumn(db, "MGroup", "is_stu_new", "INTEGER");
        }

        if (oldVersion < 132) {
            alterMessageTables(db, "isInterface", "INTEGER DEFAULT 0");
        }

        if (oldVersion < 133) {
            DbUtil.addColumn(db, "MGroup", "is_withdraw", "INTEGER");
        }

        if(oldVersion < 134) {
            DbUtil.addColumn(db, "MGroup", "is_show_app", "INTEGER");
        }

        if(oldVersion < 135) {
            DbUtil.addColumn(db, "Unread", "mType", "TEXT");
        }

        if (oldVersion < 136) {
            DbUtil.addColumn(db, "MsgMember", "es", "TEXT");
        }

        if (oldVersion < 137) {
            DbUtil.addColumn(db, "SysMsg", "type", "TEXT");
            DbUtil.addColumn(db, "SysMsg", "mt", "TEXT");
            DbUtil.addColumn(db, "SysMsg", "fu", "TEXT");
        }
        if(oldVersion < 138) {
            String t = "ReplyVideoMeeting";
            createReplyTable(db,t);
        }
        if(oldVersion < 139) {
            DbUtil.addColumn(db, "Praise", "es", "TEXT");
        }
        if(oldVersion < 140) {
            alterAttachmentTables(db,"dlc","INTEGER");
        }

        if(oldVersion < 141) {
            DbUtil.addColumn(db, "MsgMember", "job", "TEXT");
            DbUtil.addColumn(db, "Praise", "job", "TEXT");
        }
        if (oldVersion < 143) {
            DbUtil.addColumn(db, "Unread", "content", "TEXT");
            DbUtil.addColumn(db, "Unread", "ct", "TEXT");
        }

        if (oldVersion < 144) {
            alterMessageTables(db, "tag", "TEXT");
        }

        if (oldVersion < 145) {
            alterMessageTables(db, "groupLogo", "TEXT");
            alterMessageTables(db, "groupId", "TEXT");
        }

        if (oldVersion < 146) {
            DbUtil.addColumn(db, "LoginAccount", "is_visitor", "INTEGER");
        }

        if(oldVersion < 147) {
            alterMessageTables(db, "is_example", "INTEGER DEFAULT 0");
        }
        if(oldVersion < 148) {
            DbUtil.addColumn(db, "App", "sInAbout", "TEXT");
        }
        if(oldVersion < 149) {
            DbUtil.addColumn(db, "IMSession", "remark", "TEXT");
        }
        if(oldVersion < 150) {
            // Only the IMMsg table gets title here; step 151 then runs alterIMMTables for "title"
            // on every table listed for "IMM".
            DbUtil.addColumn(db, "IMMsg", "title", "TEXT");
        }
        if(oldVersion < 151) {
            alterIMMTables(db, "title", "TEXT");
        }
        if(oldVersion < 152) {
            alterAttachmentTables(db, "ex_tp", "TEXT");
        }
        if(oldVersion < 153) {
            createGtOfflineTable(db);
        }
        if(oldVersion < 154) {
            DbUtil.addColumn(db, "GroupAppRelation", "showShade", "INTEGER DEFAULT 0");
        }
        if(oldVersion < 155) {
            alterMessageTables(db, "pAppType", "TEXT");
        }
        if(oldVersion < 156) {
            // The highest step equals version. A new step uses the raised version number, for
            // example "oldVersion < 157" with version 157, so that files at 156 run it.
            alterMessageTables(db, "vRange", "INTEGER DEFAULT -1");
        }
    }

    /**
     * Returns null when there is no cursor or no listed table, never an empty list, because the
     * list is created only when the first row is read.
     */
    public static ArrayList<String> getMessageTableNames(SQLiteDatabase db) {
        Cursor cur=DbUtil.queryTableNames(db,"Message");
        if(cur==null){
            return null;
        }
        int count=cur.getCount();
        ArrayList<String> list = null;
        if(count>0){
            while(cur.moveToNext()){
                if(list==null) {
                    list=new ArrayList<String>();
                }
                String tableName=cur.getString(0);
                list.add(tableName);
            }
        }
        cur.close();
        return list;
    }

    /**
     * Adds the column to each table listed for "MGroup". onUpgrade uses it for the isTop, isChat,
     * isOver, isMN and nId group columns.
     */
    public static void alterMGroupTables(SQLiteDatabase database, String columnName, String columnType) {
        Cursor cur=DbUtil.queryTableNames(database,"MGroup");
        if(cur==null){
            return;
        }
        int count=cur.getCount();
        if(count>0){
            while(cur.moveToNext()){
                String tableName=cur.getString(0);
                DbUtil.addColumn(database, tableName, columnName, columnType);
            }
        }
        cur.close();
    }
}
