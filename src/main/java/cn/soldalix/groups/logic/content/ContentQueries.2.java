package cn.soldalix.groups.logic.content;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.Constants;

import java.util.ArrayList;
import java.util.List;

public class ContentQueries {

    /**
     * Row of the system message table. The query helpers are static, and the instance fields only
     * feed putValues.
     */
    public static class MessageRecord3 extends ContentQueries implements ContentContract.MessageRecord3Recordable {
        private String msgId;
        /** 标题 */
        private String title;
        private String content;
        private String ex;
        private String gNO;
        private String iAction;
        private long eTime;
        private long cTime;
        private long sTime;
        private long modifyTime;
        private String status;
        public String type;
        public String mt;
        public String fu;

        public static final String[] columns = new String[]{ "msgId" };
        public static final Uri contentUri = ContentContract.SysMessageUris.CONTENT_URI;

        public static ArrayList<String> queryMsgIds(Context context, String[] msgIds, String userId) {
            return queryByColumnValue(context, contentUri, columns, "msgId", msgIds, "userId", userId);
        }

        /** 创建时间 */
        public void setCTime(long time) {
            cTime = time;
        }

        public String getContent() {
            return content;
        }

        public String getEx() {
            return ex;
        }

        public String getGNO() {
            return gNO;
        }

