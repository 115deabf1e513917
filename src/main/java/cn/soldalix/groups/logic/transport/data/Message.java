/*
 * Holds one group message as a plain data object that is read from JSON and written back to JSON
 * through JsonUtils, with a large flat set of nullable fields and getter and setter pairs.
 * fromJson and fromJsonElement parse a string or an already parsed tree and turn any exception
 * into a FileLogger entry plus a null result, so every caller must check for null; toJson and
 * toJsonString go the other way without catching. The nested types model JSON carried inside a
 * message: RichContent, AppraiseInfo, AssignInfo and ExtendInfo each have a static parser that
 * returns null on failure, while PrinterInfo and TableData are filled through setters. Two methods
 * do more than store a value: setToUsers turns receiver lists into ContactData copies when needed,
 * and getQueryJson creates the params object when it is missing and hands out that same instance
 * afterwards.
 */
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
     * Log tag passed to FileLogger by fromJson, fromJsonElement and the parseJson methods of
     * RichContent and AppraiseInfo, so their parse failures all appear under the same tag; the
     * other nested parsers print stack traces instead.
     */
    private static final String TAG = "Message";
    /**
     * Public and with no accessor, so code reads and writes it directly; it is the first entry
     * toString prints.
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
    /**
     * getMedias hands out this list itself, so a caller that adds or removes items changes this
     * message; mediaList further down is a separate field with its own accessors.
     */
    private List<Media> medias;
    private List<ContactData> praises;
    /**
     * Filled through setToUsers, which may replace the passed list with ContactData copies;
     * getToUsers returns whatever that setter stored.
     */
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
    /**
     * replys and the later replies field are independent: setReplys does not touch replies, and
     * the same holds for times and msgTimes, and for table and tableData.
     */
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
    /**
     * Flag-like fields mix types: isPrivate, isComment and recommend are strings while isTop,
     * isScore, readed and isExample are Integer, so each needs the comparison that matches its
     * type.
     */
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
    /**
     * Each child is itself a Message, so toString prints every child's full toString nested inside
     * this one; children is separate from subMessages, childMessages and messages declared further
     * down.
     */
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
     * Reached through getRecommendObj and setRecommendObj, whose names drop the leading
     * underscores; it is a separate field from the string recommend.
     */
    private StatusInfo __recommendObj;
    private Long clientId;
    private Integer isTop;
    private String topTime;
    private String topType;
    private String startDate;
    private String endDate;
    /**
     * Marked transient, so a serializer that honours the modifier, as Gson does by default, leaves
     * it out of both toJson and fromJson; toString still prints it. getParams may return null,
     * while getQueryJson creates it when it is missing.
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
    /**
     * Public, and also written by setCourseId(Long), which stores the number as decimal text;
     * getCourseId returns the text as stored.
     */
    public String courseId;
    private String index;
    private String value;
    public String cardType;
    /**
     * Public, yet it also has getAction and setAction; both routes reach the same field.
     */
    public String action;
    private String searchGroupId;
    public String version;
    public String notifyOnModify;
    public String joinRemark;
    public String joinStatus;
    /**
     * Public with getMsgId and setMsgId as well; it is not among the fields toString prints.
     */
    public Long msgId;
    public String tag;
    public String groupLogo;
    public Integer isInterface;
    /**
     * Boolean, so getIsRestore yields null when the value was never set; unboxing that null in a
     * condition throws NullPointerException.
     */
    private Boolean isRestore;
    private Integer isExample;
    private String parentAppType;
    public String signedId;
    /**
     * Not printed by toString; in this class it is reached only through getVisibleRange and
     * setVisibleRange.
     */
    private Integer visibleRange;

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * Builds a text dump for logs from a fixed list of fields; only the fields named here appear,
     * so ones such as joinRemark, msgId, visibleRange, messageType or requestCode are left out.
     * Lists and nested objects are printed through their own toString.
     */
    @Override
    public String toString() {
        // Null fields print as the word null, quoted where the field is a string: a null title
        // shows as title='null' and a null id as id=null, so the output cannot tell a null string
        // from the text null.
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
     * Protected, so subclasses such as OpenClassSubmitMessageData and classes in this package can
     * read it directly; only a setter is declared here, and toString prints it.
     */
    protected ArrayList<String> groupIds;

    /**
     * A new Message has every field null: no field has an initializer and none is primitive.
     */
    public Message() {
    }

    /**
     * Parses a whole JSON text into a Message through JsonUtils. Any exception raised while
     * parsing is logged with its stack trace and turned into a null result rather than thrown, so
     * callers must test for null before use.
     */
    public static Message fromJson(String json) {
        try {
            return JsonUtils.getInstance().fromJson(json, Message.class);
        } catch (Exception e) {
            // Logs the message text and the throwable, then gives null; the exception is not
            // rethrown, so the caller sees only the null result and not the cause.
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
     * Same effect as setUserName: both write userName.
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
     * Wraps one list of strings; setData, setItems and setRows all write that same field, so
     * whichever is called last wins, e.g. setItems(a) followed by setRows(b) leaves b.
     */
    public static class TableData {
        private List<String> data;

        public void setData(List<String> data) {
            this.data = data;
        }

        public void setItems(List<String> items) {
            this.data = items;
        }

        public void setRows(List<String> rows) {
            this.data = rows;
        }
    }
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
     * Serializes this object, including nested lists and child messages, through JsonUtils. Unlike
     * fromJson there is no catch here, so a failure during serialization reaches the caller.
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

    /**
     * Returns the Integer as stored; comparing it to an int unboxes it and throws
     * NullPointerException when isTop was never set, and the same applies to the other Integer
     * getters in this class.
     */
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

    /**
     * Returns params as it is, which is null until setParams or getQueryJson has supplied one.
     */
    public JsonObject getParams() {
        return params;
    }

    /** A search query's request code, query type and the field its query type filters. */
    private String requestCode;
    private String queryType;
    private String filterKey;

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    /** The query's parameters (params), made empty when none were set; changes go out with it. */
    public JsonObject getQueryJson() {
        // Creates the object only when params is null; later calls return the same instance, so
        // getQueryJson().addProperty("k", "v") is then visible through getParams(). setParams
        // replaces it with whatever is passed, and after setParams(null) the next call here
        // creates a fresh empty object.
        if (params == null) {
            params = new JsonObject();
        }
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
     * Unlike the other setters, this one returns the list it stored, so it can be assigned and used
     * in one expression. A list of ContactData is stored as the same reference that was passed in;
     * publishing screens also pass lists of plain PraiseInfo receivers, which are stored as a new
     * list of ContactData copies.
     */
    @SuppressWarnings("unchecked")
    public List<ContactData> setToUsers(List<? extends PraiseInfo> toUsers) {
        // The cast is unchecked and costs nothing at run time, so the passed list is stored as is
        // before its elements are inspected; for a null or empty list that stored reference is
        // what gets returned.
        this.toUsers = (List<ContactData>) toUsers;
        if (toUsers != null) {
            for (PraiseInfo user : toUsers) {
                // One element that is not a ContactData is enough to switch to copying, and the
                // whole list is then rebuilt, including elements that already were ContactData; a
                // null element also fails instanceof and so forces the copy path. E.g. [c, p] with
                // c a ContactData and p a plain PraiseInfo yields a new two-element list whose
                // first entry is a copy of c, not c itself.
                if (!(user instanceof ContactData)) {
                    // The new list replaces the reference stored above, so the caller's list is
                    // left unchanged and is no longer held by this message.
                    this.toUsers = new ArrayList<>(toUsers.size());
                    for (PraiseInfo u : toUsers) {
                        // Converts by way of a Gson JSON tree: each element is written to a tree
                        // and read back as ContactData, so values whose JSON names match
                        // ContactData fields carry over, the rest are dropped, and ContactData
                        // fields with no match keep their defaults.
                        this.toUsers.add(JsonUtils.getGson().fromJson(JsonUtils.getGson().toJsonTree(u), ContactData.class));
                    }
                    // The inner loop has already copied every element, so the outer scan stops
                    // here.
                    break;
                }
            }
        }
        // Returns the field rather than the argument, so a caller that passed plain receivers gets
        // the ContactData copies.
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
     * Returns groupId, the same value as getGroupId.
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

    /**
     * Stores the reference as given; getQueryJson hands out this same object afterwards, or
     * creates a new one if null was passed.
     */
    public void setParams(JsonObject params) {
        this.params = params;
    }

    /**
     * Does what fromJson does for input that is already a parsed JsonElement, such as part of a
     * larger parsed document; failures are logged with the same message text and give null.
     */
    public static Message fromJsonElement(JsonElement element) {
        try {
            return JsonUtils.getInstance().fromJson(element, Message.class);
        } catch (Exception e) {
            FileLogger.errorWithThrowable(TAG, "fromJson error", e);
            return null;
        }
    }

    /**
     * Stores the caller's list itself; subclasses reach it through the protected field, since
     * there is no getter.
     */
    public void setGroupIds(ArrayList<String> groupIds) {
        this.groupIds = groupIds;
    }


    /**
     * Content text and media of a message, plus a separate text field; content and text are
     * independent, so setting one leaves the other as it was.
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

        /**
         * Serializes content, medias and text through JsonUtils, with no catch.
         */
        public String toJson() {
            return JsonUtils.getInstance().toJson(this);
        }

        /**
         * Parses through JsonUtils.getInstance() and logs failures to FileLogger under the outer
         * class's TAG, returning null.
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
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    

        /**
         * Parses through JsonUtils.getGson() instead, and on failure only prints the stack trace
         * before returning null, so its errors do not reach FileLogger.
         */
        public static RichContent fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, RichContent.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Fields for an appraisal attached to a message; people appear in several shapes: users and
     * praiseList as ContactData, praises and items as PraiseInfo.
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
         * Primitive long, so it holds 0 rather than null when nothing set it; the Long and Integer
         * fields beside it start null.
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

        /**
         * Serializes through JsonUtils without catching, unlike parseJson.
         */
        public String toJson() {
            return JsonUtils.getInstance().toJson(this);
        }

        @SuppressWarnings("unused")
        public void setParentAppraise(Integer parentAppraise) {
            this.parentAppraise = parentAppraise;
        }

        /**
         * Returns null, after logging under the outer TAG, when parsing throws; fromJson and parse
         * below return exactly this result.
         */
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
        /**
         * These fields belong to the appraisal only, even where Message has a field of the same
         * name; userId here is a String while Message.userId is a Long.
         */
        private Integer value;
        private Integer state;
        private String userId;
        private String read;
        private String typeInfo;
        private String answerContent;
        private String selfAnswer;
        private Long sectionId;
        private String sectionName;
        private String publishTime;
        private Integer evaluate;
        private Long relationUserId;
        private List<PraiseInfo> praises;
        private String answerInfo;
        private String flag;
        private String hasAppraised;
        private String isAppraise;
        private String endDate;
        private String evaluation;
        private String status;
        private List<ContactData> praiseList;
        private String id;
        private String name;
        private List<PraiseInfo> items;

        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }

        public Integer getState() {
            return state;
        }

        public void setState(Integer state) {
            this.state = state;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRead() {
            return read;
        }

        public void setRead(String read) {
            this.read = read;
        }

        public String getTypeInfo() {
            return typeInfo;
        }

        public void setTypeInfo(String typeInfo) {
            this.typeInfo = typeInfo;
        }

        public String getAnswerContent() {
            return answerContent;
        }

        public void setAnswerContent(String answerContent) {
            this.answerContent = answerContent;
        }

        public String getSelfAnswer() {
            return selfAnswer;
        }

        public void setSelfAnswer(String selfAnswer) {
            this.selfAnswer = selfAnswer;
        }

        public Long getSectionId() {
            return sectionId;
        }

        public void setSectionId(Long sectionId) {
            this.sectionId = sectionId;
        }

        public String getSectionName() {
            return sectionName;
        }

        public void setSectionName(String sectionName) {
            this.sectionName = sectionName;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public Integer getEvaluate() {
            return evaluate;
        }

        public void setEvaluate(Integer evaluate) {
            this.evaluate = evaluate;
        }

        public Long getRelationUserId() {
            return relationUserId;
        }

        public void setRelationUserId(Long relationUserId) {
            this.relationUserId = relationUserId;
        }

        public List<PraiseInfo> getPraises() {
            return praises;
        }

        public void setPraises(List<PraiseInfo> praises) {
            this.praises = praises;
        }

        public String getAnswerInfo() {
            return answerInfo;
        }

        public void setAnswerInfo(String answerInfo) {
            this.answerInfo = answerInfo;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getHasAppraised() {
            return hasAppraised;
        }

        public void setHasAppraised(String hasAppraised) {
            this.hasAppraised = hasAppraised;
        }

        public String getIsAppraise() {
            return isAppraise;
        }

        public void setIsAppraise(String isAppraise) {
            this.isAppraise = isAppraise;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getEvaluation() {
            return evaluation;
        }

        public void setEvaluation(String evaluation) {
            this.evaluation = evaluation;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public List<ContactData> getPraiseList() {
            return praiseList;
        }

        public void setPraiseList(List<ContactData> praiseList) {
            this.praiseList = praiseList;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<PraiseInfo> getItems() {
            return items;
        }

        public void setItems(List<PraiseInfo> items) {
            this.items = items;
        }
    

        private String memberVisible;
        private String overdueSubmit;

        /** parseJson under the names the cards and holders use. */
        public static AppraiseInfo fromJson(String json) {
            return parseJson(json);
        }

        /**
         * Another name for parseJson, with the same null result on failure.
         */
        public static AppraiseInfo parse(String json) {
            return parseJson(json);
        }

        public String getMemberVisible() {
            return memberVisible;
        }

        public void setMemberVisible(String memberVisible) {
            this.memberVisible = memberVisible;
        }

        public String getOverdueSubmit() {
            return overdueSubmit;
        }

        public void setOverdueSubmit(String overdueSubmit) {
            this.overdueSubmit = overdueSubmit;
        }
    }

    /**
     * Printer and number of copies, filled through setters and turned into JSON by toJson.
     */
    public static class PrinterInfo {
        private Long printerId;
        /**
         * Primitive int, so an instance whose count was never set holds 0, while printerId stays
         * null.
         */
        private int copyCount;

        public void setPrinterId(Long printerId) {
            this.printerId = printerId;
        }

        public void setCopyCount(int copyCount) {
            this.copyCount = copyCount;
        }

        /**
         * Unlike Message.toJson this catches any failure, prints the stack trace and returns null,
         * so callers must handle a null result.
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
    /**
     * A second block of nullable fields, most with a plain getter and setter pair below and none
     * printed by toString; several sit beside earlier fields under other names, such as mediaList
     * beside medias, replies beside replys, msgTimes beside times and tableData beside table, and
     * each is stored separately.
     */
    private String messageType;
    private String groupNumber;
    private StatusInfo statusInfo;
    private String subType;
    private String assignJson;
    private String sourceType;
    private String localId;
    private String extra;
    private String summary;
    private String imageUrl;
    private String dataJson;
    private Long userIdValue;
    private String signedStatus;
    private String extData;
    private String courseName;
    private String categoryExtension;
    private String actionStatus;
    private String actionType;
    private String toAll;
    private Integer flag;
    private Long categoryIdValue;
    private List<PraiseInfo> praiseInfos;
    private List<MsgTime> msgTimes;
    private TableData tableData;
    private String sendMode;
    private String receiverFlag;
    private String state;
    private String sourceId;
    private List<Reply> replies;
    private String sendFlag;
    private String ownerType;
    private String role;
    private String localMsgId;
    private String relationId;
    private List<ContactData> contacts;
    private String url;
    /**
     * Keeps the element type open, so lists of any PraiseInfo subtype can be stored; setReceivers
     * keeps the list as given without the ContactData conversion that setToUsers performs, and
     * receivers and toUsers are separate fields.
     */
    private List<? extends PraiseInfo> receivers;
    private String thumbUrl;
    private String messageId;
    private String templateId;
    private Integer viewType;
    private Long childUserId;
    private String source;
    private String approveStatus;
    private Integer replyCount;
    private String groupType;
    private String shortName;
    private String uuid;
    private String operation;
    /**
     * subMessages, childMessages, messages and the earlier children are four independent lists of
     * Message, each with its own accessors.
     */
    private List<Message> subMessages;
    private String clientVersion;
    private Long message;
    private String category;
    private List<String> toUserIds;
    private Long toUserId;
    private Long metaDataKey;
    private Long relatedMessageId;
    private String extraData;
    private List<Message> childMessages;
    private String vcType;
    private String description;
    private String clientInfo;
    private String scope;
    private List<PraiseInfo> toList;
    private Long senderId;
    private String messageKind;
    private Long postilId;
    private String ownerId;
    private String memberJson;
    private String avatar;
    private String contentType;
    private String privateType;
    private List<Message> messages;
    private String senderName;
    private String senderAvatar;
    private String date;
    private String rangeType;
    private Long contactId;
    private String publishMode;
    private String payload;
    private Long seqId;
    private List<Media> mediaList;
    private String contentId;
    private String appCode;
    private String appType;
    private String jsonData;

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public StatusInfo getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(StatusInfo statusInfo) {
        this.statusInfo = statusInfo;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getAssignJson() {
        return assignJson;
    }

    public void setAssignJson(String assignJson) {
        this.assignJson = assignJson;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public void setUserIdValue(Long userIdValue) {
        this.userIdValue = userIdValue;
    }

    public String getSignedStatus() {
        return signedStatus;
    }

    public void setSignedStatus(String signedStatus) {
        this.signedStatus = signedStatus;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCategoryExtension() {
        return categoryExtension;
    }

    public void setCategoryExtension(String categoryExtension) {
        this.categoryExtension = categoryExtension;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getToAll() {
        return toAll;
    }

    public void setToAll(String toAll) {
        this.toAll = toAll;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public Long getCategoryIdValue() {
        return categoryIdValue;
    }

    public void setCategoryIdValue(Long categoryIdValue) {
        this.categoryIdValue = categoryIdValue;
    }

    public List<PraiseInfo> getPraiseInfos() {
        return praiseInfos;
    }

    public void setPraiseInfos(List<PraiseInfo> praiseInfos) {
        this.praiseInfos = praiseInfos;
    }

    public List<MsgTime> getMsgTimes() {
        return msgTimes;
    }

    public void setMsgTimes(List<MsgTime> msgTimes) {
        this.msgTimes = msgTimes;
    }

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    public String getSendMode() {
        return sendMode;
    }

    public void setSendMode(String sendMode) {
        this.sendMode = sendMode;
    }

    public String getReceiverFlag() {
        return receiverFlag;
    }

    public void setReceiverFlag(String receiverFlag) {
        this.receiverFlag = receiverFlag;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public String getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(String sendFlag) {
        this.sendFlag = sendFlag;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getLocalMsgId() {
        return localMsgId;
    }

    public void setLocalMsgId(String localMsgId) {
        this.localMsgId = localMsgId;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public List<ContactData> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactData> contacts) {
        this.contacts = contacts;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Because of the wildcard, callers can read elements as PraiseInfo but cannot add to the
     * returned list without a cast.
     */
    public List<? extends PraiseInfo> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<? extends PraiseInfo> receivers) {
        this.receivers = receivers;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public Integer getViewType() {
        return viewType;
    }

    public void setViewType(Integer viewType) {
        this.viewType = viewType;
    }

    public Long getChildUserId() {
        return childUserId;
    }

    public void setChildUserId(Long childUserId) {
        this.childUserId = childUserId;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public List<Message> getSubMessages() {
        return subMessages;
    }

    public void setSubMessages(List<Message> subMessages) {
        this.subMessages = subMessages;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public Long getMessage() {
        return message;
    }

    public void setMessage(Long message) {
        this.message = message;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<String> getToUserIds() {
        return toUserIds;
    }

    public void setToUserIds(List<String> toUserIds) {
        this.toUserIds = toUserIds;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }

    public Long getMetaDataKey() {
        return metaDataKey;
    }

    public void setMetaDataKey(Long metaDataKey) {
        this.metaDataKey = metaDataKey;
    }

    public Long getRelatedMessageId() {
        return relatedMessageId;
    }

    public void setRelatedMessageId(Long relatedMessageId) {
        this.relatedMessageId = relatedMessageId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public List<Message> getChildMessages() {
        return childMessages;
    }

    public void setChildMessages(List<Message> childMessages) {
        this.childMessages = childMessages;
    }

    public String getVcType() {
        return vcType;
    }

    public void setVcType(String vcType) {
        this.vcType = vcType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public List<PraiseInfo> getToList() {
        return toList;
    }

    public void setToList(List<PraiseInfo> toList) {
        this.toList = toList;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public String getMessageKind() {
        return messageKind;
    }

    public void setMessageKind(String messageKind) {
        this.messageKind = messageKind;
    }

    public Long getPostilId() {
        return postilId;
    }

    public void setPostilId(Long postilId) {
        this.postilId = postilId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getMemberJson() {
        return memberJson;
    }

    public void setMemberJson(String memberJson) {
        this.memberJson = memberJson;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPrivateType() {
        return privateType;
    }

    public void setPrivateType(String privateType) {
        this.privateType = privateType;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRangeType() {
        return rangeType;
    }

    public void setRangeType(String rangeType) {
        this.rangeType = rangeType;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public String getPublishMode() {
        return publishMode;
    }

    public void setPublishMode(String publishMode) {
        this.publishMode = publishMode;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public Long getSeqId() {
        return seqId;
    }

    public void setSeqId(Long seqId) {
        this.seqId = seqId;
    }

    public List<Media> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
    /**
     * Declared apart from the field block above but with the same plain getter and setter pair;
     * toString does not print it.
     */
    private String eventType;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    // The extra payload, open and auto-send flags, account and end time that the publish screens
    // set before sending.
    private String data;
    private String openStatus;
    private String autoSend;
    private String accountId;
    private String endTime;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(String openStatus) {
        this.openStatus = openStatus;
    }

    public String getAutoSend() {
        return autoSend;
    }

    public void setAutoSend(String autoSend) {
        this.autoSend = autoSend;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /** courseId as the id the server gives it. */
    public void setCourseId(Long courseId) {
        // Keeps null as null and otherwise stores the decimal text, e.g. 42L becomes "42", so
        // getCourseId returns a String either way.
        this.courseId = courseId == null ? null : String.valueOf(courseId);
    }

    /** toJson under the name the senders use. */
    public String toJsonString() {
        return toJson();
    }

    /** Who a message is assigned to (Message.assignJson): the users and whether the reader owns it. */
    public static class AssignInfo {
        /**
         * The assigned users; getUsers returns this list itself, or null when it was not filled.
         */
        private List<AssignUser> users;
        private Integer ownerFlag;
        private String openFlag;

        public String getOpenFlag() {
            return openFlag;
        }

        /**
         * Parses through JsonUtils.getInstance(); any failure is printed as a stack trace and
         * gives null rather than being logged through FileLogger.
         */
        public static AssignInfo fromJson(String json) {
            try {
                return JsonUtils.getInstance().fromJson(json, AssignInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public List<AssignUser> getUsers() {
            return users;
        }

        /**
         * Integer, so it is null when absent; compare it only after a null check.
         */
        public Integer getOwnerFlag() {
            return ownerFlag;
        }
    }

    /** The extension a message carries in its remark, e.g. the name of its category. */
    public static class ExtendInfo {
        private String name;

        /**
         * Same pattern as AssignInfo.fromJson: stack trace and null on failure. The returned
         * object carries only name, and getName is its sole accessor.
         */
        public static ExtendInfo fromJson(String json) {
            try {
                return JsonUtils.getInstance().fromJson(json, ExtendInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public String getName() {
            return name;
        }
    }
}
