/*
 * Notification record with title, content, timing, status, group and action fields. It converts to
 * JSON and can be parsed either from a raw string or from an already parsed JsonElement. Most
 * fields are private with getters, while createTime, fromUserId, type and msgType are public and
 * read directly.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.JsonElement;

public class NotificationInfo {

    public String createTime;
    /**
     * 公告标题
     */
    private String title;
    /**
     * 公告内容
     */
    private String content;
    /**
     * 公告开始时间
     */
    private String startTime;
    /**
     * 发布者id
     */
    public String fromUserId;
    /**
     * 过期时间
     */
    private String expireTime;
    /**
     * 状态
     */
    private String status;
    /**
     * 公告ID
     */
    private Long id;
    /**
     * 微应用标识
     */
    private String internalAction;
    /**
     * 修改时间
     */
    private String modifyTime;
    /**
     * 群组id
     */
    private String groupId;
    /**
     * 预留字段
     */
    private String extension;
    /**
     * 预留字段
     */
    public String type;

    /**
     * Public with no getter, and has no descriptive comment, unlike the fields above.
     */
    public String msgType;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getExtension() {
        return extension;
    }

    public String getGroupId() {
        return groupId;
    }

    public Long getId() {
        return id;
    }

    public String getInternalAction() {
        return internalAction;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    /**
     * If serialization throws, prints the stack trace and returns null.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lets callers that already hold a parsed JSON tree avoid re-reading text; returns null on any
     * exception, with no logging.
     */
    public static NotificationInfo fromJson(JsonElement el) {
        try {
            return JsonUtils.getGson().fromJson(el, NotificationInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same parsing as the JsonElement overload but from text; malformed input yields null, with no
     * logging.
     */
    public static NotificationInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, NotificationInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
