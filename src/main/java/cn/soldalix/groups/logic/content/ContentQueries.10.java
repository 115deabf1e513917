package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * Static query helpers over content URIs, plus nested row types that write their set fields into
 * ContentValues.
 */
public class ContentQueries {

    /**
     * A single aggregate column, so the query yields one row holding the number of matches.
     */
    public static final String[] PROJECTION_COUNT = {"COUNT(1)"};

    /**
     * A row of the group table. Every lookup here also filters on userId, so one user's groups are
     * never mixed with another's.
     */
    public static class GroupInfo2 extends ContentQueries implements ContentUris2.GroupInfoApi {
        private static final String[] NUMBER_PROJECTION = new String[] { "number" };

        private static final String[] PROJECTION_GID = {"gId"};

        /**
         * fillFromCursor reads these 36 columns by index, not by name, so their order matters. The
         * "time" and "elective" columns written by putValues are not listed here, so a group read
         * back keeps -888 for both and writes neither.
         */
        private static final String[] PROJECTION_ALL = new String[]{
                "gId",
                "number",
                "name",
                "py",
                "type",
                "count",
                "desc",
                "status",
                "cTime",
                "lTime",
                "campus",
                "year",
                "logo",
                "sN",
                "title",
                "sort",
                "pId",
                "ex",
                "identify",
                "oType",
                "isOpen",
                "qCode",
                "vType",
                "isTop",
                "isChat",
                "isNew",
                "isReview",
                "isInvite",
                "isAddressList",
                "isAudit",
                "isOver",
                "isMN",
                "nId",
                "is_stu_new",
                "is_withdraw",
                "is_show_app"};

        // -888 marks a number that has not been set and is left out of the content values.
        private String groupId;
        private String number;
        private String name;
        private String py;
        private String type;
        private int count = -888;
        private String desc;
        private String status;
        private long time = -888L;
        private String title;
        private int sort = -888;
        private String pId;
        private String identify;
        private String oType;
        private int isOpen = -888;
        private int isChat = -888;
        private int isNew = -888;
        private int isReview = -888;
        private int isInvite = -888;
        private int isAddressList = -888;
        private int isAudit = -888;
        private int isOver = -888;
        private int isMN = -888;
        private int elective = -888;
        private String cTime;
        private String lTime;
        private String campus;
        private String year;
        private String logo;
        private String sN;
        private String qCode;
        private String vType;
        /**
         * isTop starts at 0, not at -888 like the other flags. putValues therefore always writes
         * an isTop value, which is 0 unless a caller or fillFromCursor set another.
         */
        private int isTop;
        private String nId;
        private String ex;
        private int isStuNew = -888;
        private int isWithdraw = -888;
        private int isShowApp = -888;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getQCode() {
            return qCode;
        }

