package cn.soldalix.groups.logic.content;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.ChatResponse;
import cn.soldalix.groups.utils.DbUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.MGReceiver;

import java.util.ArrayList;
import java.util.List;

public class ContentQueries {

    public static class MsgIdQuery extends ContentQueries implements ContentContract.MessageIdColumns {
        public static ArrayList<String> queryDistinctMsgIds(Context context, String[] projection, String userId) {
            // "DISTINCT msgId" is passed as the projection, so each msgId appears at most once in
            // the result.
            return ContentQueries.queryByColumnValue(context, ContentContract.MessageIdTable.CONTENT_URI, new String[]{"DISTINCT msgId"}, "msgId", projection, "userId", userId );
        }
    }

    /**
     * Same message columns as MessageEntity plus "ia" and "tScore". It is read from and written to
     * the detail table.
     */
    public static class MessageDetail extends ContentQueries.MessageEntity implements ContentContract.MessageDetailColumns {

        private final static Uri messageUri2 = ContentContract.MessageDetailTable.CONTENT_URI;
        private final static String[] projection = { "msgId", "fuId", "fun", "content", "status", "type", "name", "lC", "coC", "revC", "repC", "sN", "cId", "isc", "isl", "score", "iss", "ia", "tScore" };

        private int ia;
        private int tScore;

        /**
         * The base columns are written first. "ia" and "tScore" are added only when they are not
         * -1.
         */
        @Override
        public void putValues(ContentValues initialValues) {
            super.putValues( initialValues);
            if (ia != -1) {
                initialValues.put( "ia", ia);
            }
            if (tScore != -1) {
                initialValues.put( "tScore", tScore);
            }
        }

        public void setIa(int isInvite) {
            this.ia = isInvite;
        }

        public void setTScore(int score) {
            this.tScore = score;
        }

        public static ContentQueries.MessageDetail loadMessage(Context context, Uri uri, String msgId, String userId) {
            // Rows with status 'd' are excluded, and only the first matching row is used. When uri
            // is null, the detail table is queried.
            Cursor c = ContentQueries.queryContent( context, uri == null ? messageUri2 : uri, projection, "msgId=? AND userId=? AND status NOT IN ('d')", new String[]{msgId, userId});
            ContentQueries.MessageDetail detail = null;

            try {
                if (ContentQueries.moveToFirst( c)) {
                    detail  = new ContentQueries.MessageDetail();
                    fillFromCursor( c, detail);
                }
            } finally {
                ContentQueries.closeCursor( c);
            }

            if (detail != null) {

                // Detail attachments come from DETAIL_URI, not MESSAGE_URI. When the list is null
                // or empty, setItems is skipped and getItems stays null.
                final ArrayList<ContentQueries.Attachment> items = ContentQueries.Attachment.queryByMsgIdSorted(context, ContentContract.AttachmentTable.DETAIL_URI, msgId, userId) ;
                if (items != null && !items.isEmpty()){
                    detail.setItems(items);
                }
            }

            return detail;
        }

        /**
         * Values are read by position, so this order must match the projection of this class
         * exactly. Indexes 0 to 16 mirror MessageEntity.fillFromCursor, and "ia" and "tScore"
         * follow at 17 and 18. Adding a projection column means adding a setter at the same place.
         */
        public static void fillFromCursor(Cursor c, ContentQueries.MessageDetail detail) {
            int index = 0;
            detail.setMsgId( c.getString( index++));
            detail.setFuId( c.getString( index++));
            detail.setFun( c.getString( index++));
            detail.setContent( c.getString( index++));
            detail.setStatus( c.getString( index++));
            detail.setType( c.getInt( index++));
            detail.setName(c.getString(index++));
            detail.setLCount( c.getInt( index++));
            detail.setCoCount( c.getInt( index++));
            detail.setRevCount( c.getInt(index++));
            detail.setRepCount( c.getInt(index++));
            detail.setSNum(c.getString(index++));
            detail.setCId(c.getString( index++));
            detail.setIsc(c.getInt( index++));
            detail.setIsl(c.getInt( index++));
            detail.setScore( c.getInt( index++));
            detail.setIss(c.getInt(index++));
            detail.setIa( c.getInt( index++));
            detail.setTScore( c.getInt( index++));
        }

    }

    public static class MessageEntity extends ContentQueries implements ContentContract.MessageColumns {

        private final static Uri messageUri = ContentContract.MessageTable.CONTENT_URI;
        private final static String[] msgIdProjection = new String[] { "msgId" };
        private final static String[] fullProjection = { "msgId", "fuId", "fun", "content", "status", "type", "name", "lC", "coC", "revC", "repC", "sN", "cId", "isc", "isl", "score", "iss" };

