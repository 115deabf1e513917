/*
 * Exposes one SQLite database as a content provider, with a second message-cache database attached
 * to it. A shared UriMatcher decodes each URI into a table name. Fixed tables are found by
 * shifting the match code right by eight bits into tableNames. Per-group and per-course tables are
 * named from the URI's last path segment and created lazily on insert. Every operation first calls
 * getDatabase, which caches one handle and the existingTables list and drops both when DbHelper
 * reports that the database name changed; applyBatch runs a whole batch in one transaction and
 * rolls it back when any result looks failed.
 */
package cn.soldalix.groups.logic.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.FaqManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.utils.DbUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据
 */
public class MGProvider extends ContentProvider {
    /**
     * Single handle shared by every operation and by applyBatch's transaction. It is opened lazily
     * by getDatabase, which also attaches the message-cache database to it, and it is closed and
     * nulled there when the database name changes.
     */
    private SQLiteDatabase database;
    /**
     * Names of dynamically named tables already confirmed to exist. Only positive answers are
     * cached, so a table created later is still found. getDatabase sets the list back to null when
     * the underlying database is swapped, because its entries would describe the old file.
     */
    private ArrayList<String> existingTables;
    
    /**
     * Tells whether a table exists, asking DbUtil only on a cache miss. It is used before every
     * read, update or delete of a per-group or per-course table, so a missing table gives an empty
     * result instead of an SQLite error.
     */
    private boolean hasTable(SQLiteDatabase db, final String tableName) {
        // Cache hit: no SQL is run.
        if (existingTables != null && existingTables.contains(tableName)) {
            return true;
        }
        // An absent table is not remembered, so each later call checks again; the list is created
        // on the first hit.
        if (DbUtil.tableExists(db, tableName)) {
            if (null == existingTables) {
                existingTables = new ArrayList<>();
            }
            existingTables.add(tableName);
            return true;
        }
        return false;
    }

