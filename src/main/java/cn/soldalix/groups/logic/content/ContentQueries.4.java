package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.Constants;

import java.util.ArrayList;

public class ContentQueries {

    /**
     * Projection for counting queries. The cursor holds a single row whose only column is the
     * number of matching rows.
     */
    public static final String[] PROJECTION_COUNT = new String[]{"COUNT(1)"};

    public static class MsgIdQuery extends ContentQueries implements ContentUris2.DistinctMsgIdQueries {

        public static ArrayList<String> queryDistinctMsgIds(Context context, String[] values, String userId) {
            // DISTINCT inside the projection makes the query return each msgId once, even when
            // several rows share it.
            return queryByColumnValue(context, ContentUris2.MessageTable2.CONTENT_URI, new String[]{"DISTINCT msgId"}, "msgId",
                    values, "userId", userId);
        }
    }

    public static class PersonNameQuery extends ContentQueries implements ContentUris2.PersonNameSource {

        private static final Uri personUri = ContentUris2.PersonTable.CONTENT_URI;

        /**
         * Null when no person row matches both ids.
         */
        public static String queryPersonName(Context context, String personId, String userId) {
            return getFirstString(queryContent(context, personUri,
                    new String[]{"name"},
                    "personId=? AND userId=?",
                    new String[]{personId, userId}));
        }
    }

    /**
     * A message row for the content provider. It is used both as a value holder for inserts and
     * updates and as the result of lookups.
     */
    public static class MessageRecord extends ContentQueries  implements ContentUris2.MessageRecordable {
        private String msgId;
        private String targetId;
        /**
         * 发送者ID
         */
        private String fromUserId;
        /**
         * 发送者名称
         */
        private String fromUserName;
        /**
         * 发送者类型
         */
        private String fromUserType;
        /**
         * 发送者头像
         */
        private String fromUserAvatar;
        private String senderId;
        /**
         * 消息类型
         */
        private String msgType;
        /**
         * 消息类型。
         */
        private String type;
        /**
         * 文本内容。
         */
        private String content;
        /**
         * Unlike the other fields, aboutMe has no "unset" marker. It starts at off and putValues
         * always writes it.
         */
        private int aboutMe = Constants.ToggleState.off;

        /**
         * -888 marks a numeric field as unset, and putValues skips it. A real value of -888 can
         * therefore never be stored through this record.
         */
        private int listState = -888;
        /**
         * 同步状态
         */
        private int syncStatus = -888;
        /**
         * 本地时间。
         */
        private long localTime = -888;
        /**
         * 服务器时间。
         */
        private long remoteTime = -888;

        /**
         * 关联的id
         */
        private String refId;
        private String fcId;

        private String status;
        private String sourceType;
        private String notifyUserIds;
        private String groupNo;
        private String extra;
        private String msgJson;
        private String bhValue;
        private String title;

        public String getNotifyUserIds() {
            return notifyUserIds;
        }

