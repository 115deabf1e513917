/*
 * Plain mutable holder that pairs a user id with a class id and a type; all three fields start
 * null and change only through their own getter and setter.
 */
package cn.soldalix.groups.e.request.invite;

public class ClassUser {
    private String classId;

    private String type;
    private String userId;

    public String getClassId() {
        return classId;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