    // 表名，按 match >> 8 取下标
    private static final String[] tableNames = {
            "LoginAccount",         // 0
            "User",                 // 1
            "MGroup",               // 2
            "GroupRelation",        // 3
            "Message",              // 4
            "Attachment",           // 5
            "Reply",                // 6

            "MsgMember",            // 7
            "GroupAppRelation",     // 8
            "MetaData",             // 9
            "IMSession",            // 10
            "IMMsg",                // 11
            "Praise",               // 12

            "Notify",               // 13
            "Unread",               // 14
            "CourseMessage",        // 15
            "CCourseMessage",       // 16

            "MsgCache",             // 17
            "PersonMemoInfo",       // 18
            "SysMsg",               // 19
            "WMRMsg",               // 20
            "MPosition",            // 21
            "App",                  // 22
            "DMIds",                // 23
            "MsgTime",              // 24
            "Children",             // 25
            "AddressDate",          // 26
            "Praxis",               // 27
            "PraxisAnswer",         // 28
            "OnlineServer",         // 29
            "MGroupO",              // 30
            "GTOffline"             // 31
    };

    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes with a zero low byte are plain table URIs and share one generic branch in each
        // CRUD method; codes with a non-zero low byte get their own branch.
        uriMatcher.addURI("cn.soldalix.school", "la", 0);
        uriMatcher.addURI("cn.soldalix.school", "u", 256);
        uriMatcher.addURI("cn.soldalix.school", "g", 512);
        uriMatcher.addURI("cn.soldalix.school", "g/my_r", 513);
        uriMatcher.addURI("cn.soldalix.school", "gr", 768);
        uriMatcher.addURI("cn.soldalix.school", "m", 1024);
        // A '*' segment matches any single path segment. Here it carries the group key that
        // MessageManager turns into a table name.
        uriMatcher.addURI("cn.soldalix.school", "m/gno/*", 1025);
        uriMatcher.addURI("cn.soldalix.school", "m/ps", 1026);
        uriMatcher.addURI("cn.soldalix.school", "m/sub", 1027);
        uriMatcher.addURI("cn.soldalix.school", "atta", 1280);
        uriMatcher.addURI("cn.soldalix.school", "iatta", 1281);
        uriMatcher.addURI("cn.soldalix.school", "catta", 1282);
        uriMatcher.addURI("cn.soldalix.school", "ccatta", 1283);
        uriMatcher.addURI("cn.soldalix.school", "atta/gno/*", 1284);
        uriMatcher.addURI("cn.soldalix.school", "r", 1536);
        uriMatcher.addURI("cn.soldalix.school", "cr", 1537);
        uriMatcher.addURI("cn.soldalix.school", "ccr", 1538);
        uriMatcher.addURI("cn.soldalix.school", "vmr", 1540);
        uriMatcher.addURI("cn.soldalix.school", "r/gno/*", 1539);
        uriMatcher.addURI("cn.soldalix.school", "mm", 1792);
        uriMatcher.addURI("cn.soldalix.school", "mm/gno/*", 1793);
        uriMatcher.addURI("cn.soldalix.school", "gar", 2048);
        uriMatcher.addURI("cn.soldalix.school", "gar/app", 2049);
        uriMatcher.addURI("cn.soldalix.school", "md", 2304);
        uriMatcher.addURI("cn.soldalix.school", "is", 2560);
        uriMatcher.addURI("cn.soldalix.school", "is/update_or_insert", 2561);
        uriMatcher.addURI("cn.soldalix.school", "is/join_last_msg", 2562);
        uriMatcher.addURI("cn.soldalix.school", "is/join_last_mb", 2563);
        uriMatcher.addURI("cn.soldalix.school", "is/update_ham", 2564);
        uriMatcher.addURI("cn.soldalix.school", "im", 2816);
        // A '#' segment matches digits only; query passes the number unchanged as the SQL LIMIT
        // clause.
        uriMatcher.addURI("cn.soldalix.school", "im/limit/#", 2817);
        uriMatcher.addURI("cn.soldalix.school", "im/a", 2818);
        uriMatcher.addURI("cn.soldalix.school", "im/a/limit/#", 2819);
        uriMatcher.addURI("cn.soldalix.school", "im/gno/*", 2820);
        uriMatcher.addURI("cn.soldalix.school", "im/gno/*/limit/#", 2821);
        uriMatcher.addURI("cn.soldalix.school", "im/gno_a/*", 2822);
        uriMatcher.addURI("cn.soldalix.school", "im/gno_a/*/limit/#", 2823);
        uriMatcher.addURI("cn.soldalix.school", "im/mb", 2824);
        uriMatcher.addURI("cn.soldalix.school", "im/mb_a", 2825);
        uriMatcher.addURI("cn.soldalix.school", "im/mb_a/limit/#", 2826);
        uriMatcher.addURI("cn.soldalix.school", "im/mb/limit/#", 2827);
        uriMatcher.addURI("cn.soldalix.school", "im/gb/*", 2828);
        uriMatcher.addURI("cn.soldalix.school", "im/live", 2829);
        uriMatcher.addURI("cn.soldalix.school", "im/live/limit/#", 2830);
        uriMatcher.addURI("cn.soldalix.school", "pr", 3072);
        uriMatcher.addURI("cn.soldalix.school", "pr/gno/*", 3073);
        uriMatcher.addURI("cn.soldalix.school", "ntf", 3328);
        uriMatcher.addURI("cn.soldalix.school", "ntf/gno/*", 3329);
        uriMatcher.addURI("cn.soldalix.school", "ur", 3584);
        uriMatcher.addURI("cn.soldalix.school", "ur/group_by_gno_and_type", 3585);
        uriMatcher.addURI("cn.soldalix.school", "ur/ius", 3586);
        uriMatcher.addURI("cn.soldalix.school", "ur/update_or_insert", 3587);
        uriMatcher.addURI("cn.soldalix.school", "ur/gb/*", 3588);
        uriMatcher.addURI("cn.soldalix.school", "ur/group_by_subscriber_no", 3589);
        uriMatcher.addURI("cn.soldalix.school", "ur/update_subscriber", 3590);
        uriMatcher.addURI("cn.soldalix.school", "cm", 3840);
        uriMatcher.addURI("cn.soldalix.school", "cm/cno/*", 3841);
        uriMatcher.addURI("cn.soldalix.school", "ccm", 4096);
        uriMatcher.addURI("cn.soldalix.school", "ccm/cno/*", 4097);
        // 39168 is 153 << 8, far beyond the end of tableNames, so this code is never used to index
        // the array. query handles it by listing the table names that match the last segment.
        uriMatcher.addURI("cn.soldalix.school", "queryTableNames/*", 39168);
        uriMatcher.addURI("cn.soldalix.school", "mc", 4352);
        uriMatcher.addURI("cn.soldalix.school", "mc/s", 4353);
        uriMatcher.addURI("cn.soldalix.school", "pmi", 4608);
        uriMatcher.addURI("cn.soldalix.school", "smsg", 4864);
        uriMatcher.addURI("cn.soldalix.school", "wmrm", 5120);
        uriMatcher.addURI("cn.soldalix.school", "mp", 5376);
        uriMatcher.addURI("cn.soldalix.school", "app", 5632);
        uriMatcher.addURI("cn.soldalix.school", "dmi", 5888);
        uriMatcher.addURI("cn.soldalix.school", "mti", 6144);
        uriMatcher.addURI("cn.soldalix.school", "lch", 6400);
        uriMatcher.addURI("cn.soldalix.school", "ad", 6656);
        uriMatcher.addURI("cn.soldalix.school", "pra", 6912);
        uriMatcher.addURI("cn.soldalix.school", "praa", 7168);
        uriMatcher.addURI("cn.soldalix.school", "onSer", 7424);
        uriMatcher.addURI("cn.soldalix.school", "og", 7680);
        // 7937 is 31 * 256 + 1: index 31 (GTOffline) with a variant of 1. No code 7936 is
        // registered, so each method lists 7937 itself in its generic branch and still reaches
        // GTOffline through the shift.
        uriMatcher.addURI("cn.soldalix.school", "gtOf", 7937);
    }

    /**
     * Lets callers of applyBatch check the returned results. A batch with a failed step is rolled
     * back but still returned normally instead of throwing.
     */
    public static boolean isBatchSuccessful(ContentProviderResult[] results) {
        final ContentProviderResult failedResult = findFailedResult(results);
        return failedResult == null;
    }

    /**
     * Runs all operations in one SQLite transaction; it is synchronized so two batches cannot
     * interleave on the shared handle. The default ContentProvider.applyBatch calls this
     * provider's own insert, update and delete for each operation, and getDatabase returns the
     * same cached handle, so those writes join the transaction opened here.
     */
    @NonNull
    @Override
    public synchronized ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The handle is taken before the transaction starts. The nested insert, update and delete
        // calls fetch it again through getDatabase and get this same instance as long as the
        // database name stays unchanged.
        SQLiteDatabase db = getDatabase(getContext());

        final long start = SystemClock.uptimeMillis();
        try {
            // The transaction is opened on the same handle that the nested operations will use.
            db.beginTransaction();
            // Each operation's result is collected. An operation that throws
            // OperationApplicationException aborts the loop and lands in the catch below.
            final ContentProviderResult[] result = super.applyBatch(operations);
            final ContentProviderResult failedResult = findFailedResult(result);
            // Returning without setTransactionSuccessful makes endTransaction in the finally block
            // roll back every operation of the batch. The caller still receives the results array,
            // and isBatchSuccessful is how it learns of the failure.
            if (failedResult != null) {
                FileLogger.warn("MGProviderBatch", "applyBatch failed cause " +
                        "result.uri.endsWith(-1):" + (failedResult.uri != null && "-1".equals(failedResult.uri.getLastPathSegment())) + ", " +
                        "result.count<0:" + (failedResult.count != null && failedResult.count < 0));
                // 如果其中一条指令失败了，则取消事务。
                return result;
            }
            // Only reached when no result matched findFailedResult, so endTransaction commits.
            db.setTransactionSuccessful();
            final int numOperations = result.length;
            return result;

        } catch (OperationApplicationException e) {
            // The exception is logged and rethrown; the finally block still ends the transaction
            // uncommitted, which rolls it back.
            FileLogger.errorWithThrowable("MGProviderBatch", "applyBatch error.", e);
            throw e;
        } finally {
            // Runs on every exit path and commits only if setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }

    /**
     * Returns the first result that signals failure, or null when none does. An insert signals
     * failure through its returned URI: SQLiteDatabase.insert gives -1 on error, and insert here
     * appends that id, producing for example a URI ending in m/gno/key/-1. Update and delete
     * results signal it through a negative count. An empty array returns null, which counts as
     * success.
     */
    private static ContentProviderResult findFailedResult(ContentProviderResult[] results) {
        for (ContentProviderResult result : results) {
            if (result.uri != null && "-1".equals(result.uri.getLastPathSegment())) {
                return result;
            }
            if (result.count != null && result.count < 0) {
                return result;
            }
        }
        return null;
    }

    /**
     * Deletes from the table chosen by the URI code and returns the number of rows removed. Fixed
     * tables are deleted from directly. For per-group and per-course tables the name is built from
     * the last path segment, and the delete is skipped, returning 0, when the name is null or the
     * table does not exist yet.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        Context ctx = getContext();
        SQLiteDatabase db = getDatabase(ctx);

        int ret = 0;
        int match = uriMatcher.match(uri);
        // Table index for the generic branch; for example, a match of 2560 gives 2560 >> 8 = 10,
        // which is IMSession.
        int tableIndex = (match >> 8);
        boolean notifyNotChanged = false;
        // The caller can suppress the change notification by appending the string "d'n" as the
        // last selection argument. The marker must be stripped before the SQL runs, or SQLite
        // would receive one more bind argument than the selection has placeholders.
        if (selectionArgs != null && selectionArgs.length > 0 && "d'n".equals(selectionArgs[selectionArgs.length - 1])) {
            // 判断是否要触发 changeNotify
            notifyNotChanged = true;
            // Example: {"5", "d'n"} becomes {"5"}; the copy drops only the final element.
            int length = selectionArgs.length - 1;
            if (length > 0) {
                String[] tempSelectionArgs = new String[length];
                System.arraycopy(selectionArgs, 0, tempSelectionArgs, 0, length);
                selectionArgs = tempSelectionArgs;
            } else {
                // When the marker was the only argument, no arguments remain, which matches a
                // selection without placeholders.
                selectionArgs = null;
            }
        }
        try {
            switch (match) {
                case 0:
                case 256:
                case 512:
                case 768:
                case 1024:
                case 1280:
                case 1536:
                case 1792:
                case 2048: // GroupAppRelation
                case 2304: // MetaData
                case 2560: // IMSession
                case 2816: // IMMsg
                case 3072: // Praise
                case 3328: // Notify
                case 3584: // Unread
                case 3840: // CourseMessage
                case 4096: // CCourseMessage
                case 4608: // PersonMemoInfo
                case 4864: // SysMsg
                case 5120: // WMRMsg
                case 5376: // MPosition
                case 5632: // App
                case 5888: // DMIds
                case 6144: // MsgTime
                case 6400: // Children
                case 6656: // AddressDate
                case 6912: // Praxis
                case 7168: // PraxisAnswer
                case 7424: // OnlineServer
                case 7680: // MGroupO
                case 7937:
                    // Generic branch: the table comes straight from tableNames[match >> 8].
                    ret = db.delete(tableNames[tableIndex], selection, selectionArgs);
                    break;
                // Per-group message table: if the table is missing there is nothing to delete, so
                // ret stays 0 and no notification is sent.
                case 1025: { // Message by group
                    String tableName = MessageManager.buildDraftName(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.delete(tableName, selection, selectionArgs);
                    }
                }
                break;
                case 1026: // PS
                    ret = db.delete("Message_PS", selection, selectionArgs);
                    break;
                case 1027: // SUB
                    ret = db.delete("Message_SUB", selection, selectionArgs);
                    break;
                case 1281: // IM attachment
                    ret = db.delete("AttachmentIm", selection, selectionArgs);
                    break;
                case 1282: // CourseMessage attachment
                    ret = db.delete("AttachmentCourse", selection, selectionArgs);
                    break;
                case 1283: // CCourseMessage attachment
                    ret = db.delete("AttachmentCCourse", selection, selectionArgs);
                    break;
                case 1537: // CourseMessage reply
                    ret = db.delete("ReplyCourse", selection, selectionArgs);
                    break;
                case 1538: // CCourseMessage reply
                    ret = db.delete("ReplyCCourse", selection, selectionArgs);
                    break;
                case 1540: // VideoMeeting reply
                    ret = db.delete("ReplyVideoMeeting", selection, selectionArgs);
                    break;
                case 1539: { // Message reply
                    String tableName = MessageManager.getReplyKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.delete(tableName, selection, selectionArgs);
                    }
                }
                break;
                case 1793: { // Message member
                    String tableName = MessageManager.getMemberKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.delete(tableName, selection, selectionArgs);
                    }
                }
                break;
                case 3073: {
                    // Message Praise
                    String tableName = MessageManager.getPraiseKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.delete(tableName, selection, selectionArgs);
                    }
                }
                break;
                case 3329: { // Message Notify
                    String tableName = MessageManager.getNotifyKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.delete(tableName, selection, selectionArgs);
                    }
                }
                break;
                case 3841: {
                    // CourseMessage
                    String tableName = CourseManager.buildCourseMessageKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.delete(tableName, selection, selectionArgs);
                    }
                }
                break;
                case 4097: {
                    // CCourseMessage
                    String tableName = CourseCollegeManager.buildCourseMessageTag(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.delete(tableName, selection, selectionArgs);
                    }
                }
                break;
                case 2820: { // IM messages by group
                    String tableName = FaqManager.buildTableName(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.delete(tableName, selection, selectionArgs);
                    }
                }
                break;
                case 2824: { // IMMailBox
                    ret = db.delete("IMMailBox", selection, selectionArgs);
                }
                break;
                case 2829: {// IMMsgLive
                    ret = db.delete("IMMsgLive", selection, selectionArgs);
                }
                break;
                // MsgCacheSearch has no entry in tableNames; its code 4353 is variant 1 under
                // index 17, so its name is written out.
                case 4353: { // MsgCacheSearch
                    String tableName = "MsgCacheSearch";
                    ret = db.delete(tableName, selection, selectionArgs);
                }
                break;
                // 4352 >> 8 = 17 would also give "MsgCache" from tableNames; here the name is
                // written directly.
                case 4352: {// MsgCache
                    String tableName = "MsgCache";
                    ret = db.delete(tableName, selection, selectionArgs);
                }
                break;
                // Any code not listed is rejected, including UriMatcher.NO_MATCH (-1) and
                // read-only codes such as the join URIs.
                default:
                    throw new UnknownUriException("Unknown URI: " + uri);
            }
        } catch (UnknownUriException e) {
            // UnknownUriException is an IllegalArgumentException and so a RuntimeException.
            // Catching it first lets it pass through unchanged instead of being logged and wrapped
            // by the next handler.
            throw e;

        } catch (RuntimeException e) {
            // The log entry and the new exception message both carry the URI, the selection and
            // the already-stripped arguments, so the failing statement can be identified from the
            // log alone.
            String error = String.format("Delete error/uri:%s, selection:%s, " + "" +
                            "selectionArgs:%s", uri, selection,
                    selectionArgs != null ? Arrays.toString(selectionArgs) : "");
            FileLogger.errorWithThrowable("MGProvider", error, e);
            RuntimeException re = new RuntimeException(StringUtils.join(error, "\n", e.getMessage()));
            // The wrapper is built from a message only, with no cause. Copying the stack trace
            // keeps the original throw site visible instead of this line.
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // Observers of this exact URI are notified only when at least one row was deleted and the
        // caller did not pass the "d'n" marker.
        if (ret > 0) {
            if (!notifyNotChanged) {
                ctx.getContentResolver().notifyChange(uri, null);
            }
        }
        return ret;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Inserts one row and returns the URI with the new row id appended. Per-group and per-course
     * tables are created through DbHelper on first insert. A failed insert, or a dynamic URI whose
     * table name cannot be built, leaves id at -1, so the returned URI ends in -1, which
     * findFailedResult treats as a failed batch step.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Context ctx = getContext();
        SQLiteDatabase db = getDatabase(ctx);

        long id = -1;
        Uri result = null;
        int match = uriMatcher.match(uri);
        int tableIndex = (match >> 8);
        boolean notifyNotChanged = false;
        // In insert and update the "d'n" marker is a boolean entry in the values rather than a
        // selection argument. It is removed so it is not written as a column, and a value of false
        // leaves notification on.
        if (values.containsKey("d'n")) {
            notifyNotChanged = values.getAsBoolean("d'n");
            values.remove("d'n");
        }
        switch (match) {
            case 0:
            case 256:
            case 512:
            case 768:
            case 1024:
            case 1280:
            case 1536:
            case 1792:
            case 2048: // GroupAppRelation
            case 2304: // MetaData
            case 2560: // IMSession
            case 2816: // IMMsg
            case 3072: // Praise
            case 3328: // Notify
            case 3584: // Unread
            case 3840: // CourseMessage
            case 4096: // CCourseMessage
            case 4352: // MsgCache
            case 4608: // PersonMemoInfo
            case 4864: // SysMsg
            case 5120: // WMRMsg
            case 5376: // MPosition
            case 5632: // App
            case 5888: // DMIds
            case 6144: // MsgTime
            case 6400: // Children
            case 6656: // AddressDate
            case 6912: // Praxis
            case 7168: // PraxisAnswer
            case 7424: // OnlineServer
            case 7680: // MGroupO
            case 7937:
                // Generic branch: for example, 6912 >> 8 = 27 selects Praxis.
                id = db.insert(tableNames[tableIndex], null, values);
                result = ContentUris.withAppendedId(uri, id);
                break;
            // The table is created here when missing, so the insert goes ahead even for a group
            // seen for the first time; only a null table name skips it.
            case 1025: { // Message by group
                String tableName = MessageManager.buildDraftName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!hasTable(db, tableName)) {
                        DbHelper.createMessageTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                // Reached with id still -1 when tableName is null, which produces a URI ending in
                // /-1.
                result = ContentUris.withAppendedId(uri, id);
            }
            break;
            case 1026: // PS
                id = db.insert("Message_PS", null, values);
                result = ContentUris.withAppendedId(uri, id);
                break;
            case 1027: // SUB
                id = db.insert("Message_SUB", null, values);
                result = ContentUris.withAppendedId(uri, id);
                break;
            case 1281: // IM attachment
                id = db.insert("AttachmentIm", null, values);
                result = ContentUris.withAppendedId(uri, id);
                break;
            case 1282: // CourseMessage attachment
                id = db.insert("AttachmentCourse", null, values);
                result = ContentUris.withAppendedId(uri, id);
                break;
            case 1283: // CCourseMessage attachment
                id = db.insert("AttachmentCCourse", null, values);
                result = ContentUris.withAppendedId(uri, id);
                break;
            case 1537: // CourseMessage reply
                id = db.insert("ReplyCourse", null, values);
                result = ContentUris.withAppendedId(uri, id);
                break;
            case 1538: // CCourseMessage reply
                id = db.insert("ReplyCCourse", null, values);
                result = ContentUris.withAppendedId(uri, id);
                break;
            case 1540: // VideoMeeting reply
                id = db.insert("ReplyVideoMeeting", null, values);
                result = ContentUris.withAppendedId(uri, id);
                break;
            // The reply table for the group key in the last segment is created through DbHelper on
            // first insert, like the other per-key branches below.
            case 1539: { // Message reply
                String tableName = MessageManager.getReplyKey(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!hasTable(db, tableName)) {
                        DbHelper.createReplyTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                result = ContentUris.withAppendedId(uri, id);
            }
            break;
            case 1793: { // Message member
                String tableName = MessageManager.getMemberKey(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!hasTable(db, tableName)) {
                        DbHelper.createMsgMemberTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                result = ContentUris.withAppendedId(uri, id);
            }
            break;
            case 3073: { // Message Praise
                String tableName = MessageManager.getPraiseKey(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!hasTable(db, tableName)) {
                        DbHelper.createMsgMemberTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                result = ContentUris.withAppendedId(uri, id);
            }
            break;
            case 3329: { // Message Notify
                String tableName = MessageManager.getNotifyKey(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!hasTable(db, tableName)) {
                        DbHelper.createMessageTableAlt(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                result = ContentUris.withAppendedId(uri, id);
            }
            break;
            case 3841: {
                // CourseMessage
                String tableName = CourseManager.buildCourseMessageKey(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!hasTable(db, tableName)) {
                        DbHelper.createCourseMessageTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                result = ContentUris.withAppendedId(uri, id);
            }
            break;
            case 4097: {
                // CCourseMessage
                String tableName = CourseCollegeManager.buildCourseMessageTag(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!hasTable(db, tableName)) {
                        DbHelper.createCCourseMessageTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                result = ContentUris.withAppendedId(uri, id);
            }
            break;
            case 2820: { // IM messages by group
                String tableName = FaqManager.buildTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!hasTable(db, tableName)) {
                        DbHelper.createIMMsgTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                result = ContentUris.withAppendedId(uri, id);
            }
            break;
            case 2824: { // IMMailBox
                id = db.insert("IMMailBox", null, values);
                result = ContentUris.withAppendedId(uri, id);
            }
            break;
            case 2829: {// IMMsgLive
                id = db.insert("IMMsgLive", null, values);
                result = ContentUris.withAppendedId(uri, id);
            }
            break;
            case 4353: { // MsgCacheSearch
                String tableName = "MsgCacheSearch";
                id = db.insert(tableName, null, values);
                result = ContentUris.withAppendedId(uri, id);
            }
            break;
            default:
                throw new UnknownUriException("Unknown URI: " + uri);
        }
        // Notification follows the same rule as delete: a positive row id and no marker.
        if (id > 0) {
            if (!notifyNotChanged) {
                ctx.getContentResolver().notifyChange(uri, null);
            }
        }
        if (null == result) {
            return ContentUris.withAppendedId(uri, id);
        }
        return result;
    }

    /**
     * Only logs. The database is opened lazily by getDatabase on the first operation rather than
     * here.
     */
    @Override
    public boolean onCreate() {
        FileLogger.info("MGProvider", "onCreate");
        return false;
    }

    /**
     * Returns a cursor for the table, join or grouped view chosen by the URI code; the limit,
     * group key or GROUP BY clause comes from path segments. A dynamic table that does not exist,
     * or any SQL error other than an unknown URI, yields null instead of an exception, so callers
     * must handle a null cursor.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase(getContext());

        int match = uriMatcher.match(uri);
        int tableIndex = (match >> 8);

        long start = SystemClock.elapsedRealtime();
        try {
            switch (match) {
                case 0:
                case 256:
                case 512:
                case 768:
                case 1024:
                case 1280:
                case 1536:
                case 1792:
                case 2048: // GroupAppRelation
                case 2304: // MetaData
                case 2560: // IMSession
                case 2816: // IMMsg
                case 3072: // Praise
                case 3328: // Notify
                case 3584: // Unread
                case 3840: // CourseMessage
                case 4096: // CCourseMessage
                case 4352: // MsgCache
                case 4608: // PersonMemoInfo
                case 4864: // SysMsg
                case 5120: // WMRMsg
                case 5376: // MPosition
                case 5632: // App
                case 5888: // DMIds
                case 6144: // MsgTime
                case 6400: // Children
                case 6656: // AddressDate
                case 6912: // Praxis
                case 7168: // PraxisAnswer
                case 7424: // OnlineServer
                case 7680: // MGroupO
                case 7937:
                    // Generic branch: a plain SELECT with the caller's projection, selection and
                    // order, with no grouping or limit.
                    cursor = db.query(tableNames[tableIndex], projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                // Lists the tables whose names match the last segment, as built by
                // buildQueryTableNamesUri; the code's table index is not used.
                case 39168: // queryTableNames
                    cursor = DbUtil.queryTablesLike(db, uri.getLastPathSegment());
                    break;

                // Returns every selected MGroup row, paired with the GroupRelation row that has
                // the same group number and user and whose pId equals its userId. Groups without
                // such a row still appear, with null relation columns.
                case 513: { // GroupRelation(LEFT JOIN GroupRelation)
                    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                    qb.setTables("MGroup LEFT JOIN GroupRelation ON " +
                            "GroupRelation.gNo=MGroup.number " +
                            "AND GroupRelation.pId=GroupRelation.userId " +
                            "AND GroupRelation.userId=MGroup.userId");
                    cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
                }
                break;
                // A missing per-group table leaves cursor null.
                case 1025: { // Message by group
                    String tableName = MessageManager.buildDraftName(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    }
                }
                break;
                case 1026: // PS
                    cursor = db.query("Message_PS", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                case 1027: // SUB
                    cursor = db.query("Message_SUB", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                case 1281: // IM attachment
                    cursor = db.query("AttachmentIm", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                case 1282:
                    cursor = db.query("AttachmentCourse", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                case 1283:
                    cursor = db.query("AttachmentCCourse", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                case 1538: // CCourseMessage reply
                    cursor = db.query("ReplyCCourse", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                case 1537: // CourseMessage reply
                    cursor = db.query("ReplyCourse", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                case 1540: // VideoMeeting reply
                    cursor = db.query("ReplyVideoMeeting", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    break;
                case 1539: { // Message reply
                    String tableName = MessageManager.getReplyKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    }
                }
                break;
                case 1793: { // Message member
                    String tableName = MessageManager.getMemberKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    }
                }
                break;
                case 3073: {
                    // Message Praise
                    String tableName = MessageManager.getPraiseKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    }
                }
                break;
                case 3329: { // Message Notify
                    String tableName = MessageManager.getNotifyKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    }
                }
                break;
                case 3841: {
                    // CourseMessage
                    String tableName = CourseManager.buildCourseMessageKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    }
                }
                break;
                case 4097: {
                    // CCourseMessage
                    String tableName = CourseCollegeManager.buildCourseMessageTag(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    }
                }
                break;
                case 2820:
                // For 2821 the URI is im/gno/<key>/limit/<n>, which has five segments, so the key
                // sits at count - 3 and the limit at count - 1. For example, im/gno/abc/limit/20
                // queries the table for "abc" with LIMIT 20. For 2820 the key is the last segment
                // and no limit applies.
                case 2821: { // IM messages by group, optionally with limit
                    List<String> pathSegments = uri.getPathSegments();
                    int count = pathSegments.size();
                    String groupKey;
                    String limit;
                    if (match == 2821) {
                        limit = pathSegments.get(count - 1);
                        groupKey = pathSegments.get(count - 3);
                    } else {
                        groupKey = pathSegments.get(count - 1);
                        limit = null;
                    }
                    String tableName = FaqManager.buildTableName(groupKey);
                    if (tableName != null && hasTable(db, tableName)) {
                        cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, limit);
                    }
                }
                break;
                // Attachment rows are paired with the group's message row that has the same msgId
                // and userId; the group's table name is substituted for each %1$s. Without that
                // table the join cannot be built, so the cursor stays null.
                case 1284: { // Attachment joined with the group's message table
                    String messageTable = MessageManager.buildDraftName(uri.getLastPathSegment());
                    if (messageTable == null || !hasTable(db, messageTable)) {
                        break;
                    }
                    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                    String tableName = "Attachment LEFT JOIN %1$s ON Attachment.msgId=%1$s.msgId AND Attachment.userId=%1$s.userId";
                    qb.setTables(String.format(tableName, messageTable));
                    cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                }
                break;
                // Each group-app relation row is paired with the App row of the same type and
                // user, so callers can read app columns alongside the relation.
                case 2049: { // GroupAppRelation joined with App
                    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                    qb.setTables("GroupAppRelation LEFT JOIN App ON App.type=GroupAppRelation.type AND App.userId=GroupAppRelation.userId");
                    cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
                }
                break;
                // The inner subquery keeps one msgId per conversation id (cId) from the user's
                // IMMsg rows, ordered by cId, rTime and _id, and each session is joined to that
                // message through wuId. The userId=? placeholder sits in the FROM clause, before
                // the WHERE built from selection, so the first selectionArgs entry must be the
                // user id, followed by the selection's own arguments.
                case 2562: { // IMSession with last IMMsg
                    String tableName = "IMSession LEFT JOIN (SELECT msgId,cId FROM (SELECT msgId,cId FROM IMMsg WHERE userId=? ORDER BY cId,rTime ASC,_id ASC) GROUP BY cId) A ON A.cId=wuId LEFT JOIN IMMsg ON IMMsg.msgId=A.msgId AND IMMsg.userId=IMSession.userId";
                    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                    qb.setTables(tableName);
                    cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
                }
                break;
                // Same shape as 2562 but reading IMMailBox. Aliasing it as IMMsg lets the same
                // projection column names serve both URIs, and the first selection argument is
                // again the user id.
                case 2563: { // IMSession with last IMMailBox message
                    String tableName = "IMSession LEFT JOIN (SELECT msgId,cId FROM (SELECT msgId,cId FROM IMMailBox WHERE userId=? ORDER BY cId,rTime ASC,_id ASC) GROUP BY cId) A ON A.cId=wuId LEFT JOIN IMMailBox AS IMMsg ON IMMsg.msgId=A.msgId AND IMMsg.userId=IMSession.userId";
                    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                    qb.setTables(tableName);
                    cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
                }
                break;
                case 4353: { // MsgCacheSearch
                    String tableName = "MsgCacheSearch";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                }
                break;
                case 2818:
                case 2819:
                case 2822:
                case 2823:
                case 2825:
                // All six codes join a message table, aliased IMMsg, with AttachmentIm, aliased
                // Attachment; they differ only in source table and limit. 2818 and 2819 read
                // IMMsg, 2825 and 2826 read IMMailBox, and 2822 and 2823 read the per-group table
                // named by the URI. The second code of each pair adds a limit.
                case 2826: { // IMMsg / IMMailBox joined with attachments
                    // dbName: group key of the message table, pId: row limit
                    String dbName = null;
                    String pId = null;
                    int count = uri.getPathSegments().size();

                    // For example, im/gno_a/abc/limit/10 (2823) gives dbName "abc" from count - 3
                    // and pId "10" from the last segment; pId is passed as the LIMIT.
                    if (match == 2819 || match == 2826) {
                        dbName = null;
                        pId = uri.getPathSegments().get(count - 1);
                    } else if (match == 2822) {
                        dbName = uri.getPathSegments().get(count - 1);
                        pId = null;
                    } else if (match == 2823) {
                        dbName = uri.getPathSegments().get(count - 3);
                        pId = uri.getPathSegments().get(count - 1);
                    } else { // 2818, 2825
                        dbName = null;
                        pId = null;
                    }
                    String tableName;
                    if (dbName != null) {
                        tableName = FaqManager.buildTableName(dbName);
                        // A per-group URI whose table is missing breaks out with a null cursor
                        // rather than falling back to IMMsg.
                        if (tableName == null || !hasTable(db, tableName)) {
                            break;
                        }
                    } else {
                        tableName = null;
                    }
                    // Only the URIs without a group key reach this fallback.
                    if (null == tableName) {
                        if (match == 2825 || match == 2826) {
                            tableName = "IMMailBox";
                        } else {
                            tableName = "IMMsg";
                        }
                    }
                    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                    // Whatever the source table, it is aliased IMMsg and the attachments are
                    // aliased Attachment. A caller's projection and selection therefore use the
                    // same qualified names for all six codes.
                    qb.setTables(String.format("%1$s AS IMMsg LEFT JOIN AttachmentIm AS Attachment ON Attachment.msgId=IMMsg.msgId AND Attachment.userId=IMMsg.userId", tableName));
                    cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, pId);
                }
                break;
                // The last segment, digits only per the '#' pattern, is the LIMIT.
                case 2817: { // IMMsg with limit
                    cursor = db.query("IMMsg", projection, selection, selectionArgs,
                            null, null, sortOrder, uri.getLastPathSegment());
                }
                break;
                case 2824: { // IMMailBox
                    cursor = db.query("IMMailBox", projection, selection, selectionArgs,
                            null, null, sortOrder);
                }
                break;
                case 2827: { // IMMailBox with limit
                    cursor = db.query("IMMailBox", projection, selection, selectionArgs,
                            null, null, sortOrder, uri.getLastPathSegment());
                }
                break;
                // The last path segment is used verbatim as the GROUP BY clause, so it must be a
                // valid column list.
                case 2828: { // IMMsg grouped by path segment
                    cursor = db.query("IMMsg", projection, selection, selectionArgs,
                            uri.getLastPathSegment(), null, sortOrder);
                }
                break;
                case 2829: { // IMMsgLive
                    cursor = db.query("IMMsgLive", projection, selection, selectionArgs,
                            null, null, sortOrder);
                }
                break;
                case 2830: { // IMMsgLive with limit
                    cursor = db.query("IMMsgLive", projection, selection, selectionArgs,
                            null, null, sortOrder, uri.getLastPathSegment());
                }
                break;
                // Unread rows are grouped per gno and type, keeping only groups where C_COUNT is
                // positive. C_COUNT must therefore be a column of Unread or an alias defined in
                // the caller's projection.
                case 3585: {
                    cursor = db.query("Unread", projection, selection, selectionArgs,
                            "gno,type", "C_COUNT>0", sortOrder);
                }
                break;
                // The last segment is the GROUP BY clause; the caller's sortOrder is not applied
                // in this branch.
                case 3588: { // Unread grouped by path segment
                    cursor = db.query("Unread", projection, selection, selectionArgs,
                            uri.getLastPathSegment(), null, null);
                }
                break;
                // Groups by gno alone, with no HAVING filter.
                case 3589: { // Unread grouped by gno
                    cursor = db.query("Unread", projection, selection, selectionArgs,
                            "gno", null, sortOrder);
                }
                break;


                // Unknown codes throw even in query, unlike SQL errors, which are swallowed below.
                default:
                    throw new UnknownUriException("Unknown URI: " + uri);
            }
        } catch (UnknownUriException e) {
            // Rethrown untouched, for the same reason as in delete.
            throw e;

        } catch (RuntimeException e) {
            // Unlike delete and update, a query error is only logged. The exception comes from the
            // query call itself, before cursor is assigned, so the method returns null.
            String error = String.format("Query error/uri:%s, selection:%s, " + "" +
                            "selectionArgs:%s", uri, selection,
                    selectionArgs != null ? Arrays.toString(selectionArgs) : "");
            FileLogger.errorWithThrowable("MGProvider", error, e);
        }

        return cursor;
    }

    /**
     * Updates rows and returns the count. Besides the plain branches it has three update-or-insert
     * codes: 2561 for IMSession, 3587 for Unread and 4608 for PersonMemoInfo. Each of them inserts
     * when the update touched no row.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Context ctx = getContext();
        SQLiteDatabase db = getDatabase(ctx);

        int ret = 0;
        int match = uriMatcher.match(uri);
        int tableIndex = (match >> 8);
        boolean notifyNotChanged = false;
        // Same marker handling as insert. Because the marker is removed from values here, the
        // nested insert calls below do not see it.
        if (values.containsKey("d'n")) {
            notifyNotChanged = values.getAsBoolean("d'n");
            values.remove("d'n");
        }

        try {
            switch (match) {
                case 0:
                case 256:
                case 512:
                case 768:
                case 1280:
                case 1536:
                case 1792:
                case 2048: // GroupAppRelation
                case 2304: // MetaData
                case 2560: // IMSession
                case 2816: // IMMsg
                case 3072: // Praise
                case 3328: // Notify
                case 3584: // Unread
                case 3586: // Unread
                case 4352: // MsgCache
                case 4864: // SysMsg
                case 5120: // WMRMsg
                case 5376: // MPosition
                case 5632: // App
                case 5888: // DMIds
                case 6144: // MsgTime
                case 6400: // Children
                case 6656: // AddressDate
                case 6912: // Praxis
                case 7168: // PraxisAnswer
                case 7424: // OnlineServer
                case 7680: // MGroupO
                case 7937:
                case 1024:
                    // Generic branch. 3586 shares it because 3586 >> 8 = 14, which is Unread.
                    ret = db.update(tableNames[tableIndex], values, selection, selectionArgs);
                    break;
                // Only mTime is written to an existing session, whatever else the values hold, by
                // copying it into a one-entry ContentValues.
                case 2561: { // IMSession: update time, insert if missing
                    ContentValues newValues = new ContentValues(1);
                    newValues.put("mTime", values.getAsLong("mTime"));
                    ret = db.update("IMSession", newValues, selection, selectionArgs);
                    // No session matched, so cTime is set to mTime and the full values go through
                    // this provider's insert with ContentUris2.NoticeTable.uri. ret stays 0, so
                    // this method sends no notification. The nested insert decides its own, and
                    // since the marker was already removed, it notifies whenever its row id is
                    // positive.
                    if (ret < 1) {
                        values.put("cTime", values.getAsLong("mTime"));
                        insert(ContentUris2.NoticeTable.uri, values);
                    }
                }
                break;
                case 2564: { // IMSession
                    ret = db.update("IMSession", values, selection, selectionArgs);
                }
                break;
                case 3841: {
                    // CourseMessage
                    String tableName = CourseManager.buildCourseMessageKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.update(tableName, values, selection, selectionArgs);
                    }
                }
                break;
                case 4097: {
                    // CCourseMessage
                    String tableName = CourseCollegeManager.buildCourseMessageTag(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.update(tableName, values, selection, selectionArgs);
                    }
                }
                break;
                case 1025: { // Message by group
                    String tableName = MessageManager.buildDraftName(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.update(tableName, values, selection, selectionArgs);
                    }
                }
                break;
                case 1026: // PS
                    ret = db.update("Message_PS", values, selection, selectionArgs);
                    break;
                case 1027: // SUB
                    ret = db.update("Message_SUB", values, selection, selectionArgs);
                    break;
                case 1281: // IM attachment
                    ret = db.update("AttachmentIm", values, selection, selectionArgs);
                    break;
                case 1282: // CourseMessage attachment
                    ret = db.update("AttachmentCourse", values, selection, selectionArgs);
                    break;
                case 1283: // CCourseMessage attachment
                    ret = db.update("AttachmentCCourse", values, selection, selectionArgs);
                    break;
                case 1537: // CourseMessage reply
                    ret = db.update("ReplyCourse", values, selection, selectionArgs);
                    break;
                case 1538: // CCourseMessage reply
                    ret = db.update("ReplyCCourse", values, selection, selectionArgs);
                    break;
                case 1540: // VideoMeeting reply
                    ret = db.update("ReplyVideoMeeting", values, selection, selectionArgs);
                    break;
                case 1539: { // Message reply
                    String tableName = MessageManager.getReplyKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.update(tableName, values, selection, selectionArgs);
                    }
                }
                break;
                case 1793: { // Message member
                    String tableName = MessageManager.getMemberKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.update(tableName, values, selection, selectionArgs);
                    }
                }
                break;
                case 3073: {
                    // Message Praise
                    String tableName = MessageManager.getPraiseKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.update(tableName, values, selection, selectionArgs);
                    }
                }
                break;
                case 3329: { // Message Notify
                    String tableName = MessageManager.getNotifyKey(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.update(tableName, values, selection, selectionArgs);
                    }
                }
                break;
                // When no Unread row matched, the same values are handed to insert with
                // ContentUris2.MessageTable.uri. ret stays 0, so any notification comes from that
                // insert call.
                case 3587: { // Unread: update, insert if missing
                    ret = db.update("Unread", values, selection, selectionArgs);
                    if (ret < 1) {
                        insert(ContentUris2.MessageTable.uri, values);
                    }
                }
                break;
                case 2820: { // IM messages by group
                    String tableName = FaqManager.buildTableName(uri.getLastPathSegment());
                    if (tableName != null && hasTable(db, tableName)) {
                        ret = db.update(tableName, values, selection, selectionArgs);
                    }
                }
                break;
                case 2824: { // IMMailBox
                    ret = db.update("IMMailBox", values, selection, selectionArgs);
                }
                break;
                case 2829: {// IMMsgLive
                    ret = db.update("IMMsgLive", values, selection, selectionArgs);
                }
                break;
                // Upsert done directly on the database. On no match the row is inserted into
                // tableNames[18] (4608 >> 8), and ret becomes 1 on success so observers are
                // notified; a failed insert gives 0.
                case 4608: {// PersonMemoInfo: update, insert if missing
                    ret = db.update(tableNames[tableIndex], values, selection, selectionArgs);
                    if (ret < 1) {
                        ret = db.insert(tableNames[tableIndex], null, values) > 0 ? 1 : 0;
                    }
                }
                break;
                case 3590: {// Update Unread
                    ret = db.update("Unread", values, selection, selectionArgs);
                }
                break;
                case 4353: { // MsgCacheSearch
                    String tableName = "MsgCacheSearch";
                    ret = db.update(tableName, values, selection, selectionArgs);
                }
                break;
                default:
                    throw new UnknownUriException("Unknown URI: " + uri);
            }
        } catch (UnknownUriException e) {
            throw e;

        } catch (RuntimeException e) {
            String error = String.format("Update error/uri:%s, selection:%s, " + "" +
                            "selectionArgs:%s", uri, selection,
                    selectionArgs != null ? Arrays.toString(selectionArgs) : "");
            FileLogger.errorWithThrowable("MGProvider", error, e);
            RuntimeException re = new RuntimeException(StringUtils.join(error, "\n", e.getMessage()));
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // Same notification rule as delete and insert.
        if (ret > 0) {
            if (!notifyNotChanged) {
                ctx.getContentResolver().notifyChange(uri, null);
            }
        }
        return ret;
    }

    /**
     * Returns the shared handle, reopening it when DbHelper flags a database name change. It is
     * synchronized because every CRUD method and applyBatch calls it, and it changes database and
     * existingTables. A freshly opened handle gets the message-cache database attached as
     * MsgCache, so statements on this one handle can reach tables in both files.
     */
    protected synchronized SQLiteDatabase getDatabase(Context context) {
        DbHelper dbHelper = DbHelper.getInstance(context);
        // db name changed
        if (dbHelper.getDbNameChanged()) {
            // The flag is cleared before reopening, so the swap happens once per change. The table
            // cache is dropped because it describes the previous database file.
            dbHelper.setDbNameChanged(false);
            existingTables = null;
            if (database != null) {
                database.setLockingEnabled(false);
                database.close();
                database = null;
            }
        }

        // Fast path: an already-open handle is returned as is, and it already carries the ATTACH
        // done below.
        if (database != null) {
            return database;
        }

        // Opens the main database through the DbHelper singleton.
        try {
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            FileLogger.errorWithThrowable("MGProvider", "getDatabase DBHelper error", e);
            if (e.getMessage() != null) {
                // An error whose message contains "read/write" is handled by deleting both the
                // user database and MsgCacheV2.db and then opening again, which discards their
                // data. Any other message, or no message, is rethrown, and a second failure during
                // the retry propagates.
                if (e.getMessage().contains("read/write")) {
                    getContext().getDatabasePath(DbHelper.getUserDbName(getContext())).delete();
                    getContext().getDatabasePath("MsgCacheV2.db").delete();
                    database = DbHelper.getInstance(context).getWritableDatabase();
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        // Turns on SQLiteDatabase's internal locking for this handle, which all provider threads
        // share.
        database.setLockingEnabled(true);

        SQLiteDatabase msgCacheDb = null;
        try {
            msgCacheDb = MsgCacheDatabaseHelper.getInstance(context).getWritableDatabase();
        } catch (SQLiteException e) {
            FileLogger.errorWithThrowable("MGProvider", "getDatabase MsgCacheDBHelper error", e);
            if (e.getMessage() != null) {
                // Same recovery for the cache database. The main handle is opened again as well,
                // because both files are deleted.
                if (e.getMessage().contains("read/write")) {
                    getContext().getDatabasePath(DbHelper.getUserDbName(getContext())).delete();
                    getContext().getDatabasePath("MsgCacheV2.db").delete();
                    database = DbHelper.getInstance(context).getWritableDatabase();
                    msgCacheDb = MsgCacheDatabaseHelper.getInstance(context).getWritableDatabase();
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        msgCacheDb.setLockingEnabled(true);
        String msgCacheDbPath = msgCacheDb.getPath();
        // The cache file is attached to the main handle under the schema name MsgCache. This runs
        // only when a new handle was opened, because the cached path returns earlier, so each
        // connection is attached once.
        String sql = "ATTACH \"" + msgCacheDbPath + "\" AS MsgCache";
        database.execSQL(sql);
        return database;
    }

    public static Uri buildQueryTableNamesUri(String filter) {
        return Uri.withAppendedPath(ContentUris2.baseUri, "queryTableNames/" + filter);
    }

    /**
     * Thrown by every CRUD method for an unmatched URI. A distinct type lets their catch blocks
     * rethrow it unchanged while they log and wrap other runtime errors.
     */
    public static class UnknownUriException extends IllegalArgumentException {
        public UnknownUriException(String msg) {
            super(msg);
        }
    }
}
