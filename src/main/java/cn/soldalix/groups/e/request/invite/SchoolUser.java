/*
 * Holds the ids that place a user within a school, parent and year, plus two transient values,
 * schoolGroupId and ownerId, that travel with the object in memory only. campusId, name,
 * schoolType and type have no accessors here.
 */
package cn.soldalix.groups.e.request.invite;

public class SchoolUser {
    private String campusId;
    private String name;
    private String parentId;
    private String schoolId;
    private String schoolType;
    private String type;
    private String userId;
    private String year;

    public String getParentId() {
        return parentId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getUserId() {
        return userId;
    }

    public String getYear() {
        return year;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /** The school's group (gs_id) that a class list query is for. */
    public String getSchoolGroupId() {
        return schoolGroupId;
    }

    public void setSchoolGroupId(String schoolGroupId) {
        this.schoolGroupId = schoolGroupId;
    }

    /**
     * Transient, so Java serialisation and Gson under its default settings leave it out of the
     * serialised form; the same holds for ownerId below.
     */
    private transient String schoolGroupId;

    /** The user whose cache a graduate class reply is saved for. */
    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    private transient String ownerId;
}
