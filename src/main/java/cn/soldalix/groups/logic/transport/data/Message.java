package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class Message extends BaseData {
    /**
     * Log tag for parse failures here and in the nested RichContent and AppraiseInfo parsers, so
     * all of their errors appear under "Message".
     */
    private static final String TAG = "Message";
    /**
     * Public, like courseId, cardType, action, version and the other public fields below, so
     * callers assign it directly rather than through a setter.
     */
    public String businessLogo;

    private Long id;
    private String refId;
    private Long fromUserId;
    private String fromClientId;
    private String content;
    private String groupId;
    private String fromUserName;
    private String fromUserAvatar;
    private List<Media> medias;
    private List<ContactData> praises;
    private List<ContactData> toUsers;
    private Integer praiseCount;
    private String extension;
    private String extensionType;
    private String createTime;
    private String modifyTime;
    private String title;
    private List<String> notify;
    private List<String> tagging;
    private String type;
    private List<Reply> replys;
    private TableData table;
    private Long userId;
    private String userName;
    private String userAvatar;
    private Long parentId;
    private String businessName;
    private Integer shareCount;
    private Integer childCount;
    private Long categoryId;
    private String categoryName;
    private String isPrivate;
    private Integer readed;
    private Integer readCount;
    private String groupName;
    private Integer reviewCount;
    private Integer score;
    private Integer isScore;
    private String internalAction;
    private Long originalId;
    private String originalUserName;
    private Position position;
    private List<MsgTime> times;
    private List<Message> children;
    private List<AddressRecord> addressDates;
    private String level;
    private String isComment;
    private String originalContent;
    private String msgType;
    private String msgJson;
    private List<Position> positions;
    private String synthetizedContent;
    private Integer collectCount;
    private String htmlContent;
    private String recommend;
    /**
     * The accessors are getRecommendObj and setRecommendObj, but Gson's default naming maps fields
     * by field name, so this double-underscore name is the JSON key.
     */
    private StatusInfo __recommendObj;
    private Long clientId;
    private Integer isTop;
    private String topTime;
    private String topType;
    private String startDate;
    private String endDate;
    /**
     * Transient, so Java serialization and Gson's default exclusion rules skip it. A value set
     * through setParams is not written by toJson, and fromJson never fills it.
     */
    private transient JsonObject params;
    private String remark;
    private String mainDisplay;
    private String parentType;
    private List<String> userIds;
    private Integer pageIndex;
    private String homeWorkType;
    private Integer sortIndex;
    private String groupNumbers;
    private String identityTypeName;
    private String filePath;
    private Long recordId;
    public String courseId;
    private String index;
    private String value;
    public String cardType;
    public String action;
    private String searchGroupId;
    public String version;
    public String notifyOnModify;
    public String joinRemark;
    public String joinStatus;
    public Long msgId;
    public String tag;
    public String groupLogo;
    public Integer isInterface;
    private Boolean isRestore;
    private Integer isExample;
    private String parentAppType;
    public String signedId;
    private Integer visibleRange;

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * Every field is concatenated, and nested lists and objects use their own toString. String
     * fields are wrapped in quotes, so a null one prints as 'null' and cannot be told apart from
     * the literal text. Content and htmlContent appear in full, so the result can be long.
     * groupIds is included even though it is declared further down.
     */
    @Override
    public String toString() {
        return "Message{" +
                "businessLogo='" + businessLogo + '\'' +
                ", id=" + id +
                ", refId='" + refId + '\'' +
                ", fromUserId=" + fromUserId +
                ", fromClientId='" + fromClientId + '\'' +
                ", content='" + content + '\'' +
                ", groupId='" + groupId + '\'' +
                ", fromUserName='" + fromUserName + '\'' +
                ", fromUserAvatar='" + fromUserAvatar + '\'' +
                ", medias=" + medias +
                ", praises=" + praises +
                ", toUsers=" + toUsers +
                ", praiseCount=" + praiseCount +
                ", extension='" + extension + '\'' +
                ", extensionType='" + extensionType + '\'' +
                ", createTime='" + createTime + '\'' +
                ", modifyTime='" + modifyTime + '\'' +
                ", title='" + title + '\'' +
                ", notify=" + notify +
                ", tagging=" + tagging +
                ", type='" + type + '\'' +
                ", replys=" + replys +
                ", table=" + table +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", parentId=" + parentId +
                ", businessName='" + businessName + '\'' +
                ", shareCount=" + shareCount +
                ", childCount=" + childCount +
                ", categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", isPrivate='" + isPrivate + '\'' +
                ", readed=" + readed +
                ", readCount=" + readCount +
                ", groupName='" + groupName + '\'' +
                ", reviewCount=" + reviewCount +
                ", score=" + score +
                ", isScore=" + isScore +
                ", internalAction='" + internalAction + '\'' +
                ", originalId=" + originalId +
                ", originalUserName='" + originalUserName + '\'' +
                ", position=" + position +
                ", times=" + times +
                ", children=" + children +
                ", addressDates=" + addressDates +
                ", level='" + level + '\'' +
                ", isComment='" + isComment + '\'' +
                ", originalContent='" + originalContent + '\'' +
                ", msgType='" + msgType + '\'' +
                ", msgJson='" + msgJson + '\'' +
                ", positions=" + positions +
                ", synthetizedContent='" + synthetizedContent + '\'' +
                ", collectCount=" + collectCount +
                ", htmlContent='" + htmlContent + '\'' +
                ", recommend='" + recommend + '\'' +
                ", __recommendObj=" + __recommendObj +
                ", clientId=" + clientId +
                ", isTop=" + isTop +
                ", topTime='" + topTime + '\'' +
                ", topType='" + topType + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", params=" + params +
                ", remark='" + remark + '\'' +
                ", mainDisplay='" + mainDisplay + '\'' +
                ", parentType='" + parentType + '\'' +
                ", userIds=" + userIds +
                ", pageIndex=" + pageIndex +
                ", homeWorkType='" + homeWorkType + '\'' +
                ", sortIndex=" + sortIndex +
                ", groupNumbers='" + groupNumbers + '\'' +
                ", identityTypeName='" + identityTypeName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", recordId=" + recordId +
                ", courseId='" + courseId + '\'' +
                ", index='" + index + '\'' +
                ", value='" + value + '\'' +
                ", cardType='" + cardType + '\'' +
                ", action='" + action + '\'' +
                ", searchGroupId='" + searchGroupId + '\'' +
                ", version='" + version + '\'' +
                ", isInterface=" + isInterface +
                ", notifyOnModify='" + notifyOnModify + '\'' +
                ", groupIds=" + groupIds +
                ", tag='" + tag + '\'' +
                ", groupLogo='" + groupLogo + '\'' +
                ", isExample=" + isExample +
                '}';
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    /**
     * Declared here rather than with the other fields. It is protected, so subclasses such as
     * OpenClassSubmitMessageData can read it. It is typed as ArrayList, so setGroupIds accepts no
     * other List.
     */
    protected ArrayList<String> groupIds;

    public Message() {
    }

    /**
     * Returns null, after logging the exception, when the text cannot be parsed into a Message.
     * Every caller must check for null, since nothing is thrown.
     */
    public static Message fromJson(String json) {
        try {
            return JsonUtils.getInstance().fromJson(json, Message.class);
        } catch (Exception e) {
            FileLogger.errorWithThrowable(TAG, "fromJson error", e);
            return null;
        }
    }

    public Long getId() {
        return id;
    }

    public String getSearchGroupId() {
        return searchGroupId;
    }

    public Long getClientId() {
        return clientId;
    }
    public String getGroupNumbers() {
        return groupNumbers;
    }

    /**
     * Same effect as setUserName; both only assign the field.
     */
    public void updateUserName(String userName) {
        this.userName = userName;
    }

    public void setTimes(List<MsgTime> times) {
        this.times = times;
    }

    public void setOriginalId(Long originalId) {
        this.originalId = originalId;
    }

    public void setTable(TableData table) {
        this.table = table;
    }

    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }

    /**
     * No getter is declared, so the list leaves this object only through serialization of the
     * message that holds it.
     */
    public static class TableData {
        private List<String> data;

        public void setData(List<String> data) {
            this.data = data;
        }
    }
    /**
     * Returns the same value as getUserId.
     */
    public Long getUserIdValue() {
        return userId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public StatusInfo getRecommendObj() {
        return __recommendObj;
    }

    public Integer getVisibleRange() {
        return visibleRange;
    }

    public String getHomeWorkType() {
        return homeWorkType;
    }

    public Boolean getIsRestore() {
        return isRestore;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    /**
     * Serializes the whole message, including children and nested lists, through the shared
     * JsonUtils instance. params is left out because it is transient.
     */
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getIsExample() {
        return isExample;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public Integer getIsScore() {
        return isScore;
    }

    public Integer getIsTop() {
        return isTop;
    }

    public String getLevel() {
        return level;
    }

    public String getMainDisplay() {
        return mainDisplay;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getMsgJson() {
        return msgJson;
    }

    public String getMsgType() {
        return msgType;
    }

    public List<String> getNotify() {
        return notify;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public JsonObject getParams() {
        return params;
    }

    public String getParentAppType() {
        return parentAppType;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getParentType() {
        return parentType;
    }

    public Position getPosition() {
        return position;
    }

    public List<Position> getPositions() {
        return positions;
    }

    public Integer getPraiseCount() {
        return praiseCount;
    }

    public List<ContactData> getPraises() {
        return praises;
    }

    public Integer getReadCount() {
        return readCount;
    }

    public Integer getReaded() {
        return readed;
    }

    public void setReaded(Integer readed) {
        this.readed = readed;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getRefId() {
        return refId;
    }

    public void setVisibleRange(Integer visibleRange) {
        this.visibleRange = visibleRange;
    }

    public String getRemark() {
        return remark;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<Reply> getReplys() {
        return replys;
    }

    public void setTagging(List<String> tagging) {
        this.tagging = tagging;
    }

    public Integer getReviewCount() {
        return reviewCount;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Integer getScore() {
        return score;
    }

    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getOriginalUserName() {
        return originalUserName;
    }

    public String getContent() {
        return content;
    }

    public Long getOriginalId() {
        return originalId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setHomeWorkType(String homeWorkType) {
        this.homeWorkType = homeWorkType;
    }

    public String getTag() {
        return tag;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public List<String> getTagging() {
        return tagging;
    }

    public String getExtension() {
        return extension;
    }

    public List<MsgTime> getTimes() {
        return times;
    }

    public String getExtensionType() {
        return extensionType;
    }

    public String getTitle() {
        return title;
    }

    public String getFromClientId() {
        return fromClientId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public List<ContactData> getToUsers() {
        return toUsers;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTopTime() {
        return topTime;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public String getTopType() {
        return topType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getType() {
        return type;
    }

    public void setTopType(String topType) {
        this.topType = topType;
    }

    public String getInternalAction() {
        return internalAction;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsRestore(Boolean isRestore) {
        this.isRestore = isRestore;
    }

    public void setChildren(List<Message> children) {
        this.children = children;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Unlike the other setters, this one returns the list it stored, the same reference that was
     * passed in, so it can be assigned and used in one expression.
     */
    public List<ContactData> setToUsers(List<ContactData> toUsers) {
        this.toUsers = toUsers;
        return this.toUsers;
    }

    public void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public Integer getCollectCount() {
        return collectCount;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupNumbers(String groupNumbers) {
        this.groupNumbers = groupNumbers;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setMsgJson(String msgJson) {
        this.msgJson = msgJson;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setSearchGroupId(String searchGroupId) {
        this.searchGroupId = searchGroupId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Returns the same value as getGroupId.
     */
    public String getGroupIdValue() {
        return groupId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public void setNotify(List<String> notify) {
        this.notify = notify;
    }

    public List<AddressRecord> getAddressDates() {
        return addressDates;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<Message> getChildren() {
        return children;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setReplys(List<Reply> replys) {
        this.replys = replys;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getChildCount() {
        return childCount;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getAction() {
        return action;
    }

    /**
     * Same effect as setOriginalId.
     */
    public void updateOriginalId(Long originalId) {
        this.originalId = originalId;
    }

    /**
     * Same effect as setUserId.
     */
    public void updateUserId(Long userId) {
        this.userId = userId;
    }

    public void setAddressDates(List<AddressRecord> addressDates) {
        this.addressDates = addressDates;
    }

    public void setRecommendObj(StatusInfo recommendObj) {
        __recommendObj = recommendObj;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }

    /**
     * Counterpart of fromJson for an already parsed tree. It returns null on failure and logs the
     * same "fromJson error" text, so the log does not show which entry point failed.
     */
    public static Message fromJsonElement(JsonElement element) {
        try {
            return JsonUtils.getInstance().fromJson(element, Message.class);
        } catch (Exception e) {
            FileLogger.errorWithThrowable(TAG, "fromJson error", e);
            return null;
        }
    }

    public void setGroupIds(ArrayList<String> groupIds) {
        this.groupIds = groupIds;
    }


    /**
     * Text content paired with its media list, written with toJson and read back with parseJson.
     */
    public static class RichContent {
        private String content;
        private List<Media> medias;


        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<Media> getMedias() {
            return medias;
        }

        public String toJson() {
            return JsonUtils.getInstance().toJson(this);
        }

        /**
         * Returns null after logging when the JSON cannot be parsed, so callers must check for
         * null.
         */
        @SuppressWarnings("unused")
        public static RichContent parseJson(String json) {
            try {
                return JsonUtils.getInstance().fromJson(json, RichContent.class);
            } catch (Exception e) {
                FileLogger.errorWithThrowable(TAG, "fromJson error", e);
                return null;
            }
        }

        public void setMedias(List<Media> medias) {
            this.medias = medias;
        }
    }

    /**
     * Appraisal settings carried as JSON. The fields marked unused have no getter here, but they
     * are still written by toJson and filled by parseJson.
     */
    public static class AppraiseInfo {
        public String getAllowSubmitAfter() {
            return allowSubmitAfter;
        }

        public void setAllowSubmitAfter(String allowSubmitAfter) {
            this.allowSubmitAfter = allowSubmitAfter;
        }

        @SuppressWarnings("unused")
        private String answer;
        private Long categoryId;
        private String categoryName;
        private String endTime;
        private Integer isAppraiseable;
        private String isRepresent;
        private Integer parentAppraise;
        private String represent;
        private List<ContactData> users;
        @SuppressWarnings("unused")
        private String visibleField;
        @SuppressWarnings("unused")
        private String time;
        @SuppressWarnings("unused")
        private Praxis praxis;
        private Integer isChild;
        @SuppressWarnings("unused")
        private String scoreType;
        /**
         * A primitive long, so it stays 0 rather than null when the key is absent from the JSON.
         */
        @SuppressWarnings("unused")
        private long scoreTypeId;
        @SuppressWarnings("unused")
        public String syncSms;
        @SuppressWarnings("unused")
        private String mScoreRole;

        private String allowSubmitAfter;

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public String getAnswer() {
            return answer;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setIsRepresent(String isRepresent) {
            this.isRepresent = isRepresent;
        }

        public Integer getIsAppraiseable() {
            return isAppraiseable;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setVisibleField(String visibleField) {
            this.visibleField = visibleField;
        }

        public Integer getParentAppraise() {
            return parentAppraise;
        }

        public String getRepresent() {
            return represent;
        }

        public List<ContactData> getUsers() {
            return users;
        }

        public String getVisibleField() {
            return visibleField;
        }

        public String toJson() {
            return JsonUtils.getInstance().toJson(this);
        }

        @SuppressWarnings("unused")
        public void setParentAppraise(Integer parentAppraise) {
            this.parentAppraise = parentAppraise;
        }

        /**
         * Returns null after logging, under the outer Message tag, when the JSON cannot be parsed.
         */
        @SuppressWarnings("unused")
        public static AppraiseInfo parseJson(String json) {
            try {
                return JsonUtils.getInstance().fromJson(json, AppraiseInfo.class);
            } catch (Exception e) {
                FileLogger.errorWithThrowable(TAG, "fromJson error", e);
                return null;
            }
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setRepresent(String represent) {
            this.represent = represent;
        }

        public Integer getIsChild() {
            return isChild;
        }

        public String getIsRepresent() {
            return isRepresent;
        }

        public void setPraxis(Praxis praxis) {
            this.praxis = praxis;
        }
    }

    public static class PrinterInfo {
        private Long printerId;
        /**
         * Primitive, so an unset count serializes as 0, while an unset printerId stays null.
         */
        private int copyCount;

        public void setPrinterId(Long printerId) {
            this.printerId = printerId;
        }

        public void setCopyCount(int copyCount) {
            this.copyCount = copyCount;
        }

        /**
         * Returns null if serialization throws. The error only goes to printStackTrace, not
         * FileLogger as in the parsers above.
         */
        public String toJson() {
            try {
                return JsonUtils.getInstance().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


}
