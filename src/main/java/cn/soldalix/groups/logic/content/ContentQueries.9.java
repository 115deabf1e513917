package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import cn.soldalix.groups.logic.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class ContentQueries {

    /**
     * A COUNT(1) projection yields exactly one row holding the count, even when no row matches.
     */
    public static final String[] PROJECTION_COUNT = {"COUNT(1)"};
    public static final String[] PROJECTION_ID = {"_id"};

    /**
     * Looks up a person's name from the person table, scoped to one user.
     */
    public static class PersonNameQuery extends ContentQueries implements ContentUris2.PersonNameSource {
        private static final Uri personUri = ContentUris2.PersonTable.CONTENT_URI;

        public static String queryPersonName(Context context, String personId, String userId) {
            // Matches on both personId and userId, so the same person can have a different name
            // under each user.
            return getFirstString(queryContent(context, personUri, new String[]{"name"},
                    "personId=? AND userId=?", new String[]{personId, userId}));
        }
    }

    public static class MsgIdQuery extends ContentQueries implements ContentUris2.DistinctMsgIdQueries {
        public static ArrayList<String> queryDistinctMsgIds(Context context, String[] msgId, String userId) {
            // "DISTINCT msgId" as the projection makes each matching id appear once in the result.
            return queryByColumnValue(context, ContentUris2.MessageTable2.CONTENT_URI, new String[]{"DISTINCT msgId"}, "msgId", msgId, "userId", userId);
        }
    }

    /**
     * One member row of a group as stored for a user. The static queries always filter by the
     * owning userId, and all but queryRecordIds also skip rows with status 'd'.
     */
    public static class Member extends ContentQueries implements ContentUris2.MemberSource {

        private static final Uri memberUri = ContentUris2.ClientInfoUri.CONTENT_URI;

        private static final String[] allColumns = new String[]{
                "rId", "pId", "gNo",
                "name", "avatar", "type",
                "status", "cTime", "lTime",
                "userType", "birth", "parentId",
                "mobile", "studentNo", "age", "sex",
                "isStay", "idCard", "job",
                "heH", "wh", "shS", "cJson",
                "iHteacher", "uJson", "qrcode", "openAccount",
        };


        private static final String[] recordIdColumn = new String[]{
                "rId"
        };

        private static final String[] groupNoColumn = new String[]{
                "gNo"
        };

        private String recordId;
        private String personId;
        private String groupNo;
        private String name;
        private String avatar;
        private String type;
        private String status;
        private String createTime;
        private String lastTime;
        private String userType;
        private String birth;
        private String parentId;
        private String mobile;
        private String studentNo;
        private String idCard;
        private String contactJson;
        private String qrCode;
        private String pinyin;
        private String job;
        private int age;
        private int sex;
        private int isStay;
        private int healthInfo;
        private int workHours;
        private int schoolStatus;
        private int openAccount;
        private String isHeadTeacher;
        private String userJson;

        // -888 marks an int field that has not been set
        @Override
        public void putValues(ContentValues values) {
            // Only non-null strings and set ints go into values. A null field is left out rather
            // than written as NULL.
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
            if (recordId != null) {
                values.put("rId", recordId);
            }
            if (personId != null) {
                values.put("pId", personId);
            }
            if (groupNo != null) {
                values.put("gNo", groupNo);
            }
            if (name != null) {
                values.put("name", name);
            }
            if (avatar != null) {
                values.put("avatar", avatar);
            }
            if (type != null) {
                values.put("type", type);
            }
            if (status != null) {
                values.put("status", status);
            }
            if (createTime != null) {
                values.put("cTime", createTime);
            }
            if (lastTime != null) {
                values.put("lTime", lastTime);
            }
            if (userType != null) {
                values.put("userType", userType);
            }
            if (birth != null) {
                values.put("birth", birth);
            }
            if (parentId != null) {
                values.put("parentId", parentId);
            }
            if (mobile != null) {
                values.put("mobile", mobile);
            }
            if (studentNo != null) {
                values.put("studentNo", studentNo);
            }
            if (age != -888) {
                values.put("age", age);
            }
            if (sex != -888) {
                values.put("sex", sex);
            }
            if (isStay != -888) {
                values.put("isStay", isStay);
            }
            if (idCard != null) {
                values.put("idCard", idCard);
            }
            if (job != null) {
                values.put("job", job);
            }
            if (healthInfo != -888) {
                values.put("heH", healthInfo);
            }
            if (workHours != -888) {
                values.put("wh", workHours);
            }
            if (schoolStatus != -888) {
                values.put("shS", schoolStatus);
            }

            // The "py" column is written here but is not in allColumns, so fillFromCursor never
            // reads pinyin back.
            if (pinyin != null) {
                values.put("py", pinyin);
            }
            if (contactJson != null) {
                values.put("cJson", contactJson);
            }
            if (isHeadTeacher != null) {
                values.put("iHteacher", isHeadTeacher);
            }
            if (userJson != null) {
                values.put("uJson", userJson);
            }
            if (qrCode != null) {
                values.put("qrcode", qrCode);
            }
            if (openAccount!= -888) {
                values.put("openAccount", openAccount);
            }

        }

        public String getRecordId() {
            return recordId;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public String getPersonId() {
            return personId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public void setGroupNo(String groupNo) {
            this.groupNo = groupNo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setLastTime(String lastTime) {
            this.lastTime = lastTime;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getBirth() {
            return birth;
        }

        public void setBirth(String birth) {
            this.birth = birth;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getStudentNo() {
            return studentNo;
        }

        public void setStudentNo(String studentNo) {
            this.studentNo = studentNo;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setSchoolStatus(int schoolStatus) {
            this.schoolStatus = schoolStatus;
        }
        public int getOpenAccount() {
            return openAccount;
        }

        public void setWorkHours(int workHours) {
            this.workHours = workHours;
        }

        public void setIsStay(int isStay) {
            this.isStay = isStay;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getContactJson() {
            return contactJson;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public void setHealthInfo(int healthInfo) {
            this.healthInfo = healthInfo;
        }

        public void setContactJson(String contactJson) {
            this.contactJson = contactJson;
        }

        public String getIHteacher() {
            return isHeadTeacher;
        }

        public void setIHteacher(String isHeadTeacher) {
            this.isHeadTeacher = isHeadTeacher;
        }

        public void setUserJson(String userJson) {
            this.userJson = userJson;
        }

        public void setQrCode(String qrCode) {
            this.qrCode = qrCode;
        }

        public String getQrCode() {
            return qrCode;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public void setOpenAccount(int openAccount) {
            this.openAccount = openAccount;
        }
        /**
         *
         * 查找当前用户在班级里的角色
         */
        public static Member queryLatest(Context context, String groupNo, String pId, String userId) {
           Member result = null;
            Cursor cursor = null;
            try {
                // The LIMIT is carried inside the sort order string, so only the most recently
                // updated matching row is returned. Returns null when no row matches. The cursor
                // is closed even if filling throws.
                cursor = queryContentSorted(context, memberUri, allColumns,
                        "gNo=? AND "
                                + "pId=? AND "
                                + "userId=? AND "
                                + "status NOT IN ('d')",
                        new String[]{groupNo, pId, userId}, "lTime DESC LIMIT 1");
                if (moveToFirst(cursor)) {
                    result = new Member();
                    fillFromCursor(cursor, result);
                }
            } finally {
                closeCursor(cursor);
            }
            return result;
        }

        public static String queryName(Context context, String groupNo, String pId, String userId) {
            // Same filter and order as queryLatest, but reads only the name of the newest matching
            // row.
            return getFirstString(queryContentSorted(context, memberUri,
                    new String[]{"name"},
                    "gNo=? AND "
                            + "pId=? AND "
                            + "userId=? AND "
                            + "status NOT IN ('d')",
                    new String[]{groupNo, pId, userId}, "lTime DESC LIMIT 1"));
        }

        public static List<Member> listOthers(Context context, String groupNo, String pId, String userId) {
            // The result starts as an empty list and is never null.
            List<Member> result = new ArrayList<Member>();
            Cursor cursor = null;
            try {
                // pId!=? leaves out the given person, so only the other members of the group are
                // listed.
                cursor = queryContent(context, memberUri, allColumns,
                        "gNo=? AND "
                                + "userId=? AND "
                                + "pId!=? AND "
                                + "status NOT IN ('d')",
                        new String[]{groupNo, userId, pId});
                if (moveToFirst(cursor)) {
                    while (cursor.moveToNext()) {
                        Member m = new Member();
                        fillFromCursor(cursor, m);
                        result.add(m);
                    }
                }
                return result;
            } finally {
                closeCursor(cursor);
            }
        }

        /**
         * 查找家长视角纬度下，孩子所在的班级
         */
        public static ArrayList<Member> listChildren(Context context, String groupNo, String userId, String parentId) {
            ArrayList<Member> result = null;
            Cursor cursor = null;
            try {
                // Casting rId to INTEGER sorts numerically. For example, "9" comes before "10",
                // while a text sort would put "10" first.
                cursor = queryContentSorted(context, memberUri, allColumns,
                        "parentId=? AND "
                                + "gNo=? AND "
                                + "userId=? AND "
                                + "status NOT IN ('d')",
                        new String[]{parentId, groupNo, userId}, "CAST(rId AS INTEGER) ASC");
                // Returns null, not an empty list, when nothing matches, so callers must check for
                // null.
                if (count(cursor) > 0) {
                    result = new ArrayList<Member>();
                    while (cursor.moveToNext()) {
                        Member m = new Member();
                        fillFromCursor(cursor, m);
                        result.add(m);
                    }
                }
                return result;
            } finally {
                closeCursor(cursor);
            }
        }

        public static String queryType(Context context, String groupNo, String pId, String userId) {
            // Reads only the type of the newest matching non-deleted row. isManager compares this
            // value with "1".
            return getFirstString(queryContentSorted(context, memberUri,
                    new String[]{
                            "type",
                    },
                    "gNo=? AND "
                            + "pId=? AND "
                            + "userId=? AND "
                            + "status NOT IN ('d')",
                    new String[]{groupNo, pId, userId}, "lTime DESC LIMIT 1"));
        }

        public static String queryUserType(Context context, String groupNo, String pId, String userId) {
            // Reads only the userType of the newest matching non-deleted row.
            return getFirstString(queryContentSorted(context, memberUri,
                    new String[]{"userType"},
                    "gNo=? AND "
                            + "pId=? AND "
                            + "userId=? AND "
                            + "status NOT IN ('d')",
                    new String[]{groupNo, pId, userId}, "lTime DESC LIMIT 1"));
        }

        /**
         * 是否是班群的管理员
         */
        public static boolean isManager(Context context, String groupNo, String pId, String userId) {
            // Either condition is enough: member type "1" in this group, or the manager flag kept
            // in UserPreferences for this user.
            String type = Member.queryType(context, groupNo, pId, userId);
            return "1".equals(type) || UserPreferences.isManager(context, userId);
        }

        /**
         * 查找当前用户作为管理员所在的有效班群号
         */
        public static ArrayList<String> queryGroupNos(Context context, String userId) {
            // The arguments fill the placeholders in order: userId, type "1", pId set to the
            // user's own id, then userId and type "8" for the MGroup subquery. So only rows where
            // the user is both owner and member count.
            String selection = "userId=? AND "
                    + "type=? AND "
                    + "pId=? AND "
                    + "status NOT IN ('d') AND "
                    + "gNo"
                    + " IN ("
                    + " SELECT number FROM "
                    + "MGroup WHERE "
                    + "userId=? AND "
                    + "type=? AND "
                    + "status NOT IN ('d')"
                    + ")";
            return getStringList(queryContent(context, ContentUris2.ClientInfoUri.CONTENT_URI, groupNoColumn,
                    selection,
                    new String[]{userId, "1", userId, userId, "8"}));
        }

        /**
         * 指定成员在当前用户类型为2的有效群组中是否有userType为2的记录
         */
        public static boolean hasUserTypeInGroup(Context context, String userId, String personId) {
            // The arguments fill the placeholders in order: userId, userType "2", personId, then
            // userId and type "2" for the MGroup subquery.
            String selection = "userId=? AND "
                    + "userType=? AND "
                    + "pId=? AND "
                    + "status NOT IN ('d') AND "
                    + "gNo"
                    + " IN ("
                    + " SELECT number FROM "
                    + "MGroup WHERE "
                    + "userId=? AND "
                    + "type=? AND "
                    + "status NOT IN ('d')"
                    + ")";
            return hasRows(queryContent(context, ContentUris2.ClientInfoUri.CONTENT_URI, PROJECTION_COUNT,
                    selection,
                    new String[]{userId, "2", personId, userId, "2"}));
        }

        /**
         * 从集合{@code groupNos}中查询当前用户已是管理员的班群号，并将其移除
         *
         * @param context    上下文
         * @param userId     当前用户的ID
         * @param groupNos   班群号集合
         * @return 过滤后的班群号
         */
        public static ArrayList<String> removeExisting(Context context, String userId, ArrayList<String> groupNos) {
            // A null or empty input is returned as it is, with no query.
            if (groupNos == null || groupNos.isEmpty()) {
                return groupNos;
            }

            StringBuilder selection = new StringBuilder();

            // 管理员
            selection.append("type=? AND pId=? AND userId=? AND status NOT IN ('d')");
            selection.append(" AND gNo");

            // groupNos supplies every argument after the first three, so the appended clause must
            // take exactly groupNos.size() placeholders.
            appendInClause(groupNos.size(), selection);

            ArrayList<String> args = new ArrayList<String>();
            // These first three arguments match type, pId and userId in the selection, in that
            // order; pId is the current user's own id.
            args.add("1");
            args.add(userId);
            args.add(userId);
            args.addAll(groupNos);

            List<String> list = getStringList(queryContent(context, memberUri,
                    new String[]{"gNo"},
                    selection.toString(), args.toArray(new String[args.size()])));

            // 移除已经存在的班群号
            if (list != null && !list.isEmpty()) {
                // This edits the caller's list in place and returns that same list. remove(Object)
                // drops only the first equal element, so a duplicated group number loses one copy
                // per returned row.
                for (String mId : list) {
                    if (groupNos.contains(mId)) {
                        groupNos.remove(mId);
                    }
                }
            }

            return groupNos;
        }

        /**
         * 判断是否存在指定家长ID的成员
         *
         * @param context  上下文
         * @param pId      成员的ID
         * @param parentId 家长的ID
         * @param userId   当前用户的ID
         * @return 此成员存在
         */
        public static boolean exists(Context context, String pId, String parentId, String userId) {
            // Only _id is projected, because the caller only needs to know whether a matching row
            // exists.
            return hasRows(queryContent(context, memberUri,
                    PROJECTION_ID,
                    "pId=? AND "
                            + "parentId=? AND "
                            + "userId=? AND "
                            + "status NOT IN ('d')",
                    new String[]{pId, parentId, userId}
            ));
        }

        /**
         * 根据班群ID查询成员信息
         *
         * @param groupId     班群ID
         * @param ownerId     成员的所有者ID
         * @return 成员列表
         */
        public static ArrayList<Member> listByGroup(Context context,
                                                          String groupId, String ownerId) {
            ArrayList<Member> result = null;
            Cursor cursor = null;
            try {
                cursor = queryContentSorted(context, memberUri, allColumns,
                        "gNo=? AND "
                                + "userId=? AND "
                                + "status NOT IN ('d')",
                        new String[]{groupId, ownerId}, "CAST(rId AS INTEGER) ASC");
                // Returns null, not an empty list, when nothing matches, so callers must check for
                // null.
                if (count(cursor) > 0) {
                    result = new ArrayList<Member>();
                    while (cursor.moveToNext()) {
                        Member m = new Member();
                        fillFromCursor(cursor, m);
                        result.add(m);
                    }
                }
                return result;
            } finally {
                closeCursor(cursor);
            }
        }

        /**
         * 查询所有的孩子
         *
         * @param groupId    班群ID
         * @param ownerId    成员的所有者ID
         * @param userType   成员的用户类型
         * @param parentId   家长ID
         * @return 成员列表
         */
        public static ArrayList<Member> listByParentAndType(Context context, String groupId, String ownerId, String userType, String parentId) {
            ArrayList<Member> result = null;
            Cursor cursor = null;
            try {
                // The argument order parentId, userType, groupId, ownerId must follow the order of
                // the placeholders in the selection.
                cursor = queryContentSorted(context, memberUri, allColumns,
                        "parentId=? AND "
                                + "userType=? AND "
                                + "gNo=? AND "
                                + "userId=? AND "
                                + "status NOT IN ('d')",
                        new String[]{parentId,userType,groupId,  ownerId}, "CAST(rId AS INTEGER) ASC");
                // Returns null, not an empty list, when nothing matches, so callers must check for
                // null.
                if (count(cursor) > 0) {
                    result = new ArrayList<Member>();
                    while (cursor.moveToNext()) {
                        Member m = new Member();
                        fillFromCursor(cursor, m);
                        result.add(m);
                    }
                }
                return result;
            } finally {
                closeCursor(cursor);
            }
        }

        /**
         * 当前用户在其类型为5的群组中是否有类型为1的成员记录
         *
         * @return boolean
         */
        public static boolean hasCreatedGroups(Context context, String userId) {
            Cursor cursor = null;
            // The arguments {"1", "5", userId, userId} match the placeholders in order: member
            // type, MGroup type, MGroup userId, member userId.
            String groupWhere = "type=? AND gNo IN (SELECT number FROM MGroup WHERE type=? AND userId=?) AND userId=?";

            String[] args = new String[]{"1", "5", userId, userId};
            try {
                cursor = queryContentSorted(context, ContentUris2.ClientInfoUri.CONTENT_URI,
                        ContentQueries.PROJECTION_COUNT, groupWhere, args, null
                );
                return getFirstInt(cursor) > 0;
            } finally {
                closeCursor(cursor);
            }
        }


        /**
         * Columns 0 to 25 are read by position, so allColumns may only grow at its end. Inserting
         * or reordering a name there would shift every later value into the wrong setter.
         * openAccount is looked up by name instead, so it does not rely on its position.
         */
        private static void fillFromCursor(Cursor cursor, Member m) {
            // 列索引与 allColumns 的顺序一致，由此方法的所有调用者的查询保证
            m.setRecordId(cursor.getString(0));
            m.setPersonId(cursor.getString(1));
            m.setGroupNo(cursor.getString(2));
            m.setName(cursor.getString(3));
            m.setAvatar(cursor.getString(4));
            m.setType(cursor.getString(5));
            m.setStatus(cursor.getString(6));
            m.setCreateTime(cursor.getString(7));
            m.setLastTime(cursor.getString(8));
            m.setUserType(cursor.getString(9));
            m.setBirth(cursor.getString(10));
            m.setParentId(cursor.getString(11));
            m.setMobile(cursor.getString(12));
            m.setStudentNo(cursor.getString(13));
            m.setAge(cursor.getInt(14));
            m.setSex(cursor.getInt(15));
            m.setIsStay(cursor.getInt(16));
            m.setIdCard(cursor.getString(17));
            m.setJob(cursor.getString(18));
            m.setHealthInfo(cursor.getInt(19));
            m.setWorkHours(cursor.getInt(20));
            m.setSchoolStatus(cursor.getInt(21));
            m.setContactJson(cursor.getString(22));
            m.setIHteacher(cursor.getString(23));
            m.setUserJson(cursor.getString(24));
            m.setQrCode(cursor.getString(25));
            // openAccount is the last entry of allColumns, index 26, and is found by name rather
            // than by position.
            int openAccountindex=cursor.getColumnIndex("openAccount");
            m.setOpenAccount(cursor.getInt(openAccountindex));

        }

        /**
         * 从集合{@code recordIds}中查询已经存在的RecordId
         *
         * @param context   上下文
         * @param recordIds RecordId集合
         * @param ownerId   成员的所有者ID
         * @return 已经存在的RecordId
         */
        public static ArrayList<String> queryRecordIds(Context context, String[] recordIds, String ownerId) {
            // Returns those entries of recordIds that already have a row for this owner, read from
            // the rId column.
            return queryByColumnValue(context, memberUri, recordIdColumn,
                    "rId", recordIds, "userId", ownerId);
        }
    }

}
