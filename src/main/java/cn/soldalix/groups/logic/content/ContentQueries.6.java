package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class ContentQueries {

    public static class MsgIdQuery extends ContentQueries implements ContentUris2.DistinctMsgIdQueries {

        /**
         * The projection carries the DISTINCT keyword while the column passed for matching stays
         * bare, so each msgId comes back at most once.
         */
        public static ArrayList<String> queryDistinctMsgIds(Context ctx, String[] msgIds, String userId) {
            String select = "DISTINCT msgId";
            String column = "msgId";
            return queryByColumnValue(ctx, ContentUris2.MessageTable2.contentUri, new String[]{select}, column,
                    msgIds, "userId", userId);
        }
    }

    public static class PersonNameQuery extends ContentQueries implements ContentUris2.PersonNameSource {
        private static final Uri personUri = ContentUris2.PersonTable.contentUri;

        /**
         * The lookup is scoped to both the person and the signed-in user; a person stored under
         * another userId is not found.
         */
        public static String queryPersonName(Context ctx, String personId, String userId) {
            String selection = "personId=? AND userId=?";
            String[] args = new String[]{personId, userId};
            String[] projection = new String[]{"name"};

            return getFirstString(queryContent(ctx, personUri, projection, selection, args));
        }

    }

    public static class ReceiptRecord extends ContentQueries implements ContentUris2.ReceiptQueries {

        // -888 marks a value that has not been set and is left out of the stored values
        private long createTime = -888L;
        /**
         * Not read back by queryRecord, so it stays -888 on a queried record.
         */
        private long modifyTime = -888L;

        private String recordId;
        private String messageId;
        private String groupNo;
        private String fromUserId;
        private String fromUserName;
        private String content;
        private String fromUserAvatar;
        private String status;
        private String refId;
        private String chatId;
        private String toUserId;
        private String toUserName;
        private String toUserAvatar;
        private String newUserIds;
        /**
         * Stored in the ls column. The same -888 marker is also what queryState returns when no
         * row exists.
         */
        private int state = -888;

        public void setState(int state) {
            this.state = state;
        }

        public void setChatId(String chatId) {
            this.chatId = chatId;
        }

        public void setToUserId(String toUserId) {
            this.toUserId = toUserId;
        }

        public void setToUserName(String toUserName) {
            this.toUserName = toUserName;
        }

        public void setToUserAvatar(String toUserAvatar) {
            this.toUserAvatar = toUserAvatar;
        }

        public String getStatus() {
            return status;
        }

        public int getState() {
            return state;
        }

        public String getRecordId() {
            return recordId;
        }

        public String getMessageId() {
            return messageId;
        }

        public String getGroupNo() {
            return groupNo;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public String getFromUserAvatar() {
            return fromUserAvatar;
        }

        public String getChatId() {
            return chatId;
        }

        public String getToUserId() {
            return toUserId;
        }

        public String getToUserName() {
            return toUserName;
        }

        public String getToUserAvatar() {
            return toUserAvatar;
        }

        public String getRefId() {
            return refId;
        }

        public String getNewUserIds() {
            return newUserIds;
        }

        public String getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setGroupNo(String groupNo) {
            this.groupNo = groupNo;
        }

        public void setFromUserName(String fromUserName) {
            this.fromUserName = fromUserName;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFromUserAvatar(String fromUserAvatar) {
            this.fromUserAvatar = fromUserAvatar;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        public void setNewUserIds(String newUserIds) {
            this.newUserIds = newUserIds;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Looks up which of the given refIds already have a row for this user, in the table given
         * by uri.
         */
        public static ArrayList<String> queryRefIds(Context ctx, Uri uri, String[] refIds, String userId) {
            String column = "refId";
            return queryByColumnValue(ctx, uri, refIdColumns, column, refIds, "userId", userId);
        }

        /**
         * Only fields that were set are written, so an update built from a partly filled record
         * leaves the other columns untouched. Because -888 means unset, a real value of -888 can
         * never be stored through this method.
         */
        @Override
        public void putValues(ContentValues values) {
            if (recordId != null) {
                values.put("rId", recordId);
            }
            if (messageId != null) {
                values.put("mId", messageId);
            }
            if (groupNo != null) {
                values.put("gNo", groupNo);
            }
            if (fromUserId != null) {
                values.put("fuId", fromUserId);
            }
            if (fromUserName != null) {
                values.put("fun", fromUserName);
            }
            if (fromUserAvatar != null) {
                values.put("fua", fromUserAvatar);
            }
            if (content != null) {
                values.put("content", content);
            }
            if (createTime != -888) {
                values.put("cTime", createTime);
            }
            if (modifyTime != -888) {
                values.put("mTime", modifyTime);
            }
            if (state != -888) {
                values.put("ls", state);
            }
            if (status != null) {
                values.put("status", status);
            }
            if (refId != null) {
                values.put("refId", refId);
            }
            if (chatId != null) {
                values.put("fcId", chatId);
            }
            if (toUserId != null) {
                values.put("tuId", toUserId);
            }
            if (toUserName != null) {
                values.put("tuName", toUserName);
            }
            if (toUserAvatar != null) {
                values.put("tuAvatar", toUserAvatar);
            }
            if (newUserIds != null) {
                values.put("nuIds", newUserIds);
            }
            // userId comes from the shared state of ContentQueries, not from a field of this
            // record, and is left out when it is null.
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        /**
         * Returns -888 when no row matches, the same value used for an unset state, so a caller
         * cannot tell a missing row from a row that was never given a state.
         */
        public static int queryState(Context ctx, Uri uri, String recordId, String messageId, String userId) {
            String select = "ls";
            String selection = "rId=? AND mId=? AND userId=?";
            String[] args = new String[]{recordId, messageId, userId};
            return getFirstIntOrDefault(queryContent(ctx, uri, new String[]{select}, selection, args), -888);
        }

        /**
         * Returns null when no row matches. The cursor is closed in finally, so it is released
         * even if reading a column throws.
         */
        public static ReceiptRecord queryRecord(Context ctx, Uri uri, String recordId, String userId) {
            ReceiptRecord record = null;
            Cursor cursor = null;
            try {
                String selection = "rId=? AND userId=?";
                String[] args = new String[]{recordId, userId};
                cursor = queryContent(ctx, uri, allColumns, selection, args);
                if (moveToFirst(cursor)) {
                    record = new ReceiptRecord();
                    fillFromCursor(cursor, record);
                }
            } finally {
                closeCursor(cursor);
            }

            return record;
        }

        /**
         * Writes only the status column. status may be null, in which case the stored status is
         * set to NULL.
         */
        public static int updateStatus(Context ctx, Uri uri, String recordId, String userId, String status) {
            ContentValues values = new ContentValues(1);
            values.put("status", status);
            String selection = "rId=? AND userId=?";
            String[] args = new String[]{recordId, userId};
            return updateContent(ctx, uri, values, selection, args);
        }

        /**
         * Like queryState but without the message id, so any row for this record id and user may
         * supply the value. Returns -888 when none match.
         */
        public static int queryStateByRecord(Context ctx, Uri uri, String recordId, String userId) {
            String select = "ls";
            String selection = "rId=? AND userId=?";
            String[] args = new String[]{recordId, userId};
            return getFirstIntOrDefault(queryContent(ctx, uri, new String[]{select}, selection, args), -888);
        }

        /**
         * Same lookup as queryRefIds, keyed on rId.
         */
        public static ArrayList<String> queryRecordIds(Context ctx, Uri uri, String[] recordIds, String userId) {
            String column = "rId";
            return queryByColumnValue(ctx, uri, recordIdColumns, column, recordIds, "userId", userId);
        }

        public static int countRecords(Context ctx, Uri uri, String recordId, String messageId, String userId) {
            String selection = "rId=? AND mId=? AND userId=?";
            String[] args = new String[]{recordId, messageId, userId};
            return deleteContent(ctx, uri, selection, args);
        }

        /**
         * ls moves to -14 only for rows whose ls is currently -12 or -13; rows in any other state
         * are left alone, and the method then returns false.
         */
        public static boolean markDeleted(Context ctx, Uri uri, String recordId, String userId, boolean remove_recv_record) {
            ContentValues values = new ContentValues(2);
            values.put("ls", -14);
            // This column is written only when the flag is true, so a false flag never clears a
            // value set earlier.
            if (remove_recv_record) {
                values.put("d'n", remove_recv_record);
            }
            String selection = "rId=? AND userId=? AND ls IN (?,?)";
            String[] args = new String[]{recordId, userId, String.valueOf(-12), String.valueOf(-13)};
            // The result is treated as a row count; any matched row counts as success.
            int i = updateContent(ctx, uri, values, selection, args);
            return i > 0;
        }

        private static final String[] recordIdColumns = {
                "rId"
        };

        private static final String[] refIdColumns = {
                "refId"
        };

        /**
         * Reads by position in allColumns order; index 0 is _id. status, cTime and mTime are not
         * selected, so they stay null or -888 and a later putValues does not overwrite them.
         */
        private static void fillFromCursor(Cursor cursor, ReceiptRecord record) {
            record.setId(cursor.getLong(0));
            record.setRecordId(cursor.getString(1));
            record.setMessageId(cursor.getString(2));
            record.setGroupNo(cursor.getString(3));
            record.setFromUserId(cursor.getString(4));
            record.setFromUserName(cursor.getString(5));
            record.setFromUserAvatar(cursor.getString(6));
            record.setContent(cursor.getString(7));
            record.setState(cursor.getInt(8));
            record.setRefId(cursor.getString(9));
            record.setChatId(cursor.getString(10));
            record.setToUserId(cursor.getString(11));
            record.setToUserName(cursor.getString(12));
            record.setToUserAvatar(cursor.getString(13));
            record.setNewUserIds(cursor.getString(14));
        }

        /**
         * Order must match the positions read in fillFromCursor.
         */
        private static final String[] allColumns = {
                "_id",
                "rId",
                "mId",
                "gNo",
                "fuId",
                "fun",
                "fua",
                "content",
                "ls",
                "refId",
                "fcId",
                "tuId",
                "tuName",
                "tuAvatar",
                "nuIds"
        };

    }

    public static class MessageMember extends ContentQueries implements ContentUris2.MessageMemberQueries {

        private String msgId;
        /**
         * mId and msgId are separate columns; queries by message use msgId, while queryMIds
         * matches on mId.
         */
        private String mId;
        private String muId;
        private String name;
        private String avatar;
        private String refId;
        private String type;
        private String uType;
        private String value;
        private String gN;
        private String status;

        /**
         * Public fields, written directly by fillFromCursor rather than through setters.
         */
        public String job;

        public String es;

        /**
         * -888 is the unset marker here too, for the same reason as in ReceiptRecord.
         */
        private int pr = -888;
        private int fw = -888;
        private long createTime = -888L;
        private long modifyTime = -888L;

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public String getUType() {
            return uType;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getValue() {
            return value;
        }

        public String getRefId() {
            return refId;
        }

        public String getMuId() {
            return muId;
        }

        public String getMId() {
            return mId;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGN() {
            return gN;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public int getPr() {
            return pr;
        }

        public void setPr(int pr) {
            this.pr = pr;
        }

        public void setMId(String mId) {
            this.mId = mId;
        }

        public void setMuId(String muId) {
            this.muId = muId;
        }

        public void setFw(int fw) {
            this.fw = fw;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUType(String uType) {
            this.uType = uType;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        public void setGN(String GN) {
            this.gN = GN;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        /**
         * Same rule as ReceiptRecord: null strings and -888 numbers are skipped. es and job are
         * public fields but follow the same null rule.
         */
        @Override
        public void putValues(ContentValues values) {
            if (msgId != null) {
                values.put("msgId", msgId);
            }
            if (mId != null) {
                values.put("mId", mId);
            }

            if (muId != null) {
                values.put("muId", muId);
            }

            if (name != null) {
                values.put("name", name);
            }
            if (avatar != null) {
                values.put("avatar", avatar);
            }

            if (status != null) {
                values.put("status", status);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }

            if (pr != -888) {
                values.put("pr", pr);
            }

            if (fw != -888) {
                values.put("fw", fw);
            }

            if (createTime != -888) {
                values.put("cTime", createTime);
            }

            if (modifyTime != -888) {
                values.put("mTime", modifyTime);
            }

            if (refId != null) {
                values.put("refId", refId);
            }

            if (type != null) {
                values.put("type", type);
            }

            if (uType != null) {
                values.put("uType", uType);
            }

            if (value != null) {
                values.put("value", value);
            }

            if (gN != null) {
                values.put("gN", gN);
            }

            if (es != null) {
                values.put("es", es);
            }

            if (job != null) {
                values.put("job", job);
            }
        }

        /**
         * Order must match the index constants below and the positions read in fillFromCursor;
         * inserting a column in the middle shifts every later value into the wrong field.
         */
        private static final String[] allColumns = {
                "msgId",
                "mId",
                "muId",
                "name",
                "avatar",
                "pr",
                "fw",
                "refId",
                "type",
                "uType",
                "value",
                "es",
                "job",
        };

        private static final String[] mIdColumn = {
                "mId",
        };

        /**
         * The DISTINCT keyword rides on the first projection entry so it follows SELECT. In SQL it
         * then applies to the whole selected row, not to muId alone, so one muId with two
         * different names gives two rows. Order must match the positions read in
         * fillBasicFromCursor.
         */
        private static final String[] distinctColumns = {
                "DISTINCT muId",
                "msgId",
                "name",
                "avatar",
                "pr",
                "fw",
                "refId",
        };

        // positions of the columns in allColumns
        private static int msgIdIndex = 0;
        private static int mIdIndex = 1;
        private static int muIdIndex = 2;
        private static int nameIndex = 3;
        private static int avatarIndex = 4;
        private static int prIndex = 5;
        private static int fwIndex = 6;
        private static int refIdIndex = 7;
        private static int typeIndex = 8;
        private static int uTypeIndex = 9;
        private static int valueIndex = 10;
        private static int esIndex = 11;
        private static int jobIndex = 12;

        /**
         * Returns null rather than an empty list when no row matches, so callers must check for
         * null. The cursor starts before the first row, so the first moveToNext lands on row one.
         */
        public static ArrayList<MessageMember> queryMessagesByMsgId(Uri uri, Context ctx, String messageId, String userId) {
            ArrayList<MessageMember> recipients = null;
            Cursor cursor = null;
            try {
                String selection = "msgId=? AND userId=?";
                String[] args = new String[]{messageId, userId};
                cursor = queryContent(ctx, uri, allColumns, selection, args);
                if (count(cursor) > 0) {
                    recipients = new ArrayList<>();
                    while (cursor.moveToNext()) {

                        MessageMember recipient = new MessageMember();
                        recipients.add(recipient);
                        fillFromCursor(cursor, recipient);
                    }
                }
            } finally {
                closeCursor(cursor);
            }

            return recipients;
        }

        /**
         * Same lookup keyed on mId in the member table.
         */
        public static ArrayList<String> queryMIds(Context ctx, Uri uri, String[] mIds, String userId) {
            String column = "mId";
            return queryByColumnValue(ctx, uri, mIdColumn, column, mIds, "userId", userId);
        }

        /**
         * At most one member is returned. If several rows match, only the first is read.
         */
        public static MessageMember queryMember(Context ctx, Uri uri, String userId, String msgId, String muId) {
            MessageMember member = null;
            Cursor cursor = null;
            try {
                // NOT IN against a NULL status yields NULL in SQL, so rows whose status is NULL
                // are skipped here just like rows marked 'd'.
                String selection = "msgId=? AND muId=? AND userId=? AND status NOT IN ('d')";
                String[] args = new String[]{msgId, muId, userId};
                cursor = queryContent(ctx, uri, allColumns, selection, args);

                if (moveToFirst(cursor)) {
                    member = new MessageMember();
                    fillFromCursor(cursor, member);
                }
            } finally {
                closeCursor(cursor);
            }

            return member;
        }

        /**
         * Only valid for a cursor built from allColumns. status, createTime and modifyTime are not
         * in that projection, so they keep their unset values and putValues on the result leaves
         * those columns alone.
         */
        public static void fillFromCursor(Cursor cursor, MessageMember member) {
            member.setMsgId(cursor.getString(MessageMember.msgIdIndex));
            member.setMId(cursor.getString(MessageMember.mIdIndex));
            member.setMuId(cursor.getString(MessageMember.muIdIndex));
            member.setName(cursor.getString(MessageMember.nameIndex));
            member.setAvatar(cursor.getString(MessageMember.avatarIndex));
            member.setPr(cursor.getInt(MessageMember.prIndex));
            member.setFw(cursor.getInt(MessageMember.fwIndex));
            member.setRefId(cursor.getString(MessageMember.refIdIndex));
            member.setType(cursor.getString(MessageMember.typeIndex));
            member.setUType(cursor.getString(MessageMember.uTypeIndex));
            member.setValue(cursor.getString(MessageMember.valueIndex));
            member.es = cursor.getString(MessageMember.esIndex);
            member.job = cursor.getString(MessageMember.jobIndex);
        }

        /**
         * Reads by position in distinctColumns order (muId, msgId, name, avatar, pr, fw, refId),
         * not by the allColumns index constants. Only these seven fields are set; type, uType,
         * value, es and job stay null.
         */
        public static void fillBasicFromCursor(Cursor cursor, MessageMember member) {
            member.setMuId(cursor.getString(0));
            member.setMsgId(cursor.getString(1));
            member.setName(cursor.getString(2));
            member.setAvatar(cursor.getString(3));
            member.setPr(cursor.getInt(4));
            member.setFw(cursor.getInt(5));
            member.setRefId(cursor.getString(6));
        }

        /**
         * Uses the DISTINCT projection, so each returned member carries only the basic fields
         * filled by fillBasicFromCursor. Returns null when there are no rows.
         */
        public static ArrayList<MessageMember> queryMembers(Uri uri, Context ctx, String messageId, String userId) {
            ArrayList<MessageMember> recipients = null;
            Cursor cursor = null;
            try {
                String selection = "msgId=? AND userId=?";
                String[] args = new String[]{messageId, userId};
                cursor = queryContent(ctx, uri, distinctColumns, selection, args);
                if (count(cursor) > 0) {
                    recipients = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        MessageMember recipient = new MessageMember();
                        recipients.add(recipient);
                        fillBasicFromCursor(cursor, recipient);
                    }
                }
            } finally {
                closeCursor(cursor);
            }

            return recipients;
        }

        /**
         * Same as queryMessagesByMsgId but narrowed to one type. Returns null when nothing
         * matches.
         */
        public static ArrayList<MessageMember> queryMembersByType(Uri uri,
                                                                  Context ctx,
                                                                  String messageId,
                                                                  String userId,
                                                                  String type) {
            ArrayList<MessageMember> recipients = null;
            Cursor cursor = null;
            try {
                String selection = "msgId=? AND userId=? AND type=?";
                String[] args = new String[]{messageId, userId, type};
                cursor = queryContent(ctx, uri, allColumns, selection, args);
                if (count(cursor) > 0) {
                    recipients = new ArrayList<>();
                    while (cursor.moveToNext()) {

                        MessageMember recipient = new MessageMember();
                        recipients.add(recipient);
                        fillFromCursor(cursor, recipient);
                    }
                }
            } finally {
                closeCursor(cursor);
            }

            return recipients;
        }
    }

}
