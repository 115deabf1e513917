package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.MetaData;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 内容库查询类
 */
@SuppressWarnings("unused")
public class ContentQueries
{
    /**
     * Selecting only _ID is enough for existence and count checks, which never read row data.
     */
    public static final String[] PROJECTION_ID = new String[]{BaseColumns._ID};

    public static class MsgIdQuery extends ContentQueries implements ContentUris2.DistinctMsgIdQueries {

        /**
         * 查询本地存储的消息id
         *
         * @param context  上下文对象
         * @param msgIds   需要查询的消息数组
         * @param userId   用户id
         * @return 返回本地存储的消息id
         */
        public static ArrayList<String> queryDistinctMsgIds(Context context, String[] msgIds, String userId) {
            // Putting DISTINCT in the projection makes the select distinct, so a msgId stored more
            // than once comes back once.
            return queryByColumnValue(context, ContentUris2.MessageTable2.CONTENT_URI,
                    new String[]{"DISTINCT msgId"}, "msgId", msgIds, "userId", userId);
        }
    }

    public static class PersonNameQuery extends ContentQueries implements ContentUris2.PersonNameSource {
        private static final Uri personUri = ContentUris2.PersonTable.CONTENT_URI;

        /**
         * 根据personId和userId查询联系人名称
         *
         * @param context  上下文对象
         * @param personId 联系人id
         * @param userId   用户id
         * @return 返回联系人名称
         */
        public static String queryPersonName(Context context, String personId, String userId) {
            // There is no sort order, so if several rows share personId and userId, which name is
            // returned is not fixed.
            String whereBuilder = "personId=? AND userId=?";
            String[] whereArgs = new String[]{personId, userId};
            return getFirstString(queryContent(context, personUri, new String[]{"name"},
                    whereBuilder, whereArgs));
        }
    }

     public static class MessageRecord2 extends ContentQueries implements ContentUris2.MessageRecord2Contract {
        private static final String[] idProjection = new String[]{"mId"};
        private static final String[] fullProjection = new String[]{"key", "obj", "mId", "mT", "cId"};
        private static final String[] objProjection = new String[]{"obj"};
        private static final String[] exProjection = new String[]{"ex"};
        protected static final Uri contentUri = ContentUris2.ClientContract.CONTENT_URI;
        /**
         * 键
         */
        public String key;

        /**
         * 对象内容
         */
        public String obj;

        public String mId;

        public String cId;

        /**
         * 类型
         */
        public String mT;

        public String status;

        /**
         * 创建时间
         */
        public String cTime;

        /**
         * 最后修改时间
         */
        public String lTime;

        /**
         * 扩展字段
         */
        public String ex;

        /**
         * 查询本地已存在的mId
         *
         * @param context 上下文对象
         * @param mIds    需要查询的mId数组
         * @param userId  用户id
         * @return 本地存在的mId
         */
        public static ArrayList<String> queryMIds(Context context, String[] mIds, String userId) {
            // Returns those of the given mIds that already have a row for userId.
            return queryByColumnValue(context, contentUri, idProjection, "mId", mIds, "userId", userId);
        }

        /**
         * 根据会话id、类型、扩展值和用户id查询obj
         *
         * @param context 上下文对象
         * @param userId  用户id
         * @param mt      类型
         * @param cId     会话id
         * @param ex      扩展值
         * @return obj对象
         */
        public static String queryObjByCidMtEx(Context context, String userId, String mt, String cId, String ex) {
            // Several rows can match. The lTime DESC order makes the most recently modified one
            // the result.
            return getFirstString(queryContentSorted(context, contentUri, objProjection,
                    "cId=? AND mT=? AND ex=? AND userId=? AND status NOT IN ('d')",
                    new String[]{cId, mt, ex, userId}, "lTime DESC "));
        }

        public String getCId() {
            return cId;
        }

        public String getKey() {
            return key;
        }

