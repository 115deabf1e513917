package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

import cn.soldalix.groups.utils.StringUtils;

/**
 * ContentProvider 通用查询与更新工具集合。
 * <p>
 * 本工具类提供对 {@link android.content.ContentResolver} 的常用封装，减少重复代码。 同时提供常用实体查询的便捷方法。
 */
public class ContentQueries {

    /**
     * 查询 id 列的投影常量。
     */
    public static final String[] PROJECTION_ID = new String[]{
            BaseColumns._ID
    };

    // ============================= Message 查询封装 ============================= //

    /**
     * 消息记录，以及按 msgId 与 userId 对消息表的读写操作。
     */
    public static class Message2 extends ContentQueries implements ContentUris2.MessageRecord {

        /**
         * fillFromCursor reads these columns by position, and queryMessage reads title by
         * position. Inserting, removing or reordering any entry shifts every later index, so both
         * readers must change with it. Columns 37 to 39 and 44 to 46 are fetched but not copied
         * into the record.
         */
        private static final String[] ALL_COLUMNS = new String[]{
                "_id",
                "msgId",
                "pMsgId",
                "gNo",
                "type",
                "cTime",
                "mTime",
                "refId",
                "content",
                "ls",
                "fuId",
                "fun",
                "fua",
                "fcId",
                "lc",
                "cc",
                "status",
                "ex",
                "nuIds",
                "tags",
                "title",
                "et",
                "isP",
                "readed",
                "rc",
                "gName",
                "cId",
                "cName",
                "nScore",
                "smId",
                "isc",
                "mType",
                "mJson",
                "hC",
                "cCount",
                "rcm",
                "clientId",
                "isTop",
                "topTime",
                "topType",
                "revC",
                "re",
                "mainDisplay",
                "parentType",
                "cardType",
                "action",
                "isInterface",
                "tag",
                "groupLogo",
                "groupId",
                "is_example",
                "pAppType",
                "vRange"
        };

        /**
         * These one-column projections are shared static arrays used by every call, so they must
         * not be modified.
         */
        private static final String[] MSG_ID_COLUMN = new String[]{"msgId"};
        private static final String[] REF_ID_COLUMN = new String[]{"refId"};

        /**
         * -888 means "not set" for most numeric fields. putValues skips a field that still holds
         * it, so a partial record only writes the columns that were assigned. A real value of -888
         * can never be stored through putValues.
         */
        private long cTime = -888L;
        private long mTime = -888L;
        private String msgId;
        /**
         * 父级消息Id
         */
        private String pMsgId;
        /**
         * 组号
         */
        private String gNo;
        /**
         * 消息类型
         */
        private String type;
        /**
         * 引用id
         */
        private String refId;
        /**
         * 消息内容
         */
        private String content;
        private int ls = -888;
        /**
         * 发送人id
         */
        private String fuId;
        /**
         * 发送人名称
         */
        private String fun;
        /**
         * 发送人头像地址
         */
        private String fua;
        private String fcId;
        private int lc = -888;
        private int cc = -888;
        /**
         * 消息状态
         */
        private String status;
        private String ex;
        private String nuIds;
        private String tags;
        /**
         * 标题
         */
        private String title;
        private String et;
        private String tName;
        private int shc = -888;
        private String isP;
        /**
         * readed starts at 0, but putValues skips it only when it is -1. A fresh record therefore
         * writes readed = 0 unless it is set to -1 first.
         */
        private int readed = 0;
        /**
         * 消息阅读数量
         */
        private int rc = -888;
        /**
         * 班群组结构名称（班群名称）
         */
        private String gName;
        private String cId;
        private String cName;
        private String nScore;
        private int revC = -888;
        private int iss = -888;
        private String bh;
        private String smId;
        private String smName;
        private String lv;
        private String isc;
        private String mType;
        /**
         * 消息的json数据，保存为字符串
         */
        private String mJson;
        private String hC;
        /**
         * cCount starts at 0 while putValues checks for -888, so a fresh record always writes
         * cCount = 0.
         */
        private int cCount;
        private String rcm;
        private String clientId;
        /**
         * isTop starts at 0 and putValues skips it only at -1, so 0 is written unless it is set to
         * -1.
         */
        private int isTop;
        /**
         * 消息置顶 时间
         */
        private String topTime;
        private String topType;
        private String re;
        private String mainDisplay;
        private String parentType;
        private String cardType;
        private String action;
        /**
         * For the Integer fields, null is the "not set" marker instead of -888.
         */
        private Integer isInterface;