        public void setNotifyUserIds(String notifyUserIds) {
            this.notifyUserIds = notifyUserIds;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFcId() {
            return fcId;
        }

        public void setFcId(String fcId) {
            this.fcId = fcId;
        }

        public String getFromUserAvatar() {
            return fromUserAvatar;
        }

        public void setFromUserAvatar(String fromUserAvatar) {
            this.fromUserAvatar = fromUserAvatar;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public void setFromUserName(String fromUserName) {
            this.fromUserName = fromUserName;
        }

        public String getGroupNo() {
            return groupNo;
        }

        public void setGroupNo(String groupNo) {
            this.groupNo = groupNo;
        }

        public int getListState() {
            return listState;
        }

        public void setListState(int listState) {
            this.listState = listState;
        }

        public void setSyncStatus(int syncStatus) {
            this.syncStatus = syncStatus;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setMsgJson(String msgJson) {
            this.msgJson = msgJson;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public long getLocalTime() {
            return localTime;
        }

        public void setLocalTime(long localTime) {
            this.localTime = localTime;
        }

        public long getRemoteTime() {
            return remoteTime;
        }

        public void setRemoteTime(long remoteTime) {
            this.remoteTime = remoteTime;
        }

        public String getRefId() {
            return refId;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        public String getSourceType() {
            return sourceType;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public String getSenderId() {
            return senderId;
        }

        public void setSenderId(String senderId) {
            this.senderId = senderId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String value) {
            this.status = value;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String value) {
            this.content = value;
        }

        /**
         * Writes only the fields that have been set: non-null strings and numbers other than -888.
         * Reusing this for an update changes only those columns, except aboutMe, which is always
         * included. Field names map to short column names, for example targetId to "cId" and
         * fromUserId to "fuId".
         */
        @Override
        public void putValues(ContentValues values) {

            if (msgId != null) {
                values.put("msgId", msgId);
            }
            if (targetId != null) {
                values.put("cId", targetId);
            }
            if (fromUserId != null) {
                values.put("fuId", fromUserId);
            }
            if (fromUserName != null) {
                values.put("fun", fromUserName);
            }
            if (fromUserType != null) {
                values.put("fut", fromUserType);
            }
            if (fromUserAvatar != null) {
                values.put("fua", fromUserAvatar);
            }
            if (senderId != null) {
                values.put("sId", senderId);
            }
            if (msgType != null) {
                values.put("mType", msgType);
            }

            if (type != null) {
                values.put("type", type);
            }

            if (content != null) {
                values.put("content", content);
            }

            if (listState != -888) {
                values.put("ls", listState);
            }
            if (syncStatus != -888) {
                values.put("ss", syncStatus);
            }
            if (localTime != -888) {
                values.put("lTime", localTime);
            }
            if (remoteTime != -888) {
                values.put("rTime", remoteTime);
            }

            if (refId != null) {
                values.put("refId", refId);
            }
            if (fcId != null) {
                values.put("fcId", fcId);
            }

            if (status != null) {
                values.put("status", status);
            }

            if (notifyUserIds != null) {
                values.put("nuIds", notifyUserIds);
            }
            if (sourceType != null) {
                values.put("sType", sourceType);
            }
            if (groupNo != null) {
                values.put("gno", groupNo);
            }

            if (extra != null) {
                values.put("ex", extra);
            }

            if (msgJson != null) {
                values.put("mJson", msgJson);
            }

            if (bhValue != null) {
                values.put("bh", bhValue);
            }

            // Written without a check. An update from a record that never called setAboutMe resets
            // the column to off.
            values.put("aboutMe", aboutMe);

            // userId comes from the base record, not from a field of this class. It is left out
            // when null.
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
            if (title != null) {
                values.put("title", title);
            }

        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String value) {
            this.extra = value;
        }

        /**
         * Returns the msgIds that already exist for this user among the ones passed in.
         */
        public static ArrayList<String> queryMsgIds(Context context, Uri uri, String[] msgIds, String userId) {
            return queryByColumnValue(context, uri, msgIdProjection, "msgId", msgIds, "userId", userId);
        }

        /**
         * 按消息ID删除消息
         */
        public static int deleteByMsgId(Context context, Uri uri, String msgId, String userId) {
            return deleteContent(context, uri, "msgId=? AND userId=?",
                    new String[]{msgId, userId});
        }

        /**
         * 根据消息ID获取消息
         */
        public static MessageRecord queryByMsgId(Context context, Uri uri, String msgId, String userId) {

            MessageRecord r = null;

            Cursor cursor = null;
            try {
                cursor = queryContent(context, uri, PROJECTION,
                        "msgId=? AND userId=?", new String[] { msgId, userId });
                // If several rows match, only the first one is loaded.
                if (moveToFirst(cursor)) {
                    r = new MessageRecord();
                    fillFromCursor(cursor, r);
                }
            } finally {
                closeCursor(cursor);
            }

            return r;
        }

        public static String queryGroupNo(Context context, Uri uri, String msgId, String userId) {
            return getFirstString(queryContent(context, uri, new String[] { "gno" },
                    "msgId=? AND userId=?", new String[] { msgId, userId }));
        }

        /**
         * 根据ID获取消息
         */
        public static MessageRecord queryById(Context context, Uri uri, long id) {

            MessageRecord r = null;

            Cursor cursor = null;
            try {
                // The row id is bound as a string, since selection arguments are strings.
                cursor = queryContent(context, uri, PROJECTION,
                        "_id=?", new String[] { String.valueOf(id) });
                if (moveToFirst(cursor)) {
                    r = new MessageRecord();
                    fillFromCursor(cursor, r);
                }
            } finally {
                closeCursor(cursor);
            }

            return r;
        }

        /**
         * 获取ID之后、列表状态为 -13 或 -12 的第一条消息
         */
        public static MessageRecord queryNextUnread(Context context, Uri uri, long startFrom, String targetId, String userId) {

            MessageRecord r = null;

            Cursor cursor = null;
            try {
                // The row limit is carried inside the sort string, so the sort string must stay
                // last in the SQL the provider builds. With ASC, this returns the nearest matching
                // row after startFrom, not any later one.
                cursor = queryContentSorted(context, uri, PROJECTION,
                        "_id>? AND ls IN (?,?) AND cId=? AND userId=?",
                        new String[] { String.valueOf(startFrom), String.valueOf(-13), String.valueOf(-12), targetId, userId },
                        "_id ASC LIMIT 1");
                if (moveToFirst(cursor)) {
                    r = new MessageRecord();
                    fillFromCursor(cursor, r);
                }
            } finally {
                closeCursor(cursor);
            }

            return r;
        }

        /**
         * 是否存在ID更小、列表状态为 -13 或 -12 的消息
         */
        public static boolean hasUnreadBefore(Context context, Uri uri, long id,
                                              String targetId, String userId) {
            Cursor cursor = null;
            try {
                // No sort order is given. Any matching row may come first, and the result only
                // depends on whether one exists.
                cursor = queryContent(context, uri, new String[] { "_id" },
                        "_id<? AND ls IN (?,?) AND cId=? AND userId=?",
                        new String[] { String.valueOf(id), String.valueOf(-13),
                                String.valueOf(-12), targetId, userId });
                if (moveToFirst(cursor)) {
                    // Returning here still runs the finally block, so the cursor is closed. With
                    // no matching row, the method falls through to false.
                    return cursor.getLong(0) > 0;
                }
            } finally {
                closeCursor(cursor);
            }
            return false;
        }

        public static ArrayList<String> queryRefIds(Context context, Uri uri, String[] ids, String userId) {
            return queryByColumnValue(context, uri, refIdProjection, "refId", ids, "userId", userId);
        }

        /**
         * 根据gno获取最新的一条消息
         */
        public static MessageRecord queryByGroupNo(Context context, Uri uri, String groupNo, String userId) {

            MessageRecord r = null;

            Cursor cursor = null;
            try {
                // Several rows can share a gno. Sorting by rTime DESC makes the first row the one
                // with the latest remote time.
                cursor = queryContentSorted(context, uri, PROJECTION,
                        "gno=? AND userId=?", new String[] { groupNo, userId }, "rTime DESC");
                if (moveToFirst(cursor)) {
                    r = new MessageRecord();
                    fillFromCursor(cursor, r);
                }
            } finally {
                closeCursor(cursor);
            }

            return r;
        }

        /**
         * Reads columns by position, so the indexes must follow PROJECTION exactly. For example,
         * index 10 is "ls", 17 is "rTime" and 20 is "aboutMe". Adding or reordering a column in
         * PROJECTION without changing these indexes loads the wrong fields. Fields with no
         * PROJECTION column (fromUserType, localTime, syncStatus, bhValue, title) stay at null or
         * -888, so writing a loaded record back leaves those columns alone.
         */
        private static void fillFromCursor(Cursor cursor, MessageRecord r) {
            r.setId(cursor.getLong(0));
            r.setMsgId(cursor.getString(1));
            r.setTargetId(cursor.getString(2));
            r.setFromUserId(cursor.getString(3));
            r.setFromUserName(cursor.getString(4));
            r.setFromUserAvatar(cursor.getString(5));
            r.setSenderId(cursor.getString(6));
            r.setMsgType(cursor.getString(7));

            r.setType(cursor.getString(8));
            r.setContent(cursor.getString(9));

            r.setListState(cursor.getInt(10));

            r.setRefId(cursor.getString(11));
            r.setStatus(cursor.getString(12));
            r.setFcId(cursor.getString(13));
            r.setNotifyUserIds(cursor.getString(14));

            r.setSourceType(cursor.getString(15));
            r.setGroupNo(cursor.getString(16));
            r.setRemoteTime(cursor.getLong(17));
            r.setExtra(cursor.getString(18));
            r.setMsgJson(cursor.getString(19));
            r.setAboutMe(cursor.getInt(20));
        }

        /**
         * 会话中是否存在 mJson 匹配的消息
         */
        public static boolean hasMsgJsonLike(Context context, Uri uri, String targetId, String keyword, String userId) {
            // COUNT(1) always yields exactly one row, so the answer comes from the count value,
            // not from whether a row exists. The keyword goes through likeArg before binding, so
            // LIKE matches against that pattern.
            return hasCount(queryContent(context, uri, PROJECTION_COUNT,
                    "cId=? AND mJson LIKE ? AND userId=?",
                    new String[] { targetId, likeArg(keyword), userId }));
        }

        /**
         * Column order is part of the contract with fillFromCursor, which reads by index.
         */
        public static final String[] PROJECTION = new String[] { "_id", "msgId",
                "cId", "fuId", "fun", "fua", "sId", "mType", "type", "content",
                "ls",
                "refId", "status", "fcId", "nuIds", "sType", "gno", "rTime", "ex",
                "mJson", "aboutMe"};

        private static final String[] msgIdProjection = new String[] { "msgId" };

        private static final String[] refIdProjection = new String[] { "refId" };

        private static final String[] remoteTimeProjection = new String[] { "rTime" };

        /**
         * Returns 0 when the conversation has no rows.
         */
        public static long queryRemoteTime(Context context, Uri uri, String targetId, String userId) {
            Cursor cursor = null;
            try {
                // No sort order is given, so when several rows match, which row's rTime comes back
                // depends on the provider's default order.
                cursor = queryContent(context, uri, remoteTimeProjection, "cId=? AND " + "userId=?",
                        new String[] { targetId, userId });
                if (moveToFirst(cursor)) {
                    return cursor.getLong(0);
                }
            } finally {
                closeCursor(cursor);
            }

            return 0;
        }

        /**
         * Moves a message to list state -14 only if it is currently -12 or -13. Rows in any other
         * state are left as they are. Returns true when at least one row changed.
         */
        public static boolean markDeleted(Context context, Uri uri, String serviceDeletedKey, String userId) {

            ContentValues values = new ContentValues(1);
            values.put("ls", -14);

            // msgId is matched against serviceDeletedKey.
            int count = updateContent(context, uri, values,
                    "msgId=? AND userId=? AND ls IN (?,?)",
                    new String[] {
                            serviceDeletedKey, userId,
                            String.valueOf(-12),
                            String.valueOf(-13)});

            return count > 0;
        }

        /**
         * 仅当当前列表状态等于 originalVersion 时，将其更新为 listenState
         *
         * @param context   上下文
         * @param uri       指向数据的URI
         * @param msgId     消息ID
         * @param userId    用户的ID
         * @param originalVersion 原列表状态
         * @param listenState 新列表状态
         */
        public static boolean updateListState(Context context, Uri uri, String msgId,
                                              String userId, int originalVersion,
                                              int listenState, boolean dirty) {

            // Conditional update: the WHERE clause includes the expected old state, so the write
            // happens only if ls still equals originalVersion. If another writer has already
            // changed the state, count is 0 and this returns false instead of overwriting it.
            ContentValues values = new ContentValues(2);
            values.put("ls", listenState);
            // The flag column is written only when dirty is true. Passing false leaves its stored
            // value unchanged, rather than clearing it.
            if (dirty) {
                values.put("d'n", dirty);
            }

            int count = updateContent(context, uri, values,
                    "msgId=? AND userId=? AND ls =?",
                    new String[] { msgId, userId, String.valueOf(originalVersion) });

            return count > 0;
        }

        public void setBhValue(String bhValue) {
            this.bhValue = bhValue;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAboutMe(int aboutMe) {
            this.aboutMe = aboutMe;
        }

        public int getAboutMe() {
            return aboutMe;
        }
    }

    /**
     * A notice row for the provider table. All static lookups use the fixed notice table URI, not
     * one passed in.
     */
    public static class NoticeRecord extends ContentQueries implements ContentUris2.NoticeRecordable {

        private static final Uri uri = ContentUris2.NoticeTable.CONTENT_URI;
        /**
         * 通知类型
         */
        private String type;
        private String wuId;
        private String wuType;
        /**
         * 名称
         */
        private String wuName;
        /**
         * 头像
         */
        private String wuAvatar;
        /**
         * 标题
         */
        private String title;
        private String rsId;
        /**
         * 新消息ID
         */
        private String nmId;
        /**
         * 新消息数量
         */
        private String nmc;
        /**
         * 草稿
         */
        private String draft;
        /**
         * 创建时间
         */
        private long cTime = -888;
        /**
         * 修改时间
         */
        private long mTime = -888;
        private String status;
        private String gNo;
        /**
         * 备注
         */
        private String remark;

        public void setType(String type) {
            this.type = type;
        }

        public String getWuId() {
            return wuId;
        }

        public void setWuId(String wuId) {
            this.wuId = wuId;
        }

        public String getWuName() {
            return wuName;
        }

        public void setWuName(String wuName) {
            this.wuName = wuName;
        }

        public void setWuAvatar(String wuAvatar) {
            this.wuAvatar = wuAvatar;
        }

        public String getWuAvatar() {
            return wuAvatar;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setRsId(String rsId) {
            this.rsId = rsId;
        }

        public void setCTime(long cTime) {
            this.cTime = cTime;
        }

        public void setMTime(long mTime) {
            this.mTime = mTime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setGNo(String gNo) {
            this.gNo = gNo;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * Same partial-write rule as for messages: null strings and -888 times are skipped.
         */
        @Override
        public void putValues(ContentValues values) {

            if (type != null) {
                values.put("type", type);
            }

            if (wuId != null) {
                values.put("wuId", wuId);
            }

            if (wuType != null) {
                values.put("wuType", wuType);
            }

            if (wuName != null) {
                values.put("wuName", wuName);
            }

            if (title != null) {
                values.put("title", title);
            }

            if (wuAvatar != null) {
                values.put("wuAvatar", wuAvatar);
            }

            if (rsId != null) {
                values.put("rsId", rsId);
            }

            if (nmId != null) {
                values.put("nmId", nmId);
            }

            if (nmc != null) {
                values.put("nmc", nmc);
            }

            if (draft != null) {
                values.put("draft", draft);
            }

            // A cTime or mTime of -888 is taken to mean "not set" and is never written.
            if (cTime != -888) {
                values.put("cTime", cTime);
            }

            if (mTime != -888) {
                values.put("mTime", mTime);
            }

            if (status != null) {
                values.put("status", status);
            }

            if (gNo != null) {
                values.put("gNo", gNo);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }

            if (remark != null) {
                values.put("remark", remark);
            }
        }

        public void setCnt(int cnt) {

        }

        /**
         * 根据通告ID获取草稿数据
         */
        public static String queryDraft(Context context, String wuId, String userId) {
            return getFirstString(queryContent(context, uri, new String[]{"draft"},
                    "wuId=? AND userId=?",
                    new String[]{wuId, userId}));
        }

        /**
         * 根据通告ID获取通知数据
         */
        public static NoticeRecord queryByWuId(Context context, String wuId, String userId) {
            NoticeRecord r = null;
            Cursor cursor = null;

            try {
                cursor = queryContent(context, uri, NOTICE_PROJECTION,
                        "wuId=? AND userId=?",
                        new String[]{wuId, userId});
                if (moveToFirst(cursor)) {
                    r = new NoticeRecord();
                    fillFromCursor(cursor, r);
                }
            } finally {
                closeCursor(cursor);
            }
            return r;
        }

        /**
         * 根据用户ID获取通知数据
         */
        public static NoticeRecord queryByUserId(Context context, String userId) {
            NoticeRecord r = null;
            Cursor cursor = null;

            // A null userId returns null without running the query. This avoids binding a null
            // selection argument.
            if (userId == null) {
                return null;
            }
            try {
                // Filters on userId only, so when the user has several notices, the first row the
                // provider returns is used.
                cursor = queryContent(context, uri, NOTICE_PROJECTION,
                        "userId=?", new String[]{userId});
                if (moveToFirst(cursor)) {
                    r = new NoticeRecord();
                    fillFromCursor(cursor, r);
                }
            } finally {
                closeCursor(cursor);
            }
            return r;
        }

        public static String queryRsId(Context context, String wuId, String userId) {
            return getFirstString(queryContent(context, uri, new String[]{"rsId"},
                    "wuId=? AND userId=?",
                    new String[]{wuId, userId}));
        }

        /**
         * Narrower than queryByWuId: the type must match too.
         */
        public static NoticeRecord queryByWuIdAndType(Context context, String wuId, String type, String userId) {
            NoticeRecord r = null;
            Cursor cursor = null;

            try {
                cursor = queryContent(context, uri, NOTICE_PROJECTION,
                        "wuId=? AND type=? AND userId=?",
                        new String[]{wuId, type, userId});
                if (moveToFirst(cursor)) {
                    r = new NoticeRecord();
                    fillFromCursor(cursor, r);
                }
            } finally {
                closeCursor(cursor);
            }
            return r;
        }

        /**
         * Returns the rsIds already stored for this user among the ids passed in.
         */
        public static ArrayList<String> queryRsIds(Context context, String[] ids, String userId) {
            return queryByColumnValue(context, uri, rsIdProjection, "rsId", ids, "userId", userId);
        }

        /**
         * Reads by position, so the indexes must follow NOTICE_PROJECTION. Fields with no column
         * here, such as nmId, nmc, draft, status and wuType, stay null after loading, so putValues
         * of a loaded record leaves them unchanged.
         */
        private static void fillFromCursor(Cursor cursor, NoticeRecord r) {
            r.setId(cursor.getLong(0));
            r.setType(cursor.getString(1));
            r.setWuId(cursor.getString(2));
            r.setWuName(cursor.getString(3));
            r.setWuAvatar(cursor.getString(4));
            r.setTitle(cursor.getString(5));
            r.setRsId(cursor.getString(6));
            r.setCTime(cursor.getLong(7));
            r.setMTime(cursor.getLong(8));
            r.setGNo(cursor.getString(9));
            r.setCnt(cursor.getInt(10));
            r.setCnt(cursor.getInt(11));
        }

        /**
         * Column order is what fillFromCursor relies on.
         */
        private static final String[] NOTICE_PROJECTION = new String[]{
                "_id", "type", "wuId", "wuName", "wuAvatar", "title",
                "rsId", "cTime", "mTime", "gNo", "ham", "remark"};
        private static final String[] rsIdProjection = new String[]{"rsId"};

    }
}
