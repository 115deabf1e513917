package cn.soldalix.groups.logic.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ContentQueries {

    /**
     * Single-column projection of the row id.
     */
    public static final String[] PROJECTION_ID = new String[]{
            BaseColumns._ID
    };

    /**
     * Single-column count projection. getFirstInt and hasRows read its value from column 0.
     */
    public static final String[] PROJECTION_COUNT = new String[]{
            "COUNT(1)"
    };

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

    public static class MsgIdQuery extends ContentQueries implements ContentUris2.DistinctMsgIdQueries {
        /**
         * The projection begins with DISTINCT, and readStrings also removes repeats within each
         * batch. A null or empty msgIds returns null.
         */
        public static ArrayList<String> queryDistinctMsgIds(Context context, String[] msgIds, String userId) {
            return ContentQueries.queryByColumnValue(context,
                    ContentUris2.MessageTable2.CONTENT_URI, new String[]{"DISTINCT msgId"},
                    "msgId", msgIds, "userId", userId);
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

}