        private Integer isExample;
        private String tag;
        /**
         * 班群组结构头像(班群logo)
         */
        private String groupLogo;
        /**
         * 群组ID
         */
        private String groupId;
        private String pAppType;
        private Integer vRange;

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setVRange(Integer vRange) {
            this.vRange = vRange;
        }

        public void setIsExample(Integer isExample) {
            this.isExample = isExample;
        }

        public Integer getVRange() {
            return vRange;
        }

        @Override
        public void putValues(ContentValues values) {
            // userId is written only when known. A record with no user leaves that column
            // untouched on update.
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }

            if (msgId != null) {
                values.put("msgId", msgId);
            }

            if (pMsgId != null) {
                values.put("pMsgId", pMsgId);
            }

            if (gNo != null) {
                values.put("gNo", gNo);
            }

            if (type != null) {
                values.put("type", type);
            }

            if (cTime != -888L) {
                values.put("cTime", cTime);
            }

            if (mTime != -888L) {
                values.put("mTime", mTime);
            }

            if (refId != null) {
                values.put("refId", refId);
            }

            if (content != null) {
                values.put("content", content);
            }

            if (ls != -888) {
                values.put("ls", ls);
            }

            if (fuId != null) {
                values.put("fuId", fuId);
            }

            if (fun != null) {
                values.put("fun", fun);
            }

            if (fua != null) {
                values.put("fua", fua);
            }

            if (fcId != null) {
                values.put("fcId", fcId);
            }

            if (lc != -888) {
                values.put("lc", lc);
            }

            if (cc != -888) {
                values.put("cc", cc);
            }

            if (status != null) {
                values.put("status", status);
            }

            if (ex != null) {
                values.put("ex", ex);
            }

            if (title != null) {
                values.put("title", title);
            }

            if (nuIds != null) {
                values.put("nuIds", nuIds);
            }

            if (tags != null) {
                values.put("tags", tags);
            }

            if (et != null) {
                values.put("et", et);
            }

            // tName, shc, iss, bh, smName and lv are written here but are not in ALL_COLUMNS, so
            // queryMessage never loads them back.
            if (tName != null) {
                values.put("tName", tName);
            }

            if (shc != -888) {
                values.put("shc", shc);
            }

            if (isP != null) {
                values.put("isP", isP);
            }

            if (readed != -1) {
                values.put("readed", readed);
            }

            if (rc != -888) {
                values.put("rc", rc);
            }

            if (gName != null) {
                values.put("gName", gName);
            }

            if (cId != null) {
                values.put("cId", cId);
            }

            if (cName != null) {
                values.put("cName", cName);
            }

            if (revC != -888) {
                values.put("revC", revC);
            }

            if (nScore != null) {
                values.put("nScore", nScore);
            }

            if (iss != -888) {
                values.put("iss", iss);
            }

            if (bh != null) {
                values.put("bh", bh);
            }

            if (smId != null) {
                values.put("smId", smId);
            }

            if (smName != null) {
                values.put("smName", smName);
            }