        private String msgId;
        private String fuId;
        private String content;
        private String status;
        private long cTime;
        private long mTime;
        private String gId;
        private String fun;
        private int type;
        private String name;
        private int lCount;
        private int coCount;
        private int revCount;
        private int repCount;
        private String sNum;
        private String gradeId;
        private String suId;
        private String vId;
        private String cId;
        private int isc;
        private int score;
        private int iss;
        private int isl;
        private ArrayList<ContentQueries.Attachment> items;

        public void setCoCount(int CoCount) {
            this.coCount = CoCount;
        }

        public void setCTime(long cTime) {
            this.cTime = cTime;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getCoCount() {
            return coCount;
        }

        public void setFuId(String fuId) {
            this.fuId = fuId;
        }

        public String getFuId() {
            return fuId;
        }

        public String getFun() {
            return fun;
        }

        public void setGId(String gId) {
            this.gId = gId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getLCount() {
            return lCount;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getRevCount() {
            return revCount;
        }

        public String getSNum() {
            return sNum;
        }

        public int getScore() {
            return score;
        }

        public int getType() {
            return type;
        }

        public void setItems(ArrayList<ContentQueries.Attachment> items) {
            this.items = items;
        }

        public void setIsc(int isc){
            this.isc = isc;
        }

        public void setMTime(long mTime) {
            this.mTime = mTime;
        }

        public void setCId(String cId) {
            this.cId = cId;
        }

        public String getContent() {
            return content;
        }

        public void setFun(String fun) {
            this.fun = fun;
        }

        public void setRevCount(int RevCount) {
            this.revCount = RevCount;
        }

        public int getIsc(){
            return isc;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getIss() {
            return iss;
        }

        public void setSNum(String SNum) {
            this.sNum = SNum;
        }

        public int getRepCount() {
            return repCount;
        }

        public void setSuId(String suId){
            this.suId = suId;
        }

        public void setVId(String vId) {
            this.vId = vId;
        }

        public static ArrayList<String> queryMsgIdsByType(Context context, Uri uri, String[] projection, String userId, int type) {
            // Matches on both userId and type. The type is turned into a string so it can be bound
            // as a selection argument.
            return ContentQueries.queryByColumnValues(context, uri, msgIdProjection, "msgId", projection, new String[] { "userId", "type" }, new String[] { userId, String.valueOf(type) });
        }

        public void setIsl(int isl){
            this.isl = isl;
        }

        public void setIss(int iss){
            this.iss = iss;
        }

        public void setLCount(int LCount) {
            this.lCount = LCount;
        }

        public void setRepCount(int RepCount) {
            this.repCount = RepCount;
        }

        public void setGradeId(String gradeId) {
            this.gradeId = gradeId;
        }

        public void setScore(int score){
            this.score = score;
        }

        public int getIsl() {
            return isl;
        }

        public ArrayList<ContentQueries.Attachment> getItems() {
            return this.items;
        }

        public static ArrayList<String> queryMsgIds(Context context, Uri uri, String[] projection, String userId) {
            return ContentQueries.queryByColumnValue(context, uri, msgIdProjection, "msgId", projection, "userId", userId);
        }

        public static ContentQueries.MessageEntity loadMessage(Context context, Uri uri, String msgId, int type, String userId) {
            // Rows with status 'd' are excluded, and only the first matching row is used. The type
            // is bound as a string, as selection arguments must be.
            Cursor c = ContentQueries.queryContent( context, uri == null ? messageUri : uri, fullProjection, "msgId=? AND type=? AND userId=? AND status NOT IN ('d')", new String[]{msgId, String.valueOf( type), userId});
            ContentQueries.MessageEntity message = null;

            try {
                if (ContentQueries.moveToFirst( c)) {
                    message = new ContentQueries.MessageEntity();
                    fillFromCursor( c, message);
                }
            } finally {
                ContentQueries.closeCursor( c);
            }

            if (message != null) {

                // When the list is null or empty, items are not set and getItems returns null,
                // never an empty list.
                final ArrayList<ContentQueries.Attachment> items = ContentQueries.Attachment.queryByMsgIdSorted( context, ContentContract.AttachmentTable.MESSAGE_URI, msgId, userId);
                if (items != null && !items.isEmpty()) {
                    message.setItems( items);
                }

            }
            return message;
        }

        /**
         * Values are read by position, so each setter must keep the same place as its column in
         * fullProjection. "msgId" is at 0 and "iss" is at 16. MessageDetail reuses this layout and
         * appends two more columns.
         */
        public static void fillFromCursor(Cursor c, ContentQueries.MessageEntity message) {
            int index = 0;
            message.setMsgId( c.getString( index++));
            message.setFuId( c.getString( index++));
            message.setFun( c.getString( index++));
            message.setContent( c.getString( index++));
            message.setStatus( c.getString( index++));
            message.setType( c.getInt( index++));
            message.setName( c.getString( index++));
            message.setLCount( c.getInt( index++));
            message.setCoCount( c.getInt( index++));
            message.setRevCount(c.getInt(index++));
            message.setRepCount(c.getInt(index++));
            message.setSNum(c.getString(index++));
            message.setCId(c.getString(index++));
            message.setIsc(c.getInt(index++));
            message.setIsl(c.getInt(index++));
            message.setScore( c.getInt( index++));
            message.setIss(c.getInt(index++));
        }

        // Only fields that differ from their "unset" marker (null, -1 or -888) are written.
        @Override
        public void putValues(ContentValues initialValues) {
            super.putValues( initialValues);
            if (msgId != null) {
                initialValues.put( "msgId", msgId);
            }
            if (content != null) {
                initialValues.put( "content", content);
            }
            if (status != null) {
                initialValues.put( "status", status);
            }
            if (cTime != -888L) {
                initialValues.put( "cTime", cTime);
            }
            if (mTime != -888L) {
                initialValues.put( "mTime", mTime);
            }
            if (gId != null) {
                initialValues.put( "gId", gId);
            }
            if (fun != null) {
                initialValues.put( "fun", fun);

            }
            if (fuId != null) {
                initialValues.put( "fuId", fuId);
            }
            if (name != null) {
                initialValues.put( "name", name);
            }
            if (type != -1) {
                initialValues.put( "type", type);
            }
            if (lCount != -1) {
                initialValues.put( "lC", lCount);
            }
            if (coCount != -1) {
                initialValues.put( "coC", coCount);
            }
            if (revCount != -1) {
                initialValues.put( "revC", revCount);
            }
            if (repCount != -1) {
                initialValues.put( "repC", repCount);
            }
            if (sNum != null) {
                initialValues.put( "sN", sNum);
            }
            if (gradeId != null) {
                initialValues.put( "gradeId", gradeId);
            }
            if (suId!=null){
                initialValues.put("suId",suId);
            }
            if (null != vId) {
                initialValues.put("vId", vId);
            }
            if (null != cId) {
                initialValues.put("cId", cId);
            }
            if (-1 != isc){
                initialValues.put("isc", isc);
            }
            if (-1 != score){
                initialValues.put("score", score);
            }
            if (-1 != iss){
                initialValues.put("iss", iss);
            }
            if (-1 != isl){
                initialValues.put("isl", isl);
            }
            final String userId = this.getUserId();
            if (userId != null) {
                initialValues.put( "userId", userId);
            }

        }
    }

    /**
     * A row of the notify table. Every field is optional, and only non-null values, plus "st" when
     * set, are written.
     */
    public static class MessageStatusRecord extends ContentQueries implements ContentContract.NotifyColumns {

        private String msgId;
        private String messageType;
        private String refId;
        private String extType;
        private String gNo;
        private String extra1;
        private String extra2;
        private String level;
        public String messageTypeValue;
        public String messageContent;
        public String createTime;
        /**
         * It starts at -888, so a record whose "st" was never set leaves that column out of
         * putValues.
         */
        private int st = -888;

        public void setSt(int st) {
            this.st = st;
        }

        public void setExtType(String extType) {
            this.extType = extType;
        }

        public void setExtra1(String e1) {
            this.extra1 = e1;
        }

        public void setExtra2(String e2) {
            this.extra2 = e2;
        }

        public void setGNo( String gNo) {
            this.gNo = gNo;
        }

        public void setLevel(String level){
            this.level = level;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setType(String type) {
            this.messageType = type;
        }

        public static void markMessagesSynced(Context context, String userId, List<ChatResponse.ChatCallback> messages) {
            ContentValues values = new ContentValues();
            values.put( "st", 1);
            // The explicit "mType is null" is needed because in SQL "NULL != 27" is not true.
            // Without it, rows with no mType would never be marked. This update runs outside the
            // batch below, so it stays applied even if the batch fails.
            ContentQueries.updateContent( context, ContentContract.NotifyTable.CONTENT_URI, values, "userId=? AND st=?  AND (mType != 27 OR mType is null)", new String[]{userId, String.valueOf(0)});
            SQLiteDatabase realDb = DbHelper.getInstance( context.getApplicationContext()).getWritableDatabase();
            // Values are cleared so the "st" column set above does not leak into the per-group
            // updates, which touch "ls" instead.
            values.clear();
            values.put( "ls", -11);
            values.put( "d'n", true);
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // Each top-level message and each of its direct children adds one update for its
            // group. A group number that appears more than once gives one update per appearance.
            for (ChatResponse.ChatCallback message : messages) {

                addUpdateOp(message.getGroupNumber(), ops, realDb, userId, values);

                List<ChatResponse.ChatCallback> children = message.getChildren();
                if (children != null && !children.isEmpty()) {
                    for (ChatResponse.ChatCallback child : children) {
                        addUpdateOp(child.getGroupNumber(), ops, realDb, userId, values);
                    }
                }
            }

            try {
                // A batch failure is only printed. The callers get no signal, and the notify rows
                // updated above are not rolled back.
                context.getContentResolver().applyBatch("cn.soldalix.school", ops);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ops.clear();
            }
        }

        // Groups without their own message table are skipped.
        private static void addUpdateOp(String groupNumber, ArrayList<ContentProviderOperation> ops, SQLiteDatabase realDb, String userId, ContentValues values) {
            if (DbUtil.tableExists( realDb, MessageManager.getNotifyKey(groupNumber))) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate( MessageManager.buildTopicUri(groupNumber));
                builder.withValues( values);
                // This moves rows with "ls" equal to -10 to -11 for this group and user. As above,
                // rows with a null mType are kept on purpose.
                builder.withSelection( "gNo=? AND ls=? AND userId=? AND (mType != 27 OR mType is null)", new String[]{groupNumber, String.valueOf( -10), userId});
                ops.add( builder.build());
            }
        }

        /**
         * Updates every notify row of this user with this msgId, not only the first.
         */
        public static void updateStatus(Context context, String userId, String msgId, int status) {
            ContentValues values = new ContentValues();
            values.put( "st", status);
            ContentQueries.updateContent( context, ContentContract.NotifyTable.CONTENT_URI, values, "userId=? AND msgId=?", new String[]{userId, msgId});
        }

        /**
         * Unlike the message classes, this does not call super.putValues. Only the columns below,
         * and "userId", are written. Several field names map to short column names, for example
         * gNo to "gno" and extra1 to "e1".
         */
        @Override
        public void putValues(ContentValues initialValues) {
            if (msgId != null) {
                initialValues.put( "msgId", msgId);
            }
            if (messageType != null) {
                initialValues.put( "type", messageType);
            }

            if (refId != null){
                initialValues.put("refId", refId);
            }

            if (st != -888) {
                initialValues.put( "st", st);
            }

            if ( gNo != null) {
                initialValues.put( "gno", gNo);
            }

            if (extra1 != null) {
                initialValues.put( "e1", extra1);
            }

            if (extra2 != null) {
                initialValues.put( "e2", extra2);
            }

            if (extType != null) {
                initialValues.put( "et", extType);
            }
            if (level != null){
                initialValues.put( "lv",level);
            }

            if (messageTypeValue != null) {
                initialValues.put( "mType", messageTypeValue);
            }

            if (messageContent != null) {
                initialValues.put( "content", messageContent);
            }

            if (createTime != null) {
                initialValues.put( "ct", createTime);
            }

            final String userId = this.getUserId();
            if (userId != null){
                initialValues.put("userId", userId);
            }
        }
    }

    public static class MessageStatusUpdater extends ContentQueries.GroupMessage implements ContentContract.MessageStatusColumns {

        /**
         * groupNumber is final because the anonymous IntentConfigurer below captures it.
         */
        public static void updateMessageStatus(Context context, Uri uri, final String groupNumber, String msgId, String userId) {

            // Both updates go in one batch. The message row gets status "4", and the matching
            // notify row gets "st" 1.
            final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
            builder.withValue( "status", "4");
            builder.withSelection( "userId=? AND msgId=?", new String[]{userId, msgId});
            ops.add( builder.build());

            builder = ContentProviderOperation.newUpdate(ContentContract.NotifyTable.CONTENT_URI);
            builder.withValue( "st", 1);
            builder.withSelection( "userId=? AND msgId=?", new String[]{userId, msgId});
            ops.add( builder.build());

            try {
                ContentProviderResult[] results = context.getContentResolver().applyBatch("cn.soldalix.school", ops);

                // The refresh broadcast is sent only when every operation produced a result and
                // MGProvider reports the batch as successful. Any other outcome is logged and no
                // one is told.
                if (results != null && results.length == ops.size() && MGProvider.isBatchSuccessful( results)) {

                    MGReceiver.sendConfiguredBroadcast("cn.soldalix.school.action.REFRESH_NOTIFY_LIST", new MGReceiver.IntentConfigurer() {
                        @Override
                        public void configure(Intent intent) {
                            intent.putExtra( "group_number", groupNumber);
                        }
                    });
                    return;
                }
                FileLogger.warn( "tag", "saveLocalMessage failed.");
            } catch (Exception e) {
                FileLogger.errorWithThrowable( "tag", "updataWaitToStatus", e);
                return;
            } finally {
                ops.clear();
            }
        }

    }

}