        public String getMId() {
            return mId;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setLTime(String lTime) {
            this.lTime = lTime;
        }

        public String getObj() {
            return obj;
        }

        public void setMT(String mT) {
            this.mT = mT;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setObj(String obj) {
            this.obj = obj;
        }

        /**
         * 指定类型最新创建的一条记录的obj是否为"1"
         *
         * @param context 上下文对象
         * @param userId  当前用户id
         * @param mT      消息类型
         * @return true: 是; false: 否或没有记录
         */
        public static boolean hasUserMessage(Context context, String userId, String mT) {
            // Rows with status 'd' are excluded, as in the other lookups that carry this clause.
            String whereBuilder = "userId=? AND mT=? AND status NOT IN ('d')";
            String[] whereArgs = new String[]{userId, mT};
            Cursor cursor = null;
            try {
                cursor = queryContentSorted(context, contentUri, objProjection,
                        whereBuilder, whereArgs, "cTime DESC");
                if (moveToFirst(cursor)) {
                    // Only the newest row by cTime counts, and true needs its obj to be exactly
                    // "1". No matching row gives false.
                    return "1".equals(cursor.getString(0));
                }
            } finally {
                if (cursor != null) {
                    closeCursor(cursor);
                }
            }
            return false;
        }

        /**
         * 根据mt,用户id和ex查询obj对象
         *
         * @param context 上下文对象
         * @param userId  当前用户的id
         * @param mt      类型
         * @param ex      扩展值
         * @return obj对象
         */
        public static String queryObjByMtEx(Context context, String userId, String mt, String ex) {
            String whereBuilder = "mT=? AND ex=? AND userId=? AND status NOT IN ('d')";
            String[] whereArgs1 = new String[]{mt, ex, userId};
            // The lTime DESC order makes the most recently modified matching row supply the obj.
            String sortOrder = "lTime DESC";

            return getFirstString(queryContentSorted(context, contentUri, objProjection,
                    whereBuilder, whereArgs1, sortOrder));
        }

        public void setCId(String cId) {
            this.cId = cId;
        }

        public void setCTime(String cTime) {
            this.cTime = cTime;
        }

        public void setEx(String ex) {
            this.ex = ex;
        }

        public String getMT() {
            return mT;
        }

        public String getStatus() {
            return status;
        }

        public void setMId(String mId) {
            this.mId = mId;
        }

        /**
         * 根据类型和用户id查询obj
         *
         * @param context 上下文对象
         * @param userId  用户id
         * @param mt      消息类型
         */
        public static String queryObjByMtUser(Context context, String userId, String mt) {
            String where = "mT=?  AND userId=? AND status NOT IN ('d')";
            String[] whereArgs = new String[]{mt, userId};
            String sortOrder = "lTime DESC ";

            // The lTime DESC order makes the most recently modified matching row supply the obj.
            return getFirstString(queryContentSorted(context, contentUri, objProjection,
                    where, whereArgs, sortOrder));
        }

        /**
         * 查询免打扰的ex值
         *
         * @param context 上下文对象
         * @param userId  用户id
         * @return 免打扰的ex值
         */
        public static ArrayList<String> queryDisturbOnExs(Context context, String userId) {
            // The first placeholder binds cId to the userId value, so only rows whose cId equals
            // the user id match. obj must be the string "true" and ex must be non-empty.
            String where = "cId=? AND mT=? AND ex IS NOT NULL AND ex!='' AND userId=? AND status NOT IN ('d') AND obj=?";
            String[] args = new String[]{userId, "m_disturb_on", userId, "true"};
            return getStringList(queryContent(context, contentUri, exProjection,
                    where, args));
        }

        /**
         * 根据扩展值，类型key和用户id查询 获取其中mId最大一条
         *
         * @param context 上下文对象
         * @param ex      扩展参数
         * @param mt      消息类型
         * @param userId  用户id
         * @return 返回mId最大的一条记录
         */
        public static MessageRecord2 queryLatestByMtEx(Context context, String ex, String mt, String userId) {
            String where = "mT=? AND ex=? AND userId=? AND status NOT IN ('d')";
            String[] whereArgs = new String[]{mt, ex, userId};
            // LIMIT 1 is carried in the sort clause. The cast makes mId compare as a number. As
            // text, "9" sorts above "10"; as integers, 10 comes first.
            String sortOrder = "CAST (mId AS INTEGER) DESC LIMIT 1";

            Cursor cursor = null;
            try {
                cursor = queryContentSorted(context, contentUri, fullProjection, where, whereArgs, sortOrder);
                if (moveToFirst(cursor)) {
                    MessageRecord2 v = new MessageRecord2();
                    fillFromCursor(cursor, v);
                    return v;
                }
            } finally {
                closeCursor(cursor);
            }
            return null;
        }

        /**
         * 根据类型、用户和会话id取得会话记录
         *
         * @param context 上下文对象
         * @param mt      消息类型
         * @param userId  用户id
         * @param cId     会话id
         * @return 会话记录实例
         */
        public static MessageRecord2 queryByMtUserCid(Context context, String mt, String userId, String cId) {
            // There is no sort order, so when several rows match, which one is returned is not
            // fixed.
            String where = "mT=? AND userId=? AND status NOT IN ('d') AND cId=?";
            Cursor cursor = null;
            try {
                cursor = queryContent(context, contentUri, fullProjection, where, new String[]{mt, userId, cId});
                if (moveToFirst(cursor)) {
                    MessageRecord2 v = new MessageRecord2();
                    fillFromCursor(cursor, v);
                    return v;
                }
            } finally {
                closeCursor(cursor);
            }

            return null;
        }

        /**
         * 查询m_school_group_display类型中obj为0或false的ex值
         *
         * @param context   上下文对象
         * @param userId    用户id
         * @return ex值列表
         */
        public static ArrayList<String> querySchoolDisplayExs(Context context, String userId) {
            // Both "0" and "false" in obj select the row, and only non-empty ex values are
            // returned.
            String where = "mT=? AND ex IS NOT NULL AND ex!='' AND userId=? AND status NOT IN ('d') AND (obj=? OR obj=?)";
            String[] args = new String[]{"m_school_group_display", userId, String.valueOf(0), "false"};
            return getStringList(queryContent(context, contentUri, exProjection, where, args));
        }

        /**
         * 根据类型和用户id查询数据
         *
         * @param context 上下文对象
         * @param mt      消息类型
         * @param userId  用户id
         * @return MessageRecord2 实例
         */
        public static MessageRecord2 queryByMtUser(Context context, String mt, String userId) {
            Cursor cursor = null;
            try {
                // There is no sort order, so when several rows of this type exist, which one is
                // returned is not fixed.
                cursor = queryContent(context, contentUri, fullProjection, "mT=? AND userId=? AND status NOT IN ('d')", new String[]{mt, userId});
                if (moveToFirst(cursor)) {
                    MessageRecord2 v = new MessageRecord2();
                    fillFromCursor(cursor, v);
                    return v;
                }
            } finally {
                closeCursor(cursor);
            }

            return null;
        }

        /**
         * 查询自动打开设置的ex值
         *
         * @param context 上下文对象
         * @param userId  用户id
         * @return ex值
         */
        public static String queryAutoOpenEx(Context context, String userId) {
            // Only non-empty ex values qualify. When several rows match, the most recently
            // modified one wins.
            String where = "mT=? AND ex IS NOT NULL AND ex!='' AND userId=? AND status NOT IN ('d')";
            String[] args = new String[]{"m_group_auto_open", userId};
            String sortOrder = "lTime DESC ";

            return getFirstString(queryContentSorted(context, contentUri, exProjection,
                    where, args, sortOrder));
        }

        /**
         * 根据extra、消息类型和userId取得会话记录
         *
         * @param context 上下文对象
         * @param ex      扩展参数
         * @param mT      消息类型
         * @param userId  用户id
         * @return MessageRecord2 实例
         */
        public static MessageRecord2 queryByMtExUser(Context context, String ex, String mT, String userId) {
            String where = "mT=? AND ex=? AND userId=? AND status NOT IN ('d')";
            String[] whereArgs = new String[]{mT, ex, userId};
            Cursor cursor = null;
            try {
                // There is no sort order, so when several rows share mT, ex and userId, which one
                // is returned is not fixed.
                cursor = queryContent(context, contentUri, fullProjection, where, whereArgs);
                if (moveToFirst(cursor)) {
                    MessageRecord2 v = new MessageRecord2();
                    fillFromCursor(cursor, v);
                    return v;
                }
            } finally {
                closeCursor(cursor);
            }

            return null;
        }

        /**
         * 本地是否存在指定类型、用户和obj的记录
         *
         * @param context 上下文对象
         * @param userId  用户id
         * @param mt      消息类型
         * @param obj     obj具体的值
         * @return 标志
         */
        public static boolean existsByMtUserObj(Context context, String userId, String mt, String obj) {
            // Unlike most lookups in this class, this one has no status filter, so rows with
            // status 'd' still count as existing.
            String where = "mT=? AND " +
                    "userId=?  AND " + "obj=?";
            String[] whereArgs = new String[]{mt, userId, obj};
            String sortOrder = "lTime DESC";

            Cursor cursor = null;
            try {
                cursor = queryContentSorted(context, contentUri, ContentQueries.PROJECTION_ID,
                        where, whereArgs, sortOrder);
                return count(cursor) > 0;
            } finally {
                if (cursor != null) {
                    closeCursor(cursor);
                }
            }
        }

        /**
         * 根据会话ID和消息类型、用户、扩展参数，取得会话记录
         *
         * @param context 上下文对象
         * @param userId  用户id
         * @param mT      消息类型
         * @param cId     会话id
         * @param ex      扩展参数
         * @return 会话记录列表
         */
        public static ArrayList<MessageRecord2> listByCidMtExUser(Context context, String userId, String mT, String cId, String ex) {
            String where = "cId=? AND mT=? AND ex=? AND userId=? AND status NOT IN ('d')";
            Cursor cursor = null;
            try {
                cursor = queryContent(context, contentUri, fullProjection, where, new String[]{cId, mT, ex, userId});
                // Returns null, not an empty list, when nothing matches. The loop starts from
                // moveToNext, so the cursor must still be before the first row when the loop
                // begins.
                if (count(cursor) > 0) {
                    ArrayList<MessageRecord2> list = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        MessageRecord2 v = new MessageRecord2();
                        list.add(v);
                        fillFromCursor(cursor, v);
                    }
                    return list;
                }
            } finally {
                closeCursor(cursor);
            }

            return null;
        }

        /**
         * 根据扩展参数查找会话
         *
         * @param context 上下文对象
         * @param ex      扩展参数
         * @param mTs     消息类型的列表
         * @param userId  用户id
         * @return 会话记录列表
         */
        public static ArrayList<MessageRecord2> listByExUsers(Context context, String ex, String[] mTs, String userId) {
            StringBuilder builder = new StringBuilder("ex");
            builder.append("=?");
            builder.append(" AND ");
            builder.append("mT");
            appendInClause(mTs.length, builder);
            builder.append(" AND ").append("userId").append("=?")
                    .append(" AND ").append("status").append(" NOT IN ('d')");

            // Arguments follow placeholder order: ex, one slot per type, then userId. With three
            // mTs the array has 5 slots: [ex, t0, t1, t2, userId].
            String[] whereArgs = new String[mTs.length + 2];
            whereArgs[0] = ex;
            System.arraycopy(mTs, 0, whereArgs, 1, mTs.length);
            whereArgs[whereArgs.length - 1] = userId;

            Cursor cursor = null;
            try {
                cursor = queryContent(context, contentUri, fullProjection, builder.toString(), whereArgs);
                // As in listByCidMtExUser, no matching rows gives null rather than an empty list.
                // The loop relies on the cursor still being before the first row.
                if (count(cursor) > 0) {
                    ArrayList<MessageRecord2> list = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        MessageRecord2 v = new MessageRecord2();
                        list.add(v);
                        fillFromCursor(cursor, v);
                    }
                    return list;
                }
            } finally {
                closeCursor(cursor);
            }

            return null;
        }