            if (lv != null) {
                values.put("lv", lv);
            }
            if (isc != null) {
                values.put("isc", isc);
            }
            if (mType != null) {
                values.put("mType", mType);
            }
            if (mJson != null) {
                values.put("mJson", mJson);
            }
            if (cCount != -888) {
                values.put("cCount", cCount);
            }
            if (hC != null) {
                values.put("hC", hC);
            }
            if (rcm != null) {
                values.put("rcm", rcm);
            }
            if (clientId != null) {
                values.put("clientId", clientId);
            }
            if (isTop != -1) {
                values.put("isTop", isTop);
            }
            if (topTime != null) {
                values.put("topTime", topTime);
            }
            if (topType != null) {
                values.put("topType", topType);
            }

            if (re != null) {
                values.put("re", re);
            }

            if (mainDisplay != null) {
                values.put("mainDisplay", mainDisplay);
            }
            if (parentType != null) {
                values.put("parentType", parentType);
            }
            if (cardType != null) {
                values.put("cardType", cardType);
            }

            if (action != null) {
                values.put("action", action);
            }

            if (isInterface != null) {
                values.put("isInterface", isInterface);
            }
            if (tag != null) {
                values.put("tag", tag);
            }
            if (groupLogo != null) {
                values.put("groupLogo", groupLogo);
            }
            if (groupId != null) {
                values.put("groupId", groupId);
            }
            // The column is named is_example, not isExample. It matches the entry at position 50
            // of ALL_COLUMNS.
            if (isExample != null) {
                values.put("is_example", isExample);
            }
            if (pAppType != null) {
                values.put("pAppType", pAppType);
            }
            if (vRange != null) {
                values.put("vRange", vRange);
            }
        }

        public String getNuIds() {
            return nuIds;
        }

        public String getTags() {
            return tags;
        }

        public String getTitle() {
            return title;
        }

        public String getTName() {
            return tName;
        }

        public String getSmId() {
            return smId;
        }

        public String getMType() {
            return mType;
        }

        public void setNuIds(String nuIds) {
            this.nuIds = nuIds;
        }

