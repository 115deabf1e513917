/*
 * Holds one group message as a plain bean that other code fills and reads. Each private field has
 * a getter and a setter, and nearly all of them store or return the field as it is, with no check
 * or parsing. getMsgType and setMsgType share the field behind getType. getUserId, getUserName and
 * getUserAvatar fall back to the sender's fields while their own are null. Lists are kept by
 * reference, so a list given to a setter or taken from a getter is the item's own. Nested static
 * types hold receivers, replies, name and id pairs, sign-in coordinates and a location.
 */
package cn.soldalix.groups.logic.model;

import cn.soldalix.groups.logic.content.ContentQueries.Attachment;
import cn.soldalix.groups.logic.transport.data.MessageData;
import cn.soldalix.groups.logic.transport.data.MessageExtension;
import cn.soldalix.groups.logic.transport.data.TemplateInfo;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class MessageItem {
    private String groupNumber;
    private String assignJson;
    private String fromUserId;
    /**
     * msgId, messageId and sourceMsgId are three separate fields; getMsgId and getMessageId read
     * different ones, so setting one leaves the others null.
     */
    private String msgId;
    private String sourceType;
    /**
     * Backs both getType/setType and getMsgType/setMsgType; whichever setter runs last decides
     * what both getters return.
     */
    private String type;
    /**
     * Raw JSON text; nothing in this class parses it into dataInfo or keeps the two in step, so a
     * caller that changes one must update the other itself.
     */
    private String dataJson;
    /**
     * Null until setReceivers is called; each entry is a Receiver whose role, userId and status
     * are plain strings.
     */
    private List<MessageItem.Receiver> receivers;
    private String title;
    /**
     * Primitive fields such as sendStatus and state read 0 until set, so a freshly built item
     * can't tell a value never set from a set 0.
     */
    private int sendStatus;
    private int state;
    private String source;
    /**
     * The extension string and extensionData are set independently; neither is derived from the
     * other here.
     */
    private String extension;
    private String extensionType;
    private String topStatus;
    private String autoSend;
    private String subType;
    private String publishScope;
    private String openStatus;
    private String categoryId;
    /**
     * attachments, medias and images are three separate Attachment lists; setting one does not
     * touch the others, and each stays null until its setter runs.
     */
    private ArrayList<Attachment> attachments;
    /**
     * 0 until set; no unit or time zone is fixed by this class.
     */
    private long createTime;
    private String fromUserName;
    private String fromUserAvatar;
    private String categoryName;
    private String summary;
    private String content;
    private String imageUrl;
    private String readStatus;
    private MessageData dataInfo;
    private String url;
    private String templetId;
    /**
     * The element type is open, so callers cast each entry themselves; a wrong cast fails on their
     * side with ClassCastException. mediaJson and mediaType are not parsed into it.
     */
    private List<Object> mediaList;
    private String relationId;
    /**
     * template and templetId are stored independently; neither is looked up from the other.
     */
    private TemplateInfo template;
    private String deadline;
    private String assignType;
    private String messageId;
    private String number;
    /**
     * viewType, singleton and local read 0 or false until set.
     */
    private int viewType;
    private boolean singleton;
    /**
     * Typed as the nested MessageItem.Location. Inside this file, that nested class hides
     * cn.soldalix.groups.logic.model.Location of the same package, so a plain "Location" written
     * here means the nested one.
     */
    private MessageItem.Location location;
    private boolean local;
    private MessageExtension extensionData;
    private String businessCategoryId;
    private String link;
    /**
     * Read directly only inside this class. Callers see it through getUserId's fallback, so they
     * can't tell a null userId from one equal to fromUserId.
     */
    private String userId;
    private String from;
    /**
     * localState is an int of its own, apart from state and sendStatus; writing one changes
     * neither of the others.
     */
    private int localState;
    private String titleText;
    private String endTime;
    private String typeName;
    /**
     * 0 until set; resetUnread writes 1. Nothing ties it to readStatus, which is a separate
     * string.
     */
    private int readed;
    /**
     * replyCount and likeCount are plain numbers set from outside; they are not kept in step with
     * the size of replyItems.
     */
    private int replyCount;
    private int likeCount;
    private String groupName;
    private int revisionCount;
    private String score;
    private String bh;
    private String fromCategoryId;
    private String sourceMsgId;
    private String isCollect;
    private String mediaType;
    private String mediaJson;
    private String status;
    private String isPublic;
    private int iss;
    private String hc;
    private String replyEnable;
    private String tag;
    private String groupId;
    private String groupLogo;
    /**
     * An Integer that is null until set. Unboxing getIsExample() into an int before it is set
     * throws NullPointerException.
     */
    private Integer isExample;
    /**
     * Null until set; its size is not reflected in replyCount.
     */
    private ArrayList<MessageItem.ReplyItem> replyItems;
    private String publisherName;
    private String publisherDescription;
    private String publisherAvatar;
    private String urlType;
    /**
     * Its coordinates are strings, apart from the double coordinates of the location field.
     */
    private MessageItem.SignRecord signRecord;
    private String shareUrl;
    private String atMode;
    private ArrayList<Attachment> medias;
    private ArrayList<Attachment> images;
    /**
     * userName and userAvatar are read through getters that fall back to the sender's name and
     * avatar while these are null.
     */
    private String userName;
    private String userAvatar;
    private String htmlUrl;
    /**
     * displayContent is separate from content and summary; no getter derives one from another.
     */
    private String displayContent;

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getAssignJson() {
        return assignJson;
    }

    public void setAssignJson(String assignJson) {
        this.assignJson = assignJson;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public List<MessageItem.Receiver> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<MessageItem.Receiver> receivers) {
        this.receivers = receivers;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExtension() {
        return extension;
    }

    public String getExtensionType() {
        return extensionType;
    }

    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getTopStatus() {
        return topStatus;
    }

    public void setTopStatus(String topStatus) {
        this.topStatus = topStatus;
    }

    public String getAutoSend() {
        return autoSend;
    }

    public void setAutoSend(String autoSend) {
        this.autoSend = autoSend;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getPublishScope() {
        return publishScope;
    }

    public void setPublishScope(String publishScope) {
        this.publishScope = publishScope;
    }

    public String getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(String openStatus) {
        this.openStatus = openStatus;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Returns the stored list itself, or null if none was set; adding to it changes the item's
     * attachments.
     */
    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public MessageData getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(MessageData dataInfo) {
        this.dataInfo = dataInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTempletId() {
        return templetId;
    }

    public void setTempletId(String templetId) {
        this.templetId = templetId;
    }

    public List<Object> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<Object> mediaList) {
        this.mediaList = mediaList;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public TemplateInfo getTemplate() {
        return template;
    }

    public void setTemplate(TemplateInfo template) {
        this.template = template;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getAssignType() {
        return assignType;
    }

    public void setAssignType(String assignType) {
        this.assignType = assignType;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isSingleton() {
        return singleton;
    }

    public void setSingleton(boolean singleton) {
        this.singleton = singleton;
    }

    public MessageItem.Location getLocation() {
        return location;
    }

    public void setLocation(MessageItem.Location location) {
        this.location = location;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /** The message's type: the same value as {@link #getType()}, under the name the pages read. */
    public String getMsgType() {
        return type;
    }

    /**
     * Writes type: setType("a") then setMsgType("b") leaves getType() and getMsgType() both
     * returning "b".
     */
    public void setMsgType(String msgType) {
        this.type = msgType;
    }

    public MessageExtension getExtensionData() {
        return extensionData;
    }

    public void setExtensionData(MessageExtension extensionData) {
        this.extensionData = extensionData;
    }

    public String getBusinessCategoryId() {
        return businessCategoryId;
    }

    public void setBusinessCategoryId(String businessCategoryId) {
        this.businessCategoryId = businessCategoryId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /** The user the message is about; the sender when none is set (the page's readers mean the sender). */
    public String getUserId() {
        // setUserId(null) brings the fallback back. The getter never writes userId, so the stored
        // field stays null after a fallback read.
        return userId != null ? userId : fromUserId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getLocalState() {
        return localState;
    }

    public void setLocalState(int localState) {
        this.localState = localState;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getRevisionCount() {
        return revisionCount;
    }

    public void setRevisionCount(int revisionCount) {
        this.revisionCount = revisionCount;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getBh() {
        return bh;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getFromCategoryId() {
        return fromCategoryId;
    }

    public void setFromCategoryId(String fromCategoryId) {
        this.fromCategoryId = fromCategoryId;
    }

    public String getSourceMsgId() {
        return sourceMsgId;
    }

    public void setSourceMsgId(String sourceMsgId) {
        this.sourceMsgId = sourceMsgId;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaJson() {
        return mediaJson;
    }

    public void setMediaJson(String mediaJson) {
        this.mediaJson = mediaJson;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public int getIss() {
        return iss;
    }

    public void setIss(int iss) {
        this.iss = iss;
    }

    public String getHc() {
        return hc;
    }

    public void setHc(String hc) {
        this.hc = hc;
    }

    public String getReplyEnable() {
        return replyEnable;
    }

    public void setReplyEnable(String replyEnable) {
        this.replyEnable = replyEnable;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(String groupLogo) {
        this.groupLogo = groupLogo;
    }

    public Integer getIsExample() {
        return isExample;
    }

    public void setIsExample(Integer isExample) {
        this.isExample = isExample;
    }

    public ArrayList<MessageItem.ReplyItem> getReplyItems() {
        return replyItems;
    }

    public void setReplyItems(ArrayList<MessageItem.ReplyItem> replyItems) {
        this.replyItems = replyItems;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublisherDescription() {
        return publisherDescription;
    }

    public void setPublisherDescription(String publisherDescription) {
        this.publisherDescription = publisherDescription;
    }

    public String getPublisherAvatar() {
        return publisherAvatar;
    }

    public void setPublisherAvatar(String publisherAvatar) {
        this.publisherAvatar = publisherAvatar;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public MessageItem.SignRecord getSignRecord() {
        return signRecord;
    }

    public void setSignRecord(MessageItem.SignRecord signRecord) {
        this.signRecord = signRecord;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getAtMode() {
        return atMode;
    }

    public void setAtMode(String atMode) {
        this.atMode = atMode;
    }

    public ArrayList<Attachment> getMedias() {
        return medias;
    }

    public void setMedias(ArrayList<Attachment> medias) {
        this.medias = medias;
    }

    public ArrayList<Attachment> getImages() {
        return images;
    }

    public void setImages(ArrayList<Attachment> images) {
        this.images = images;
    }

    public String getUserName() {
        // Same fallback as getUserId. With userName null and fromUserName "A", this returns "A";
        // with both null it returns null.
        return userName != null ? userName : fromUserName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        // userAvatar wins over fromUserAvatar only when it is not null; once set through
        // setUserAvatar, it hides the sender's avatar for every later read.
        return userAvatar != null ? userAvatar : fromUserAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    /**
     * Marks the message as read on the item.
     */
    public void resetUnread() {
        // Always writes 1, whatever readed held, so a second call changes nothing; readStatus and
        // the other fields keep their values.
        readed = 1;
    }

    /** Same fields as a group message's location. */
    public static class Location extends GroupMessage.Location {
    }

    /**
     * Holds two name and id pairs, one for a user and one for a person, all as strings; nothing in
     * it relates one pair to the other.
     */
    public static class Praise {
        private String userName;
        private String userId;
        private String personName;
        private String personId;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public String getPersonId() {
            return personId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }
    }

    public static class PublishType {
    }

    /**
     * One entry of the message's receivers list. Its three fields are null until their setters
     * run, and none is checked on set.
     */
    public static class Receiver {
        private String role;
        private String userId;
        private String status;

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * A reply's holder. It keeps attachments and medias as two separate lists, and text and
     * content as two separate strings, with no link between them.
     */
    public static class ReplyItem {
        private String id;
        private String userId;
        /**
         * setAttachments needs an ArrayList, while setMedias below accepts any List; code that
         * moves items between the two must account for that.
         */
        private ArrayList<Attachment> attachments;
        private String text;
        /**
         * Stored apart from userId; unlike MessageItem, no getter here falls back from one to the
         * other.
         */
        private String fromUserId;
        private String replyId;
        private String parentId;
        private String parentUserName;
        private String content;
        private String userName;
        private List<Attachment> medias;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public ArrayList<Attachment> getAttachments() {
            return attachments;
        }

        public void setAttachments(ArrayList<Attachment> attachments) {
            this.attachments = attachments;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        public String getReplyId() {
            return replyId;
        }

        public void setReplyId(String replyId) {
            this.replyId = replyId;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getParentUserName() {
            return parentUserName;
        }

        public void setParentUserName(String parentUserName) {
            this.parentUserName = parentUserName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUserName() {
            // Returns the field alone: a null userName stays null, since this type has no sender
            // name to fall back to.
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public List<Attachment> getMedias() {
            return medias;
        }

        public void setMedias(List<Attachment> medias) {
            this.medias = medias;
        }
    }

    /**
     * Keeps latitude and longitude as strings, so no number check happens on set. Code that needs
     * doubles must parse them and handle a null or non-numeric value.
     */
    public static class SignRecord {
        private String latitude;
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }
}
