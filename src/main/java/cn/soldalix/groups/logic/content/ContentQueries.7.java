package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import cn.soldalix.groups.logic.FaqManager;

import java.util.ArrayList;

/**
 * Base for the table helpers below. Each nested class pairs a column contract with static query
 * and update methods built on the shared helpers.
 */
public class ContentQueries {

    public static class MsgIdQuery extends ContentQueries implements ContentUris2.DistinctMsgIdQueries {

        /**
         * "DISTINCT msgId" is passed as the projection so each msgId comes back once even when
         * several rows share it.
         */
        public static ArrayList<String> queryDistinctMsgIds(Context context, String[] msgIds, String userId) {
            return queryByColumnValue(context, ContentUris2.MessageTable2.CONTENT_URI,
                    new String[] {"DISTINCT msgId"}
                    , "msgId", msgIds, "userId", userId);
        }
    }

    /**
     * Holds one attachment row. The setters fill only what is known, and putValues writes just
     * those fields.
     */
    public static class Attachment extends ContentQueries implements ContentUris2.AttachmentContract {
        /**
         * The order here is the index order fillFromCursor reads. Adding, removing or moving a
         * name means changing fillFromCursor the same way.
         */
        public static final String[] COLUMNS = {"_id", "aId", "msgId", "type", "lUri", "rUri", "name", "size", "ls", "rm",
                "ex", "wTime", "dr", "status", "desc", "cTime", "dlc", "ex_tp"};
        private static final String[] AID_COLUMNS = {"aId"};

        /**
         * -888 marks a long field as unset. putValues leaves out any column still holding it, so a
         * partial update does not overwrite stored values.
         */
        private long dr = -888L;
        private long cTime = -888L;
        /**
         * mTime is not in COLUMNS, so fillFromCursor never sets it. It stays -888 and is left out
         * of putValues unless setMTime is called.
         */
        private long mTime = -888L;
        private long wTime = -888L;
        private String exTp;
        private String type;
        private String dbUri;
        private String relativeUri;
        private String aId;
        private String msgId;
        private String size;
        private String status;
        private String rm;
        private String desc;
        private String ex;
        private String name;
        private int ls;
        private int dlc;
        private Object payload;
        private boolean enabled;