        /**
         * 按类型删除旧记录后插入新记录
         *
         * @param context  上下文对象
         * @param metaData 数据实体
         * @param userId   用户id
         */
        public static void replaceByMetaData(Context context, MetaData metaData, String userId) {
            MessageRecord2 v = new MessageRecord2();
            GroupManager.fillFromMetaData(v, metaData);
            ContentValues values = new ContentValues();
            v.setUserId(userId);
            v.putValues(values);
            // The delete runs before the insert so the new row is not removed along with the old
            // ones. It matches on mT alone, so rows of that type are removed for every userId, not
            // just this one.
            deleteContent(context, contentUri, "mT=?", new String[]{metaData.getMetaType()});
            insertContent(context, contentUri, values);
        }

        /**
         * Column indexes follow fullProjection: 0 key, 1 obj, 2 mId, 3 mT, 4 cId. Reordering or
         * inserting a column in fullProjection shifts every read here. ex, status, cTime and lTime
         * are not selected, so they stay null on records built by this method.
         */
        private static void fillFromCursor(Cursor cursor, MessageRecord2 v) {
            v.setKey(cursor.getString(0));
            v.setObj(cursor.getString(1));
            v.setMId(cursor.getString(2));
            v.setMT(cursor.getString(3));
            v.setCId(cursor.getString(4));
        }

