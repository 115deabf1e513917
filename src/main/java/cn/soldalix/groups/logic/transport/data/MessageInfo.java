/*
 * Holds the identifiers of one message (message id, group id, message type, app type, extension
 * and user id), all as strings, with no logic.
 */
package cn.soldalix.groups.logic.transport.data;

public class MessageInfo {

    private String msgId;
    private String groupId;
    private String msgType;
    private String appType;
    private String extension;
    /**
     * userId can be set but has no getter here, so it is readable only by reflection, for example
     * by a JSON serializer.
     */
    private String userId;

    public String getAppType() {
        return appType;
    }

    public String getExtension() {
        return extension;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