        public void setDlc(int dlc) {
            this.dlc = dlc;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getExTp() {
            return exTp;
        }

        public String getSize() {
            return size;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setRm(String rm) {
            this.rm = rm;
        }

        public void setAId(String aId) {
            this.aId = aId;
        }

        public int getDlc() {
            return dlc;
        }

        public String getEx() {
            return ex;
        }

        public void setLs(int ls) {
            this.ls = ls;
        }

        public void setEx(String ex) {
            this.ex = ex;
        }

        public void setWTime(long wTime) {
            this.wTime = wTime;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getLs() {
            return ls;
        }

        public long getDr() {
            return dr;
        }

        public String getRUri() {
            return relativeUri;
        }

        public String getName() {
            return name;
        }

        public String getAId() {
            return aId;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getDesc() {
            return desc;
        }

        public String getLUri() {
            return dbUri;
        }

        public String getStatus() {
            return status;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setRUri(String relativeUri) {
            this.relativeUri = relativeUri;
        }

        public void setCTime(long cTime) {
            this.cTime = cTime;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getRm() {
            return rm;
        }

        public void setMTime(long mTime) {
            this.mTime = mTime;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setDr(long dr) {
            this.dr = dr;
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setExTp(String exTp) {
            this.exTp = exTp;
        }

        public Object getPayload() {
            return payload;
        }

        public long getWTime() {
            return wTime;
        }

        public String getType() {
            return type;
        }

        public void setLUri(String dbUri) {
            this.dbUri = dbUri;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Only returns attachments whose rUri is empty or NULL. Returns null, not an empty list,
         * when no row matches.
         */
        public static ArrayList<Attachment> queryByMsgId(Context context, Uri uri, String msgId, String userId) {
            ArrayList<Attachment> attachments = null;
            // Both '' and NULL are tested because either can stand for a missing rUri.
            String selection = "msgId=? AND userId=? AND (rUri='' OR rUri IS NULL)";
            Cursor cursor = null;
            try {
                cursor = queryContent(context, uri, COLUMNS, selection, new String[]{msgId, userId});
                int count = count(cursor);
                // The list is only created when the cursor has rows, so callers must handle null.
                if (count > 0) {
                    attachments = new ArrayList<Attachment>();
                    while (cursor.moveToNext()) {
                        Attachment attachment = new Attachment();
                        attachments.add(attachment);
                        fillFromCursor(cursor, attachment);
                    }
                }
                return attachments;
            } finally {
                closeCursor(cursor);
            }
        }

        /**
         * Returns null when no row has this aId for the user. If several rows match, only the
         * first is used.
         */
        public static Attachment queryByAId(Context context, Uri uri, String aId, String userId) {
            Attachment attachment = null;
            String selection = "aId=? AND userId=?";
            Cursor cursor = null;
            try {
                cursor = queryContent(context, uri, COLUMNS, selection, new String[]{aId, userId});
                if (moveToFirst(cursor)) {
                    attachment = new Attachment();
                    fillFromCursor(cursor, attachment);
                }
                return attachment;
            } finally {
                closeCursor(cursor);
            }
        }

        public static ArrayList<String> queryAIds(Context context, Uri uri, String[] aIds, String userId) {
            return queryByColumnValue(context, uri, AID_COLUMNS, "aId", aIds, "userId", userId);
        }

        /**
         * @param uri          URI
         * @param msgId        消息ID
         * @param userId       个人ID
         * @return 该消息所有的附件
         */
        public static ArrayList<Attachment> queryByMsgIdSorted(Context context, Uri uri, String msgId, String userId) {
            ArrayList<Attachment> attachments = null;
            String selection = "msgId=? AND userId=?";
            // Casting aId to INTEGER sorts it by number, so "9" comes before "10"; as text "10"
            // would come first. _id breaks ties between equal aIds.
            String sortBy = "msgId ASC,CAST(aId AS INTEGER) ASC,_id ASC";
            Cursor cursor = null;
            try {
                cursor = queryContentSorted(context, uri, COLUMNS, selection, new String[]{msgId, userId},sortBy);
                int count = count(cursor);
                if (count > 0) {
                    attachments = new ArrayList<Attachment>();
                    while (cursor.moveToNext()) {
                        Attachment attachment = new Attachment();
                        attachments.add(attachment);
                        fillFromCursor(cursor, attachment);
                    }
                }
                return attachments;
            } finally {
                closeCursor(cursor);
            }
        }

        // 列顺序与 COLUMNS 一致
        public static void fillFromCursor(Cursor cursor, Attachment attachment) {
            // Index 0 is _id, so every later index is its position in COLUMNS.
            int i = 0;
            attachment.setId(cursor.getLong(i++));
            attachment.setAId(cursor.getString(i++));
            attachment.setMsgId(cursor.getString(i++));
            attachment.setType(cursor.getString(i++));
            attachment.setLUri(cursor.getString(i++));
            attachment.setRUri(cursor.getString(i++));
            attachment.setName(cursor.getString(i++));
            attachment.setSize(cursor.getString(i++));
            attachment.setLs(cursor.getInt(i++));
            attachment.setRm(cursor.getString(i++));
            attachment.setEx(cursor.getString(i++));
            attachment.setWTime(cursor.getInt(i++));
            attachment.setDr(cursor.getInt(i++));
            attachment.setStatus(cursor.getString(i++));
            attachment.setDesc(cursor.getString(i++));
            attachment.setCTime(cursor.getLong(i++));
            attachment.setDlc(cursor.getInt(i++));
            // The last read uses i without ++ because no column follows.
            attachment.setExTp(cursor.getString(i));
        }

        @Override
        public void putValues(ContentValues values) {
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
            if (aId != null) {
                values.put("aId", aId);
            }
            if (msgId != null) {
                values.put("msgId", msgId);
            }

            if (type != null) {
                values.put("type", type);
            }
            if (dbUri != null) {
                values.put("lUri", dbUri);
            }
            if (relativeUri != null) {
                values.put("rUri", relativeUri);
            }
            if (name != null) {
                values.put("name", name);
            }
            if (size != null) {
                values.put("size", size);
            }
            // Because 0 is skipped, ls cannot be reset to 0 through putValues; use updateLs or
            // updateLsById instead.
            if (ls != 0) {
                values.put("ls", ls);
            }
            if (status != null) {
                values.put("status", status);
            }

            if (dr != -888)
                values.put("dr", dr);

            if (cTime != -888)
                values.put("cTime", cTime);

            if (mTime != -888)
                values.put("mTime", mTime);

            if (rm != null) {
                values.put("rm", rm);
            }
            if (ex != null) {
                values.put("ex", ex);
            }
            if (wTime != -888)
                values.put("wTime", wTime);
            if (desc != null) {
                values.put("desc", desc);
            }
            // dlc is always written, even as 0, unlike the other fields.
            values.put("dlc", dlc);
            if (exTp != null) {
                values.put("ex_tp", exTp);
            }
        }

        public static boolean updateLs(Context context, Uri uri, String aId, String userId, int ls) {
            ContentValues values = new ContentValues(1);
            values.put("ls", ls);
            int count = updateContent(context, uri, values, "aId=? AND userId=?", new String[]{aId, userId});
            return count > 0;
        }

        /**
         * Updates only rows whose ls is 1 or 2 and whose lUri, msgId and userId all match. Rows
         * with any other ls are left alone, and false is returned if none matched.
         */
        public static boolean updateByLUriInProgress(Context context, Uri uri, String lUri, ContentValues values,
                                                     String msgId, String userId) {
            int count = updateContent(context, uri, values, "lUri=? AND msgId=? AND ls IN (?,?) AND userId=?",
                    new String[]{lUri, msgId, String.valueOf(2), String.valueOf(1), userId});
            return count > 0;
        }

        public static boolean updateDlc(Context context, Uri uri, String aId, String userId, int dlc) {
            ContentValues values = new ContentValues(1);
            values.put("dlc", dlc);
            int count = updateContent(context, uri, values, "aId=? AND userId=?", new String[]{aId, userId});
            return count > 0;
        }

        /**
         * 从数据库中获取某个会话的所有媒体文件
         * @param context       上下文
         * @param cId 会话id
         * @param userId 用户id
         * @param type  会话类型
         * @return  cId下的媒体文件集合
         */
        public static ArrayList<String> queryLUrisByCid(Context context,String cId, String userId, String type){
           // For type "1008" the message table is looked up per cId. Any other type, including
           // null, uses IMMsg.
           String tableName =  "1008".equals(type)? FaqManager.getTableName(cId):"IMMsg";
            ArrayList<String> lUris = getStringList(queryContent(context,
                    // 查询表
                    ContentUris2.MediaTable.CONTENT_URI,
                    //需要的字段
                    new String[]{"lUri"},
                     //根据条件
                    "msgId IN (SELECT msgId FROM " + tableName
                            + " WHERE cId=? AND userId=? AND type IS NOT NULL) AND userId=? AND lUri IS NOT NULL AND lUri!=''",
                    new String[]{cId, userId,userId}));
            return lUris;
        }

        /**
         * 通过消息id查询该条消息内所有的附件路径
         * @param userId 用户id
         * @param msgId  消息id
         */
        public static ArrayList<String> queryLUrisByMsgId(Context context,String userId, String msgId){
            ArrayList<String> lUris = getStringList(queryContent(context,
                    ContentUris2.MediaTable.CONTENT_URI,
                    new String[]{"lUri"},
                    "msgId=? AND userId=? AND lUri IS NOT NULL AND lUri!=''",
                    new String[]{msgId, userId}));
            return lUris;
        }

        public static boolean updateLsAndLUri(Context context, Uri uri, String aId, String userId, String dbUri, int ls) {
            ContentValues values = new ContentValues(2);
            values.put("ls", ls);
            values.put("lUri", dbUri);
            int count = updateContent(context, uri, values, "aId=? AND userId=?", new String[]{aId, userId});
            return count > 0;
        }

        /**
         * Conditional update: ls changes only if the stored value still equals curLs. It returns
         * false if another writer changed ls first or no row matches.
         */
        public static boolean updateLsIfCurrent(Context context, Uri uri, String aId, String userId, int ls, int curLs) {
            ContentValues values = new ContentValues(1);
            values.put("ls", ls);
            int count = updateContent(context, uri, values, "aId=? AND userId=? AND ls=?", new String[]{aId, userId, String.valueOf(curLs)});
            return count > 0;
        }

        /**
         * Only moves wTime forward. A stored wTime equal to or later than the new value is kept,
         * and the call returns false.
         */
        public static boolean updateWTimeBefore(Context context, Uri uri, String aId, String userId, long WTime) {
            ContentValues values = new ContentValues(1);
            values.put("wTime", WTime);
            int count = updateContent(context, uri, values, "aId=? AND userId=? AND wTime<?", new String[]{aId, userId, String.valueOf(WTime)});
            return count > 0;
        }

        /**
         * 根据数据库自动生成的ID，更新 ls
         * @param id 数据库自动生成id
         */
        public static  boolean updateLsById(Context context, Uri uri, long id, int ls){
            ContentValues values = new ContentValues(1);
            values.put("ls", ls);
            int count = updateContent(context, uri, values, "_id=?",
                    new String[]{String.valueOf(id)});
            return count > 0;
        }

        /**
         * 将 ls 为 1 或 2 的记录的 ls 置为 -1
         * @param id  数据库自动生成id
         */
        public static  boolean cancelById(Context context, Uri uri, long id){
            ContentValues values = new ContentValues(1);
            values.put("ls", -1);
            int count = updateContent(context, uri, values, "_id=? AND ls IN (?,?)",
                    new String[]{String.valueOf(id), String.valueOf(2), String.valueOf(1)});
            return count > 0;
        }
    }
}
