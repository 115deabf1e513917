/*
 * Holds one named entry with its ids, display fields and routing tags, and builds ContactData
 * entries from GroupRelationInfo. fromRelation is the only copy step. fromRelationAndAdd and
 * fromRelations both call it: the first appends one entry to a caller's list, and the second maps
 * a whole list.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A person or group that a message names: a praise, a receiver ("to", "cc", "executor", ...), its
 * target. ContactData, the server's praise entry, extends it; the factory methods build
 * ContactData entries from group relations.
 */
public class PraiseInfo {
    /**
     * job and sort are public fields read directly, unlike the rest, which use accessors. sort is
     * boxed, so it can be null.
     */
    public String job;
    public Integer sort;

    /**
     * Ids are boxed Longs, so a missing id is null, not 0. Note that groupId is a string while
     * targetId is a Long.
     */
    private Long id;
    private Long userId;
    private String userType;
    private String groupId;
    private String name;
    private String avatar;
    private String type;
    private String status;
    private String extension;
    /**
     * value is a boxed Float and stays null when absent, so unboxing it without a check would
     * throw.
     */
    private Float value;
    private String relationType;
    private String receiveType;
    private String targetType;
    private String replyId;
    private String sendType;
    private String objectType;
    private String relation;
    private String displayName;
    private Long targetId;
    private String role;
    private String targetName;
    private String category;
    private String groupType;

    public void setId(Long id) {
        this.id = id;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getExtension() {
        return extension;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public Float getValue() {
        return value;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * Copies only name, userId, userType and avatar from the relation and tags the result with
     * type. Every other field stays null. relation must be non-null.
     */
    public static ContactData fromRelation(GroupRelationInfo relation, String type) {
        // Makes a fresh object on each call, so each entry can be changed later without touching
        // the others.
        ContactData contactData = new ContactData();
        contactData.setName(relation.getName());
        // Uses the relation's Long form of its user id, because userId here is a Long.
        contactData.setUserId(relation.getUserIdLong());
        contactData.setUserType(relation.getUserType());
        contactData.setAvatar(relation.getAvatar());
        // The type comes from the caller, not the relation, so one relation can give entries of
        // different types.
        contactData.setType(type);
        return contactData;
    }

    /**
     * dest must be non-null; the new entry is appended and also returned, so callers can adjust it
     * further.
     */
    public static ContactData fromRelationAndAdd(GroupRelationInfo relation, String type, List<? super ContactData> dest) {
        // Builds through fromRelation, so both paths copy the same four fields.
        ContactData contactData = fromRelation(relation, type);
        //noinspection ConstantConditions
        dest.add(contactData);
        // The returned object is the one in the list, so later setter calls on it also change the
        // list entry.
        return contactData;
    }

    /**
     * sources must be non-null. An empty list gives an empty result, and the output keeps the
     * source order, one entry per relation.
     */
    public static List<ContactData> fromRelations(List<GroupRelationInfo> sources, String type) {
        // Pre-sized to the source count, so adding entries never triggers a resize.
        List<ContactData> list = new ArrayList<ContactData>(sources.size());
        // Each element must be non-null, since fromRelation reads its getters directly.
        for (GroupRelationInfo info : sources) {
            list.add(fromRelation(info, type));
        }
        return list;
    }
    /**
     * extra is one more plain string with its own accessors. Nothing here ties it to extension.
     */
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
