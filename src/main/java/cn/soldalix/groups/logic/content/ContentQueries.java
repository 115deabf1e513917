package cn.soldalix.groups.logic.content;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FaqManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.ChatResponse;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.utils.DbUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
/**
 * Base for the table helpers below. Each nested class pairs a column contract with static query
 * and update methods built on the shared helpers.
 */
@SuppressWarnings("unused")
public class ContentQueries {
    /**
     * Selecting only _ID is enough for existence and count checks, which never read row data.
     */
    public static final String[] PROJECTION_ID = new String[]{BaseColumns._ID};

    /**
     * Projection for counting queries. The cursor holds a single row whose only column is the
     * number of matching rows.
     */
    public static final String[] PROJECTION_COUNT = new String[]{"COUNT(1)"};

    protected long id;

    private String userId;

    public static Cursor queryContent(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(uri, projection, selection, selectionArgs, null);
    }

    public static Cursor queryContentSorted(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Uri insertContent(Context context, Uri uri, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(uri, values);
    }

    public static int updateContent(Context context, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.update(uri, values, selection, selectionArgs);
    }

    public static int deleteContent(Context context, Uri uri, String selection, String[] selectionArgs) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.delete(uri, selection, selectionArgs);
    }

    /**
     * Intended for a cursor built with PROJECTION_COUNT. It reads the first column as an int and
     * closes the cursor.
     */
    public static boolean hasRows(Cursor cursor) {
        return getFirstInt(cursor) > 0;
    }

