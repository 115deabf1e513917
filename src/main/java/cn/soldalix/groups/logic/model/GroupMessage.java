/*
 * Carries one group message as a mutable bean that Gson turns into JSON and back. Nested value
 * types hold its replies, approvals, locations, logs, praises, revisions and small JSON fragments.
 * Setters are plain field writes, and four getters fall back to a second field when the first is
 * null: userId to fromUserId, avatar to fromUserAvatar, userName to fromUserName, extensionType to
 * extension. toJson and toJson6 write the whole object, nested messages and lists included,
 * through the shared Gson from JsonUtils. fromJson strips the CharSequence keys from the parsed
 * tree before binding, while fromJson5 binds the text as it is. Every static parse method here
 * answers null instead of throwing when its input can't be read.
 */
package cn.soldalix.groups.logic.model;

import android.content.Context;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.Attachment;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message.RichContent;
import cn.soldalix.groups.logic.transport.data.MessageExtension;
import cn.soldalix.groups.utils.JsonUtils;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson builds and writes instances through their fields rather than their accessors, so the field
 * list below is the JSON shape. Fields marked transient are left out under Gson's default
 * settings. The names parsedContent, cachedText, revisionParsedContent, logs and synthetizedLogs
 * are also matched as text by fromJsonSkippingParsedContent, so renaming any of them needs the
 * same change there.
 */