        @Override
        public void putValues(ContentValues values) {
            // Null fields are left out of values, so the insert or update built from this record
            // touches only the columns that were set.
            if (key != null) values.put("key", key);
            if (obj != null) values.put("obj", obj);
            if (mId != null) values.put("mId", mId);
            if (cId != null) values.put("cId", cId);
            if (mT != null) values.put("mT", mT);
            if (cTime != null) values.put("cTime", cTime);
            if (lTime != null) values.put("lTime", lTime);
            if (status != null) values.put("status", status);
            if (ex != null) values.put("ex", ex);
            String userId = getUserId();
            if (userId != null) values.put("userId", userId);
        }
    }

    /**
     * 应用关系列表
     */
    public static class GroupAppRecord extends ContentQueries implements ContentUris2.GroupAppRecordable, MultiItemEntity {
        protected static final Uri CONTENT_URI = ContentUris2.GroupAppContract.CONTENT_URI;
        protected static String[] PROJECTION_APP_ID = new String[]{"aId"};
        protected static String[] PROJECTION = new String[]{"aId",
                "gId",
                "type",
                "name",
                "dm",
                "logo",
                "npIc",
                "mnIc",
                "mpIc",
                "hc",
                "iAd"};

        private int isClick;

        private String appCategoryName;

        private Integer appCategorySort;