        public String getIdentify() {
            return identify;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public void setIdentify(String identify) {
            this.identify = identify;
        }

        public String getEx() {
            return ex;
        }

        public void setEx(String ex) {
            this.ex = ex;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getPy() {
            return py;
        }

        public void setPy(String py) {
            this.py = py;
        }

        public void setCTime(String cTime) {
            this.cTime = cTime;
        }

        public void setLTime(String lTime) {
            this.lTime = lTime;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCampus() {
            return campus;
        }

        public void setCampus(String campus) {
            this.campus = campus;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPId() {
            return pId;
        }

        public String getOType() {
            return oType;
        }

        public int getIsAudit() {
            return isAudit;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getSN() {
            return sN;
        }

        public void setSN(String sN) {
            this.sN = sN;
        }

        public void setNId(String nId) {
            this.nId = nId;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getVType() {
            return vType;
        }

        public int getIsChat() {
            return isChat;
        }

        public int getIsNew() {
            return isNew;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setIsTop(int isTop) {
            this.isTop = isTop;
        }

        public void setVType(String vType) {
            this.vType = vType;
        }

        public void setQCode(String qCode) {
            this.qCode = qCode;
        }

        public int getIsInvite() {
            return isInvite;
        }

        public void setPId(String pId) {
            this.pId = pId;
        }

        public int getIsAddressList() {
            return isAddressList;
        }

        public void setOType(String oType) {
            this.oType = oType;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        public void setElective(int elective) {
            this.elective = elective;
        }

        public int getIsReview() {
            return isReview;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setIsChat(int isChat) {
            this.isChat = isChat;
        }

        public void setIsReview(int isReview) {
            this.isReview = isReview;
        }

        public void setIsInvite(int isInvite) {
            this.isInvite = isInvite;
        }

        public void setIsNew(int isNew) {
            this.isNew = isNew;
        }

        public void setIsAddressList(int isAddressList) {
            this.isAddressList = isAddressList;
        }

        public int getIsOver() {
            return isOver;
        }

        public void setIsOver(int isOver) {
            this.isOver = isOver;
        }

        public int getIsMN() {
            return isMN;
        }

        public void setIsMN(int isMN) {
            this.isMN = isMN;
        }

        public void setIsAudit(int isAudit) {
            this.isAudit = isAudit;
        }

        public int getIsStuNew() {
            return isStuNew;
        }

        public void setIsStuNew(int isStuNew) {
            this.isStuNew = isStuNew;
        }

        public int getIsWithdraw() {
            return isWithdraw;
        }

        public void setIsWithdraw(int isWithdraw) {
            this.isWithdraw = isWithdraw;
        }

        public int getIsShowApp() {
            return isShowApp;
        }

        public void setIsShowApp(int isShowApp) {
            this.isShowApp = isShowApp;
        }

        public static String queryNameByNumber(Context context, Uri uri, String number, String userId) {
            Cursor cursor = queryContent(context, uri, new String[]{"name"},
                    "number=? AND userId=?", new String[]{number, userId});
            return getFirstString(cursor);
        }

        public static String queryType(Context context, Uri uri, String number, String userId) {
            Cursor cursor = queryContent(context, uri, new String[]{"type"},
                    "number=? AND userId=?", new String[]{number, userId});
            return getFirstString(cursor);
        }

        public static String queryPIdByNumber(Context context, Uri uri, String number, String userId) {
            Cursor cursor = queryContent(context, uri, new String[]{"pId"},
                    "number=? AND userId=?", new String[]{number, userId});
            return getFirstString(cursor);
        }

        /**
         * Same lookup as queryPIdByNumber, but always against the group table and for the user
         * currently held by UserInfo.
         */
        public static String queryPIdByNumberForUser(Context context, String number) {
            Cursor cursor = queryContent(context, ContentUris2.GroupTable.CONTENT_URI, new String[]{"pId"},
                    "number=? AND userId=?", new String[]{number, UserInfo.getInstance().getUserId()});
            return getFirstString(cursor);
        }

        /**
         * Projects only gId, so the returned list holds gId values for this user.
         */
        public static ArrayList<String> queryGroupIds(Context context, Uri uri, String[] groupIds, String userId) {
            return queryByColumnValue(context, uri,
                    PROJECTION_GID, "gId", groupIds, "userId", userId);
        }

        /**
         * Returns null both when no type "5" group has this pId and when the matched group's oType
         * is null.
         */
        public static String queryOType(Context context, Uri uri, String userId, String pId) {
            GroupInfo2 groupInfo = findGroupByPId(context, uri, userId, pId);
            return groupInfo != null ? groupInfo.getOType() : null;
        }

        /**
         * Returns the number column of the matched group, not its name.
         */
        public static String queryNameByPId(Context context, Uri uri, String userId, String pId) {
            GroupInfo2 groupInfo = findGroupByPId(context, uri, userId, pId);
            return groupInfo != null ? groupInfo.getNumber() : null;
        }

        /**
         * Returns null, never an empty list. This happens when numList is null or empty and when
         * no row matches, so callers must check for null.
         */
        public static ArrayList<GroupInfo2> listGroups(Context context, Uri uri, String userId, ArrayList<String> numList) {
            // Returning early here means no IN clause is built without placeholders.
            if (numList == null || numList.isEmpty()) {
                return null;
            }
            Cursor cursor = null;
            try {
                int count = numList.size();
                // Slot 0 holds userId for the first placeholder, and the numbers fill slots 1 to
                // count for the IN list. With three numbers the array has four entries, so the
                // clause must end up with exactly count placeholders after "number" for the
                // arguments to line up.
                String[] args = new String[count + 1];
                args[0] = userId;
                StringBuilder sb = new StringBuilder();
                sb.append("userId=?");
                sb.append(" AND number");
                appendInClause(count, sb);
                System.arraycopy(numList.toArray(new String[count]), 0, args, 1, count);
                cursor = queryContent(context, uri, PROJECTION_ALL, sb.toString(), args);
                if (count(cursor) > 0) {
                    ArrayList<GroupInfo2> groups = new ArrayList<GroupInfo2>();
                    while (cursor.moveToNext()) {
                        GroupInfo2 groupInfo = new GroupInfo2();
                        fillFromCursor(cursor, groupInfo);
                        groups.add(groupInfo);
                    }
                    return  groups;
                }
            } finally {
                if (cursor != null) {
                    closeCursor(cursor);
                }
            }
            return null;
        }

        /**
         * Lists only this user's rows whose type is "5". Returns null rather than an empty list
         * when none match.
         */
        public static ArrayList<GroupInfo2> listGroups(Context context, Uri uri, String userId) {
            Cursor cursor = null;
            try {
                cursor = queryContent(context, uri, PROJECTION_ALL, "type=? AND userId=?",
                        new String[]{"5", userId});
                if (count(cursor) > 0) {
                    ArrayList<GroupInfo2> groups = new ArrayList<GroupInfo2>();
                    while (cursor.moveToNext()) {
                        GroupInfo2 groupInfo = new GroupInfo2();
                        fillFromCursor(cursor, groupInfo);
                        groups.add(groupInfo);
                    }
                    return groups;
                }
            } finally {
                closeCursor(cursor);
            }
            return null;
        }

        /**
         * Reads by position, so the order here must match PROJECTION_ALL column for column. Index
         * 0 is gId, 5 is count, 15 is sort, 23 is isTop and 35 is is_show_app. Adding, removing or
         * reordering a column in one place but not the other shifts every later value into the
         * wrong setter.
         */
        private static void fillFromCursor(Cursor cursor, GroupInfo2 groupInfo) {
            int i = 0;
            groupInfo.setGroupId(cursor.getString(i++));
            groupInfo.setNumber(cursor.getString(i++));
            groupInfo.setName(cursor.getString(i++));
            groupInfo.setPy(cursor.getString(i++));
            groupInfo.setType(cursor.getString(i++));
            groupInfo.setCount(cursor.getInt(i++));
            groupInfo.setDesc(cursor.getString(i++));
            groupInfo.setStatus(cursor.getString(i++));
            groupInfo.setCTime(cursor.getString(i++));
            groupInfo.setLTime(cursor.getString(i++));
            groupInfo.setCampus(cursor.getString(i++));
            groupInfo.setYear(cursor.getString(i++));
            groupInfo.setLogo(cursor.getString(i++));
            groupInfo.setSN(cursor.getString(i++));
            groupInfo.setTitle(cursor.getString(i++));
            groupInfo.setSort(cursor.getInt(i++));
            groupInfo.setPId(cursor.getString(i++));
            groupInfo.setEx(cursor.getString(i++));
            groupInfo.setIdentify(cursor.getString(i++));
            groupInfo.setOType(cursor.getString(i++));
            groupInfo.setIsOpen(cursor.getInt(i++));
            groupInfo.setQCode(cursor.getString(i++));
            groupInfo.setVType(cursor.getString(i++));
            groupInfo.setIsTop(cursor.getInt(i++));
            groupInfo.setIsChat(cursor.getInt(i++));
            groupInfo.setIsNew(cursor.getInt(i++));
            groupInfo.setIsReview(cursor.getInt(i++));
            groupInfo.setIsInvite(cursor.getInt(i++));
            groupInfo.setIsAddressList(cursor.getInt(i++));
            groupInfo.setIsAudit(cursor.getInt(i++));
            groupInfo.setIsOver(cursor.getInt(i++));
            groupInfo.setIsMN(cursor.getInt(i++));
            groupInfo.setNId(cursor.getString(i++));
            groupInfo.setIsStuNew(cursor.getInt(i++));
            groupInfo.setIsWithdraw(cursor.getInt(i++));
            groupInfo.setIsShowApp(cursor.getInt(i++));
        }

        /**
         * Filters on type "5" as well as on userId and pId. Only the first matching row is read,
         * even if several rows share the pId.
         */
        public static GroupInfo2 findGroupByPId(Context context, Uri uri, String userId, String pId) {
            Cursor cursor = null;
            GroupInfo2 groupInfo = null;
            try {
                cursor = queryContent(context, uri, PROJECTION_ALL, "type=? AND userId=? AND pId=?",
                        new String[]{"5", userId, pId});
                if (count(cursor) > 0 && cursor.moveToFirst()) {
                    groupInfo = new GroupInfo2();
                    fillFromCursor(cursor, groupInfo);
                }
            } finally {
                if (cursor != null) {
                    closeCursor(cursor);
                }
            }
            return groupInfo;
        }

        /**
         * Any exception during the query or the read is printed and swallowed. A failure therefore
         * looks the same as no match: the result is null.
         */
        public static GroupInfo2 findGroupByNumber(Context context, Uri uri, String number, String userId) {
            Cursor cursor = null;
            GroupInfo2 groupInfo = null;
            try {
                cursor = queryContent(context, uri, PROJECTION_ALL, "number=? AND userId=?",
                        new String[]{number, userId});
                if (moveToFirst(cursor)) {
                    groupInfo = new GroupInfo2();
                    fillFromCursor(cursor, groupInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
            return groupInfo;
        }

        /**
         * Takes pId before userId, while findGroupByPId takes userId first. Passing them in the
         * other order queries the wrong values without any error.
         */
        public static GroupInfo2 findGroupByPIdAndType(Context context, Uri uri, String pId, String userId, String type) {
            Cursor cursor = queryContent(context, uri, PROJECTION_ALL, "pId=? AND userId=? AND type=?",
                    new String[]{pId, userId, type});
            GroupInfo2 groupInfo = null;
            if (moveToFirst(cursor)) {
                groupInfo = new GroupInfo2();
                fillFromCursor(cursor, groupInfo);
            }
            closeCursor(cursor);
            return groupInfo;
        }

        /**
         * Matches on gId for the given user and reads only the first row.
         */
        public static GroupInfo2 findGroupById(Context context, Uri uri, String groupId, String userId) {
            Cursor cursor = queryContent(context, uri, PROJECTION_ALL, "gId=? AND userId=?",
                    new String[]{groupId, userId});
            GroupInfo2 groupInfo = null;
            if (moveToFirst(cursor)) {
                groupInfo = new GroupInfo2();
                fillFromCursor(cursor, groupInfo);
            }
            closeCursor(cursor);
            return groupInfo;
        }

        public static boolean existsGroup(Context context, Uri uri, String number, String userId) {
            Cursor cursor = queryContent(context, uri, PROJECTION_COUNT,
                    "number=? AND userId=?", new String[] { number, userId });
            return hasRows(cursor);
        }

        /**
         * Returns the numbers of this user's groups whose isChat is 0, leaving out rows whose
         * status is 'd'. The 0 goes in as the string "0" through the selection arguments.
         */
        public static ArrayList<String> listNumbersNotChat(Context context, String userId) {
            Cursor cursor = queryContent(context, ContentUris2.GroupTable.CONTENT_URI, NUMBER_PROJECTION,
                    "userId=? AND status NOT IN ('d') AND isChat=?",
                    new String[]{ userId, String.valueOf(0) });
            return getStringList(cursor);
        }

        /**
         * Writes only the fields that were set: strings when non-null, numbers when not -888. A
         * partly filled GroupInfo2 can therefore update a row without overwriting columns it never
         * touched. Some field and column names differ: isStuNew goes to "is_stu_new", isWithdraw
         * to "is_withdraw" and isShowApp to "is_show_app".
         */
        @Override
        public void putValues(ContentValues values) {
            String s;
            // userId comes from getUserId, not from a field of this class. It is left out when
            // getUserId returns null.
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }

            if ((s = groupId) != null) {
                values.put("gId", s);
            }

            if ((s = number) != null) {
                values.put("number", s);
            }

            if ((s = name) != null) {
                values.put("name", s);
            }

            if ((s = py) != null) {
                values.put("py", s);
            }

            if ((s = type) != null) {
                values.put("type", s);
            }

            if ((s = desc) != null) {
                values.put("desc", s);
            }

            if ((s = status) != null) {
                values.put("status", s);
            }

            int i;
            if ((i = count) != -888) {
                values.put("count", i);
            }

            if ((s = cTime) != null) {
                values.put("cTime", s);
            }

            if ((s = lTime) != null) {
                values.put("lTime", s);
            }

            if ((s = campus) != null) {
                values.put("campus", s);
            }

            if ((s = year) != null) {
                values.put("year", s);
            }

            if ((s = logo) != null) {
                values.put("logo", s);
            }

            if ((s = sN) != null) {
                values.put("sN", s);
            }

            if ((s = title) != null) {
                values.put("title", s);
            }

            // No cursor read sets time, so it is written only after setTime with a value other
            // than -888.
            long time;
            if ((time = this.time) != -888L) {
                values.put("time", time);
            }

            if ((i = sort) != -888) {
                values.put("sort", i);
            }

            if ((s = pId) != null) {
                values.put("pId", s);
            }

            if ((s = ex) != null) {
                values.put("ex", s);
            }

            if ((s = identify) != null) {
                values.put("identify", s);
            }

            if ((s = oType) != null) {
                values.put("oType", s);
            }

            if ((i = isOpen) != -888) {
                values.put("isOpen", i);
            }

            if ((s = qCode) != null) {
                values.put("qCode", s);
            }

            if ((i = isTop) != -888) {
                values.put("isTop", i);
            }

            if ((s = vType) != null) {
                values.put("vType", s);
            }

            if ((i = isChat) != -888) {
                values.put("isChat", i);
            }

            if ((i = isNew) != -888) {
                values.put("isNew", i);
            }

            if ((i = isReview) != -888) {
                values.put("isReview", i);
            }

            if ((i = isInvite) != -888) {
                values.put("isInvite", i);
            }

            if ((i = isAddressList) != -888) {
                values.put("isAddressList", i);
            }
            if ((i = isAudit) != -888) {
                values.put("isAudit", i);
            }
            if ((i = isOver) != -888) {
                values.put("isOver", i);
            }
            if ((i = isMN) != -888) {
                values.put("isMN", i);
            }

            if ((s = nId) != null) {
                values.put("nId", s);
            }

            if ((i = elective) != -888) {
                values.put("elective", i);
            }

            if ((i = isStuNew) != -888) {
                values.put("is_stu_new", i);
            }

            if ((i = isWithdraw) != -888) {
                values.put("is_withdraw", i);
            }

            if ((i = isShowApp) != -888) {
                values.put("is_show_app", i);
            }
        }
    }

    /**
     * One user's row in the user table. It is read through PROJECTION and written through
     * putValues.
     */
    public static class UserProfile extends ContentQueries implements ContentUris2.UserProfileApi {
        private static final String[] PROJECTION = new String[]{
            "type",
            "name",
            "mobile",
            "phone",
            "email",
            "qq",
            "avatar",
            "status",
            "accountType",
            "sId"
        };

        private static final Uri CONTENT_URI = ContentUris2.UserTable.CONTENT_URI;

        private String name;
        private String mobile;
        private String phone;
        private String email;
        private String avatar;
        private String status;
        /**
         * -888 marks accountType as unset, so putValues leaves that column out.
         */
        private int accountType = -888;
        private String type;
        private String qq;
        private String sId;
        /**
         * Unlike the other numbers, llTime treats 0 as unset. putValues writes it only when it is
         * positive, so zero and negative values never reach the row. It is not in PROJECTION, so a
         * profile read back never carries it.
         */
        private long llTime;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getType() {
            return type;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public static String queryType(Context context, String userId) {
            Cursor cursor = queryContent(context, CONTENT_URI, new String[]{"type"},
                    "userId=?", new String[]{userId});
            return getFirstString(cursor);
        }

        public static UserProfile findByUserId(Context context, String userId) {
            // A null or empty userId returns null without running a query.
            if(StringUtils.isEmpty(userId)){
                return null;
            }
            UserProfile userProfile = null;
            Cursor cursor = null;
            try {
                cursor = queryContent(context, CONTENT_URI, PROJECTION, "userId=?",
                    new String[]{userId});
                if (moveToFirst(cursor)) {
                    userProfile = new UserProfile();
                    fillFromCursor(cursor, userProfile);
                }
            } finally {
                closeCursor(cursor);
            }
            return userProfile;
        }

        /**
         * Reads by index to match PROJECTION: 0 is type, 8 is accountType read as an int, and 9 is
         * sId. Any change to PROJECTION's order needs the same change here.
         */
        private static void fillFromCursor(Cursor cursor, UserProfile userProfile) {
            userProfile.setType(cursor.getString(0));
            userProfile.setName(cursor.getString(1));
            userProfile.setMobile(cursor.getString(2));
            userProfile.setPhone(cursor.getString(3));
            userProfile.setEmail(cursor.getString(4));
            userProfile.setQq(cursor.getString(5));
            userProfile.setAvatar(cursor.getString(6));
            userProfile.setStatus(cursor.getString(7));
            userProfile.setAccountType(cursor.getInt(8));
            userProfile.setSId(cursor.getString(9));
        }

        public static String queryAvatar(Context context, String userId) {
            Cursor cursor = queryContent(context, CONTENT_URI, new String[]{"avatar"},
                    "userId=?", new String[]{userId});
            return getFirstString(cursor);
        }

        /**
         * Follows the same rule as GroupInfo2: null strings and unset numbers are skipped, so an
         * update leaves those columns as they were.
         */
        @Override
        public void putValues(ContentValues values) {
            String s;
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }

            if ((s = name) != null) {
                values.put("name", s);
            }

            if ((s = mobile) != null) {
                values.put("mobile", s);
            }

            if ((s = phone) != null) {
                values.put("phone", s);
            }

            if ((s = email) != null) {
                values.put("email", s);
            }

            if ((s = avatar) != null) {
                values.put("avatar", s);
            }

            if ((s = status) != null) {
                values.put("status", s);
            }

            int i;
            if ((i = accountType) != -888) {
                values.put("accountType", i);
            }

            if ((s = type) != null) {
                values.put("type", s);
            }

            if ((s = qq) != null) {
                values.put("qq", s);
            }

            if ((s = sId) != null) {
                values.put("sId", s);
            }

            long l;
            if ((l = llTime) > 0) {
                values.put("llTime", l);
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public void setSId(String sId) {
            this.sId = sId;
        }

        public void setLlTime(long llTime) {
            this.llTime = llTime;
        }
    }

    public static class MsgIdQuery extends ContentQueries implements ContentUris2.DistinctMsgIdQueries {

        /**
         * DISTINCT is carried inside the projection so that the result lists each msgId once. This
         * works only while the projection is placed into the SELECT text unchanged.
         */
        public static ArrayList<String> queryDistinctMsgIds(Context context, String[] originalArgs, String userId) {
            return queryByColumnValue(context, ContentUris2.MessageTable.CONTENT_URI,
                    new String[]{"DISTINCT msgId"}, "msgId", originalArgs, "userId", userId);
        }
    }

    /**
     * Looks up a person's name by personId, limited to userId like the other queries.
     */
    public static class PersonNameQuery extends ContentQueries implements ContentUris2.PersonNameSource {
        private static final Uri personUri = ContentUris2.PersonTable.CONTENT_URI;

        public static String queryPersonName(Context context, String personId, String userId) {
            Cursor cursor = queryContent(context, personUri, new String[]{"name"},
                    "personId=? AND userId=?", new String[]{personId, userId});
            return getFirstString(cursor);
        }

    }
}
