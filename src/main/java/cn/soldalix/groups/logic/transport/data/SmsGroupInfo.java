/*
 * Holds one SMS group record as parsed from JSON: group id and name, status, a user's name, id and
 * mobile, a campus, and counts, with every value kept as a string. Only some fields have getters,
 * and only groupName and summary also have setters.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 短信息群组对象
 */
public class SmsGroupInfo {
    private String name;

    private String groupId;
    private String status;
    private String userName;
    private String smsId;
    private String userId;
    private String mobile;
    private String campus;
    /**
     * userCount and count are strings, so callers must parse them before doing arithmetic.
     */
    private String userCount;
    private String count;

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getUserCount() {
        return userCount;
    }

    public String getUserName() {
        return userName;
    }
    private String groupName;
    private String summary;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
