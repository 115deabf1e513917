package cn.soldalix.groups.ext.course.subscribe.transport.data;

/**
 * One subscription of a user to a course group, as sent to the server.
 */
public class SubscribeInfo {

    private String groupNumber;
    private String userName;
    private String userId;
    /** "2": subscribed from an official account message. */
    private String type;

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