        public Integer itemType;

        private boolean isSmsApp;
        private String relationId;
        /**
         * 分组id
         */
        private String groupNumber;
        /**
         * 应用的类型
         */
        private String type;
        /**
         * 名称
         */
        private String name;
        /**
         * 新应用图标(正常)
         */
        private String newIconNormal;
        /**
         * 新应用图标(选中)
         */
        private String newIconPressed;
        /**
         * 应用消息图标(正常)
         */
        private String msgIconNormal;
        /**
         * 应用消息图标(选中)
         */
        private String msgIconPressed;
        /**
         * 显示模式
         */
        private int displayMode = -888;
        /**
         * 是否是管理员
         */
        private int isAdmin;
        private String info;
        /**
         * 显示排序
         */
        private int sort = -888;
        /**
         * 隐藏的客户端
         */
        private String hideClient;
        private String status;
        public String createTime;
        private String lastModifyTime;
        /**
         * 连接地址
         */
        private String url;
        private int isNew;
        private String recommend;
        private int forward;
        /**
         * 描述
         */
        public String des;

        /**
         * 描述
         */
        public String parseDes;

        /**
         * 是否显示蒙版
         */
        public Integer isShowShade;

        /**
         * 汇报地址
         */
        private String reportUrl;

        /**
         * 统计数字
         */
        public Integer count;
        public String isShowInAbout;