public class GroupMessage {
    private String type;
    private String msgId;
    private String fromUserId;
    private String title;
    private String content;
    /**
     * A second list of the same item type sits in approval. The two are independent fields, each
     * filled only by its own setter or JSON key, and nothing here copies one into the other.
     */
    private List<GroupMessage.ApprovalItem> approvalItems;
    /**
     * Holds Reply2 items, as sysReplys does; nothing here merges the two lists. getReplies hands
     * out the stored list itself, so changes a caller makes to it show up in this message.
     */
    private ArrayList<GroupMessage.Reply2> replies;
    private String msgJson;
    private String status;
    private String fromUserName;
    private String msgType;
    private String remark;
    private String extension;
    private String isPrivate;
    private String openStatus;
    private String executorId;
    private String cardType;
    private int sendState;
    private int likeCount;
    private String publishState;
    /**
     * Boxed, so a missing JSON key leaves it null, a third state besides true and false.
     * isSwitchOn returns the box as it is, so a caller must check for null before using it in a
     * condition.
     */
    private Boolean switchOn;
    private long updateTime;
    private String extra;
    /**
     * Holds only an explicitly set user id. getUserId answers with a fallback, so the stored value
     * and the getter's result can differ.
     */
    private String userId;
    private boolean noPadding;
    private String creatorName;
    private String avatar;
    private String subType;
    private String appStatus;
    private ArrayList<ContentQueries.Attachment> attachments;
    private CategoryResp.Category category;
    private String categoryJson;
    private String subject;
    private CharSequence cachedText;
    private int signCount;
    /**
     * Written as a nested object. Its three transient lists stay out of the JSON, so after a round
     * trip only content and medias remain and fillFromMedias has to run again. simpleRevision
     * below has the same type but is a separate field; setting one leaves the other unchanged.
     */
    private GroupMessage.SimpleRevision revision;
    private String revisionJson;
    private String topFlag;
    private String rightText;
    private String groupNumber;
    private ArrayList<GroupMessage.LocationInfo> positions;
    private String isComment;
    private String recommend;
    private String groupName;
    private GroupMessage.SimpleRevision simpleRevision;
    private int readCount;
    private List<AddressDate> addressDates;
    private ActivityInfo msgJsonObject;
    private ArrayList<ContentQueries.TimeRecord> times;
    private int reviewCount;
    private String sourceMsgId;
    private List<ContentQueries.Attachment> images;
    /**
     * Boxed Integer, like visibleRange, so an absent key stays null and must be checked before
     * unboxing. A primitive field such as isTop reads 0 instead when its key is missing, because
     * Gson leaves it at the value the no-argument constructor gives it.
     */
    private Integer isExample;
    private int isTop;
    private String extensionType;
    private String categoryId;
    private String categoryName;
    private Integer visibleRange;
    private int errorCode;
    private String score;
    private String extraJson;
    private int isScore;
    private String businessName;
    private int sendStatus;
    private String convertBusinessName;
    private ArrayList<ContentQueries.Attachment> audios;
    private String synthetizedContent;
    private String homeWorkType;
    private int readed;
    private int actionType;
    private String localExtra;
    private int finishState;
    private String summaryStatus;
    private List<GroupMessage.ApprovalItem> approval;
    private String sourceName;
    private String groupId;
    private boolean notAdmin;
    private String subTitle;
    private ActivityInfo activityInfo;
    private String avatarUrl;
    private long createTime;
    private String summary;
    private String fromUserAvatar;
    private int localStatus;
    private String behavior;
    private String fromClientId;
    private String parentId;
    private String clientId;
    private String mainDisplay;
    private String parentType;
    private String action;
    private int isInterface;
    private String tag;
    private String groupLogo;
    private String parentAppType;
    private CharSequence parsedContent;
    private ArrayList<GroupMessage.LogEntry> synthetizedLogs;
    private ArrayList<LogEntry> logs;
    private boolean represent;
    private String messageType;
    private String htmlContent;
    /**
     * A whole nested GroupMessage, as parentMessage below is. toJson writes each out in full
     * inside this message's JSON, with all of its own fields.
     */
    private GroupMessage customParentMessage;
    private int actionViewId;
    private String actionTwoStatus;
    private String actionStatus;
    private String childUserId;
    private RichContent keysAnswer;
    private String mJson;
    private String expireTime;
    private String tName;
    private int readFlag;
    private int receiptCount;
    private String nScore;
    private String bh;
    private String fcId;
    private String smName;
    private String mType;
    private String isP;
    private int iss;
    private String userName;
    private String parentMsgId;
    private String localId;
    private String excellentState;
    private String senderId;
    private RichContent answerStatus;
    private boolean canEdit;
    private String groupType;
    private GroupMessage parentMessage;
    private boolean sectionEnd;
    private String ex;
    private String messageId;
    private String sign;
    private String description;
    private boolean mine;
    private int clickedViewId;
    private String id;
    /**
     * transient, so under Gson's default settings toJson never writes it and no fromJson variant
     * fills it. After reading, it is null until setSpannableContent runs again.
     */
    private transient CharSequence spannableContent;
    private String useCount;
    private ArrayList<ContentQueries.Attachment> files;
    private MessageExtension extensionData;
    private String sourceType;
    private String extensionString;
    private List<Media> medias;
    private String collectCount;
    private String postilId;
    private String evaluateScore;
    private int likeStatus;
    private String forwardUserId;
    private String forwardUserName;
    private String forwardUserAvatar;
    private int leftSeconds;
    private String expandType;
    private String expandInfo;
    private String targetName;
    private String readCountBh;
    private String forwardCategoryId;
    private String smallName;
    private String mediaType;
    private String mediaJson;
    private String isParent;
    private int isSignIn;
    private String receiveCount;
    private String returnInfo;
    private GroupMessage.Location location;
    private String extJson;
    private String targetId;
    private String extValue;
    private String clientGroupId;
    private String stateJson;
    private String itemId;
    private ArrayList<Attachment> photos;
    private String activityInfoJson;
    private String appraiseJson;
    private ArrayList<GroupMessage.LocationInfo> locations;
    private String clockType;
    private ImageData imageData;
    private ArrayList<ContentQueries.Attachment> persons;
    private String appId;
    private String flag;
    private String refId;
    private int repliesFlag;
    private ArrayList<Reply2> sysReplys;
    private ArrayList<GroupMessage.Praise> praises;
    private List<Behavior> behaviorList;
    private CharSequence revisionParsedContent;
    private int stateCode;
    private String relatedJson;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<GroupMessage.ApprovalItem> getApprovalItems() {
        return approvalItems;
    }

    public void setApprovalItems(List<GroupMessage.ApprovalItem> approvalItems) {
        this.approvalItems = approvalItems;
    }