    public static int count(Cursor cursor) {
        return cursor != null ? cursor.getCount() : 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public static boolean moveToFirst(Cursor cursor) {
        return cursor != null && cursor.moveToFirst();
    }

    /**
     * Null-safe, and safe to call twice, because a cursor that is already closed is left alone.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Wraps the text in % on both sides: "abc" becomes "%abc%". Any % or _ inside keywords still
     * acts as a LIKE wildcard, and a null input yields "%null%".
     */
    public static String toLikePattern(String keywords) {
        return String.format("%%%s%%", keywords);
    }

    /**
     * Returns the int in column 0 of the first row, or 0 for a null or empty cursor. The cursor is
     * closed in every case, so the caller must not use it afterwards.
     */
    public static int getFirstInt(Cursor cursor) {
        try {
            return moveToFirst(cursor) ? cursor.getInt(0) : 0;
        } finally {
            closeCursor(cursor);
        }
    }

    public static int getFirstIntOrDefault(Cursor cursor, int def) {
        try {
            return moveToFirst(cursor) ? cursor.getInt(0) : def;
        } finally {
            closeCursor(cursor);
        }
    }

    public static long getFirstLongOrDefault(Cursor cursor, long def) {
        try {
            return moveToFirst(cursor) ? cursor.getLong(0) : def;
        } finally {
            closeCursor(cursor);
        }
    }

    public static String getFirstString(Cursor cursor) {
        try {
            return moveToFirst(cursor) ? cursor.getString(0) : null;
        } finally {
            closeCursor(cursor);
        }
    }

    public static ArrayList<String> getStringList(Cursor cursor) {
        return readStrings(cursor, false);
    }

    /**
     * Reads column 0 of every row and always closes the cursor. Returns null, not an empty list,
     * for a null or empty cursor. With distinct set, later repeats are dropped and first-seen
     * order is kept; the contains check scans the list, so the cost grows with the square of the
     * row count.
     */
    public static ArrayList<String> readStrings(Cursor cursor, boolean distinct) {
        try {
            if (count(cursor) > 0) {
                ArrayList<String> records = new ArrayList<String>();
                // moveToNext starts from the position before the first row, so this relies on a
                // cursor that has not been moved yet.
                while (cursor.moveToNext()) {
                    String rId = cursor.getString(0);
                    if (!distinct) {
                        records.add(rId);
                    } else if (!records.contains(rId)) {
                        records.add(rId);
                    }
                }
                return records;
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Writes " (?" followed by one ",?" for each further value; a count of 3 gives " (?,?,?)". A
     * count of 0 or 1 still writes " (?)", a single placeholder.
     */
    public static void appendPlaceholders(int count, StringBuilder builder) {
        builder.append(" (?");
        for (int i = 1; i < count; i++) {
            builder.append(",?");
        }
        builder.append(')');
    }

    /**
     * A single value gets "=?" instead of an IN list of one. Either way, exactly valueCount
     * arguments are expected for any count of 1 or more.
     */
    public static void appendInClause(int valueCount, StringBuilder builder) {
        if (valueCount == 1) {
            builder.append("=?");
        } else {
            builder.append(" IN");
            appendPlaceholders(valueCount, builder);
        }
    }

    public static String[] buildSelection(StringBuilder builder, String idValues,
                                          String[] values, String[] andIds, String[] andValues) {
        return buildSelectionWithIds(builder, null, idValues, values, andIds, andValues);
    }

    /**
     * Appends "<idValues>=?" or "<idValues> IN (?,...)", then one " AND <andId>=?" for each andId,
     * and returns the matching arguments. The arguments are in the order ids, values, andValues,
     * which matches the order of the placeholders only if the ids placeholders already sit in the
     * builder before this call. Example: ids null, idValues "msgId", values {a,b,c}, andIds
     * {"userId"}, andValues {u} gives "msgId IN (?,?,?) AND userId=?" with arguments {a,b,c,u}.
     */
    public static String[] buildSelectionWithIds(StringBuilder builder, String[] ids,
                                                 String idValues, String[] values, String[] andIds, String[] andValues) {
        int idCount = ids != null ? ids.length : 0;
        int valueCount = values.length;
        int andIdCount = andIds != null ? andIds.length : 0;
        // The column name is appended directly after any existing builder text with no separator,
        // so an extra selection passed in must already end with a connector such as " AND ".
        builder.append(idValues);

        // values must be non-null and hold at least one entry. andValues must hold at least as
        // many entries as andIds, or the copy below throws.
        String[] selectionArgs = new String[idCount + valueCount + andIdCount];
        appendInClause(valueCount, builder);
        int offset = 0;
        if (idCount > 0) {
            System.arraycopy(ids, 0, selectionArgs, offset, idCount);
            offset += idCount;
        }
        System.arraycopy(values, 0, selectionArgs, offset, valueCount);
        if (andIdCount > 0) {
            for (int i = 0; i < andIdCount; i++) {
                builder.append(" AND ")
                        .append(andIds[i])
                        .append("=?");
            }
            // The AND arguments start after the ids and the values. For 2 ids and 3 values, they
            // begin at index 5.
            offset += valueCount;
            System.arraycopy(andValues, 0, selectionArgs, offset, andIdCount);
        }
        return selectionArgs;
    }

    /**
     * Wraps the single AND column and value into one-element arrays. Returns null without querying
     * when msgIds is null or empty.
     */
    public static ArrayList<String> queryByColumnValue(Context context,
                                                       Uri contentUri, String[] projection,
                                                       String idName, String[] msgIds, String andId, String andValue) {
        if (msgIds != null && msgIds.length >= 1) {
            return queryInBatches(context,
                    contentUri, projection,
                    null, null,
                    idName, msgIds,
                    new String[]{andId}, new String[]{andValue});
        }
        return null;
    }

    /**
     * Unlike queryByColumnValue, this does not check msgIds here; queryInBatches still returns
     * null for a null or empty list.
     */
    public static ArrayList<String> queryByColumnValues(Context context,
                                                        Uri contentUri, String[] projection,
                                                        String idName, String[] msgIds, String[] andIds, String[] andValues) {
        return queryInBatches(context,
                contentUri, projection,
                null, null,
                idName, msgIds,
                andIds, andValues);
    }

    /**
     * Runs an id-list query and returns the first-column values as strings. Returns null when ids
     * is null or empty, or when no row matches; callers must check for null, not just for an empty
     * list. Lists longer than 900 are split into batches and the results are concatenated.
     */
    public static ArrayList<String> queryInBatches(Context context,
                                                   Uri contentUri, String[] projection,
                                                   StringBuilder extraSelection,
                                                   String[] extraSelectionValues,
                                                   String idName, String[] ids,
                                                   String[] andIds, String[] andValues) {
        if (ids != null && ids.length >= 1) {
            final int len = ids.length;
            ArrayList<String> records;
            // One query binds every id plus the extra and AND values, so capping the ids at 900
            // keeps the total number of ? arguments below SQLite's default limit of 999.
            if (len <= 900) {
                StringBuilder builder = new StringBuilder();
                if (extraSelection != null) {
                    builder.append(extraSelection);
                }
                String[] selectionArgs = buildSelectionWithIds(builder,
                        extraSelectionValues, idName, ids, andIds, andValues);
                Cursor cursor = queryContent(context, contentUri, projection, builder.toString(), selectionArgs);
                records = readStrings(cursor, true);
            } else {
                // split the ids into batches of at most 900 and merge the results
                int batches = (int) Math.ceil(len / 900.0f);
                records = null;
                for (int i = 0; i < batches; i++) {
                    // Every batch holds 900 ids except the last, which takes the remainder. For
                    // 2000 ids: batches = ceil(2000 / 900) = 3, with sizes 900, 900 and 200,
                    // copied from offsets 0, 900 and 1800. Each batch has at most 900 ids, so the
                    // recursive call always takes the single-query branch.
                    String[] batch = new String[i == batches - 1 ? len - i * 900 : 900];
                    System.arraycopy(ids, i * 900, batch, 0, batch.length);
                    ArrayList<String> result = queryInBatches(context,
                            contentUri,
                            projection,
                            extraSelection,
                            extraSelectionValues,
                            idName, batch, andIds, andValues);
                    // Batches with no rows are skipped, so records stays null when every batch is
                    // empty. Duplicates are removed only within each batch, so a value found by
                    // two batches appears twice in the merged list.
                    if (result == null || result.isEmpty()) {
                        continue;
                    }
                    if (records == null) {
                        records = new ArrayList<String>();
                    }
                    records.addAll(result);
                    result.clear();
                }
            }
            return records;
        }
        return null;
    }

    /**
     * Base does nothing. Subclasses call it first, then put only the fields they hold, so a field
     * left null is omitted and an update leaves that column as it is.
     */
    public void putValues(ContentValues values) {
    }

    /**
     * 按 msgId 查询消息表中存在的不重复 msgId
     */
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

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }


    public static class GroupMember extends ContentQueries implements ContentUris2.GroupMemberApi {

        public static Uri contentUri = ContentUris2.GroupMemberUris.CONTENT_URI;

        private static final String[] projection = new String[]{
                "oId",
                "type",
                "name",
                "mobile",
                "avatar",
        };

        private String ownerId;

        private String type;

        private String name;

        private String mobile;

        private String avatar;

        private String status;

        private String createTime;

        private String lastTime;

        /**
         * Indices follow the projection order: 0 oId, 1 type, 2 name, 4 avatar. Column 3, mobile,
         * is fetched but not copied.
         */
        private static void fillFromCursor(Cursor cursor, GroupMember member) {
            member.setOwnerId(cursor.getString(0));
            member.setType(cursor.getString(1));
            member.setName(cursor.getString(2));
            member.setAvatar(cursor.getString(4));
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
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

        @Override
        public void putValues(ContentValues values) {
            super.putValues(values);
            if (ownerId != null) {
                values.put("oId", ownerId);
            }

            if (type != null) {
                values.put("type", type);
            }

            if (name != null) {
                values.put("name", name);
            }

            if (mobile != null) {
                values.put("mobile", mobile);
            }

            if (avatar != null) {
                values.put("avatar", avatar);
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

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        public static GroupMember queryMember(Context context, String userId, String ownerId) {
            Cursor cursor = null;
            try {
                // Rows with status 'd' are excluded. Under SQL rules, NULL NOT IN (...) is not
                // true, so rows whose status is NULL are excluded as well. Only the first matching
                // row is used.
                cursor = queryContent(context,
                        contentUri,
                        projection,
                        "userId=? AND " +
                        "oId=? AND " +
                        "status NOT IN ('d' )",
                        new String[]{
                                userId, ownerId
                        });
                if (moveToFirst(cursor)) {
                    GroupMember member = new GroupMember();
                    fillFromCursor(cursor, member);
                    return member;
                }
            } finally {
                if (cursor != null) {
                    closeCursor(cursor);
                }
            }

            return null;
        }

    }

    public static class LocationRecord extends ContentQueries implements ContentUris2.LocationRecordApi {

        public static Uri contentUri = ContentUris2.TagTable.CONTENT_URI;

        private static final String[] projection = new String[]{
                "rId",
                "mId",
                "aId",
                "address",
                "sT",
                "eT"
        };

        private static final String[] idProjection = new String[]{
                "rId"
        };

        private String recordId;

        private String messageId;

        private String accountId;

        private String address;

        private String startTime;

        private String endTime;

        private String status;

        public static void fillFromCursor(Cursor cursor, LocationRecord record) {
            record.setRecordId(cursor.getString(0));
            record.setMessageId(cursor.getString(1));
            record.setAccountId(cursor.getString(2));
            record.setAddress(cursor.getString(3));
            record.setStartTime(cursor.getString(4));
            record.setEndTime(cursor.getString(5));
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }


        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public void putValues(ContentValues values) {
            super.putValues(values);
            if (recordId != null) {
                values.put("rId", recordId);
            }

            if (messageId != null) {
                values.put("mId", messageId);
            }

            if (accountId != null) {
                values.put("aId", accountId);
            }

            if (address != null) {
                values.put("address", address);
            }

            if (startTime != null) {
                values.put("sT", startTime);
            }

            if (endTime != null) {
                values.put("eT", endTime);
            }

            if (status != null) {
                values.put("status", status);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        /**
         * Returns null, not an empty list, when no live record exists for the message and user.
         */
        public static ArrayList<LocationRecord> queryRecords(Context context, String userId, String msgId) {
            Cursor cursor = null;
            ArrayList<LocationRecord> records = null;
            try {
                cursor = queryContent(context,
                        contentUri,
                        projection,
                        "mId=? AND " +
                        "userId=? AND " +
                        "status NOT IN ('d')",
                        new String[]{
                                msgId, userId
                        });
                if (count(cursor) > 0) {
                    records = new ArrayList<LocationRecord>();
                    while (cursor.moveToNext()) {
                        LocationRecord record = new LocationRecord();
                        fillFromCursor(cursor, record);
                        records.add(record);
                    }
                }
            } finally {
                closeCursor(cursor);
            }
            return records;
        }

        public static ArrayList<String> queryRecordIds(Context context,
                                                       Uri contentUri,
                                                       String[] ids, String userId) {
            return queryByColumnValue(context,
                    contentUri,
                    idProjection, "rId", ids, "userId", userId);
        }

    }

    public static class ChildInfo extends ContentQueries implements ContentUris2.ChildInfoApi {

        public static Uri contentUri = ContentUris2.ChildInfoUris.CONTENT_URI;

        private static final String[] projection = new String[]{
                "chId", "type", "name", "mobile",
                "avatar", "bthD", "age", "sex", "isStay", "idCard"
        };

        private String childId;

        private String type;

        private String name;

        private String mobile;

        private String avatar;

        private String status;

        private String createTime;

        private String lastTime;

        private String birthday;

        private int age;

        private int sex;

        private int isStay;

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        private String idCard;


        public void setAge(int age) {
            this.age = age;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setIsStay(int isStay) {
            this.isStay = isStay;
        }

        /**
         * Indices follow the projection order chId, type, name, mobile, avatar, bthD, age, sex,
         * isStay, idCard. Reordering the projection requires the same change here.
         */
        public static void fillFromCursor(ChildInfo member, Cursor cursor) {
            member.setChildId(cursor.getString(0));
            member.setName(cursor.getString(2));
            member.setType(cursor.getString(1));
            member.setAvatar(cursor.getString(4));
            member.setMobile(cursor.getString(3));
            member.setBirthday(cursor.getString(5));
            member.setAge(cursor.getInt(6));
            member.setSex(cursor.getInt(7));
            member.setIsStay(cursor.getInt(8));
            member.setIdCard(cursor.getString(9));


        }

        public String getChildId() {
            return childId;
        }

        public void setChildId(String childId) {
            this.childId = childId;
        }

        public void setName(String name) {
            this.name = name;
        }


        public void setType(String type) {
            this.type = type;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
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

        @Override
        public void putValues(ContentValues values) {
            super.putValues(values);
            if (childId != null) {
                values.put("chId", childId);
            }

            if (type != null) {
                values.put("type", type);
            }

            if (name != null) {
                values.put("name", name);
            }

            if (mobile != null) {
                values.put("mobile", mobile);
            }

            if (avatar != null) {
                values.put("avatar", avatar);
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
            // age, sex and isStay default to 0, not -888, so they are written unless explicitly
            // set to -888.
            if (age != -888) {
                values.put("age", age);
            }
            if (birthday != null) {
                values.put("bthD", birthday);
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
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        public static List<ChildInfo> queryChildren(Context context, String userId) {
            Cursor cursor = null;
            List<ChildInfo> members = null;
            try {
                // Only children with a NULL or empty avatar are returned, ordered by cTime. The
                // result is null, not empty, when none match.
                cursor = queryContentSorted(context,
                        contentUri,
                        projection,
                        "userId=? AND " +
                                "status NOT IN('d') AND " +
                                "(avatar IS NULL OR avatar='')",
                        new String[]{
                                userId
                        },
                        "cTime");
                int count = count(cursor);
                if (count > 0) {
                    members = new ArrayList<ChildInfo>();

                    while (cursor.moveToNext()) {
                        ChildInfo info = new ChildInfo();
                        members.add(info);
                        fillFromCursor(info, cursor);
                    }
                }
            } finally {
                closeCursor(cursor);
            }
            return members;
        }


        public static ChildInfo queryChild(Context context, String userId, String childId) {
            Cursor cursor = null;
            ChildInfo childInfo = null;
            try {
                cursor = queryContent(context,
                        contentUri,
                        projection,
                        "userId=? AND " +
                                "chId=? AND " +
                                "status NOT IN('d') ",
                        new String[]{
                                userId, childId
                        });
                if (moveToFirst(cursor)) {
                    childInfo = new ChildInfo();
                    fillFromCursor(childInfo, cursor);
                }
            } finally {
                closeCursor(cursor);
            }
            return childInfo;
        }

        public int getSex() {
            return this.sex;
        }


        public static List<ChildInfo> queryChildrenExcept(Context context, String userId, String childId) {
            Cursor cursor = null;
            List<ChildInfo> members = null;
            try {
                // chId != ? never matches a row whose chId is NULL, so such rows are excluded
                // along with the given child.
                cursor = queryContentSorted(context,
                        contentUri,
                        projection,
                        "userId=? AND " +
                                "chId !=? AND " +
                                "status NOT IN('d') AND " +
                                "(avatar IS NULL OR avatar='')",
                        new String[]{
                                userId, childId
                        },
                        "cTime");
                int count = count(cursor);
                if (count > 0) {
                    members = new ArrayList<ChildInfo>();

                    while (cursor.moveToNext()) {
                        ChildInfo info = new ChildInfo();
                        members.add(info);
                        fillFromCursor(info, cursor);
                    }
                }
            } finally {
                closeCursor(cursor);
            }
            return members;
        }


        public static UserProfile queryChildInfo(Context context, String userId, String childId) {
            Cursor cursor = null;
            UserProfile userProfile = null;
            try {
                cursor = queryContent(context,
                        contentUri,
                        projection,
                        "userId=? AND " +
                                "chId=? AND " +
                                "status NOT IN('d') ",
                        new String[]{
                                userId, childId
                        });
                if (moveToFirst(cursor)) {
                    userProfile = new UserProfile();
                    // The child id from column 0 is stored as the profile's user id.
                    userProfile.setUserId(cursor.getString(0));
                    userProfile.setName(cursor.getString(2));
                    userProfile.setAvatar(cursor.getString(4));
                    userProfile.setType(cursor.getString(1));
                }
            } finally {
                closeCursor(cursor);
            }
            return userProfile;
        }
    }

    public static class MessageContent extends ContentQueries implements ContentUris2.MessageContentApi {

        public static Uri contentUri = ContentUris2.MessageContentUris.CONTENT_URI;

        private static final String[] projection = new String[]{
                "msgId",
                "pId",
                "content"

        };

        private String content;


        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setMsgId(String msgId) {
        }

        public void setPId(String pId) {
        }

        public static void fillFromCursor(final Cursor cursor, MessageContent messageContent) {
            messageContent.setMsgId(cursor.getString(0));
            messageContent.setPId(cursor.getString(1));
            messageContent.setContent(cursor.getString(2));
        }

        public static void insertMessage(Context context, String messageId,
                                         String pId, String content, String userId) {
            // Nothing is inserted without a message id. An empty pId, content or userId is left
            // out of the row rather than stored as an empty string.
            if (StringUtils.isEmpty(messageId)) {
                return;
            }
            ContentValues values = new ContentValues();
            if (!StringUtils.isEmpty(messageId)) {
                values.put("msgId", messageId);
            }
            if (!StringUtils.isEmpty(pId)) {
                values.put("pId", pId);
            }
            if (!StringUtils.isEmpty(content)) {
                values.put("content", content);
            }
            if (!StringUtils.isEmpty(userId)) {
                values.put("userId", userId);
            }
            insertContent(context, contentUri, values);
        }
        /**
         * Matches on userId and msgId only; there is no status filter here, unlike the member,
         * record and child queries.
         */
        public static MessageContent queryMessage(Context context, String userId, String msgId) {
            StringBuilder builder = new StringBuilder();
            builder.append("userId")
                    .append("=? AND ")
                    .append("msgId")
                    .append("=?")
            ;
            String selection = builder.toString();
            String[] selectionArgs = {
                    userId,
                    msgId
            };
            Cursor cursor = null;
            MessageContent msg = null;
            try {
                cursor = ContentQueries.queryContent(context, contentUri, projection, selection,
                        selectionArgs);
                if (ContentQueries.moveToFirst(cursor)) {
                    msg = new MessageContent();
                    ContentQueries.MessageContent.fillFromCursor(cursor, msg);
                }
            } finally {
                ContentQueries.closeCursor(cursor);
            }
            return msg;
        }

        public static void updateMessageContent(Context context, String msgId, String content, String userId) {
            if (StringUtils.isEmpty(msgId)){
                return;
            }
            ContentValues values = new ContentValues();
            // content is put even when it is null, which sets the column to NULL. The number of
            // updated rows is not returned.
            values.put("content", content);
            ContentQueries.updateContent(context, contentUri, values, "userId=? AND" +
                    " " + "msgId=?", new String[]{userId, msgId});
        }

    }

    public static class QuestionEntry extends ContentQueries implements ContentUris2.QuestionEntryApi {

        public static Uri contentUri = ContentUris2.QuestionEntryUris.CONTENT_URI;

        public static String[] projection = new String[]{
                // 0
                "qId", "content"
        };


        private String questionId;// id

        private String courseId;//课程id

        private String status;// 状态

        private String content;//问题描述

        private String type;//问题类型

        private String fromUser;//问题来自用户(姓名)

        private String diff;//问题难度

        private String className;//班级名称

        public String getContent() {
            return content;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDiff(String diff) {
            this.diff = diff;
        }

        public void setFromUser(String fromUser) {
            this.fromUser = fromUser;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * The projection holds only qId and content, so the other fields of the returned entry
         * stay null.
         */
        public static QuestionEntry queryQuestion(Context context, String questionId, String userId) {
            Cursor cursor = null;
            QuestionEntry entry = null;
            try {
                cursor = queryContent(context,
                        contentUri,
                        projection,
                        "userId=? AND " +
                                "qId=?",
                        new String[]{
                                userId, questionId
                        });
                if (moveToFirst(cursor)) {
                    entry = new QuestionEntry();
                    entry.setQuestionId(cursor.getString(0));
                    entry.setContent(cursor.getString(1));
                }
            } finally {
                closeCursor(cursor);
            }

            return entry;
        }

        public static ArrayList<String> queryQuestionIds(Context context,
                                                         String[] ids, String userId) {
            return queryByColumnValue(context,
                    ContentUris2.QuestionEntryUris.CONTENT_URI,
                    new String[]{"qId"},
                    "qId", ids, "userId", userId);
        }

        @Override
        public void putValues(ContentValues values) {
            super.putValues(values);
            if (questionId != null) {
                values.put("qId", questionId);
            }
            if (courseId != null) {
                values.put("cId", courseId);
            }
            if (status != null) {
                values.put("status", status);
            }
            if (content != null) {
                values.put("content", content);
            }
            if (type != null) {
                values.put("TYPE", type);
            }
            if (fromUser != null) {
                values.put("fromU", fromUser);
            }
            if (diff != null) {
                values.put("DIFF", diff);
            }
            if (className != null) {
                values.put("cName", className);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

    }

    /**
     * Row of the system message table. The query helpers are static, and the instance fields only
     * feed putValues.
     */
    public static class MessageRecord3 extends ContentQueries implements ContentUris2.MessageRecord3Recordable {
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
        public static final Uri contentUri = ContentUris2.SysMessageUris.CONTENT_URI;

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
            updateContent(context, ContentUris2.SysMessageUris.CONTENT_URI,
                    values, "userId=? AND msgId=?",
                    new String[] {userId, msgId});
        }

        /** 将该 gNO 下的消息状态置为 0，sql 为追加的条件 */
        public static void markDeleted(Context context, String userId, String gNO, String sql) {
            ContentValues statusValues = new ContentValues();
            statusValues.put("status", Integer.valueOf(0));

            ContentQueries.updateContent(context, ContentUris2.SysMessageUris.CONTENT_URI, statusValues,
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

    /**
     * Row of the app table. The static helpers return null rather than an empty result when
     * nothing matches.
     */
    public static class AppInfo2 extends ContentQueries implements ContentUris2.AppInfoRecordable {

        protected static final Uri contentUri = ContentUris2.AppTable.CONTENT_URI;

        /**
         * Order is fixed: readFrom reads these by position from 0 to 20, so adding, removing or
         * moving a column here must be matched there.
         */
        protected static final String[] columns = new String[]{ "appId", "type", "name", "logo",
                "npIc", "mnIc", "mpIc",
                "url", "isF", "pId",
                "desc", "info", "title",
                "qUrl", "rUrl",
                "app_ca_name", "app_ca_sort", "sort", "sInAbout", "lt", "json"};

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
        /** Whether the app's messages may be shared (1) or not (0), from the app's JSON; null when unset. */
        public Integer getShareState() {
            if (json == null || json.length() == 0) {
                return null;
            }
            try {
                org.json.JSONObject o = new org.json.JSONObject(json);
                return o.has("shareState") ? Integer.valueOf(o.optInt("shareState")) : null;
            } catch (org.json.JSONException e) {
                return null;
            }
        }

        /** The user's app of this type, or null. */
        public static AppInfo2 query(Context context, String userId, String type) {
            return queryOneByType(context, userId, type);
        }

        public static AppInfo2 queryByType(Context context, String userId, String type) {
            return queryOneByType(context, userId, type);
        }

        /** Every app the user has, one per type. */
        public static List<AppInfo2> queryAll(Context context, String userId) {
            ArrayList<AppInfo2> list = new ArrayList<AppInfo2>();
            ArrayList<String> types = queryTypes(context, userId);
            if (types != null) {
                for (String t : types) {
                    AppInfo2 app = queryOneByType(context, userId, t);
                    if (app != null) {
                        list.add(app);
                    }
                }
            }
            return list;
        }

        public String getAppType() {
            return type_;
        }

        /** The app's version: the time it was last changed (lt). */
        public String getAppVersion() {
            return String.valueOf(lt);
        }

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
                    "userId=? AND isF=" + Constants.EnableState.enabled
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
         * Status is not in the projection, so it stays null on records read here.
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
            if (!cursor.isNull(19)) {
                classInfo.setLt(cursor.getLong(19));
            }
            classInfo.setJson(cursor.getString(20));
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
    public static class LocationRecord2 extends ContentQueries implements ContentUris2.LocationRecordable {
        private static final String[] columns = new String[]{
                "pId", "msgId",
                "status", "name", "lon", "lat",
                "pType", "cTime", "range"};

        private static final Uri contentUri = ContentUris2.MessageReadTable.CONTENT_URI;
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
            locationInfo.setPType(cursor.getString(6));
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
    public static class TimeRecord extends ContentQueries implements ContentUris2.TimeRecordable {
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
        public static Uri contentUri = ContentUris2.MessageSignTable.CONTENT_URI;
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

    /**
     * Same message columns as MessageEntity plus "ia" and "tScore". It is read from and written to
     * the detail table.
     */
    public static class MessageDetail extends ContentQueries.MessageEntity implements ContentUris2.MessageDetailColumns {

        private final static Uri messageDetailUri = ContentUris2.MessageDetailTable.CONTENT_URI;
        private final static String[] projection = { "msgId", "fuId", "fun", "content", "status", "type", "name", "lC", "coC", "revC", "repC", "sN", "cId", "isc", "isl", "score", "iss", "ia", "tScore" };

        private int ia;
        private int tScore;

        // A course item's own fields: the title goes to its column, the rest ride in the
        // extension JSON (ex) of the row.
        private String title;
        private String subjectId;
        private String categoryId;
        private String unitId;
        private String creatorId;
        private String parentId;
        private int sortIndex = -1;
        private long beginTime = -888L;
        private long endTime = -888L;
        private int rightCount = -1;
        private int questionCount = -1;
        private int level = -1;
        private int studyStatus = -1;
        private int progress = -1;
        private int duration = -1;
        private int watchCount = -1;
        private int praiseCount = -1;

        public void setTitle(String title) { this.title = title; }
        public void setSubjectId(String subjectId) { this.subjectId = subjectId; }
        public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
        public void setUnitId(String unitId) { this.unitId = unitId; }
        public void setCreatorId(String creatorId) { this.creatorId = creatorId; }
        public void setParentId(String parentId) { this.parentId = parentId; }
        public void setSortIndex(int sortIndex) { this.sortIndex = sortIndex; }
        public int getSortIndex() { return sortIndex; }
        public void setBeginTime(long beginTime) { this.beginTime = beginTime; }
        public void setEndTime(long endTime) { this.endTime = endTime; }
        public void setRightCount(int rightCount) { this.rightCount = rightCount; }
        public void setQuestionCount(int questionCount) { this.questionCount = questionCount; }
        public void setLevel(int level) { this.level = level; }
        public void setStudyStatus(int studyStatus) { this.studyStatus = studyStatus; }
        public void setProgress(int progress) { this.progress = progress; }
        public void setDuration(int duration) { this.duration = duration; }
        public void setWatchCount(int watchCount) { this.watchCount = watchCount; }
        public void setPraiseCount(int praiseCount) { this.praiseCount = praiseCount; }

        private String courseJson() {
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("subjectId", subjectId);
            json.addProperty("categoryId", categoryId);
            json.addProperty("unitId", unitId);
            json.addProperty("creatorId", creatorId);
            json.addProperty("parentId", parentId);
            json.addProperty("sortIndex", sortIndex);
            json.addProperty("beginTime", beginTime);
            json.addProperty("endTime", endTime);
            json.addProperty("rightCount", rightCount);
            json.addProperty("questionCount", questionCount);
            json.addProperty("level", level);
            json.addProperty("studyStatus", studyStatus);
            json.addProperty("progress", progress);
            json.addProperty("duration", duration);
            json.addProperty("watchCount", watchCount);
            json.addProperty("praiseCount", praiseCount);
            return json.toString();
        }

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
            if (title != null) {
                initialValues.put("title", title);
            }
            if (subjectId != null || categoryId != null || unitId != null || parentId != null || sortIndex != -1) {
                initialValues.put("ex", courseJson());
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
            Cursor c = ContentQueries.queryContent( context, uri == null ? messageDetailUri : uri, projection, "msgId=? AND userId=? AND status NOT IN ('d')", new String[]{msgId, userId});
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
                final ArrayList<ContentQueries.Attachment> items = ContentQueries.Attachment.queryByMsgIdSorted(context, ContentUris2.AttachmentTable.DETAIL_URI, msgId, userId) ;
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

    public static class MessageEntity extends ContentQueries implements ContentUris2.MessageColumns {

        private final static Uri messageUri = ContentUris2.MessageTable.CONTENT_URI;
        private final static String[] msgIdProjection = new String[] { "msgId" };
        private final static String[] fullProjection = { "msgId", "fuId", "fun", "content", "status", "type", "name", "lC", "coC", "revC", "repC", "sN", "cId", "isc", "isl", "score", "iss" };

        private String msgId;
        private String fuId;
        private String content;
        private String status;
        private long cTime = -888L;
        private long mTime = -888L;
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

        /** The stored message of this content type, or null. */
        public static MessageEntity query(Context context, Uri uri, String msgId, int type, String userId) {
            return loadMessage(context, uri, msgId, type, userId);
        }

        public int getReplyCount() {
            return repCount;
        }

        public String getFromUserName() {
            return fun;
        }

        /** The school the content comes from (name). */
        public String getSchoolName() {
            return name;
        }

        public int getRating() {
            return score;
        }

        public int getReviewCount() {
            return revCount;
        }

        public int getLookCount() {
            return lCount;
        }

        public int getCollectCount() {
            return coCount;
        }

        /** 1 once the user rated it (iss). */
        public int getEvaluateState() {
            return iss;
        }

        /** 1 once the user viewed it (isl). */
        public int getViewState() {
            return isl;
        }

        /** 1 while the user keeps it among the collected (isc). */
        public int getCollectState() {
            return isc;
        }

        public ArrayList<ContentQueries.Attachment> getAttachments() {
            return items;
        }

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
                final ArrayList<ContentQueries.Attachment> items = ContentQueries.Attachment.queryByMsgIdSorted( context, ContentUris2.AttachmentTable.MESSAGE_URI, msgId, userId);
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
    public static class MessageStatusRecord extends ContentQueries implements ContentUris2.NotifyColumns {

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
            ContentQueries.updateContent( context, ContentUris2.NotifyTable.CONTENT_URI, values, "userId=? AND st=?  AND (mType != 27 OR mType is null)", new String[]{userId, String.valueOf(0)});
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
            ContentQueries.updateContent( context, ContentUris2.NotifyTable.CONTENT_URI, values, "userId=? AND msgId=?", new String[]{userId, msgId});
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

    public static class MessageStatusUpdater extends ContentQueries.MessageEntity implements ContentUris2.MessageStatusColumns {

        // The topic row's own columns beside the message ones; unset ones are not written.
        private String pMsgId;
        private String gNo;
        private String msgType;
        private String mType;
        private String fua;
        private String title;
        private String ex;
        private Integer ls;

        public void setPMsgId(String pMsgId) {
            this.pMsgId = pMsgId;
        }

        public void setGNo(String gNo) {
            this.gNo = gNo;
        }

        /** The topic row has no column of its own for it: it goes in "mType" unless setMType names one. */
        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public void setMType(String mType) {
            this.mType = mType;
        }

        public void setFua(String fua) {
            this.fua = fua;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setEx(String ex) {
            this.ex = ex;
        }

        public void setLs(int ls) {
            this.ls = ls;
        }

        @Override
        public void putValues(ContentValues initialValues) {
            super.putValues(initialValues);
            if (pMsgId != null) {
                initialValues.put("pMsgId", pMsgId);
            }
            if (gNo != null) {
                initialValues.put("gNo", gNo);
            }
            String type = mType != null ? mType : msgType;
            if (type != null) {
                initialValues.put("mType", type);
            }
            if (fua != null) {
                initialValues.put("fua", fua);
            }
            if (title != null) {
                initialValues.put("title", title);
            }
            if (ex != null) {
                initialValues.put("ex", ex);
            }
            if (ls != null) {
                initialValues.put("ls", ls);
            }
        }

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

            builder = ContentProviderOperation.newUpdate(ContentUris2.NotifyTable.CONTENT_URI);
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

        /** Whether a message to the target whose JSON holds the keyword is stored. */
        public static boolean existsByTargetAndJson(Context context, Uri uri, String targetId, String keyword, String userId) {
            return hasMsgJsonLike(context, uri, targetId, keyword, userId);
        }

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
            return hasRows(queryContent(context, uri, PROJECTION_COUNT,
                    "cId=? AND mJson LIKE ? AND userId=?",
                    new String[] { targetId, toLikePattern(keyword), userId }));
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
            r.setRemark(cursor.getString(11));
        }

        /**
         * Column order is what fillFromCursor relies on.
         */
        private static final String[] NOTICE_PROJECTION = new String[]{
                "_id", "type", "wuId", "wuName", "wuAvatar", "title",
                "rsId", "cTime", "mTime", "gNo", "ham", "remark"};
        private static final String[] rsIdProjection = new String[]{"rsId"};

    }

     public static class MessageRecord2 extends ContentQueries implements ContentUris2.MessageRecord2Contract {
        private static final String[] idProjection = new String[]{"mId"};
        private static final String[] fullProjection = new String[]{"key", "obj", "mId", "mT", "cId"};
        private static final String[] objProjection = new String[]{"obj"};
        private static final String[] exProjection = new String[]{"ex"};
        protected static final Uri contentUri = ContentUris2.Meta.CONTENT_URI;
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
        /** The metadata of the group (ex) with these types. */
        public static ArrayList<MessageRecord2> query(Context context, String ex, String[] mTs, String userId) {
            return listByExUsers(context, ex, mTs, userId);
        }

        public static ArrayList<MessageRecord2> queryByTypes(Context context, String ex, String[] mTs, String userId) {
            return listByExUsers(context, ex, mTs, userId);
        }

        /** The user's metadata of this type. */
        public static MessageRecord2 query(Context context, String mt, String userId) {
            return queryByMtUser(context, mt, userId);
        }

        /** The metadata of this type about cId in the group (ex). */
        public static ArrayList<MessageRecord2> queryList(Context context, String userId, String mt, String cId, String ex) {
            return listByCidMtExUser(context, userId, mt, cId, ex);
        }

        public static ArrayList<MessageRecord2> queryByMtUserEx(Context context, String userId, String mt, String cId, String ex) {
            return listByCidMtExUser(context, userId, mt, cId, ex);
        }

        /** The value of the group's (ex) metadata of this type. */
        public static String queryObj(Context context, String userId, String mt, String ex) {
            return queryObjByMtEx(context, userId, mt, ex);
        }

        public static String queryValue(Context context, String userId, String mt, String ex) {
            return queryObjByMtEx(context, userId, mt, ex);
        }

        public static MessageRecord2 queryRecord(Context context, String ex, String mt, String userId) {
            return queryByMtExUser(context, ex, mt, userId);
        }

        public String getValue() {
            return obj;
        }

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
            // ones. It matches on mT and userId, so only this user's rows of that type are removed.
            deleteContent(context, contentUri, "mT=? AND userId=?", new String[]{metaData.getMetaType(), userId});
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
        /** The app's own id; the relation id stands in when none is set. */
        private String appId;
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

        // Fields the server sends with an app that have no column of their own; kept on the
        // record while it is built.
        private String params;
        private String redirectUrl;
        private String queryUrl;
        private int adFlag = -888;
        private int favorite = -888;

        /** The group's stored apps, in their sort order. */
        public static ArrayList<GroupAppRecord> listByGroup(Context context, String groupId, String userId) {
            ArrayList<GroupAppRecord> list = new ArrayList<GroupAppRecord>();
            Cursor cursor = queryContentSorted(context, CONTENT_URI, PROJECTION, "gId=? AND userId=?",
                    new String[]{groupId, userId}, "sort ASC");
            try {
                while (cursor != null && cursor.moveToNext()) {
                    GroupAppRecord record = new GroupAppRecord();
                    fillFromCursor(record, cursor);
                    list.add(record);
                }
            } finally {
                closeCursor(cursor);
            }
            return list;
        }

        public String getTitle() {
            return name;
        }

        public void setLabel(String label) {
            this.name = label;
        }

        public void setIcon(String icon) {
            this.newIconNormal = icon;
        }

        public void setLink(String link) {
            this.url = link;
        }

        public String getIconNormal() {
            return newIconNormal;
        }

        public String getIconPressed() {
            return newIconPressed;
        }

        /** The coloured icon of the app's messages. */
        public String getIconUrl() {
            return msgIconNormal;
        }

        /** The grey icon of the app's messages. */
        public String getGrayIconUrl() {
            return msgIconPressed;
        }

        /** The icon shown for the app: its message icon, else its own. */
        public String getIconPath() {
            return msgIconNormal != null ? msgIconNormal : newIconNormal;
        }

        public String getAppName() {
            return name;
        }

        public String getAppId() {
            return appId != null ? appId : relationId;
        }

        public String getAppType() {
            return type;
        }

        public String getMessageType() {
            return type;
        }

        public String getAppCode() {
            return type;
        }

        public String getEntryType() {
            return type;
        }

        public String getAppKey() {
            return type;
        }

        public String getKey() {
            return type;
        }

        public String getCategory() {
            return appCategoryName;
        }

        public void setCategory(String category) {
            this.appCategoryName = category;
        }

        public String getSection() {
            return appCategoryName;
        }

        public void setCategoryName(String categoryName) {
            this.appCategoryName = categoryName;
        }

        public String getExtra() {
            return info;
        }

        public void setExtra(String extra) {
            this.info = extra;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getLinkUrl() {
            return url;
        }

        /** An app that opens a web page rather than a publish screen. */
        public boolean isLink() {
            return url != null && url.length() > 0;
        }

        /** A custom app is one the group added with its own page. */
        public boolean isCustomApp() {
            return isLink();
        }

        /** The user's right on the app: 1 when the user may manage (publish in) it. */
        public int getState() {
            return isAdmin;
        }

        public int getPublishPermission() {
            return isAdmin;
        }

        public int getPublishFlag() {
            return isAdmin;
        }

        /** 1 while the app is open in the group (status "1" or none), else 0. */
        public int getOpenState() {
            return status == null || "1".equals(status) ? 1 : 0;
        }

        public int getOpenFlag() {
            return getOpenState();
        }

        /** How the app is shown in the group (its display mode). */
        public int getConfigType() {
            return displayMode;
        }

        public void setLogo(String logo) {
            this.newIconNormal = logo;
        }

        public void setIconNp(String icon) {
            this.newIconPressed = icon;
        }

        public void setIconMn(String icon) {
            this.msgIconNormal = icon;
        }

        public void setIconMp(String icon) {
            this.msgIconPressed = icon;
        }

        public void setGroupId(String groupId) {
            this.groupNumber = groupId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        public void setQueryUrl(String queryUrl) {
            this.queryUrl = queryUrl;
        }

        public void setAdFlag(int adFlag) {
            this.adFlag = adFlag;
        }

        public void setFavorite(int favorite) {
            this.favorite = favorite;
        }

        public void toValues(ContentValues values) {
            putValues(values);
        }

        public static ArrayList<String> listRecordIds(Context context, String[] ids, String userId) {
            return queryAppIds(context, ids, userId);
        }

        /** The group's app of this type, or null. */
        public static GroupAppRecord query(Context context, String groupId, String type, String userId) {
            return findByGroupAndType(context, groupId, type, userId);
        }

        public static GroupAppRecord queryAppRecord(Context context, String groupId, String type, String userId) {
            return findByGroupAndType(context, groupId, type, userId);
        }

        public static GroupAppRecord queryByType(Context context, String groupId, String type, String userId) {
            return findByGroupAndType(context, groupId, type, userId);
        }

        public static GroupAppRecord findApp(Context context, String groupId, String type, String userId) {
            return findByGroupAndType(context, groupId, type, userId);
        }

        public static boolean exists(Context context, String groupId, String type, String userId) {
            return existsApp(context, groupId, type, userId);
        }

        public static boolean hasApp(Context context, String groupId, String type, String userId) {
            return existsApp(context, groupId, type, userId);
        }

        /** Whether the group has this app with the display mode (e.g. "1", shown). */
        public static boolean isAppEnabled(Context context, String groupId, String type, String userId, String displayMode) {
            return hasVisibleApp(context, groupId, type, userId, displayMode);
        }

        public static boolean isRecommendAvailable(Context context, String groupId, String type, String userId, String displayMode) {
            return hasVisibleApp(context, groupId, type, userId, displayMode);
        }

        public static boolean hasRecord(Context context, String groupId, String type, String userId, String displayMode) {
            return hasVisibleApp(context, groupId, type, userId, displayMode);
        }

        /** Whether the group has any of these apps with the display mode. */
        public static boolean hasAnyApp(Context context, String groupId, String[] types, String userId, String displayMode) {
            return hasVisibleAppsByTypes(context, groupId, types, userId, displayMode);
        }

        public static boolean isOpened(Context context, String groupId, String[] types, String userId, String displayMode) {
            return hasVisibleAppsByTypes(context, groupId, types, userId, displayMode);
        }

        public static boolean hasOpenedApps(Context context, String groupId, String[] types, String userId, String displayMode) {
            return hasVisibleAppsByTypes(context, groupId, types, userId, displayMode);
        }

        /** A column (e.g. "rcm", the recommendation) of the group's app of this type. */
        public static String queryRecommendValue(Context context, String column, String groupId, String type, String userId) {
            return queryColumnValue(context, column, groupId, type, userId);
        }

        /** The apps of the group that are marked new (show a shade), by type. */
        public static HashMap<String, Integer> queryNewFlags(Context context, String groupId, String userId) {
            return queryShowShadeMap(context, groupId, userId);
        }

        public static HashMap<String, Integer> loadUnreadMap(Context context, String groupId, String userId) {
            return queryShowShadeMap(context, groupId, userId);
        }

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

        /** The reply's row on this device. */
        public long getLocalId() {
            return id;
        }

        public String getUserName() {
            return fromUserName;
        }

        public String getAvatar() {
            return fromUserAvatar;
        }

        public String getReplyToId() {
            return toUserId;
        }

        public String getReplyToName() {
            return toUserName;
        }

        public static int queryStatus(Context ctx, Uri uri, String recordId, String messageId, String userId) {
            return queryState(ctx, uri, recordId, messageId, userId);
        }

        /** Removes the reply from this device only. */
        public static int deleteLocal(Context ctx, Uri uri, String recordId, String messageId, String userId) {
            return deleteContent(ctx, uri, "rId=? AND mId=? AND userId=?", new String[]{recordId, messageId, userId});
        }

        /**
         * The message's stored replies that are not deleted, oldest first; with sinceTime of 0 or
         * more only those created at or after it.
         */
        public static ArrayList<ReceiptRecord> listByMessage(Context ctx, Uri uri, String messageId, String userId, long sinceTime) {
            StringBuilder sb = new StringBuilder("mId=? AND userId=? AND (status IS NULL OR status!='d')");
            ArrayList<String> args = new ArrayList<String>();
            args.add(messageId);
            args.add(userId);
            if (sinceTime >= 0) {
                sb.append(" AND cTime>=?");
                args.add(String.valueOf(sinceTime));
            }
            ArrayList<ReceiptRecord> list = new ArrayList<ReceiptRecord>();
            Cursor cursor = queryContentSorted(ctx, uri, allColumns, sb.toString(), args.toArray(new String[args.size()]), "cTime ASC");
            try {
                while (cursor != null && cursor.moveToNext()) {
                    ReceiptRecord record = new ReceiptRecord();
                    fillFromCursor(cursor, record);
                    list.add(record);
                }
            } finally {
                closeCursor(cursor);
            }
            return list;
        }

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
            return getFirstInt(queryContent(ctx, uri, PROJECTION_COUNT, selection, args));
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

        /** The member's relation id (mId) as a number, or null when it is not one. */
        public Long getRelationId() {
            try {
                return mId != null ? Long.valueOf(mId) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }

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

        /** The kind of media: its type ("image", "video", "audio", "file"). */
        public String getMediaType() {
            return type;
        }

        /** What the file is used for, kept in its extra JSON under "usage". */
        public String getUsage() {
            if (ex == null || ex.length() == 0) {
                return null;
            }
            try {
                org.json.JSONObject json = new org.json.JSONObject(ex);
                return json.has("usage") ? json.optString("usage") : null;
            } catch (org.json.JSONException e) {
                return null;
            }
        }

        /** The attachment's unique id. */
        public String getUuid() {
            return aId;
        }

        public String getFileExt() {
            return getExtension();
        }

        /** The key that names the attachment while it plays or downloads: its id. */
        public String getKey() {
            return aId;
        }

        /** How much of the file is on the device, in percent (100 once it is stored locally). */
        public int getDownloadProgress() {
            if (dbUri != null && dbUri.length() > 0 && new java.io.File(dbUri).exists()) {
                return 100;
            }
            long total;
            try {
                total = size != null ? Long.parseLong(size) : 0L;
            } catch (NumberFormatException e) {
                total = 0L;
            }
            return total > 0 ? (int) Math.min(100L, wTime * 100L / total) : 0;
        }

        /** The attachment with this id, or null. */
        public static Attachment query(Context context, Uri uri, String aId, String userId) {
            return queryByAId(context, uri, aId, userId);
        }

        /** The file on this device (lUri), or null before it is downloaded. */
        public String getLocalPath() {
            return dbUri;
        }

        public String getLocalUri() {
            return dbUri;
        }

        public String getPath() {
            return dbUri;
        }

        /** The file on the server (rUri). */
        public String getRemoteUrl() {
            return relativeUri;
        }

        public String getRemoteUri() {
            return relativeUri;
        }

        public String getUrl() {
            return relativeUri;
        }

        /** The small image of the file (rm), or the file itself. */
        public String getThumbnailUrl() {
            return rm != null && rm.length() > 0 ? rm : relativeUri;
        }

        public String getThumbnail() {
            return getThumbnailUrl();
        }

        public String getPreviewUrl() {
            return getThumbnailUrl();
        }

        public String getFileName() {
            return name;
        }

        /** The size in bytes, as stored. */
        public String getFileSize() {
            return size;
        }

        public String getSizeText() {
            return size;
        }

        public String getFileType() {
            return type;
        }

        public String getExtension() {
            if (exTp != null && exTp.length() > 0) {
                return exTp;
            }
            int dot = name != null ? name.lastIndexOf('.') : -1;
            return dot >= 0 ? name.substring(dot + 1) : null;
        }

        public String getMimeType() {
            String ext = getExtension();
            return ext != null ? android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(java.util.Locale.US)) : null;
        }

        /** The kind of file: 1 image, 2 video, 3 audio, 0 any other. */
        public int getFileKind() {
            String t = type != null ? type : "";
            if (t.startsWith("image")) {
                return 1;
            }
            if (t.startsWith("video")) {
                return 2;
            }
            if (t.startsWith("audio") || t.startsWith("voice")) {
                return 3;
            }
            return 0;
        }

        public String getExtra() {
            return ex;
        }

        public String getMessageId() {
            return msgId;
        }

        /** The length of an audio or video in seconds (dr). */
        public long getDuration() {
            return dr;
        }

        public String getDurationText() {
            return dr > 0 ? String.valueOf(dr) : null;
        }

        /** The download state (ls). */
        public int getDownloadState() {
            return ls;
        }

        public int getState() {
            return ls;
        }

        public int getFlag() {
            return enabled ? 1 : 0;
        }

        /** The bytes written so far while downloading (wTime). */
        public long getProgress() {
            return wTime;
        }

        public int getDownloadCount() {
            return dlc;
        }

        /** The image's width in pixels, from its extra JSON ("width"), or 0. */
        public int getWidth() {
            return readExtraInt("width");
        }

        public int getHeight() {
            return readExtraInt("height");
        }

        private int readExtraInt(String key) {
            if (ex == null || ex.length() == 0) {
                return 0;
            }
            try {
                return new org.json.JSONObject(ex).optInt(key, 0);
            } catch (org.json.JSONException e) {
                return 0;
            }
        }

        /** A category card shown among the images; the category rides as the payload. */
        public void setCategory(cn.soldalix.groups.logic.transport.data.CategoryResp.Category category) {
            this.payload = category;
        }

        /** The map positions of the images, kept as the payload. */
        public void setPositions(double[][] positions) {
            this.payload = positions;
        }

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
            return getStringList(queryContent(context,
                    // 查询表
                    ContentUris2.MediaTable.CONTENT_URI,
                    //需要的字段
                    new String[]{"lUri"},
                     //根据条件
                    "msgId IN (SELECT msgId FROM " + tableName
                            + " WHERE cId=? AND userId=? AND type IS NOT NULL) AND userId=? AND lUri IS NOT NULL AND lUri!=''",
                    new String[]{cId, userId,userId}));
        }

        /**
         * 通过消息id查询该条消息内所有的附件路径
         * @param userId 用户id
         * @param msgId  消息id
         */
        public static ArrayList<String> queryLUrisByMsgId(Context context,String userId, String msgId){
            return getStringList(queryContent(context,
                    ContentUris2.MediaTable.CONTENT_URI,
                    new String[]{"lUri"},
                    "msgId=? AND userId=? AND lUri IS NOT NULL AND lUri!=''",
                    new String[]{msgId, userId}));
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

        /** Sets the stored message's comment count (cCount) to the server's reply count. */
        public static boolean setReplyCount(Context context, Uri uri, String msgId, String userId, int count) {
            ContentValues values = new ContentValues();
            values.put("cCount", count);
            return updateContent(context, uri, values, "msgId=? AND userId=?", new String[]{msgId, userId}) > 0;
        }

        /** One column of the stored message (e.g. "rcm"), or null. */
        public static String queryProperty(Context context, Uri uri, String column, String msgId, String userId) {
            return getFirstString(queryContent(context, uri, new String[]{column}, "msgId=? AND userId=?",
                    new String[]{msgId, userId}));
        }

        /** The users the message is addressed to (nuIds). */
        public String getToUserIds() {
            return nuIds;
        }

        /** The category name (smName) of the stored message, or null. */
        public static String queryCategoryName(Context context, Uri uri, String msgId, String userId) {
            return getFirstString(queryContent(context, uri, new String[]{"smName"}, "msgId=? AND userId=?",
                    new String[]{msgId, userId}));
        }

        /**
         * Counts a reply posted to (increment) or removed from the stored message: its comment
         * count (cCount) goes up or down by one, never below 0. The reply text itself is kept by
         * the reply table. True when the message is stored.
         */
        public static boolean updateReplyCount(Context context, Uri uri, String msgId, String content, boolean increment) {
            String userId = UserInfo.getInstance().getUserId();
            Cursor cursor = queryContent(context, uri, new String[]{"cCount"}, "msgId=? AND userId=?", new String[]{msgId, userId});
            if (!moveToFirst(cursor)) {
                closeCursor(cursor);
                return false;
            }
            int count = getFirstIntOrDefault(cursor, 0);
            count = increment ? count + 1 : Math.max(0, count - 1);
            ContentValues values = new ContentValues();
            values.put("cCount", count);
            return updateContent(context, uri, values, "msgId=? AND userId=?", new String[]{msgId, userId}) > 0;
        }

        /** The stored create time of the message, or -1 when it is not stored. */
        public static long findCreateTime(Context context, Uri uri, String msgId, String userId) {
            Cursor cursor = queryContent(context, uri, new String[]{"cTime"}, "msgId=? AND userId=?",
                    new String[]{msgId, userId});
            return getFirstLongOrDefault(cursor, -1L);
        }

        /** The id of the message this one was made from (refId), or null. */
        public static String findSourceId(Context context, Uri uri, String msgId, String userId) {
            Cursor cursor = queryContent(context, uri, REF_ID_COLUMN, "msgId=? AND userId=?",
                    new String[]{msgId, userId});
            return getFirstString(cursor);
        }

        public static Message2 queryTimeAndType(Context context, Uri uri, String msgId, String userId) {
            return queryMTimeAndType(context, uri, msgId, userId);
        }

        public static Message2 query(Context context, Uri uri, String msgId, String userId) {
            return queryMessage(context, uri, msgId, userId);
        }

        /** The user's newest stored message of this type, or null. */
        public static Message2 queryLatestByType(Context context, Uri uri, String type, String userId) {
            Cursor cursor = queryContentSorted(context, uri, MSG_ID_COLUMN, "type=? AND userId=?",
                    new String[]{type, userId}, "cTime DESC LIMIT 1");
            String msgId = getFirstString(cursor);
            return msgId != null ? queryMessage(context, uri, msgId, userId) : null;
        }

        public static boolean existsByMsgId(Context context, Uri uri, String msgId, String userId) {
            return hasRows(queryContent(context, uri, PROJECTION_COUNT, "msgId=? AND userId=?",
                    new String[]{msgId, userId}));
        }

        public static int deleteByMsgId(Context context, Uri uri, String msgId, String userId) {
            return deleteContent(context, uri, "msgId=? AND userId=?", new String[]{msgId, userId});
        }

        /**
         * Sets the message's read count (rc), whether the user read it (readed) and the remark
         * (re); a null value leaves its column as it is. True when a row changed.
         */
        public static boolean updateReadStatus(Context context, Uri uri, String msgId, String userId,
                                               Integer readCount, Integer readStatus, String remark) {
            ContentValues values = new ContentValues();
            if (readCount != null) {
                values.put("rc", readCount);
            }
            if (readStatus != null) {
                values.put("readed", readStatus);
            }
            if (remark != null) {
                values.put("re", remark);
            }
            if (values.size() == 0) {
                return false;
            }
            return updateContent(context, uri, values, "msgId=? AND userId=?", new String[]{msgId, userId}) > 0;
        }

        public String getCourseName() {
            return cName;
        }

        public String getCourseId() {
            return cId;
        }

        public String getCategoryId() {
            return smId;
        }

        public String getCategoryName() {
            return smName;
        }

        public String getMessageType() {
            return type;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupNumber() {
            return gNo;
        }

        public String getUserName() {
            return fun;
        }

        public String getAvatar() {
            return fua;
        }

        public long getCreateTime() {
            return cTime;
        }

        public String getData() {
            return mJson;
        }

        public String getExtension() {
            return ex;
        }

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
                    // The row is the user's copy: userId is not among ALL_COLUMNS.
                    message.setUserId(userId);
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
            return ContentQueries.updateContent(context, uri, values, "msgId=? AND userId=? AND ls IN (?,?)",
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
        /**
         * Gives the user's messages of one type in the group at uri the category (name and id)
         * chosen for them. Returns true if a row changed.
         */
        public static boolean updateCNameAndCId(Context context, Uri uri, String type, String userId,
                                                String cName, String cId) {
            ContentValues values = new ContentValues(2);
            values.put("cName", cName);
            values.put("cId", cId);
            return ContentQueries.updateContent(context, uri, values, "type=? AND userId=? ",
                    new String[]{type, userId}) > 0;
        }

        public static boolean updateRe(Context context, Uri uri, String msgId, String userId, String re) {
            ContentValues values = new ContentValues(1);
            values.put("re", re);
            return ContentQueries.updateContent(context, uri, values, "msgId=? AND userId=? ",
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
            return ContentQueries.getFirstIntOrDefault(ContentQueries.queryContent(context, uri, new String[]{"ls"},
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
            return ContentQueries.updateContent(context, uri, values, "msgId=? AND userId=? ",
                    new String[]{msgId, userId}) > 0;
        }

        public static boolean updateContent(Context context, Uri uri, String msgId, String userId, String content) {
            ContentValues values = new ContentValues(1);
            values.put("content", content);
            return ContentQueries.updateContent(context, uri, values, "msgId=? AND userId=? ",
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
            return ContentQueries.deleteContent(context, uri, "msgId=? AND userId=?", new String[]{msgId, userId});
        }

        /**
         * The fallback here is -1, not the -888 marker used by the cTime field. Callers must check
         * for -1.
         */
        public static long queryCTime(Context context, Uri uri, String msgId, String userId) {
            return ContentQueries.getFirstLongOrDefault(ContentQueries.queryContent(context, uri, new String[]{"cTime"},
                    "msgId=? AND userId=?", new String[]{msgId, userId}), -1L);
        }

        /**
         * True when at least one row exists for msgId and userId. Only _id is fetched, to keep the
         * query light.
         */
        public static boolean exists(Context context, Uri uri, String msgId, String userId) {
            Cursor cursor = ContentQueries.queryContent(context, uri, ContentQueries.PROJECTION_ID,
                    "msgId=? AND userId=?", new String[]{msgId, userId});
            try {
                return ContentQueries.moveToFirst(cursor);
            } finally {
                ContentQueries.closeCursor(cursor);
            }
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
            return ContentQueries.updateContent(context, uri, values, "msgId=? AND userId=? ",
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
                return ContentQueries.updateContent(context, uri, values, "msgId=? AND userId=? ",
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
            return ContentQueries.updateContent(context, uri, values, "msgId=? AND userId=? ",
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
            return ContentQueries.updateContent(context, uri, values, "msgId=? AND userId=? ",
                    new String[]{msgId, userId}) > 0;
        }

        public static boolean updateRevC(Context context, Uri uri, String msgId, String userId, int revC) {
            ContentValues values = new ContentValues(1);
            values.put("revC", Integer.valueOf(revC));
            return ContentQueries.updateContent(context, uri, values, "msgId=? AND userId=? ",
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
            return ContentQueries.updateContent(context, uri, values, "msgId=? AND userId=? AND ls =?",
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

    /**
     * One member row of a group as stored for a user. The static queries always filter by the
     * owning userId, and all but queryRecordIds also skip rows with status 'd'.
     */
    public static class Member extends ContentQueries implements ContentUris2.MemberSource {

        private static final Uri memberUri = ContentUris2.ClientInfoUri.CONTENT_URI;

        /** The stored relation with this id (rId) of the person pId, as the owner sees it, or null. */
        public static Member queryRelation(Context context, Uri uri, String ownerId, String relationId, String pId) {
            Cursor cursor = queryContentSorted(context, uri, allColumns, "rId=? AND pId=? AND userId=?",
                    new String[]{relationId, pId, ownerId}, "lTime DESC LIMIT 1");
            try {
                if (moveToFirst(cursor)) {
                    Member result = new Member();
                    fillFromCursor(cursor, result);
                    return result;
                }
            } finally {
                closeCursor(cursor);
            }
            return null;
        }

        /** The member's role in the group (user type). */
        public String getRole() {
            return getUserType();
        }

        public String getPersonIdValue() {
            return getPersonId();
        }

        public static ArrayList<Member> queryAll(Context context, String groupNo, String userId) {
            return listByGroup(context, groupNo, userId);
        }

        /** The member's role (user type) in the group, or null when not a member. */
        public static String getMemberRole(Context context, String groupNo, String pId, String userId) {
            return queryUserType(context, groupNo, pId, userId);
        }

        /** Whether the member may manage the group. */
        public static boolean hasPermission(Context context, String groupNo, String pId, String userId) {
            return isManager(context, groupNo, pId, userId);
        }

        /** The member's stored row in the group, or null. */
        public static Member query(Context context, String groupNo, String pId, String userId) {
            return queryLatest(context, groupNo, pId, userId);
        }

        public static String getDisplayName(Context context, String groupNo, String pId, String userId) {
            return queryName(context, groupNo, pId, userId);
        }

        /** The group's stored members. */
        public static ArrayList<Member> queryMembers(Context context, String groupNo, String userId) {
            return listByGroup(context, groupNo, userId);
        }

        public static ArrayList<Member> queryList(Context context, String groupNo, String userId) {
            return listByGroup(context, groupNo, userId);
        }

        /** Whether the member is a teacher of the group (user type "2"). */
        public static boolean isTeacher(Context context, String groupNo, String pId, String userId) {
            return "2".equals(queryUserType(context, groupNo, pId, userId));
        }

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
                if (cursor != null) {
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
            return "1".equals(type) || UserPreferences.isEduManagerEnabled(context, userId);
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
        public static final String[] PROJECTION_ALL = new String[]{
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

        /** The user's role in the group (identify). */
        public String getRole() {
            return identify;
        }

        /** The id of the class behind the group (nId). */
        public String getClassId() {
            return nId;
        }

        public int getAllowReply() {
            return getReplyEnabled();
        }

        /** The group's number, as the screens name it. */
        public String getGroupNumber() {
            return number;
        }

        public String getGroupName() {
            return name;
        }

        public String getGroupType() {
            return type;
        }

        /** The id of the parent group (the school of a class). */
        public String getParentId() {
            return pId;
        }

        /** A group's school is its parent group. */
        public String getSchoolId() {
            return pId;
        }

        public String getAvatar() {
            return logo;
        }

        public String getCTime() {
            return cTime;
        }

        /** The group's category is stored as its organisation type. */
        public String getCategory() {
            return oType;
        }

        public int getChatStatus() {
            return isChat;
        }

        /** Replies are allowed unless the group turned its review flag off. */
        public int getReplyEnabled() {
            return isReview == 0 ? 0 : 1;
        }

        /** The user's role in the group, kept as the group's identify column. */
        public String getUserType() {
            return identify;
        }

        /** The parent id of the current user's group with this number, or null. */
        public static String getParentId(Context context, String number) {
            return queryPIdByNumberForUser(context, number);
        }

        /** The user's group with this number, or null. */
        public static GroupInfo2 query(Context context, Uri uri, String number, String userId) {
            return findGroupByNumber(context, uri, number, userId);
        }

        /** The id of the user's group with this number, or null. */
        public static String queryGroupId(Context context, Uri uri, String number, String userId) {
            Cursor cursor = queryContent(context, uri, PROJECTION_GID, "number=? AND userId=?",
                    new String[]{number, userId});
            return getFirstString(cursor);
        }

        /** The organisation type of the user's group with this id (a school's unit type), or null. */
        public static String querySchoolType(Context context, Uri uri, String userId, String groupId) {
            Cursor cursor = queryContent(context, uri, new String[]{"oType"}, "gId=? AND userId=?",
                    new String[]{groupId, userId});
            return getFirstString(cursor);
        }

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
        public static void fillFromCursor(Cursor cursor, GroupInfo2 groupInfo) {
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

        /** The stored profile of the user, or null. */
        public static UserProfile query(Context context, String userId) {
            return findByUserId(context, userId);
        }

        /** The name the user goes by. */
        public String getNickname() {
            return getName();
        }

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


    public static class LoginAccount extends ContentQueries implements ContentUris2.LoginAccountApi {
        /**
         * 所有登陆用户信息uri
         */
        private static final Uri accountUri = ContentUris2.LoginAccountContract.CONTENT_URI;
        /**
         * 账户名
         */
        private String accountName;
        /**
         * 密码
         */
        private String password;

        /**
         * 令牌
         */
        private String token;

        /**
         * 自动登陆
         */
        private int autoLogin;


        /**
         * 上次登陆时间
         */
        private long lastLoginTime;

        /**
         * 联系人版本 or tag
         */
        private String csv;

        /**
         *是否访客
         */
        public int isVisitor;

        /**
         * 太阳号版本
         */
        private String fsv;

        /**
         * 公众号版本
         */
        private String bsv;

        private String pasv;

        private String sId;

        /**
         * 个人主页背景色值
         */
        private String color;
        /**
         * 太阳号主页背景色值
         */
        private String fColor;
        /**
         * 公众号主页背景色值
         */
        private String pColor;
        /**
         * 学校主页背景色值
         */
        private String tColor;

        /**
         * Column order here is the contract for fillFromCursor's positional reads: 16 columns,
         * read as indices 0 to 15.
         */
        private static final String[] projection = new String[]
                {
                        "accountName",
                        "password",
                        "token",
                        "autoLogin",
                        "userId",
                        "lastLoginTime",
                        "csv",
                        "fsv",
                        "bsv",
                        "sId",
                        "pasv",
                        "color",//主页个人主页背景色值
                        "fColor",//主页太阳号主页背景色值
                        "pColor",//主页公众号背景色值
                        "tColor",//主页学校背景色值
                        "is_visitor"
                };


        public void setAutoLogin(int autoLogin) {
            this.autoLogin = autoLogin;
        }

        public void setLastLoginTime(long lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public String getAccountName() {
            return accountName;
        }


        public String getBsv() {
            return bsv;
        }

        public String getCsv() {
            return csv;
        }

        public String getColor() {
            return color;
        }

        public String getFsv() {
            return fsv;
        }

        public String getFColor() {
            return fColor;
        }

        public String getPasv() {
            return pasv;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPColor(String PColor) {
            this.pColor = PColor;
        }

        public String getToken() {
            return token;
        }

        public void setTColor(String TColor) {
            this.tColor = TColor;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Counts every stored account with no selection, including visitors and accounts without
         * auto login.
         */
        public static boolean hasAccounts(Context context) {
            return hasRows(queryContent(context, accountUri, PROJECTION_COUNT, null, null));
        }

        @Override
        public void putValues(ContentValues contentValues) {
            contentValues.put("accountName", accountName);
            contentValues.put("password", password);
            contentValues.put("token", token);
            contentValues.put("autoLogin", autoLogin);
            contentValues.put("lastLoginTime", lastLoginTime);
            // userId has no field here and is read through getUserId(), the same value
            // fillFromCursor stores with setUserId.
            contentValues.put("userId", getUserId());
            contentValues.put("csv", csv);
            contentValues.put("fsv", fsv);
            contentValues.put("sId", sId);
            contentValues.put("bsv", bsv);
            contentValues.put("pasv", pasv);
            contentValues.put("color", color);
            contentValues.put("fColor", fColor);
            contentValues.put("pColor", pColor);
            contentValues.put("tColor", tColor);
            // The column is "is_visitor" while the field is isVisitor; the key must match the
            // projection entry, not the field name.
            contentValues.put("is_visitor", isVisitor);
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }


        public void setBsv(String bsv) {
            this.bsv = bsv;
        }

        public void setCsv(String csv) {
            this.csv = csv;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setFsv(String fsv) {
            this.fsv = fsv;
        }

        public void setFColor(String fColor) {
            this.fColor = fColor;
        }

        public void setPasv(String pasv) {
            this.pasv = pasv;
        }

        public String getPColor() {
            return pColor;
        }

        public String getTColor() {
            return tColor;
        }

        public void setSId(String sId) {
            this.sId = sId;
        }

        /**
         * The stored value 2 marks the auto-login account; hasAutoLoginTwo checks the same
         * literal, so changing one means changing both.
         */
        public static LoginAccount queryAutoLogin(Context context) {
            return queryByAutoLogin(context, 2);
        }

        /**
         * Reads only the first row and returns null when the cursor has no row; the cursor is
         * closed in both cases, so callers must not reuse it.
         */
        private static LoginAccount fromCursor(Cursor cursor) {
            LoginAccount loginAccount = null;
            if (moveToFirst(cursor)) {
                loginAccount = new LoginAccount();
                fillFromCursor(cursor, loginAccount);
            }
            closeCursor(cursor);
            return loginAccount;
        }

        /**
         * @return 是否有了自动登录
         */
        public synchronized static boolean hasAutoLoginTwo(Context context) {
            return hasRows(queryContent(context, accountUri, PROJECTION_COUNT,
                    "autoLogin=2", null));
        }



        /**
         * 更新令牌
         *
         * @param context context
         * @param userId  用户id
         * @param token   token
         */
        public static boolean updateToken(Context context, String userId, String token) {
            ContentValues values = new ContentValues();
            values.put("token", token);
            // True only when at least one row matched userId; an unknown userId gives false and
            // nothing is inserted.
            return (updateContent(context, accountUri, values
                    , "userId=?  "
                    , new String[]{userId})) > 0;
        }

        private static LoginAccount queryByAutoLogin(Context context,
                                                     int autoLoginValue) {
            return fromCursor(queryContent(context, accountUri, projection,
                    "autoLogin=?",
                    new String[]{String.valueOf(autoLoginValue)}));
        }

        private static void fillFromCursor(Cursor cursor, LoginAccount loginAccount) {
            loginAccount.setAccountName(cursor.getString(0));
            loginAccount.setPassword(cursor.getString(1));
            loginAccount.setToken(cursor.getString(2));
            loginAccount.setAutoLogin(cursor.getInt(3));
            loginAccount.setUserId(cursor.getString(4));
            loginAccount.setLastLoginTime(cursor.getLong(5));
            loginAccount.setCsv(cursor.getString(6));
            loginAccount.setFsv(cursor.getString(7));
            // Indices follow the projection order, where "bsv" is at 8 and "sId" at 9, so setting
            // sId before bsv is harmless; reordering or inserting projection entries shifts every
            // index after the change.
            loginAccount.setSId(cursor.getString(9));
            loginAccount.setBsv(cursor.getString(8));
            loginAccount.setPasv(cursor.getString(10));
            loginAccount.setColor(cursor.getString(11));
            loginAccount.setFColor(cursor.getString(12));
            loginAccount.setPColor(cursor.getString(13));
            loginAccount.setTColor(cursor.getString(14));
            // Assigned directly because the field is public and has no setter.
            loginAccount.isVisitor = cursor.getInt(15);
        }

    }

    /**
     * A group from the server on its way into the group table (MGroup): GroupManager fills it and
     * writes it with toValues. Fields with no column of their own (creator, region, address,
     * subject, intro, join mode, tags, the public, mute, paid, hidden, admin, creator, verify and
     * closed states, grade, remark, owner) are kept on the record only.
     */
    public static class GroupRecord extends ContentQueries {
        private String groupId;
        private String number;
        private String name;
        private String logo;
        private String avatar;
        private String type;
        private String description;
        private String status;
        private String category;
        private String inviteCode;
        private String parentId;
        private String extension;
        private String creator;
        private String remark;
        private String owner;
        private String region;
        private String address;
        private String subject;
        private String intro;
        private String tags;
        private String grade;
        private int sort = -888;
        private int memberCount = -888;
        private long createTime = -888L;
        private int joinMode = -888;
        private int publicState = -888;
        private int muteState = -888;
        private int auditState = -888;
        private int paidState = -888;
        private int hiddenState = -888;
        private int adminState = -888;
        private int creatorState = -888;
        private int openState = -888;
        private int topState = -888;
        private int verifyState = -888;
        private int closedState = -888;
        private int withdraw = -888;
        private int showApp = -888;

        /** The ids (gId) of these groups that the user has stored. */
        public static ArrayList<String> listRecordIds(Context context, Uri uri, String[] ids, String userId) {
            return GroupInfo2.queryGroupIds(context, uri, ids, userId);
        }

        public String getStatus() { return status; }
        public void setGroupId(String groupId) { this.groupId = groupId; }
        public void setNumber(String number) { this.number = number; }
        public void setName(String name) { this.name = name; }
        public void setLogo(String logo) { this.logo = logo; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public void setType(String type) { this.type = type; }
        public void setDescription(String description) { this.description = description; }
        public void setStatus(String status) { this.status = status; }
        public void setCategory(String category) { this.category = category; }
        public void setInviteCode(String inviteCode) { this.inviteCode = inviteCode; }
        public void setParentId(String parentId) { this.parentId = parentId; }
        public void setExtension(String extension) { this.extension = extension; }
        public void setCreator(String creator) { this.creator = creator; }
        public void setRemark(String remark) { this.remark = remark; }
        public void setOwner(String owner) { this.owner = owner; }
        public void setRegion(String region) { this.region = region; }
        public void setAddress(String address) { this.address = address; }
        public void setSubject(String subject) { this.subject = subject; }
        public void setIntro(String intro) { this.intro = intro; }
        public void setTags(String tags) { this.tags = tags; }
        public void setGrade(String grade) { this.grade = grade; }
        public void setSort(int sort) { this.sort = sort; }
        public void setMemberCount(int memberCount) { this.memberCount = memberCount; }
        public void setCreateTime(long createTime) { this.createTime = createTime; }
        public void setJoinMode(int joinMode) { this.joinMode = joinMode; }
        public void setPublicState(int publicState) { this.publicState = publicState; }
        public void setMuteState(int muteState) { this.muteState = muteState; }
        public void setAuditState(int auditState) { this.auditState = auditState; }
        public void setPaidState(int paidState) { this.paidState = paidState; }
        public void setHiddenState(int hiddenState) { this.hiddenState = hiddenState; }
        public void setAdminState(int adminState) { this.adminState = adminState; }
        public void setCreatorState(int creatorState) { this.creatorState = creatorState; }
        public void setOpenState(int openState) { this.openState = openState; }
        public void setTopState(int topState) { this.topState = topState; }
        public void setVerifyState(int verifyState) { this.verifyState = verifyState; }
        public void setClosedState(int closedState) { this.closedState = closedState; }
        public void setWithdraw(int withdraw) { this.withdraw = withdraw; }
        public void setShowApp(int showApp) { this.showApp = showApp; }

        /** Puts the fields that have a column; -888 and null mean "not sent" and are left out. */
        public void toValues(ContentValues values) {
            putValues(values);
        }

        @Override
        public void putValues(ContentValues values) {
            if (getUserId() != null) values.put("userId", getUserId());
            if (groupId != null) values.put("gId", groupId);
            if (number != null) values.put("number", number);
            if (name != null) values.put("name", name);
            if (logo != null) values.put("logo", logo);
            else if (avatar != null) values.put("logo", avatar);
            if (type != null) values.put("type", type);
            if (description != null) values.put("desc", description);
            if (status != null) values.put("status", status);
            if (category != null) values.put("oType", category);
            if (inviteCode != null) values.put("qCode", inviteCode);
            if (parentId != null) values.put("pId", parentId);
            if (extension != null) values.put("ex", extension);
            if (sort != -888) values.put("sort", sort);
            if (memberCount != -888) values.put("count", memberCount);
            if (createTime != -888L) values.put("cTime", String.valueOf(createTime));
            if (openState != -888) values.put("isOpen", openState);
            if (topState != -888) values.put("isTop", topState);
            if (auditState != -888) values.put("isAudit", auditState);
            if (withdraw != -888) values.put("is_withdraw", withdraw);
            if (showApp != -888) values.put("is_show_app", showApp);
        }
    }

    /**
     * A group member from the server on its way into the relation table (GroupRelation). Fields
     * with no column (nickname, email, class, relation, signature, the admin, creator, mute, vip,
     * hidden and active states, join time, parent name, title, department) stay on the record.
     */
    public static class MemberRecord extends ContentQueries {
        private String relationId;
        private String personId;
        private String groupNumber;
        private String name;
        private String avatar;
        private String userType;
        private String status;
        private String mobile;
        private String remark;
        private String nickName;
        private String email;
        private String className;
        private String studentNo;
        private String relation;
        private String signature;
        private String joinTime;
        private String parentName;
        private String position;
        private String subject;
        private String title;
        private String department;
        private int sex = -888;
        private int adminState = -888;
        private int creatorState = -888;
        private int muteState = -888;
        private int vipState = -888;
        private int hiddenState = -888;
        private int activeState = -888;

        /** The relation ids (rId) of these members that the user has stored. */
        public static ArrayList<String> listRecordIds(Context context, String[] ids, String userId) {
            return Member.queryRecordIds(context, ids, userId);
        }

        public void setRelationId(String relationId) { this.relationId = relationId; }
        public void setPersonId(String personId) { this.personId = personId; }
        public void setGroupNumber(String groupNumber) { this.groupNumber = groupNumber; }
        public void setName(String name) { this.name = name; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public void setUserType(String userType) { this.userType = userType; }
        public void setStatus(String status) { this.status = status; }
        public String getStatus() { return status; }
        public void setMobile(String mobile) { this.mobile = mobile; }
        public void setRemark(String remark) { this.remark = remark; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public void setEmail(String email) { this.email = email; }
        public void setClassName(String className) { this.className = className; }
        public void setStudentNo(String studentNo) { this.studentNo = studentNo; }
        public void setRelation(String relation) { this.relation = relation; }
        public void setSignature(String signature) { this.signature = signature; }
        public void setJoinTime(String joinTime) { this.joinTime = joinTime; }
        public void setParentName(String parentName) { this.parentName = parentName; }
        public void setPosition(String position) { this.position = position; }
        public void setSubject(String subject) { this.subject = subject; }
        public void setTitle(String title) { this.title = title; }
        public void setDepartment(String department) { this.department = department; }
        public void setSex(int sex) { this.sex = sex; }
        public void setAdminState(int adminState) { this.adminState = adminState; }
        public void setCreatorState(int creatorState) { this.creatorState = creatorState; }
        public void setMuteState(int muteState) { this.muteState = muteState; }
        public void setVipState(int vipState) { this.vipState = vipState; }
        public void setHiddenState(int hiddenState) { this.hiddenState = hiddenState; }
        public void setActiveState(int activeState) { this.activeState = activeState; }

        public void toValues(ContentValues values) {
            putValues(values);
        }

        @Override
        public void putValues(ContentValues values) {
            if (getUserId() != null) values.put("userId", getUserId());
            if (relationId != null) values.put("rId", relationId);
            if (personId != null) values.put("pId", personId);
            if (groupNumber != null) values.put("gNo", groupNumber);
            if (name != null) values.put("name", name);
            if (avatar != null) values.put("avatar", avatar);
            if (userType != null) values.put("userType", userType);
            // Member reads the relation's type (manager "1") from column "type".
            if (userType != null) values.put("type", userType);
            if (status != null) values.put("status", status);
            if (mobile != null) values.put("mobile", mobile);
            if (studentNo != null) values.put("studentNo", studentNo);
            if (position != null) values.put("job", position);
            if (sex != -888) values.put("sex", sex);
            if (joinTime != null) values.put("cTime", joinTime);
        }
    }

    /**
     * An app from the server on its way into the app table (App); GroupManager fills it.
     */
    public static class AppRecord extends ContentQueries {
        private String appId;
        private String type;
        private String name;
        private String nameJson;
        private String status;
        private String logo;
        private String iconNp;
        private String iconMn;
        private String iconMp;
        private String url;
        private String queryUrl;
        private String redirectUrl;
        private String info;
        private String parentId;
        private String hideClient;
        private String categoryName;
        private Integer categorySort;
        private int favorite = -888;
        private int sort = -888;
        private long updateTime = -888L;
        public String isShowInAbout;

        /** The ids (appId) of these apps that the user has stored. */
        public static ArrayList<String> listRecordIds(Context context, String[] ids, String userId) {
            return AppInfo2.queryAppIds(context, ids, userId);
        }

        public void setAppId(String appId) { this.appId = appId; }
        public void setType(String type) { this.type = type; }
        public void setName(String name) { this.name = name; }
        public void setNameJson(String nameJson) { this.nameJson = nameJson; }
        public void setStatus(String status) { this.status = status; }
        public String getStatus() { return status; }
        public void setLogo(String logo) { this.logo = logo; }
        public void setIconNp(String iconNp) { this.iconNp = iconNp; }
        public void setIconMn(String iconMn) { this.iconMn = iconMn; }
        public void setIconMp(String iconMp) { this.iconMp = iconMp; }
        public void setUrl(String url) { this.url = url; }
        public void setQueryUrl(String queryUrl) { this.queryUrl = queryUrl; }
        public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
        public void setInfo(String info) { this.info = info; }
        public void setParentId(String parentId) { this.parentId = parentId; }
        public void setHideClient(String hideClient) { this.hideClient = hideClient; }
        public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
        public void setCategorySort(Integer categorySort) { this.categorySort = categorySort; }
        public void setFavorite(int favorite) { this.favorite = favorite; }
        public void setSort(int sort) { this.sort = sort; }
        public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }

        public void toValues(ContentValues values) {
            putValues(values);
        }

        @Override
        public void putValues(ContentValues values) {
            if (getUserId() != null) values.put("userId", getUserId());
            if (appId != null) values.put("appId", appId);
            if (type != null) values.put("type", type);
            if (name != null) values.put("name", name);
            if (nameJson != null) values.put("json", nameJson);
            if (status != null) values.put("status", status);
            if (logo != null) values.put("logo", logo);
            if (iconNp != null) values.put("npIc", iconNp);
            if (iconMn != null) values.put("mnIc", iconMn);
            if (iconMp != null) values.put("mpIc", iconMp);
            if (url != null) values.put("url", url);
            if (queryUrl != null) values.put("qUrl", queryUrl);
            if (redirectUrl != null) values.put("rUrl", redirectUrl);
            if (info != null) values.put("info", info);
            if (parentId != null) values.put("pId", parentId);
            if (categoryName != null) values.put("app_ca_name", categoryName);
            if (categorySort != null) values.put("app_ca_sort", categorySort);
            if (favorite != -888) values.put("isF", favorite);
            if (sort != -888) values.put("sort", sort);
            if (updateTime != -888L) values.put("lt", updateTime);
            if (isShowInAbout != null) values.put("sInAbout", isShowInAbout);
        }
    }

    /**
     * A group's metadata item from the server on its way into the metadata table (MetaData:
     * mId, cId, mT, key, obj, ex, status, cTime).
     */
    public static class MetaRecord extends ContentQueries {
        private String metaId;
        private String groupId;
        private String metaType;
        private String value;
        private String extension;
        private String name;
        private String description;
        private String status;
        private String createTime;

        /** The ids (mId) of these items that the user has stored. */
        public static ArrayList<String> listRecordIds(Context context, String[] ids, String userId) {
            return MessageRecord2.queryMIds(context, ids, userId);
        }

        public void setMetaId(String metaId) { this.metaId = metaId; }
        public void setGroupId(String groupId) { this.groupId = groupId; }
        public void setMetaType(String metaType) { this.metaType = metaType; }
        public void setValue(String value) { this.value = value; }
        public void setExtension(String extension) { this.extension = extension; }
        public void setName(String name) { this.name = name; }
        public void setDescription(String description) { this.description = description; }
        public void setStatus(String status) { this.status = status; }
        public String getStatus() { return status; }
        public void setCreateTime(String createTime) { this.createTime = createTime; }

        public void toValues(ContentValues values) {
            putValues(values);
        }

        @Override
        public void putValues(ContentValues values) {
            if (getUserId() != null) values.put("userId", getUserId());
            if (metaId != null) values.put("mId", metaId);
            if (groupId != null) values.put("cId", groupId);
            if (metaType != null) values.put("mT", metaType);
            if (name != null) values.put("key", name);
            if (value != null) values.put("obj", value);
            if (extension != null) values.put("ex", extension);
            if (status != null) values.put("status", status);
            if (createTime != null) values.put("cTime", createTime);
        }
    }
}