        public void setNothing(String val) {

        }

        public void setAppCategorySort(Integer appCategorySort) {
            this.appCategorySort = appCategorySort;
        }

        public void setShowShade(Integer showShade) {
            isShowShade = showShade;
        }

        public String getAppCategoryName() {
            return appCategoryName;
        }

        public Integer getAppCategorySort() {
            return appCategorySort;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setHideClient(String hideClient) {
            this.hideClient = hideClient;
        }

        public String getInfo() {
            return info;
        }

        @Override
        public int getItemType() {
            // An unset itemType reports 1 to the adapter.
            return null == itemType ? 1 : itemType;
        }

        public void setLastModifyTime(String lastModifyTime) {
            this.lastModifyTime = lastModifyTime;
        }

        public void setMsgIconNormal(String msgIconNormal) {
            this.msgIconNormal = msgIconNormal;
        }

        public void setMsgIconPressed(String msgIconPressed) {
            this.msgIconPressed = msgIconPressed;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNewIconNormal(String newIconNormal) {
            this.newIconNormal = newIconNormal;
        }

        public String getName() {
            return name;
        }

        public String getRelationId() {
            return relationId;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public void setRelationId(String relationId) {
            this.relationId = relationId;
        }

        public String getType() {
            return type;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setDisplayMode(int displayMode) {
            this.displayMode = displayMode;
        }

        public void setForward(int forward) {
            this.forward = forward;
        }

        public void setAppCategoryName(String appCategoryName) {
            this.appCategoryName = appCategoryName;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getDisplayMode() {
            return displayMode;
        }

        public int getForward() {
            return forward;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public int getIsAdmin() {
            return isAdmin;
        }

        public int getIsClick() {
            return isClick;
        }

        public int getIsNew() {
            return isNew;
        }

        public String getMsgIconNormal() {
            return msgIconNormal;
        }

        public String getMsgIconPressed() {
            return msgIconPressed;
        }

        public void setNewIconPressed(String newIconPressed) {
            this.newIconPressed = newIconPressed;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public String getStatus() {
            return status;
        }

        public void setReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
        }

        public String getUrl() {
            return url;
        }

        public boolean isSmsApp() {
            return isSmsApp;
        }

        /**
         * 根据用户id和applicationIds来取得本地存在的应用id
         *
         * @param context        上下文
         * @param applicationIds 应用id
         * @param userId         当前用户
         * @return 返回应用id数组
         */
        public static ArrayList<String> queryAppIds(Context context, String[] applicationIds, String userId) {
            // Returns those of the given applicationIds that already have a row for userId.
            return queryByColumnValue(context, CONTENT_URI, PROJECTION_APP_ID,
                    "aId", applicationIds,
                    "userId", userId);
        }

        /**
         * 根据用户id，班级,类型和列名获取对应的值
         *
         * @param context 上下文
         * @param column  列名
         * @param groupId 班级id
         * @param type    应用类型
         * @param userId  用户id
         * @return 返回对应值
         */
        public static String queryColumnValue(Context context, String column, String groupId, String type, String userId) {
            String where = "gId=? AND type=? AND userId=? AND status NOT IN ('d')";
            String[] args = new String[]{groupId, type, userId};

            // column goes into the projection unbound, so it must be a real column name of the
            // table.
            return getFirstString(queryContent(context, CONTENT_URI, new String[]{column},
                    where, args));
        }

        public void setIsAdmin(int isAdmin) {
            this.isAdmin = isAdmin;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public static boolean existsApp(Context context, String groupId, String appType, String userId) {
            // There is no status filter here, so rows with status 'd' count as existing.
            // queryColumnValue and queryShowShadeMap exclude them.
            String where = "gId=? AND type=? AND userId=?";
            String[] args = new String[]{groupId, appType, userId};

            return hasRows(queryContent(context, CONTENT_URI, ContentQueries.PROJECTION_ID, where, args));
        }

        /**
         * 返回应用集合
         * key为应用type
         * value为showShade值
         */
        public static HashMap<String, Integer> queryShowShadeMap(Context context, String groupId, String userId) {
            HashMap<String, Integer> map = new HashMap<>();
            String[] args = new String[]{groupId, userId};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(CONTENT_URI,
                        new String[]{"type", "showShade"},
                        "gId=? and userId=? AND status NOT IN ('d')", args, null);
                if (count(cursor) > 0) {
                    while (cursor.moveToNext()) {
                        String type = cursor.getString(0);
                        int isShowShadeValue = cursor.getInt(1);
                        // The first row seen for a type wins, and later rows with the same type
                        // are skipped. The query has no sort order, so which duplicate comes first
                        // is not fixed.
                        if (map.containsKey(type)) {
                            continue;
                        }
                        map.put(type, isShowShadeValue);
                    }
                }

            } finally {
                closeCursor(cursor);
            }
            return map;
        }

        /**
         * 根据应用类型和用户id查询是否存在应用
         *
         * @param context 上下文实例
         * @param type    应用类型值
         * @param userId  当前用户id
         * @return 标志
         */
        public static boolean existsAppType(Context context, String type, String userId) {
            String where = "type=? AND userId=?";
            String[] args = new String[]{type, userId};
            // There is no group or status filter, so a row of this type in any group, including
            // one with status 'd', makes this true.
            return hasRows(queryContent(context, CONTENT_URI, ContentQueries.PROJECTION_ID, where, args));
        }

        /**
         * 是否存在可见的指定类型的应用
         *
         * @param context        上下文对象
         * @param groupId        班级id
         * @param type           应用类型
         * @param userId         用户id
         * @param displayModeStr 显示模式值
         * @return true: 存在, false: 不存在
         */
        public static boolean hasVisibleApp(Context context, String groupId, String type, String userId, String displayModeStr) {
            // NOT LIKE on a null hc yields null rather than true, so the explicit "OR hc IS NULL"
            // is what keeps rows with no hidden-client value. dm is compared against the string
            // displayModeStr.
            String where = "gId=? AND type=? AND userId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.dm=?";
            // displayModeStr is bound as a string, so it must match the stored dm value in that
            // form.
            String[] args = new String[]{groupId, type, userId, displayModeStr};
            return hasRows(queryContent(context, CONTENT_URI, ContentQueries.PROJECTION_ID,
                    where, args));
        }

        /**
         * 是否有指定类型中的一个可见的应用
         *
         * @param context        上下文对象
         * @param groupId           班级id
         * @param types          应用类型数组
         * @param userId         用户id
         * @param displayModeStr 显示类型值
         * @return true: 有可见的指定类型的应用; false: 没有
         */
        public static boolean hasVisibleAppsByTypes(Context context, String groupId, String[] types, String userId, String displayModeStr) {
            StringBuilder sb = new StringBuilder();
            sb.append("gId=? AND type");
            appendInClause(types.length, sb);

            sb.append(" AND userId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.dm=?");

            // Argument order must match placeholder order: groupId, one slot per type, userId,
            // displayModeStr. With two types the array has 5 slots: [gId, t0, t1, userId, dm].
            String[] whereArgs = new String[types.length + 3];
            whereArgs[0] = groupId;
            System.arraycopy(types, 0, whereArgs, 1, types.length);
            whereArgs[whereArgs.length - 2] = userId;
            whereArgs[whereArgs.length - 1] = displayModeStr;

            return hasRows(queryContent(context, CONTENT_URI, ContentQueries.PROJECTION_ID,
                    sb.toString(), whereArgs));
        }


        /**
         * 根据分组和应用类型查询应用
         *
         * @param context       上下文对象
         * @param groupId          班级id
         * @param type          应用类型
         * @param userId        用户id
         * @return 返回应用记录
         */
        public static GroupAppRecord findByGroupAndType(Context context, String groupId, String type, String userId) {
            // There is no status filter or sort order. A row with status 'd' can be returned, and
            // when several rows match, which one is returned is not fixed.
            String where = "gId=? AND type=? AND userId=?";
            Cursor cursor = null;
            try {
                cursor = queryContent(context, CONTENT_URI, PROJECTION, where, new String[]{groupId, type, userId});
                if (moveToFirst(cursor)) {
                    GroupAppRecord v = new GroupAppRecord();
                    fillFromCursor(v, cursor);
                    return v;
                }
            } finally {
                closeCursor(cursor);
            }

            return null;
        }

        /**
         * Indexes follow PROJECTION: 0 aId into relationId, 1 gId into groupNumber, 2 type, 3
         * name, 4 dm, 5 logo, 6 npIc, 7 mnIc, 8 mpIc, 9 hc, 10 iAd. Any change to PROJECTION must
         * be mirrored here.
         */
        private static void fillFromCursor(GroupAppRecord v, Cursor cursor) {
            v.setRelationId(cursor.getString(0));
            v.setGroupNumber(cursor.getString(1));
            v.setType(cursor.getString(2));
            v.setName(cursor.getString(3));
            v.setDisplayMode(cursor.getInt(4));
            v.setNewIconNormal(cursor.getString(5));
            v.setNewIconPressed(cursor.getString(6));
            v.setMsgIconNormal(cursor.getString(7));
            v.setMsgIconPressed(cursor.getString(8));
            v.setHideClient(cursor.getString(9));
            v.setIsAdmin(cursor.getInt(10));
        }

        @Override
        public void putValues(ContentValues values) {
            // Field names differ from column names. relationId goes to aId, groupNumber to gId,
            // newIconNormal to logo, createTime to ct, lastModifyTime to lt, recommend to rcm and
            // isShowShade to showShade.
            if (relationId != null) values.put("aId", relationId);
            if (groupNumber != null) values.put("gId", groupNumber);
            if (type != null) values.put("type", type);
            if (name != null) values.put("name", name);
            if (newIconNormal != null)
                values.put("logo", newIconNormal);
            if (status != null) values.put("status", status);
            if (createTime != null)
                values.put("ct", createTime);
            if (lastModifyTime != null)
                values.put("lt", lastModifyTime);
            // -888 marks an int as unset, so displayMode and sort are written only after a setter
            // or a cursor fill has changed them. isAdmin starts at 0, not -888, so it is written
            // unless it was explicitly set to -888. count is skipped when it is null or -888.
            if (displayMode != -888)
                values.put("dm", displayMode);
            if (sort != -888)
                values.put("sort", sort);
            if (hideClient != null)
                values.put("hc", hideClient);
            if (newIconPressed != null)
                values.put("npIc", newIconPressed);
            if (msgIconNormal != null)
                values.put("mnIc", msgIconNormal);
            if (msgIconPressed != null)
                values.put("mpIc", msgIconPressed);
            if (recommend != null)
                values.put("rcm", recommend);
            if (isAdmin != -888)
                values.put("iAd", isAdmin);
            String userId = getUserId();
            if (userId != null)
                values.put("userId", userId);
            if (count != null && count != -888)
                values.put("count", count);
            if (isShowShade != null)
                values.put("showShade", isShowShade);
        }
    }
}
