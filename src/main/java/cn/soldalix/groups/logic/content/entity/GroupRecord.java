package cn.soldalix.groups.logic.content.entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.content.ContentQueries;

/**
 * A stored group (an MGroup row of the provider) as the group's message card reads it: its state
 * and the flags that decide which entries the card shows. The flags are the group's columns:
 * status, isReview (review), vType (columns), isChat (notify), isNew (new message), identify
 * (privilege), isOpen (app center for all) and isAddressList (member list for all); sN is the
 * section number and campus the number of the group's school.
 */
public class GroupRecord {

    private static final String[] PROJECTION = {"_id", "gId", "number", "name", "logo", "type", "status",
            "isReview", "vType", "isChat", "isNew", "identify", "isOpen", "isAddressList", "sN", "campus", "pId", "ex"};

    private long id;
    private String groupId;
    private String number;
    private String name;
    private String logo;
    private String type;
    private String status;
    private int reviewFlag;
    private String columnFlag;
    private int notifyFlag;
    private int newMsgFlag;
    private String privilege;
    private int openState;
    private int addressListState;
    private String sectionNumber;
    private String schoolNumber;
    private String schoolId;
    private String extension;

    public static GroupRecord findById(Context context, Uri uri, String groupId, String userId) {
        return find(context, uri, "gId=? AND userId=?", new String[]{groupId, userId});
    }

    public static GroupRecord findByNumber(Context context, Uri uri, String number, String userId) {
        return find(context, uri, "number=? AND userId=?", new String[]{number, userId});
    }

    public static GroupRecord findByNumberAndType(Context context, Uri uri, String number, String userId, String type) {
        return find(context, uri, "number=? AND userId=? AND type=?", new String[]{number, userId, type});
    }

    private static GroupRecord find(Context context, Uri uri, String selection, String[] args) {
        Cursor c = ContentQueries.queryContent(context, uri, PROJECTION, selection, args);
        try {
            if (!ContentQueries.moveToFirst(c)) {
                return null;
            }
            GroupRecord r = new GroupRecord();
            r.id = c.getLong(0);
            r.groupId = c.getString(1);
            r.number = c.getString(2);
            r.name = c.getString(3);
            r.logo = c.getString(4);
            r.type = c.getString(5);
            r.status = c.getString(6);
            r.reviewFlag = c.getInt(7);
            r.columnFlag = c.getString(8);
            r.notifyFlag = c.getInt(9);
            r.newMsgFlag = c.getInt(10);
            r.privilege = c.getString(11);
            r.openState = c.isNull(12) ? 1 : c.getInt(12);
            r.addressListState = c.isNull(13) ? 1 : c.getInt(13);
            r.sectionNumber = c.getString(14);
            r.schoolNumber = c.getString(15);
            r.schoolId = c.getString(16);
            r.extension = c.getString(17);
            return r;
        } finally {
            ContentQueries.closeCursor(c);
        }
    }

    public long getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getType() {
        return type;
    }

    /** The group's state as a number: 1 for a normal group, 0 when the stored state is not a number. */
    public int getStatus() {
        try {
            return status != null ? Integer.parseInt(status) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getReviewFlag() {
        return reviewFlag;
    }

    public String getColumnFlag() {
        return columnFlag;
    }

    public int getNotifyFlag() {
        return notifyFlag;
    }

    public int getNewMsgFlag() {
        return newMsgFlag;
    }

    public String getPrivilege() {
        return privilege;
    }

    /** 1 when only managers may open the group's app center (isOpen stored as 0). */
    public int getAppPermission() {
        return openState == 1 ? 0 : 1;
    }

    /** 1 when only managers may open the group's member list. */
    public int getMemberPermission() {
        return addressListState == 1 ? 0 : 1;
    }

    public String getSectionNumber() {
        return sectionNumber;
    }

    public String getSchoolNumber() {
        return schoolNumber;
    }

    public String getSchoolId() {
        return schoolId;
    }

    /** The creator's user id, kept in the group's extension JSON under "creatorId". */
    public String getCreatorId() {
        return readExtension("creatorId");
    }

    /** The creator's name, kept in the group's extension JSON under "creatorName". */
    public String getCreatorName() {
        return readExtension("creatorName");
    }

    private String readExtension(String key) {
        if (extension == null || extension.length() == 0) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(extension);
            return json.has(key) ? json.optString(key) : null;
        } catch (org.json.JSONException e) {
            return null;
        }
    }
}