    public ArrayList<GroupMessage.Reply2> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<GroupMessage.Reply2> replies) {
        this.replies = replies;
    }

    public String getMsgJson() {
        return msgJson;
    }

    public void setMsgJson(String msgJson) {
        this.msgJson = msgJson;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    /**
     * There is no setter for openStatus, so it holds a value only when Gson fills the field from
     * JSON.
     */
    public String getOpenStatus() {
        return openStatus;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getExecutorId() {
        return executorId;
    }

    public void setExecutorId(String executorId) {
        this.executorId = executorId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getPublishState() {
        return publishState;
    }

    public void setPublishState(String publishState) {
        this.publishState = publishState;
    }

    public Boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(Boolean switchOn) {
        this.switchOn = switchOn;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Falls back only when userId is null, not when it is empty. With userId null and fromUserId
     * "u1" the result is "u1"; with userId "" the result is "". Calling setUserId(null) brings the
     * fallback back.
     */
    public String getUserId() {
        return userId != null ? userId : fromUserId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isNoPadding() {
        return noPadding;
    }

    public void setNoPadding(boolean noPadding) {
        this.noPadding = noPadding;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    /**
     * Same null-only fallback as getUserId, from avatar to fromUserAvatar, and an empty avatar is
     * returned as it is. avatarUrl is a separate field that this getter never reads.
     */
    public String getAvatar() {
        return avatar != null ? avatar : fromUserAvatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public ArrayList<ContentQueries.Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<ContentQueries.Attachment> attachments) {
        this.attachments = attachments;
    }

    public CategoryResp.Category getCategory() {
        return category;
    }

    public void setCategory(CategoryResp.Category category) {
        this.category = category;
    }

    public String getCategoryJson() {
        return categoryJson;
    }

    public void setCategoryJson(String categoryJson) {
        this.categoryJson = categoryJson;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public CharSequence getCachedText() {
        return cachedText;
    }

    public void setCachedText(CharSequence cachedText) {
        this.cachedText = cachedText;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public GroupMessage.SimpleRevision getRevision() {
        return revision;
    }

    public void setRevision(GroupMessage.SimpleRevision revision) {
        this.revision = revision;
    }

    public String getRevisionJson() {
        return revisionJson;
    }

    public void setRevisionJson(String revisionJson) {
        this.revisionJson = revisionJson;
    }

    public String getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(String topFlag) {
        this.topFlag = topFlag;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    /**
     * The server's isInterface flag (1) as a boolean.
     */
    public boolean isInterface() {
        // Only exactly 1 gives true; 0, 2 or -1 all give false, and getIsInterface returns the raw
        // int. Because Gson works on fields, this method has no effect on the JSON key.
        return isInterface == 1;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public ArrayList<GroupMessage.LocationInfo> getPositions() {
        return positions;
    }

    public void setPositions(ArrayList<GroupMessage.LocationInfo> positions) {
        this.positions = positions;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public GroupMessage.SimpleRevision getSimpleRevision() {
        return simpleRevision;
    }

    public void setSimpleRevision(GroupMessage.SimpleRevision simpleRevision) {
        this.simpleRevision = simpleRevision;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public List<AddressDate> getAddressDates() {
        return addressDates;
    }

    public void setAddressDates(List<AddressDate> addressDates) {
        this.addressDates = addressDates;
    }

    public ActivityInfo getMsgJsonObject() {
        return msgJsonObject;
    }

    public void setMsgJsonObject(ActivityInfo msgJsonObject) {
        this.msgJsonObject = msgJsonObject;
    }

    public ArrayList<ContentQueries.TimeRecord> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<ContentQueries.TimeRecord> times) {
        this.times = times;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public String getSourceMsgId() {
        return sourceMsgId;
    }

    public void setSourceMsgId(String sourceMsgId) {
        this.sourceMsgId = sourceMsgId;
    }

    public List<ContentQueries.Attachment> getImages() {
        return images;
    }

    public void setImages(List<ContentQueries.Attachment> images) {
        this.images = images;
    }

    public Integer getIsExample() {
        return isExample;
    }

    public void setIsExample(Integer isExample) {
        this.isExample = isExample;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    /** The extension JSON; a message built with setExtension (ClassEditFragment's draft) reads it here. */
    public String getExtensionType() {
        // Only a null extensionType lets extension through; an empty extensionType still hides it.
        // With extensionType null and extension holding a JSON text, that text is returned.
        return extensionType != null ? extensionType : extension;
    }

    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Integer getVisibleRange() {
        return visibleRange;
    }

    public void setVisibleRange(Integer visibleRange) {
        this.visibleRange = visibleRange;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    public int getIsScore() {
        return isScore;
    }

    public void setIsScore(int isScore) {
        this.isScore = isScore;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getConvertBusinessName() {
        return convertBusinessName;
    }

    public void setConvertBusinessName(String convertBusinessName) {
        this.convertBusinessName = convertBusinessName;
    }

    public ArrayList<ContentQueries.Attachment> getAudios() {
        return audios;
    }

    public void setAudios(ArrayList<ContentQueries.Attachment> audios) {
        this.audios = audios;
    }

    public String getSynthetizedContent() {
        return synthetizedContent;
    }

    public void setSynthetizedContent(String synthetizedContent) {
        this.synthetizedContent = synthetizedContent;
    }

    public String getHomeWorkType() {
        return homeWorkType;
    }

    public void setHomeWorkType(String homeWorkType) {
        this.homeWorkType = homeWorkType;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getLocalExtra() {
        return localExtra;
    }

    public void setLocalExtra(String localExtra) {
        this.localExtra = localExtra;
    }

    public int getFinishState() {
        return finishState;
    }

    public void setFinishState(int finishState) {
        this.finishState = finishState;
    }

    public String getSummaryStatus() {
        return summaryStatus;
    }

    public void setSummaryStatus(String summaryStatus) {
        this.summaryStatus = summaryStatus;
    }

    public List<GroupMessage.ApprovalItem> getApproval() {
        return approval;
    }

    public void setApproval(List<GroupMessage.ApprovalItem> approval) {
        this.approval = approval;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isNotAdmin() {
        return notAdmin;
    }

    public void setNotAdmin(boolean notAdmin) {
        this.notAdmin = notAdmin;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getFromClientId() {
        return fromClientId;
    }

    public void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMainDisplay() {
        return mainDisplay;
    }

    public void setMainDisplay(String mainDisplay) {
        this.mainDisplay = mainDisplay;
    }

    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getIsInterface() {
        return isInterface;
    }

    public void setIsInterface(int isInterface) {
        this.isInterface = isInterface;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(String groupLogo) {
        this.groupLogo = groupLogo;
    }

    public String getParentAppType() {
        return parentAppType;
    }

    public void setParentAppType(String parentAppType) {
        this.parentAppType = parentAppType;
    }

    public CharSequence getParsedContent() {
        return parsedContent;
    }

    public void setParsedContent(CharSequence parsedContent) {
        this.parsedContent = parsedContent;
    }

    public ArrayList<GroupMessage.LogEntry> getSynthetizedLogs() {
        return synthetizedLogs;
    }

    public void setSynthetizedLogs(ArrayList<GroupMessage.LogEntry> synthetizedLogs) {
        this.synthetizedLogs = synthetizedLogs;
    }

    public ArrayList<LogEntry> getLogs() {
        return logs;
    }

    public void setLogs(ArrayList<LogEntry> logs) {
        this.logs = logs;
    }

    public boolean isRepresent() {
        return represent;
    }

    public void setRepresent(boolean represent) {
        this.represent = represent;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public GroupMessage getCustomParentMessage() {
        return customParentMessage;
    }

    public void setCustomParentMessage(GroupMessage customParentMessage) {
        this.customParentMessage = customParentMessage;
    }

    public int getActionViewId() {
        return actionViewId;
    }

    public void setActionViewId(int actionViewId) {
        this.actionViewId = actionViewId;
    }

    public String getActionTwoStatus() {
        return actionTwoStatus;
    }

    public void setActionTwoStatus(String actionTwoStatus) {
        this.actionTwoStatus = actionTwoStatus;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }

    public String getChildUserId() {
        return childUserId;
    }

    public void setChildUserId(String childUserId) {
        this.childUserId = childUserId;
    }

    public RichContent getKeysAnswer() {
        return keysAnswer;
    }

    public void setKeysAnswer(RichContent keysAnswer) {
        this.keysAnswer = keysAnswer;
    }

    /**
     * The JSON key comes from the field mJson, not from this getter's capitalised name. The same
     * holds for tName, nScore and the other short fields.
     */
    public String getMJson() {
        return mJson;
    }

    public void setMJson(String mJson) {
        this.mJson = mJson;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getTName() {
        return tName;
    }

    public void setTName(String tName) {
        this.tName = tName;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public int getReceiptCount() {
        return receiptCount;
    }

    public void setReceiptCount(int receiptCount) {
        this.receiptCount = receiptCount;
    }

    public String getNScore() {
        return nScore;
    }

    public void setNScore(String nScore) {
        this.nScore = nScore;
    }

    public String getBh() {
        return bh;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getFcId() {
        return fcId;
    }

    public void setFcId(String fcId) {
        this.fcId = fcId;
    }

    public String getSmName() {
        return smName;
    }

    public void setSmName(String smName) {
        this.smName = smName;
    }

    public String getMType() {
        return mType;
    }

    public void setMType(String mType) {
        this.mType = mType;
    }

    public String getIsP() {
        return isP;
    }

    public void setIsP(String isP) {
        this.isP = isP;
    }

    public int getIss() {
        return iss;
    }

    public void setIss(int iss) {
        this.iss = iss;
    }

    public String getUserName() {
        // Returns userName unless it is null, then fromUserName; with both null the result is
        // null. As with getUserId, an empty string blocks the fallback.
        return userName != null ? userName : fromUserName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getParentMsgId() {
        return parentMsgId;
    }

    public void setParentMsgId(String parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getExcellentState() {
        return excellentState;
    }

    public void setExcellentState(String excellentState) {
        this.excellentState = excellentState;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public RichContent getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(RichContent answerStatus) {
        this.answerStatus = answerStatus;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public GroupMessage getParentMessage() {
        return parentMessage;
    }

    public void setParentMessage(GroupMessage parentMessage) {
        this.parentMessage = parentMessage;
    }

    public boolean isSectionEnd() {
        return sectionEnd;
    }

    public void setSectionEnd(boolean sectionEnd) {
        this.sectionEnd = sectionEnd;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public int getClickedViewId() {
        return clickedViewId;
    }

    public void setClickedViewId(int clickedViewId) {
        this.clickedViewId = clickedViewId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * The field has no getter in this class and, being transient, lives only in memory. A message
     * copied through toJson and fromJson loses it.
     */
    public void setSpannableContent(CharSequence spannableContent) {
        this.spannableContent = spannableContent;
    }

    public String getUseCount() {
        return useCount;
    }

    public void setUseCount(String useCount) {
        this.useCount = useCount;
    }

    public ArrayList<ContentQueries.Attachment> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<ContentQueries.Attachment> files) {
        this.files = files;
    }

    public MessageExtension getExtensionData() {
        return extensionData;
    }

    public void setExtensionData(MessageExtension extensionData) {
        this.extensionData = extensionData;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getExtensionString() {
        return extensionString;
    }

    public void setExtensionString(String extensionString) {
        this.extensionString = extensionString;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public String getPostilId() {
        return postilId;
    }

    public void setPostilId(String postilId) {
        this.postilId = postilId;
    }

    public String getEvaluateScore() {
        return evaluateScore;
    }

    public void setEvaluateScore(String evaluateScore) {
        this.evaluateScore = evaluateScore;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public String getForwardUserId() {
        return forwardUserId;
    }

    public void setForwardUserId(String forwardUserId) {
        this.forwardUserId = forwardUserId;
    }

    public String getForwardUserName() {
        return forwardUserName;
    }

    public void setForwardUserName(String forwardUserName) {
        this.forwardUserName = forwardUserName;
    }

    public String getForwardUserAvatar() {
        return forwardUserAvatar;
    }

    public void setForwardUserAvatar(String forwardUserAvatar) {
        this.forwardUserAvatar = forwardUserAvatar;
    }

    public int getLeftSeconds() {
        return leftSeconds;
    }

    public void setLeftSeconds(int leftSeconds) {
        this.leftSeconds = leftSeconds;
    }

    public String getExpandType() {
        return expandType;
    }

    public void setExpandType(String expandType) {
        this.expandType = expandType;
    }

    public String getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(String expandInfo) {
        this.expandInfo = expandInfo;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getReadCountBh() {
        return readCountBh;
    }

    public void setReadCountBh(String readCountBh) {
        this.readCountBh = readCountBh;
    }

    public String getForwardCategoryId() {
        return forwardCategoryId;
    }

    public void setForwardCategoryId(String forwardCategoryId) {
        this.forwardCategoryId = forwardCategoryId;
    }

    public String getSmallName() {
        return smallName;
    }

    public void setSmallName(String smallName) {
        this.smallName = smallName;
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

    public String getIsParent() {
        return isParent;
    }

    public void setIsParent(String isParent) {
        this.isParent = isParent;
    }

    public int getIsSignIn() {
        return isSignIn;
    }

    public void setIsSignIn(int isSignIn) {
        this.isSignIn = isSignIn;
    }

    public String getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(String receiveCount) {
        this.receiveCount = receiveCount;
    }

    public String getReturnInfo() {
        return returnInfo;
    }

    public void setReturnInfo(String returnInfo) {
        this.returnInfo = returnInfo;
    }

    public GroupMessage.Location getLocation() {
        return location;
    }

    public void setLocation(GroupMessage.Location location) {
        this.location = location;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getExtValue() {
        return extValue;
    }

    public void setExtValue(String extValue) {
        this.extValue = extValue;
    }

    public String getClientGroupId() {
        return clientGroupId;
    }

    public void setClientGroupId(String clientGroupId) {
        this.clientGroupId = clientGroupId;
    }

    public String getStateJson() {
        return stateJson;
    }

    public void setStateJson(String stateJson) {
        this.stateJson = stateJson;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public ArrayList<Attachment> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Attachment> photos) {
        this.photos = photos;
    }

    public String getActivityInfoJson() {
        return activityInfoJson;
    }

    public void setActivityInfoJson(String activityInfoJson) {
        this.activityInfoJson = activityInfoJson;
    }

    public String getAppraiseJson() {
        return appraiseJson;
    }

    public void setAppraiseJson(String appraiseJson) {
        this.appraiseJson = appraiseJson;
    }

    public ArrayList<GroupMessage.LocationInfo> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<GroupMessage.LocationInfo> locations) {
        this.locations = locations;
    }

    public String getClockType() {
        return clockType;
    }

    public void setClockType(String clockType) {
        this.clockType = clockType;
    }

    public ImageData getImageData() {
        return imageData;
    }

    public void setImageData(ImageData imageData) {
        this.imageData = imageData;
    }

    /** The pictures of an image message (type 1067). */
    public static class ImageData {
        private List<ContentQueries.Attachment> attachments;

        public List<ContentQueries.Attachment> getAttachments() {
            return attachments;
        }

        public void setAttachments(List<ContentQueries.Attachment> attachments) {
            this.attachments = attachments;
        }
    }

    public ArrayList<ContentQueries.Attachment> getPersons() {
        return persons;
    }

    public void setPersons(ArrayList<ContentQueries.Attachment> persons) {
        this.persons = persons;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    private String appVersion;

    /**
     * appVersion is declared just above and has no getter here. Gson still writes it to JSON,
     * because Gson reads fields directly.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public int getRepliesFlag() {
        return repliesFlag;
    }

    public void setRepliesFlag(int repliesFlag) {
        this.repliesFlag = repliesFlag;
    }

    public ArrayList<Reply2> getSysReplys() {
        return sysReplys;
    }

    public void setSysReplys(ArrayList<Reply2> sysReplys) {
        this.sysReplys = sysReplys;
    }

    public ArrayList<GroupMessage.Praise> getPraises() {
        return praises;
    }

    public void setPraises(ArrayList<GroupMessage.Praise> praises) {
        this.praises = praises;
    }

    public List<Behavior> getBehaviorList() {
        return behaviorList;
    }

    public void setBehaviorList(List<Behavior> behaviorList) {
        this.behaviorList = behaviorList;
    }

    public CharSequence getRevisionParsedContent() {
        return revisionParsedContent;
    }

    public void setRevisionParsedContent(CharSequence revisionParsedContent) {
        this.revisionParsedContent = revisionParsedContent;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getRelatedJson() {
        return relatedJson;
    }

    public void setRelatedJson(String relatedJson) {
        this.relatedJson = relatedJson;
    }

    /**
     * Null when the JSON can't be read.
     */
    /** Reads what toJson6 writes (CloudClassroomAnchorFragment's "json"): null when it can't be read. */
    public static GroupMessage fromJson(String json) {
        // Delegating means every fromJson caller gets the text keys stripped first. fromJson5 is
        // the variant that binds the raw string unchanged.
        return fromJsonSkippingParsedContent(json);
    }

    /**
     * Produces the same output as toJson, since both hand this whole object, nested messages,
     * revisions and lists included, to the shared Gson.
     */
    public String toJson6() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Null when the JSON can't be read.
     */
    public static GroupMessage fromJson5(String json) {
        // Binds the raw string with no key stripping, so any parsedContent, cachedText or
        // revisionParsedContent values in it reach Gson as they are. Any exception Gson throws
        // comes back as null.
        try {
            return JsonUtils.getGson().fromJson(json, GroupMessage.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Identical to toJson6; either can stand in for the other.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Null when the JSON can't be read. The CharSequence fields (parsed, cached and revision text, and
     * the logs' parsed content), which toJson6 writes out but can't be read back, are left out; the text stays in content.
     */
    public static GroupMessage fromJsonSkippingParsedContent(String json) {
        try {
            // parseString throws on malformed text and also on a null argument. getAsJsonObject
            // throws when the top level is not an object, for example an array or a bare string.
            // All of these end in the catch below and give null.
            JsonObject tree = JsonParser.parseString(json).getAsJsonObject();
            // JsonObject.remove does nothing when the key is absent, so JSON without these keys
            // passes through unchanged.
            tree.remove("parsedContent");
            tree.remove("cachedText");
            tree.remove("revisionParsedContent");
            // The top-level removals can't reach text nested inside list entries, so each log list
            // is walked separately.
            removeLogParsedContent(tree, "logs");
            removeLogParsedContent(tree, "synthetizedLogs");
            // Binding straight from the edited tree avoids writing it back to text and parsing it
            // a second time.
            return JsonUtils.getGson().fromJson(tree, GroupMessage.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static void removeLogParsedContent(JsonObject tree, String name) {
        // Acts only when the key exists and holds an array; a null, object or string value under
        // that name is left for Gson to handle.
        if (tree.has(name) && tree.get(name).isJsonArray()) {
            for (JsonElement e : tree.getAsJsonArray(name)) {
                // Entries that are not objects, such as nulls or numbers, are skipped and kept in
                // the array.
                if (e.isJsonObject()) {
                    e.getAsJsonObject().remove("parsedContent");
                }
            }
        }
    }

    /**
     * Start and end times are kept as the strings the JSON carries; nothing here parses them or
     * checks that endTime comes after startTime.
     */
    public static class AddressDate {
        private String syncTitle;
        private String startTime;
        private String endTime;
        private String address;

        public String getSyncTitle() {
            return syncTitle;
        }

        public void setSyncTitle(String syncTitle) {
            this.syncTitle = syncTitle;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * Every field, status and the ids included, is a String. Gson binds a numeric JSON value as
     * its text form, so 3 is stored as "3".
     */
    public static class ApprovalItem {
        private String personId;
        private String personName;
        private String status;
        private String type;
        private String sendType;
        private String userId;
        private String role;
        private String name;
        private String approvalId;
        private String modelId;

        public String getPersonId() {
            return personId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSendType() {
            return sendType;
        }

        public void setSendType(String sendType) {
            this.sendType = sendType;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getApprovalId() {
            return approvalId;
        }

        public void setApprovalId(String approvalId) {
            this.approvalId = approvalId;
        }

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }
    }

    /**
     * The public url field is filled by parse from an object such as {"url": "..."}. Gson ignores
     * keys that have no matching field.
     */
    public static class ContentUrl {
        public String url;

        /**
         * Null when the JSON can't be read.
         */
        public static GroupMessage.ContentUrl parse(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, GroupMessage.ContentUrl.class);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Has no fields, so Gson writes an instance as {} and reads any JSON object into an empty
     * instance.
     */
    public static class Extra {
    }

    /**
     * Latitude and longitude are strings, and latLng is a separate map object. Nothing in this
     * class derives one from the other, so setting latitude leaves latLng as it was.
     */
    public static class Location {
        private String longitude;
        private String latitude;
        private String address;
        private String name;
        private LatLng latLng;

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public LatLng getLatLng() {
            return latLng;
        }

        public void setLatLng(LatLng latLng) {
            this.latLng = latLng;
        }
    }

    /**
     * Coordinates and time are held as plain strings, and nothing here converts or checks them.
     */
    public static class LocationInfo {
        private String name;
        private String longitude;
        private String latitude;
        private String time;
        private String rang;
        private String address;
        private String placeName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getRang() {
            return rang;
        }

        public void setRang(String rang) {
            this.rang = rang;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPlaceName() {
            return placeName;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }
    }

    /**
     * One log line inside logs or synthetizedLogs; mTime is kept as a string, not as a number.
     */
    public static class LogEntry {
        private int localStatus;
        private String msgId;
        private String title;
        private String mTime;
        /**
         * The field name must stay parsedContent for removeLogParsedContent to find and drop its
         * key when reading.
         */
        private CharSequence parsedContent;
        private String content;

        public int getLocalStatus() {
            return localStatus;
        }

        public void setLocalStatus(int localStatus) {
            this.localStatus = localStatus;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMTime() {
            return mTime;
        }

        public void setMTime(String mTime) {
            this.mTime = mTime;
        }

        public CharSequence getParsedContent() {
            return parsedContent;
        }

        public void setParsedContent(CharSequence parsedContent) {
            this.parsedContent = parsedContent;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * The userName/userId and personName/personId pairs are independent fields, and nothing here
     * fills one pair from the other.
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

    /**
     * Only the public name field is bound; other keys in the parsed JSON are ignored.
     */
    public static class RelatedInfo {
        public String name;

        /**
         * Null when the JSON can't be read.
         */
        public static GroupMessage.RelatedInfo parse(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, GroupMessage.RelatedInfo.class);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Has parallel fields for similar roles: content and text, userId and fromUserId, userName and
     * fromUserName, medias and attachments. Unlike GroupMessage it has no getter that falls back
     * between them, so each getter reads only its own field.
     */
    public static class Reply2 {
        private String content;
        private String fromUserName;
        private String toUserId;
        private String userId;
        private String toUserName;
        private String text;
        private String userName;
        private List<Media> medias;
        private ArrayList<ContentQueries.Attachment> attachments;
        private String fromUserId;
        private String id;
        private String messageId;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public void setFromUserName(String fromUserName) {
            this.fromUserName = fromUserName;
        }

        public String getToUserId() {
            return toUserId;
        }

        public void setToUserId(String toUserId) {
            this.toUserId = toUserId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getToUserName() {
            return toUserName;
        }

        public void setToUserName(String toUserName) {
            this.toUserName = toUserName;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public List<Media> getMedias() {
            return medias;
        }

        public void setMedias(List<Media> medias) {
            this.medias = medias;
        }

        public ArrayList<ContentQueries.Attachment> getAttachments() {
            return attachments;
        }

        public void setAttachments(ArrayList<ContentQueries.Attachment> attachments) {
            this.attachments = attachments;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }
    }

    /**
     * A message's revision: its text, and its medias sorted into audios, images and other files
     * once the list shows it.
     */
    public static class SimpleRevision {
        private String content;
        private List<Media> medias;
        /**
         * These three lists are transient, so JSON never carries them. They stay null after
         * reading until fillFromMedias builds them from medias.
         */
        private transient ArrayList<ContentQueries.Attachment> audios;
        private transient ArrayList<ContentQueries.Attachment> images;
        private transient ArrayList<ContentQueries.Attachment> attachments;

        public String getContent() {
            return content;
        }

        /**
         * Returns null until fillFromMedias has run, and the list itself afterwards, as getImages
         * and getAttachments do.
         */
        public ArrayList<ContentQueries.Attachment> getAudios() {
            return audios;
        }

        public ArrayList<ContentQueries.Attachment> getImages() {
            return images;
        }

        public ArrayList<ContentQueries.Attachment> getAttachments() {
            return attachments;
        }

        /**
         * Sorts the medias into audios ("audio"), images ("photo") and other files, once.
         */
        public void fillFromMedias(Context context) {
            // audios doubles as the already-filled marker. Once it is non-null, later calls return
            // at once, so medias changed afterwards is not sorted again.
            if (audios != null) {
                return;
            }
            // All three lists are created before the medias check, so after any call the getters
            // return empty lists rather than null, even when medias is null.
            audios = new ArrayList<>();
            images = new ArrayList<>();
            attachments = new ArrayList<>();
            if (medias == null) {
                return;
            }
            for (Media media : medias) {
                // A null entry in medias is skipped rather than turned into an empty attachment.
                if (media == null) {
                    continue;
                }
                ContentQueries.Attachment a = new ContentQueries.Attachment();
                // A non-null id is turned into its text form, so 42 becomes "42". A null id stays
                // null instead of becoming the text "null".
                a.setAId(media.getId() != null ? String.valueOf(media.getId()) : null);
                a.setType(media.getType());
                a.setName(media.getFileName());
                // Matching is exact and case-sensitive. A type of "Audio" or "image" lands in
                // attachments, and so does a null type, because equals is called on the constant.
                if ("audio".equals(media.getType())) {
                    audios.add(a);
                } else if ("photo".equals(media.getType())) {
                    images.add(a);
                } else {
                    attachments.add(a);
                }
            }
        }

        /**
         * Null when the JSON can't be read.
         */
        public static GroupMessage.SimpleRevision fromJson7(String json) {
            // Binds only content and medias. The transient lists come back null until
            // fillFromMedias is called on the result.
            try {
                return JsonUtils.getGson().fromJson(json, GroupMessage.SimpleRevision.class);
            } catch (Exception e) {
                return null;
            }
        }
    }
    /**
     * Declared after the nested classes, but it is an ordinary instance field that Gson writes and
     * reads like the others.
     */
    private String atRange;

    public String getAtRange() {
        return atRange;
    }

    public void setAtRange(String atRange) {
        this.atRange = atRange;
    }
}