        public String getIAction() {
            return iAction;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /** 消息标题 */
        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setEx(String ex) {
            this.ex = ex;
        }

        public void setGNO(String gNO) {
            this.gNO = gNO;
        }

        public void setIAction(String iAction) {
            this.iAction = iAction;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setETime(long eventTime) {
            eTime = eventTime;
        }

        public void setModifyTime(long time) {
            modifyTime = time;
        }

        public void setSTime(long sTime) {
            this.sTime = sTime;
        }

        /** 更新单条消息的状态 */
        public static void markStatus(Context context, String userId, String msgId, int state) {
            ContentValues values = new ContentValues();
            values.put("status", Integer.valueOf(state));

            // Only the row matching both userId and msgId changes. The arguments follow that
            // order.
            updateContent(context, ContentContract.SysMessageUris.CONTENT_URI,
                    values, "userId=? AND msgId=?",
                    new String[] {userId, msgId});
        }

        /** 将该 gNO 下的消息状态置为 0，sql 为追加的条件 */
        public static void markDeleted(Context context, String userId, String gNO, String sql) {
            ContentValues statusValues = new ContentValues();
            statusValues.put("status", Integer.valueOf(0));

            ContentQueries.updateContent(context, ContentContract.SysMessageUris.CONTENT_URI, statusValues,
                    "userId=? AND gNO=?  AND type != 9000" + sql,
                    new String[] {userId, gNO });
        }

        @Override
        public void putValues(ContentValues values) {
            // The superclass writes first. ContentValues.put replaces a key, so values set below
            // win over any the superclass put under the same name.
            super.putValues(values);
            // A null field is left out, so an update through these values keeps that column's
            // stored value.
            if (msgId != null) {
                values.put("msgId", msgId);
            }
            if (title != null) {
                values.put("title", title);
            }
            if (content != null) {
                values.put("content", content);
            }
            if (ex != null) {
                values.put("ex", ex);
            }
            if (gNO != null) {
                values.put("gNO", gNO);
            }
            if (iAction != null) {
                values.put("iAction", iAction);
            }
            // -888 marks a time as not set and keeps it out of the values. These fields start at
            // 0, so a time that was never set is written as 0.
            if (sTime != -888L) {
                values.put("sTime", Long.valueOf(sTime));
            }
            if (eTime != -888L) {
                values.put("eTime", Long.valueOf(eTime));
            }
            if (cTime != -888L) {
                values.put("cTime", Long.valueOf(cTime));
            }
            if (modifyTime != -888L) {
                values.put("modifyTime", Long.valueOf(modifyTime));
            }
            if (status != null) {
                values.put("status", status);
            }
            if (type != null) {
                values.put("type", type);
            }
            if (mt != null) {
                values.put("mt", mt);
            }
            if (fu != null) {
                values.put("fu", fu);
            }
            String ui = getUserId();
            if (ui != null) {
                values.put("userId", ui);
            }
        }
    }

    /**
     * Looks up a person's name by personId for one user.
     */
    public static class PersonNameQuery extends ContentQueries implements ContentContract.PersonNameSource {

        private static final Uri personUri = ContentContract.PersonTable.CONTENT_URI;

        /**
         * Arguments follow the selection: id for personId, then userId. No status filter is
         * applied.
         */
        public static String queryPersonName(Context context, String id, String userId) {
            return getFirstString(queryContent(context, personUri,
                    new String[]{ "name" }, "personId=? AND userId=?", new String[]{ id, userId }));
        }
    }

    /**
     * Row of the app table. The static helpers return null rather than an empty result when
     * nothing matches.
     */
    public static class AppInfo2 extends ContentQueries implements ContentContract.AppInfoRecordable {

        protected static final Uri contentUri = ContentContract.AppTable.CONTENT_URI;

        /**
         * Order is fixed: readFrom reads these by position from 0 to 18, so adding, removing or
         * moving a column here must be matched there.
         */
        protected static final String[] columns = new String[]{ "appId", "type", "name", "logo",
                "npIc", "mnIc", "mpIc",
                "url", "isF", "pId",
                "desc", "info", "title",
                "qUrl", "rUrl",
                "app_ca_name", "app_ca_sort", "sort", "sInAbout"};

        protected static String[] appIdColumns = new String[]{ "appId" };

        private String appId_;
        private String type_;
        private String name;
        private int isF;
        private String url;
        private String npIc;
        private String mnIc;
        private String mpIc;
        private String logo;
        private int sort;
        private long lt;
        private String pId;
        private String desc;
        private String info;
        private String json;
        private String title;
        private String qUrl;
        private String rUrl;
        private String appCaName;
        private String status;
        private Integer appCaSort;
        public String sInAbout;

        /**
         * -888 marks lt, sort and isF as not set, so putValues leaves them out until a setter
         * gives them a value.
         */
        public AppInfo2() {
            lt = -888l;
            sort = -888;
            isF = -888;
        }

        public void setAppCaSort(Integer appCaSort) {
            this.appCaSort = appCaSort;
        }

        public void setLt(long lt) {
            this.lt = lt;
        }

        public String getAppCaName() {
            return appCaName;
        }

        public void setAppId(String appId_) {
            this.appId_ = appId_;
        }

        public String getDesc() {
            return desc;
        }

        public String getInfo() {
            return info;
        }

        /**
         * Returns -888 when isF was never set or read.
         */
        public Integer getIsF() {
            return isF;
        }

        public void setJson(String json) {
            this.json = json;
        }

        public String getMnIc() {
            return mnIc;
        }

        public void setMnIc(String mnIc) {
            this.mnIc = mnIc;
        }

        public String getName() {
            return name;
        }

        public void setMpIc(String mpIc) {
            this.mpIc = mpIc;
        }

        public int getSort() {
            return sort;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getType() {
            return type_;
        }

        public void setNpIc(String npIc) {
            this.npIc = npIc;
        }

        public String getUrl() {
            return url;
        }

        public void setPId(String pId) {
            this.pId = pId;
        }

        public void setQUrl(String qUrl) {
            this.qUrl = qUrl;
        }

        public void setRUrl(String rUrl) {
            this.rUrl = rUrl;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type_ = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setIsF(int isF) {
            this.isF = isF;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setAppCaName(String appCaName) {
            this.appCaName = appCaName;
        }

        public String getAppId() {
            return appId_;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public static ArrayList<String> queryAppIds(Context context, String[] ids, String userId) {
            return queryByColumnValue(context, contentUri, appIdColumns, "appId", ids, "userId", userId);
        }

        /**
         * Unlike queryOneByType, there is no status filter, so a row marked 'd' can supply the
         * rUrl.
         */
        public static String queryRUrl(Context context, String type, String userId) {
            return getFirstString(queryContent(context, contentUri,
                    new String[]{"rUrl"}, "type=? AND userId=?",
                    new String[]{type, userId}));
        }

        /**
         * Only the first matching row is read. Returns null when no live row matches, and the
         * cursor is closed on both paths.
         */
        public static AppInfo2 queryOneByType(final Context context, final String userId, final String _type) {
            Cursor cursor = null;
            try {
                cursor = queryContent(context, contentUri,
                        columns, "userId=? AND type=? AND status NOT IN('d')",

                        new String[]{userId, _type});

                if (moveToFirst(cursor)) {
                    final AppInfo2 classInfo = new AppInfo2();
                    readFrom(cursor, classInfo);
                    return classInfo;
                }
            } finally {
                closeCursor(cursor);
            }
            return null;
        }

        /** 获取父应用的 type 为 gt 的应用列表 */
        public static ArrayList<AppInfo2> queryListByType(Context context, final String userId, final String gt) {
            // Returns null, not an empty list, when no row matches.
            ArrayList<AppInfo2> result = null;
            Cursor cursor = null;
            try {
                // Arguments follow the placeholders: userId and gt for the subquery, then userId
                // again for the outer query. A child counts only if its pId is the appId of a
                // parent of type gt, and rows with status 'd' are skipped on both sides.
                cursor = queryContentSorted(context, contentUri, columns,
                        "pId IN (SELECT appId FROM App WHERE userId=? AND type=? AND status NOT IN ('d')) AND userId=? AND status NOT IN ('d')",
                        new String[]{userId, gt, userId}, "sort ASC");
                if (count(cursor) > 0) {
                    result = new ArrayList<AppInfo2>();
                    while (cursor.moveToNext()) {
                        AppInfo2 classInfo = new AppInfo2();
                        readFrom(cursor, classInfo);
                        result.add(classInfo);
                    }
                }

            } finally {
                closeCursor(cursor);
            }
            return result;
        }

        /** 查询 isF 为启用的应用类型 */
        public static ArrayList<String> queryTypes(final Context context, final String userId) {
            // The enabled value is built into the selection from a constant, not bound, so userId
            // is the only argument.
            final Cursor cursor = queryContent(context, contentUri,
                    new String[]{"type"},
                    "userId=? AND isF=" + Constants.ENABLESTATE.enabled
                            + " AND status NOT IN ('d')",
                    new String[]{userId});
            return getStringList(cursor);
        }

        /** 查询"关于应用"列表 */
        public static List<AppInfo2> queryAboutApps(final Context context, final String userId) {
            List<AppInfo2> nearbyAppInfos = null;
            Cursor cursor = null;
            try {
                // sInAbout is compared with the text '1', and rows come back in app_ca_sort order.
                // This query has no status filter, so rows marked 'd' are included.
                cursor = queryContentSorted(context, contentUri, columns,
                        "userId=? AND sInAbout= '1'",
                        new String[]{userId}, "app_ca_sort ASC ");
                if (count(cursor) > 0) {
                    nearbyAppInfos = new ArrayList<AppInfo2>();
                    AppInfo2 info;
                    while (cursor.moveToNext()) {
                        info = new AppInfo2();
                        nearbyAppInfos.add(info);
                        readFrom(cursor, info);
                    }
                }
            } finally {
                closeCursor(cursor);
            }
            return nearbyAppInfos;
        }

        /**
         * Positions follow the columns array, e.g. 8 is isF, 16 is app_ca_sort and 18 is sInAbout.
         * Status, json and lt are not in the projection, so they stay null or -888 on records read
         * here.
         */
        private static void readFrom(Cursor cursor, AppInfo2 classInfo) {
            classInfo.setAppId(cursor.getString(0));
            classInfo.setType(cursor.getString(1));
            classInfo.setName(cursor.getString(2));
            classInfo.setLogo(cursor.getString(3));
            classInfo.setNpIc(cursor.getString(4));
            classInfo.setMnIc(cursor.getString(5));
            classInfo.setMpIc(cursor.getString(6));
            classInfo.setUrl(cursor.getString(7));
            classInfo.setIsF(cursor.getInt(8));
            classInfo.setPId(cursor.getString(9));
            classInfo.setDesc(cursor.getString(10));
            classInfo.setInfo(cursor.getString(11));
            classInfo.setTitle(cursor.getString(12));
            classInfo.setQUrl(cursor.getString(13));
            classInfo.setRUrl(cursor.getString(14));
            classInfo.setAppCaName(cursor.getString(15));
            // Integer.valueOf never returns null, so appCaSort is always set after a read, and
            // putValues writes app_ca_sort for any record read here.
            classInfo.setAppCaSort(Integer.valueOf(cursor.getInt(16)));
            classInfo.setSort(cursor.getInt(17));
            classInfo.sInAbout= cursor.getString(18);
        }

        /**
         * Same selection as queryRUrl, so a row marked 'd' can supply the name.
         */
        public static String queryNameByType(Context context, String type, String userId) {
            return getFirstString(queryContent(context, contentUri,
                    new String[]{"name"}, "type=? AND userId=?",
                    new String[]{type, userId}));
        }

        /**
         * types must not be null, since its size sets how many placeholders follow "type IN". Only
         * apps whose type is listed in GroupAppRelation for this group and role, and whose type is
         * also in types, are returned.
         */
        public static ArrayList<AppInfo2> queryByGroupRelation(
                Context context, String gId, String userId, String role, ArrayList<String> types) {
            final StringBuilder selection = new StringBuilder();
            selection.append("userId=? AND ");
            selection.append("status NOT IN ('d') AND ");
            selection.append("type IN (");
            selection.append(" SELECT DISTINCT type");
            selection.append("  FROM GroupAppRelation");
            selection.append(" WHERE userId=? AND ");
            selection.append("gId=? AND ");
            selection.append("dm=? AND ");
            selection.append("status NOT IN ('d') AND ");
            selection.append("type IN ");
            appendPlaceholders(types.size(), selection);
            selection.append(")");

            // Arguments must follow the placeholders in order: userId for the outer query, then
            // userId, gId and role for the subquery, then every type. With two types that makes
            // six arguments.
            final ArrayList<String> args = new ArrayList<String>();
            args.add(userId);
            args.add(userId);
            args.add(gId);
            args.add(role);
            args.addAll(types);

            ArrayList<AppInfo2> result = null;
            Cursor cursor = null;
            try {
                // A null sort order leaves the row order to the provider.
                cursor = queryContentSorted(context, contentUri, columns, selection.toString(),
                        args.toArray(new String[args.size()]), null);

                if (count(cursor) > 0) {
                    result = new ArrayList<AppInfo2>();
                    while (cursor.moveToNext()) {
                        AppInfo2 classInfo = new AppInfo2();
                        readFrom(cursor, classInfo);
                        result.add(classInfo);
                    }
                }

            } finally {
                closeCursor(cursor);
            }
            return result;
        }

        @Override
        public void putValues(ContentValues values) {
            if (appId_ != null) {
                values.put("appId", appId_);
            }
            if (type_ != null) {
                values.put("type", type_);
            }
            if (name != null) {
                values.put("name", name);
            }
            if (status != null) {
                values.put("status", status);
            }
            if (lt != -888L) {
                values.put("lt", Long.valueOf(lt));
            }
            if (sort != -888) {
                values.put("sort", Integer.valueOf(sort));
            }
            if (logo != null) {
                values.put("logo", logo);
            }
            if (npIc != null) {
                values.put("npIc", npIc);
            }
            if (mnIc != null) {
                values.put("mnIc", mnIc);
            }
            if (mpIc != null) {
                values.put("mpIc", mpIc);
            }
            if (url != null) {
                values.put("url", url);
            }
            if (isF != -888) {
                values.put("isF", Integer.valueOf(isF));
            }
            if (pId != null) {
                values.put("pId", pId);
            }
            if (json != null) {
                values.put("json", json);
            }
            if (desc != null) {
                values.put("desc", desc);
            }
            if (info != null) {
                values.put("info", info);
            }
            if (title != null) {
                values.put("title", title);
            }
            if (qUrl != null) {
                values.put("qUrl", qUrl);
            }
            if (rUrl != null) {
                values.put("rUrl", rUrl);
            }

            String ui = getUserId();
            if (ui != null) {
                values.put("userId", ui);
            }
            if (appCaName != null) {
                values.put("app_ca_name", appCaName);
            }
            if (appCaSort != null) {
                values.put("app_ca_sort", appCaSort);
            }
            if (sInAbout != null) {
                values.put("sInAbout", sInAbout);
            }
        }
    }

    /**
     * Location row stored through the MessageReadTable uri. The queries skip rows whose status is
     * 'd'.
     */
    public static class LocationRecord2 extends ContentQueries implements ContentContract.LocationRecordable {
        private static final String[] columns = new String[]{
                "pId", "msgId",
                "status", "name", "lon", "lat",
                "pType", "cTime", "range"};

        private static final Uri contentUri = ContentContract.MessageReadTable.CONTENT_URI;
        private static final String[] idColumns = new String[]{ "pId" };

        private String pId;
        private String msgId;
        private String status;
        private String name;
        private String lat;
        private String lon;
        private String pType;
        private String cTime;
        private String range;

        /**
         * Returns the first row for this pId whose status is not 'd', or null.
         */
        public static LocationRecord2 queryByPId(Context context, String userId, String pId) {
            Cursor cursor = null;
            try {
                cursor = queryContent(context, contentUri, columns,
                        "userId=? AND pId=? AND status NOT IN ('d')",
                        new String[]{userId, pId});
                if (moveToFirst(cursor)) {
                    LocationRecord2 locationRecord = new LocationRecord2();
                    readFrom(cursor, locationRecord);
                    return locationRecord;
                }
            } finally {
                closeCursor(cursor);
            }
            return null;
        }

        @Override
        public void putValues(ContentValues values) {
            if (pId != null ) {
                values.put("pId", pId);
            }
            if ( msgId != null ) {
                values.put("msgId", msgId);
            }
            if ( status != null ) {
                values.put("status", status);
            }
            if ( name != null ) {
                values.put("name", name);
            }
            if ( lon != null ) {
                values.put("lon", lon);
            }
            if ( lat != null ) {
                values.put("lat", lat);
            }
            if ( pType != null ) {
                values.put("pType", pType);
            }
            if ( cTime != null ) {
                values.put("cTime", cTime);
            }
            String uid = getUserId();
            if ( uid != null ) {
                values.put("userId", uid);
            }
            if ( range != null ) {
                values.put("range", range);
            }
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public String getName() {
            return name;
        }

        /** 纬度 */
        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getPType() {
            return pType;
        }

        public String getStatus() {
            return status;
        }

        /** 名称 */
        public void setName(String name) {
            this.name = name;
        }

        /** 创建时间 */
        public void setCTime(String cTime) {
            this.cTime = cTime;
        }

        /** 经度 */
        public void setLon(String lon) {
            this.lon = lon;
        }

        public void setPId(String pId) {
            this.pId = pId;
        }

        public void setPType(String pType) {
            this.pType = pType;
        }

        public void setRange(String range) {
            this.range = range;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Positions follow the columns array: 4 is lon and 5 is lat. Swapping them in the array
         * without changing this would swap the coordinates.
         */
        private static void readFrom(Cursor cursor, LocationRecord2 locationInfo) {
            final String pid = cursor.getString(0);
            locationInfo.setPId(pid);
            locationInfo.setMsgId(cursor.getString(1));
            locationInfo.setStatus(cursor.getString(2));
            locationInfo.setName(cursor.getString(3));
            locationInfo.setLon(cursor.getString(4));
            locationInfo.setLat(cursor.getString(5));
            locationInfo.setCTime(cursor.getString(7));
            locationInfo.setRange(cursor.getString(8));
        }

        /**
         * The uri comes from the caller, not from contentUri.
         */
        public static ArrayList<String> queryPIds(Context context, Uri uri, String[] ids, String userId) {
            return queryByColumnValue(context, uri, idColumns, "pId", ids, "userId", userId);
        }

        public static LocationRecord2 queryByMsgId(Context context, String userId, String msgId) {
            Cursor cursor = null;
            try {
                cursor = queryContent(context, contentUri, columns,
                        "msgId=? AND userId=? AND status NOT IN ('d')",new String[]{msgId,userId});

                if ( moveToFirst(cursor)) {
                    LocationRecord2 locationRecord = new LocationRecord2();
                    readFrom(cursor, locationRecord);
                    return locationRecord;
                }
            } finally {
                closeCursor(cursor);
            }
            return null;
        }

        /**
         * Same selection as queryByMsgId, but returns every row. Returns null, not an empty list,
         * when none match.
         */
        public static ArrayList<LocationRecord2> queryListByMsgId(Context context, String userId, String msgId) {
            ArrayList<LocationRecord2> result = null;
            Cursor cursor = null;
            try {
                cursor = queryContent(context, contentUri, columns,
                        "msgId=? AND userId=? AND status NOT IN ('d')",new String[]{msgId,userId});

                if ( count(cursor) > 0) {
                    result = new ArrayList<LocationRecord2>();
                    while(cursor.moveToNext()) {
                        final LocationRecord2 locationRecord = new LocationRecord2();
                        readFrom(cursor, locationRecord);
                        result.add(locationRecord);
                    }
                }
            } finally {
                closeCursor(cursor);
            }
            return result;
        }
    }

    /**
     * Time row of the message sign table. The queries skip rows whose status is 'd'.
     */
    public static class TimeRecord extends ContentQueries implements ContentContract.TimeRecordable {
        private static final String[] columns = new String[] {
                "timeId", "time", "title", "type",
                "status" };
        /**
         * These indexes must stay in step with the columns array above.
         */
        private static int timeIdIndex = 0;
        private static int timeIndex = 1;
        private static int titleIndex = 2;
        private static int typeIndex = 3;
        private static int statusIndex = 4;
        private static final String[] timeIdColumns = new String[] { "timeId" };
        private String msgId;
        private long timestamp;
        private String createTime;
        private String modifyTime;
        public static Uri contentUri = ContentContract.MessageSignTable.CONTENT_URI;
        private String timeId;
        private String time;
        /** 标题 */
        private String title;

        /** 状态 */
        private String status;
        /** 类型 */
        private String type;

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setCreateTime(String ct) {
            createTime = ct;
        }

        /**
         * The uri comes from the caller, not from contentUri.
         */
        public static ArrayList<String> queryTimeIds(Context context, Uri uri, String[] ids, String userId) {
            return queryByColumnValue(context, uri, timeIdColumns, "timeId", ids, "userId", userId);
        }

        public String getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }

        public void setModifyTime(String mt){
            modifyTime = mt;
        }

        public String getTimeId() {
            return timeId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getType() {
            return type;
        }

        public void setTimeId(String timeId) {
            this.timeId = timeId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Returns null, not an empty list, when no row with a status other than 'd' matches.
         */
        public static ArrayList<TimeRecord> queryByMsgId(Context context, String userId, String msgId) {
            Cursor cursor =null;
            try{
                cursor= queryContent(context, contentUri, columns,
                       "msgId=? AND userId=? AND status NOT IN ('d')",
                       new String[]{msgId, userId});

                if( count(cursor) > 0 ){
                    ArrayList<TimeRecord> timeRecord = new ArrayList<TimeRecord>();
                    TimeRecord timeInfo;
                    while( cursor.moveToNext()){
                        timeInfo = new TimeRecord();
                        readFrom(cursor, timeInfo);
                        timeRecord.add(timeInfo);
                    }
                    return timeRecord;
                }
            }finally {
                closeCursor(cursor);
            }
            return null;
        }

        /**
         * msgId, timestamp and the create and modify times are not in the projection, so they keep
         * their defaults on records read here.
         */
        public static void readFrom(Cursor cursor, TimeRecord timeRecord){
            timeRecord.setTimeId(cursor.getString(timeIdIndex));
            timeRecord.setTitle(cursor.getString(titleIndex));
            timeRecord.setType(cursor.getString(typeIndex));
            timeRecord.setTime(cursor.getString(timeIndex));
            timeRecord.setStatus(cursor.getString(statusIndex));
        }

        @Override
        public void putValues(ContentValues values){
            super.putValues(values);
            if ( timeId != null) {
                values.put("timeId", timeId);
            }
            if ( msgId != null) {
                values.put("msgId", msgId);
            }
            if ( type != null) {
                values.put("type", type);
            }
            if ( title != null) {
                values.put("title", title);
            }
            if ( time != null) {
                values.put("time", time);
            }
            // timestamp starts at 0, so only an explicit -888 leaves it out.
            if ( timestamp != -888L) {
                values.put("timestamp", Long.valueOf(timestamp));
            }
            // The stored column names are cT and mT, not the field names.
            if ( createTime != null ) {
                values.put("cT", createTime);
            }
            if ( status != null) {
                values.put("status", status);
            }
            if ( modifyTime != null ) {
                values.put("mT", modifyTime);
            }
            // userId comes from getUserId and is added last, after the record's own fields.
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }
    }

    public static class MsgIdQuery extends ContentQueries implements ContentContract.DistinctMsgIdQueries {

        public static ArrayList<String> queryDistinctMsgIds(Context context, String[] ids, String userId) {
            // The projection entry is the SQL text "DISTINCT msgId", not a bare column name.
            return queryByColumnValue(context, ContentContract.MessageTable2.CONTENT_URI,
                    new String[] { "DISTINCT msgId" }, "msgId", ids, "userId", userId);
        }

    }

}
