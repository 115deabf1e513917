/*
 * Reply model that is converted to and from JSON with the shared Gson. It is filled either field
 * by field through setters or from JSON through fromJson and create, and written back with
 * toJsonString or its alias toJson. Several ideas have more than one field: avatar and
 * fromUserAvatar, msgId and messageId, the notify, atUserIds and mentionUserIds lists, and
 * replyToName and replyToUserName. No setter keeps any of these pairs in step.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class Reply extends BaseData {
    /**
     * getAvatar reads only this field. Values stored through setFromUserAvatar or setUserAvatar do
     * not show up here.
     */
    private String avatar;
    private String content;
    private String createTime;
    private String extension;
    private String fromClientId;
    private List<Media> medias;
    /**
     * notify, atUserIds and mentionUserIds are three separate lists, and setting one leaves the
     * other two unchanged.
     */
    private List<String> notify;
    private Long parentId;
    private Integer praiseCount;
    private String refId;
    private String title;
    private Integer isPraise;
    private String fromUserAvatar;
    private Long fromUserId;
    private String fromUserName;
    private String groupId;
    private Long id;
    private Long userId;
    private String userName;
    private String type;
    private String msgType;
    /**
     * Public so that callers can assign it directly; setAction(int) boxes a value into this same
     * field.
     */
    public Integer action;
    /**
     * msgId and messageId are independent Long fields, each with its own getter and setter.
     */
    public Long msgId;
    public Boolean isQuery;
    public String categoryId;
    public Long ts;
    public Long roomId;
    private String modifyTime;

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return this.content;
    }

    public void setFromClientId(String str) {
        this.fromClientId = str;
    }

    public void setFromUserAvatar(String str) {
        this.fromUserAvatar = str;
    }

    public void setFromUserName(String str) {
        this.fromUserName = str;
    }

    public Long getId() {
        return this.id;
    }

    public Long getFromUserId() {
        return this.fromUserId;
    }

    public void setMsgType(String str) {
        this.msgType = str;
    }

    public void setRefId(String str) {
        this.refId = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setAvatar(String str) {
        this.avatar = str;
    }

    public void setUserName(String str) {
        this.userName = str;
    }

    public List<String> getNotify() {
        return this.notify;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public Integer getPraiseCount() {
        return this.praiseCount;
    }

    public String getRefId() {
        return this.refId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public Long getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Serializes this reply through the Gson from JsonUtils. Unlike create, this method and
     * fromJson let any Gson exception reach the caller.
     */
    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }

    public static Reply fromJson(String str) {
        return JsonUtils.getGson().fromJson(str, Reply.class);
    }

    /**
     * Reads a reply pushed as JSON; returns null when the JSON is malformed.
     */
    public static Reply create(String json) {
        // Catches every Exception, not only parse errors, and drops it without logging. A null
        // json also gives null, since Gson returns null for null input.
        try {
            return fromJson(json);
        } catch (Exception e) {
            return null;
        }
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getFromClientId() {
        return this.fromClientId;
    }

    public String getFromUserAvatar() {
        return this.fromUserAvatar;
    }

    public void setGroupId(String str) {
        this.groupId = str;
    }

    public String getFromUserName() {
        return this.fromUserName;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public Integer getIsPraise() {
        return this.isPraise;
    }

    public List<Media> getMedias() {
        return this.medias;
    }

    public String getModifyTime() {
        return this.modifyTime;
    }

    public void setMedias(List<Media> list) {
        this.medias = list;
    }

    public void setNotify(List<String> list) {
        this.notify = list;
    }

    public void setCreateTime(String str) {
        this.createTime = str;
    }

    public void setExtension(String str) {
        this.extension = str;
    }

    public void setIsPraise(Integer num) {
        this.isPraise = num;
    }

    public void setPraiseCount(Integer num) {
        this.praiseCount = num;
    }

    /**
     * Boxes the int into the public action field, so action is non-null once this has been called.
     */
    public void setAction(int action) {
        this.action = Integer.valueOf(action);
    }
    /**
     * Each field declared from here down to replyToName has a getter and a setter further down.
     */
    private String extra;
    private String groupNumber;
    private String localId;
    private Long replyToId;
    private String clientId;
    private Integer state;
    private List<String> atUserIds;
    private Long messageId;
    private Long replyToUserId;
    private String replyToUserName;
    private String uuid;
    /**
     * likeState and likeCount sit beside isPraise and praiseCount, and no method copies values
     * between the two pairs.
     */
    private String likeState;
    private Integer likeCount;
    private Long toUserId;
    private String toUserName;
    private List<String> mentionUserIds;
    /**
     * replyToName and replyToUserName are distinct fields, each with its own accessors.
     */
    private String replyToName;

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public Long getReplyToId() {
        return replyToId;
    }

    public void setReplyToId(Long replyToId) {
        this.replyToId = replyToId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public List<String> getAtUserIds() {
        return atUserIds;
    }

    public void setAtUserIds(List<String> atUserIds) {
        this.atUserIds = atUserIds;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Long getReplyToUserId() {
        return replyToUserId;
    }

    public void setReplyToUserId(Long replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public String getReplyToUserName() {
        return replyToUserName;
    }

    public void setReplyToUserName(String replyToUserName) {
        this.replyToUserName = replyToUserName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLikeState() {
        return likeState;
    }

    public void setLikeState(String likeState) {
        this.likeState = likeState;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public List<String> getMentionUserIds() {
        return mentionUserIds;
    }

    public void setMentionUserIds(List<String> mentionUserIds) {
        this.mentionUserIds = mentionUserIds;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    /** The author's avatar: fromUserAvatar. */
    public void setUserAvatar(String avatar) {
        this.fromUserAvatar = avatar;
    }

    /** The place the reply was written at, as the message editor sets it. */
    private Position position;
    /**
     * Stored by setTags; like position, it has no getter in this class.
     */
    private List<String> tagging;

    /**
     * Keeps a reference to the given Position, so later changes to that Position object are seen
     * by this reply.
     */
    public void setLocation(Position position) {
        this.position = position;
    }

    public void setTags(List<String> tagging) {
        this.tagging = tagging;
    }

    /** toJsonString under the name the live room uses. */
    public String toJson() {
        return toJsonString();
    }
}