        public void setTName(String tName) {
            this.tName = tName;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSmId(String smId) {
            this.smId = smId;
        }

        public void setSmName(String smName) {
            this.smName = smName;
        }

        /**
         * 获取消息id
         *
         * @return msgId
         */
        public String getMsgId() {
            return msgId;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        /**
         * 设置消息id
         *
         * @param msgId 消息id
         */
        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getCId() {
            return cId;
        }

        public void setCId(String cId) {
            this.cId = cId;
        }

        public String getCName() {
            return cName;
        }

        public void setCName(String cName) {
            this.cName = cName;
        }

        public String getGNo() {
            return gNo;
        }

        public void setGNo(String gNo) {
            this.gNo = gNo;
        }

        /**
         * 获取消息类型
         *
         * @return 消息类型
         */
        public String getType() {
            return type;
        }

        /**
         * 设置消息类型
         *
         * @param type 消息类型
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * 获取引用id
         *
         * @return 引用id
         */
        public String getRefId() {
            return refId;
        }

        /**
         * 设置引用id
         *
         * @param refId 引用id
         */
        public void setRefId(String refId) {
            this.refId = refId;
        }

        public long getCTime() {
            return cTime;
        }

        /**
         * 设置消息创建时间
         *
         * @param cTime 创建时间
         */
        public void setCTime(long cTime) {
            this.cTime = cTime;
        }

        public long getMTime() {
            return mTime;
        }

        /**
         * 设置消息修改时间
         *
         * @param mTime 修改时间
         */
        public void setMTime(long mTime) {
            this.mTime = mTime;
        }

        public String getPMsgId() {
            return pMsgId;
        }

        public void setPMsgId(String pMsgId) {
            this.pMsgId = pMsgId;
        }

        public String getEx() {
            return ex;
        }

        public void setEx(String ex) {
            this.ex = ex;
        }

        public String getEt() {
            return et;
        }

        public void setEt(String et) {
            this.et = et;
        }

        public String getFcId() {
            return fcId;
        }

        public void setFcId(String fcId) {
            this.fcId = fcId;
        }

        public String getFun() {
            return fun;
        }

        public void setFun(String fun) {
            this.fun = fun;
        }

        public String getFua() {
            return fua;
        }

        public void setFua(String fua) {
            this.fua = fua;
        }

        public String getFuId() {
            return fuId;
        }

        public void setFuId(String fuId) {
            this.fuId = fuId;
        }

        /**
         * 获取消息内容
         *
         * @return 消息内容
         */
        public String getContent() {
            return content;
        }

        /**
         * 设置消息内容
         *
         * @param content 消息内容
         */
        public void setContent(String content) {
            this.content = content;
        }

        public void setLs(int ls) {
            this.ls = ls;
        }

        public String getIsc() {
            return isc;
        }

        public String getNScore() {
            return nScore;
        }

        public void setNScore(String nScore) {
            this.nScore = nScore;
        }

        public String getIsP() {
            return isP;
        }

        public void setIsP(String isP) {
            this.isP = isP;
        }

        public int getLc() {
            return lc;
        }

        public void setLc(int lc) {
            this.lc = lc;
        }

        public void setCc(int cc) {
            this.cc = cc;
        }

        public void setRc(int rc) {
            this.rc = rc;
        }

        public int getReaded() {
            return readed;
        }

        public void setReaded(int readed) {
            this.readed = readed;
        }

        public void setGName(String gName) {
            this.gName = gName;
        }

        public void setGroupLogo(String groupLogo) {
            this.groupLogo = groupLogo;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setHC(String hC) {
            this.hC = hC;
        }

        public void setCCount(int CCount) {
            this.cCount = CCount;
        }

        public void setIsTop(int isTop) {
            this.isTop = isTop;
        }

        public void setShc(int shc) {
            this.shc = shc;
        }

        public String getRcm() {
            return rcm;
        }

        public void setRcm(String rcM) {
            this.rcm = rcM;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setTopTime(String topTime) {
            this.topTime = topTime;
        }

        public void setTopType(String topType) {
            this.topType = topType;
        }

        public String getRe() {
            return re;
        }

        public void setRe(String re) {
            this.re = re;
        }

        public void setMainDisplay(String mainDisplay) {
            this.mainDisplay = mainDisplay;
        }

        public void setParentType(String parentType) {
            this.parentType = parentType;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setIsInterface(Integer isInterface) {
            this.isInterface = isInterface;
        }

        public void setBh(String bh) {
            this.bh = bh;
        }

        public void setLv(String lv) {
            this.lv = lv;
        }

        public void setIsc(String isc) {
            this.isc = isc;
        }

        public void setIss(int iss) {
            this.iss = iss;
        }

        public void setMType(String mType) {
            this.mType = mType;
        }

        public void setMJson(String mJson) {
            this.mJson = mJson;
        }

        public String getMJson() {
            return mJson;
        }

        public int getRevC() {
            return revC;
        }

        public void setRevC(int revC) {
            this.revC = revC;
        }

        public void setPAppType(String pAppType) {
            this.pAppType = pAppType;
        }

        /**
         * The projection has a single column, so index 0 is mJson. The result is null when no row
         * matches msgId and userId.
         */
        public static String queryMJson(Context context, Uri uri, String msgId, String userId) {
            Cursor cursor = null;
            try {
                cursor = ContentQueries.queryContent(context, uri, new String[]{"mJson"}, "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                return ContentQueries.moveToFirst(cursor) ? cursor.getString(0) : null;
            } finally {
                ContentQueries.closeCursor(cursor);
            }
        }

        /**
         * Returns null when no row matches. Otherwise every column listed in ALL_COLUMNS is
         * copied, including title, which fillFromCursor leaves out.
         */
        public static Message2 queryMessage(Context context, Uri uri, String msgId, String userId) {
            Message2 message = null;
            Cursor cursor = null;
            try {
                cursor = ContentQueries.queryContent(context, uri, ALL_COLUMNS, "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                if (ContentQueries.moveToFirst(cursor)) {
                    message = new Message2();
                    fillFromCursor(cursor, message);
                    // title 列在 ALL_COLUMNS 的第 20 位
                    message.setTitle(cursor.getString(20));
                }
            } finally {
                ContentQueries.closeCursor(cursor);
            }
            return message;
        }

        /**
         * Only mTime and type are filled. All other fields keep their not-set markers, so
         * putValues on this record writes just those two plus userId.
         */
        public static Message2 queryMTimeAndType(Context context, Uri uri, String msgId, String userId) {
            Message2 message = null;
            Cursor cursor = null;
            try {
                cursor = ContentQueries.queryContent(context, uri, new String[]{"mTime", "type"},
                        "msgId=? AND userId=?", new String[]{msgId, userId});
                if (ContentQueries.moveToFirst(cursor)) {
                    message = new Message2();
                    message.setMTime(cursor.getLong(0));
                    message.setType(cursor.getString(1));
                }
            } finally {
                ContentQueries.closeCursor(cursor);
            }
            return message;
        }

        /**
         * 将 ls 为 -12 或 -13 的记录改为 -14
         */
        public static boolean changeLsToMinus14(Context context, Uri uri, String msgId, String userId) {
            // A compare-and-set update. It returns false when the row is missing or when its ls is
            // neither -12 nor -13, so a row already at -14 is not counted.
            ContentValues values = new ContentValues(1);
            values.put("ls", Integer.valueOf(-14));
            return ContentQueries.update(context, uri, values, "msgId=? AND userId=? AND ls IN (?,?)",
                    new String[]{msgId, userId, String.valueOf(-12), String.valueOf(-13)}) > 0;
        }

        /**
         * Looks up which of refIds exist for this user, projecting only the refId column.
         */
        public static ArrayList<String> queryRefIds(Context context, Uri uri, String[] refIds, String userId) {
            return ContentQueries.queryByColumnValue(context, uri, REF_ID_COLUMN, "refId", refIds, "userId", userId);
        }

        /**
         * Writes re as given, including null. Returns true only if at least one row for msgId and
         * userId was changed.
         */
        public static boolean updateRe(Context context, Uri uri, String msgId, String userId, String re) {
            ContentValues values = new ContentValues(1);
            values.put("re", re);
            return ContentQueries.update(context, uri, values, "msgId=? AND userId=? ",
                    new String[]{msgId, userId}) > 0;
        }

        public static String queryEt(Context context, Uri uri, String msgId, String userId) {
            return ContentQueries.getFirstString(ContentQueries.queryContent(context, uri, new String[]{"et"},
                    "msgId=? AND userId=?", new String[]{msgId, userId}));
        }

        /**
         * -888 is passed as the fallback, the same value used as the not-set marker for ls.
         */
        public static int queryLs(Context context, Uri uri, String msgId, String userId) {
            return ContentQueries.getFirstInt(ContentQueries.queryContent(context, uri, new String[]{"ls"},
                    "msgId=? AND userId=?", new String[]{msgId, userId}), -888);
        }

        public static String queryType(Context context, Uri uri, String msgId, String userId) {
            return ContentQueries.getFirstString(ContentQueries.queryContent(context, uri, new String[]{"type"},
                    "msgId=? AND userId=?", new String[]{msgId, userId}));
        }

        public static String queryTName(Context context, Uri uri, String msgId, String userId) {
            return ContentQueries.getFirstString(ContentQueries.queryContent(context, uri, new String[]{"tName"},
                    "msgId=? AND userId=?", new String[]{msgId, userId}));
        }

        /**
         * 查询当前用户自己发送的该类型消息中创建时间最新的一条
         */
        public static Message2 queryLatestSentByType(Context context, Uri uri, String type, String userId) {
            Message2 message = null;
            Cursor cursor = null;
            try {
                // The LIMIT clause is carried inside the sort-order text. This relies on that text
                // being placed last in the generated SQL. Passing userId twice restricts the
                // result to messages whose sender is the current user.
                cursor = ContentQueries.queryContentSorted(context, uri, ALL_COLUMNS,
                        "type=? AND userId=? AND fuId=?", new String[]{type, userId, userId},
                        "cTime DESC LIMIT 1");
                if (ContentQueries.moveToFirst(cursor)) {
                    message = new Message2();
                    fillFromCursor(cursor, message);
                    // Same positional read of title as in queryMessage.
                    message.setTitle(cursor.getString(20));
                }
            } finally {
                ContentQueries.closeCursor(cursor);
            }
            return message;
        }

        public static String queryHC(Context context, Uri uri, String msgId, String userId) {
            Cursor cursor = null;
            try {
                cursor = ContentQueries.queryContent(context, uri, new String[]{"hC"}, "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                // Looks the column up by name rather than by position. With a one-column
                // projection, both give index 0.
                return ContentQueries.moveToFirst(cursor) ? cursor.getString(cursor.getColumnIndex("hC")) : null;
            } finally {
                ContentQueries.closeCursor(cursor);
            }
        }

        public static boolean updateEt(Context context, Uri uri, String msgId, String userId, String et) {
            ContentValues values = new ContentValues(1);
            values.put("et", et);
            return ContentQueries.update(context, uri, values, "msgId=? AND userId=? ",
                    new String[]{msgId, userId}) > 0;
        }

        public static boolean updateContent(Context context, Uri uri, String msgId, String userId, String content) {
            ContentValues values = new ContentValues(1);
            values.put("content", content);
            return ContentQueries.update(context, uri, values, "msgId=? AND userId=? ",
                    new String[]{msgId, userId}) > 0;
        }

        public static String queryEx(Context context, Uri uri, String msgId, String userId) {
            return ContentQueries.getFirstString(ContentQueries.queryContent(context, uri, new String[]{"ex"},
                    "msgId=? AND userId=?", new String[]{msgId, userId}));
        }

        /**
         * Returns the number of rows removed, which is 0 when nothing matched.
         */
        public static int deleteMessage(Context context, Uri uri, String msgId, String userId) {
            return ContentQueries.delete(context, uri, "msgId=? AND userId=?", new String[]{msgId, userId});
        }

        /**
         * The fallback here is -1, not the -888 marker used by the cTime field. Callers must check
         * for -1.
         */
        public static long queryCTime(Context context, Uri uri, String msgId, String userId) {
            return ContentQueries.getFirstLong(ContentQueries.queryContent(context, uri, new String[]{"cTime"},
                    "msgId=? AND userId=?", new String[]{msgId, userId}), -1L);
        }

        /**
         * True when at least one row exists for msgId and userId. Only _id is fetched, to keep the
         * query light.
         */
        public static boolean exists(Context context, Uri uri, String msgId, String userId) {
            return ContentQueries.moveToFirst(ContentQueries.queryContent(context, uri, ContentQueries.PROJECTION_ID,
                    "msgId=? AND userId=?", new String[]{msgId, userId}));
        }

        public static ArrayList<String> queryMsgIds(Context context, Uri uri, String[] msgIds, String userId) {
            return ContentQueries.queryByColumnValue(context, uri, MSG_ID_COLUMN, "msgId", msgIds, "userId", userId);
        }

        /**
         * readed is always written, while rc only when non-null. The initial capacity is 2 when rc
         * is present, 1 otherwise.
         */
        public static boolean updateReaded(Context context, Uri uri, String msgId, String userId, Integer rc,
                                           int readed) {
            ContentValues values;
            if (rc != null) {
                values = new ContentValues(2);
                values.put("rc", rc);
            } else {
                values = new ContentValues(1);
            }
            values.put("readed", Integer.valueOf(readed));
            return ContentQueries.update(context, uri, values, "msgId=? AND userId=? ",
                    new String[]{msgId, userId}) > 0;
        }

        public static boolean updateReadInfo(Context context, Uri uri, String msgId, String userId, Integer rc,
                                             Integer readed, String re) {
            // count sizes the ContentValues and detects the case with nothing to write. Example:
            // rc null, readed 1 and re "x" give count 2.
            int count;
            if (rc != null) {
                count = 1;
            } else {
                count = 0;
            }
            if (readed != null) {
                count++;
            }
            if (StringUtils.isNotEmpty(re)) {
                count++;
            }
            // An update with no columns is never issued. The method reports false instead.
            if (count == 0) {
                return false;
            }
            try {
                ContentValues values = new ContentValues(count);
                if (rc != null) {
                    values.put("rc", rc);
                }
                // An empty or null re is skipped, so this method cannot clear re. Use updateRe for
                // that.
                if (StringUtils.isNotEmpty(re)) {
                    values.put("re", re);
                }
                if (readed != null) {
                    values.put("readed", readed);
                }
                return ContentQueries.update(context, uri, values, "msgId=? AND userId=? ",
                        new String[]{msgId, userId}) > 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        public static boolean updateEtAndExtras(Context context, Uri uri, String msgId, String userId, String et,
                                                String re, String status, String mJson) {
            // The count includes et, which is always written. Example: re and mJson non-empty with
            // status empty gives a capacity of 2 + 1 = 3.
            int count;
            if (StringUtils.isNotEmpty(re)) {
                count = 2;
            } else {
                count = 1;
            }
            if (StringUtils.isNotEmpty(status)) {
                count++;
            }
            int capacity = StringUtils.isNotEmpty(mJson) ? count + 1 : count;
            ContentValues values = new ContentValues(capacity);
            // et is written even when null, which clears the column. re, status and mJson are
            // written only when non-empty.
            values.put("et", et);
            if (StringUtils.isNotEmpty(re)) {
                values.put("re", re);
            }
            if (StringUtils.isNotEmpty(status)) {
                values.put("status", status);
            }
            if (StringUtils.isNotEmpty(mJson)) {
                values.put("mJson", mJson);
            }
            return ContentQueries.update(context, uri, values, "msgId=? AND userId=? ",
                    new String[]{msgId, userId}) > 0;
        }

        /**
         * cName comes before cId in the parameter list, the reverse of the method name. Both are
         * always written, including null.
         */
        public static boolean updateCIdAndCName(Context context, Uri uri, String msgId, String userId, String cName,
                                                String cId) {
            ContentValues values = new ContentValues(2);
            values.put("cName", cName);
            values.put("cId", cId);
            return ContentQueries.update(context, uri, values, "msgId=? AND userId=? ",
                    new String[]{msgId, userId}) > 0;
        }

        public static boolean updateRevC(Context context, Uri uri, String msgId, String userId, int revC) {
            ContentValues values = new ContentValues(1);
            values.put("revC", Integer.valueOf(revC));
            return ContentQueries.update(context, uri, values, "msgId=? AND userId=? ",
                    new String[]{msgId, userId}) > 0;
        }

        /**
         * 仅当当前 ls 等于 oldLs 时改为 newLs
         */
        public static boolean updateLs(Context context, Uri uri, String msgId, String userId, int oldLs, int newLs) {
            // Changes ls only while it still equals oldLs. False means the row is missing or its
            // ls has already moved on.
            ContentValues values = new ContentValues(1);
            values.put("ls", Integer.valueOf(newLs));
            return ContentQueries.update(context, uri, values, "msgId=? AND userId=? AND ls =?",
                    new String[]{msgId, userId, String.valueOf(oldLs)}) > 0;
        }

        /**
         * column goes straight into the projection, so it must be a real column name of the
         * message table.
         */
        public static String queryColumn(Context context, Uri uri, String column, String msgId, String userId) {
            return ContentQueries.getFirstString(ContentQueries.queryContent(context, uri, new String[]{column},
                    "msgId=? AND userId=?", new String[]{msgId, userId}));
        }

        /**
         * 按 ALL_COLUMNS 的列顺序读取游标当前行，title 由调用方单独读取
         */
        private static void fillFromCursor(Cursor cursor, Message2 message) {
            // setId belongs to the parent type. _id at index 0 becomes the record's row id.
            message.setId(cursor.getLong(0));
            message.setMsgId(cursor.getString(1));
            message.setPMsgId(cursor.getString(2));
            message.setGNo(cursor.getString(3));
            message.setType(cursor.getString(4));
            message.setCTime(cursor.getLong(5));
            message.setMTime(cursor.getLong(6));
            message.setRefId(cursor.getString(7));
            message.setContent(cursor.getString(8));
            message.setLs(cursor.getInt(9));
            message.setFuId(cursor.getString(10));
            message.setFun(cursor.getString(11));
            message.setFua(cursor.getString(12));
            message.setFcId(cursor.getString(13));
            message.setLc(cursor.getInt(14));
            message.setCc(cursor.getInt(15));
            message.setStatus(cursor.getString(16));
            message.setEx(cursor.getString(17));
            message.setNuIds(cursor.getString(18));
            message.setTags(cursor.getString(19));
            message.setEt(cursor.getString(21));
            message.setIsP(cursor.getString(22));
            message.setReaded(cursor.getInt(23));
            message.setRc(cursor.getInt(24));
            message.setGName(cursor.getString(25));
            message.setCId(cursor.getString(26));
            message.setCName(cursor.getString(27));
            message.setNScore(cursor.getString(28));
            message.setSmId(cursor.getString(29));
            message.setIsc(cursor.getString(30));
            message.setMType(cursor.getString(31));
            message.setMJson(cursor.getString(32));
            // cCount is at index 34 and hC at 33. The calls are out of order, but each index
            // matches its column.
            message.setCCount(cursor.getInt(34));
            message.setHC(cursor.getString(33));
            message.setRcm(cursor.getString(35));
            message.setClientId(cursor.getString(36));
            message.setRevC(cursor.getInt(40));
            message.setRe(cursor.getString(41));
            message.setMainDisplay(cursor.getString(42));
            message.setParentType(cursor.getString(43));
            message.setTag(cursor.getString(47));
            // groupId is at 49 and groupLogo at 48, as listed in ALL_COLUMNS.
            message.setGroupId(cursor.getString(49));
            message.setGroupLogo(cursor.getString(48));
            // getInt on a NULL column yields 0 on the platform's SQLite cursors. isExample and
            // vRange therefore come back as 0, never null, and putValues will then write 0.
            message.setIsExample(Integer.valueOf(cursor.getInt(50)));
            message.setPAppType(cursor.getString(51));
            message.setVRange(Integer.valueOf(cursor.getInt(52)));
        }
    }

    // ============================= 其他查询封装 ============================= //

    /**
     * 用户信息（通讯录）
     */
    public static class PersonNameQuery extends ContentQueries implements ContentUris2.PersonNameSource {

        /**
         * The person table URI is resolved once and shared by all lookups.
         */
        private static final Uri personUri = ContentUris2.PersonTable.CONTENT_URI;

        /**
         * Looks up a name by personId within the given user's contacts, projecting only the name
         * column.
         */
        public static String queryPersonName(Context context, String personId,
                                             String userId) {
            return getFirstString(queryContent(context, personUri,
                    new String[]{"name"},
                    "personId=? AND userId=?",
                    new String[]{personId, userId}));
        }
    }

    /**
     * 按 msgId 查询消息表中存在的不重复 msgId
     */
    public static class MsgIdQuery extends ContentQueries implements ContentUris2.DistinctMsgIdQueries {

        public static ArrayList<String> queryDistinctMsgIds(Context context,
                                                             String[] msgIds, String userId) {

            // DISTINCT is placed inside the projection, so a msgId stored more than once for the
            // user is returned once. This relies on the projection text landing directly after
            // SELECT.
            return queryByColumnValue(context, ContentUris2.MessageTable2.CONTENT_URI, new String[]{"DISTINCT msgId"},
                    "msgId", msgIds, "userId", userId);
        }
    }

}
