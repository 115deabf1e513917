/*
 * Model parsed from JSON that carries client and terminal identity, a message, file, group and
 * user reference, platform details, and teacher, student and publish ids. Most fields are private
 * behind plain accessors, while signTime, v and rfid are public and read or written directly. The
 * static fromJson turns a JSON string into an instance through the shared Gson and reports
 * unreadable input as null rather than throwing.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

/**
 * Every field is a String or a Long, so Java serialization writes an instance whole.
 */
public class ScanInfoData implements java.io.Serializable {
    private String clientId;
    private String mac;
    /**
     * Public with no accessors, like v and rfid; Gson fills public and private fields alike, so
     * these are parsed the same way as the rest.
     */
    public String signTime;
    private String terminalType;
    public String v;
    private String type;
    /**
     * Boxed Long, so getMsgId returns null when the JSON omits it, and unboxing that null to a
     * long throws NullPointerException.
     */
    private Long msgId;
    private String fileId;
    private String userId;
    private String url;
    private String groupId;
    private String appType;
    private String mobile;
    private String terminal;
    private String platform;
    private String platformUrl;
    public String rfid;
    private String teacherId;
    private String studentId;
    private String publishId;
    private String name;
    private String random;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUrl() {
        return platformUrl;
    }

    public void setPlatformUrl(String platformUrl) {
        this.platformUrl = platformUrl;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    /**
     * Null when the JSON can't be read.
     */
    public static ScanInfoData fromJson(String json) {
        // Any parse exception is caught: for example, {"msgId":"abc"} cannot become a Long, Gson
        // throws JsonSyntaxException, and the method returns null. A null argument also yields
        // null, since Gson returns null for null input.
        try {
            // Fields absent from the JSON keep their defaults, which are null for every field
            // here, and unknown keys are ignored.
            return JsonUtils.getGson().fromJson(json, ScanInfoData.class);
        } catch (Exception e) {
            return null;
        }
    }
}
