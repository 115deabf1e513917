/*
 * Models a pushed message as one flat object: type carries a kind string, such as the values of
 * the public constants, and the many optional fields hold whatever data that kind uses, from ids
 * and times to nested group, school and parameter objects. Instances are built from JSON by
 * fromJson and written back by toJson or toJsonString, both through the shared Gson instance, and
 * each direction returns null on failure instead of throwing. Most fields are private with
 * getters, a few with setters, while step, kilometre and the fields after them are public and read
 * directly.
 */
package cn.soldalix.groups.logic.transport.data;

public class PushMessage {

    /**
     * Kind strings match only as exact, case-sensitive text; most are lower-case or camelCase, but
     * TYPE_POSTIL is "POSTIL", so a lower-case "postil" would not equal it.
     */
    public static final String TYPE_TITLE = "title";
    public static final String TYPE_CUSTOM = "custom";
    public static final String TYPE_LIST = "list";
    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_V_SHOW = "vshow";
    public static final String TYPE_PAY = "pay";
    public static final String TYPE_SCREEN = "screen";
    public static final String TYPE_VBRACELET = "vbracelet";
    public static final String TYPE_CRM = "crm_summary";
    public static final String LOGIN = "login";
    public static final String RESET_PASSWORD = "resetPassword";
    public static final String TYPE_EXIT = "exit";
    public static final String TYPE_OVERALL = "overall";
    public static final String TYPE_EVALUATE = "evaluate";
    public static final String TYPE_POSTIL = "POSTIL";
    public static final String TYPE_COMMEND ="commend";
    public static final String TYPE_SHARE ="share";
    public static final String TYPE_HOMEWORK_SUMMARY ="homework_summary";
    public static final String TYPE_MODIFY_USER_IMAGE="modifyUserImage";
    public static final String TYPE_ACTIVITY_ENROLL_AUDIT="activityEnrollAudit";
    public static final String TYPE_WORKORDER_SUMMARY="workorder_summary";
    public static final String TYPE_MODIFY_GROUP_IMAGE="modifyGroupImage";
    public static final String TYPE_MODIFY_GROUP_LOGO="modifyGroupLogo";
    public static final String TYPE_ASSESS_SUMMARY="assess_summary";
    public static final String TYPE_QUERY_MESSAGE="queryMessage";
    public static final String TYPE_QUERY_MESSAGE_BY_ID="queryMessageById";
    public static final String TYPE_COURSE_EVALUATE_OK="course_evaluate_ok";
    public static final String TYPE_BASIC_CLASS="basicClass";
    public static final String TYPE_BASIC_GRADUATING_CLASS="basicGraduatingclass";
    public static final String TYPE_BASIC_DEPARTMENT="basicDepartment";
    public static final String FIX_ORDER_REPORT="fixOrderReport";
    public static final String TYPE_ACTIVITY_ENROLL="activityEnroll";
    public static final String TYPE_CANCEL_ENROLL="cancelEnroll";
    public static final String TYPE_GRADE="grade";
    public static final String TYPE_PARENT_ID="parentId";
    public static final String TYPE_GROW_SHOW="growShow";
    public static final String TYPE_STUDENT_GROW_RECORD="studentGrowRecord";
    public static final String TYPE_FIND_COURSE = "find_course_banner";
    /**
     * TYPE_BACK and JC_APP_BACK both hold "back", so one incoming value equals either constant;
     * changing one without the other would split them.
     */
    public static final String TYPE_BACK = "back";
    /**
     * Private fields that have no setter, such as title or url, can be filled only by reflection,
     * as the JSON parse in fromJson does.
     */
    private String type;
    private String fileId;
    private String groupId;
    private String content;
    private String title;
    private String userName;
    private String status;
    private String subTitle;
    /**
     * time, startTime and endTime are kept as raw strings; no parsing or format check happens in
     * this class.
     */
    private String time;
    private String startTime;
    private String endTime;
    /**
     * group and school are nested objects, and either stays null when the message does not carry
     * it.
     */
    private GroupInfo group;
    private String url;
    private SchoolInfo school;
    private String logo;
    private String parentId;
    private String msgId;
    private String userId;
    private String extension;
    private String role;
    /**
     * msgJson holds JSON as plain text, not a parsed object, so its content stays unparsed until a
     * caller decodes it.
     */
    private String msgJson;
    private String categoryId;
    private String appType;
    private String archivesId;

    public static final String ATTANDANCE_CHART_TITLE = "attandance_chart_title";
    public static final String TYPE_MEETING_RADAR_REMARK = "evaluate_chart_title";
    public static final String JC_APP_BACK = "back";
    /**
     * step through value are public boxed fields with no accessors; each stays null when the
     * message lacks it, so unboxing one into a primitive needs a null check first.
     */
    public  Integer step;
    public  Double kilometre;
    public  Double calorie;
    public  Integer level;
    public  String img;
    /**
     * params and student share the MessageParams type, so one nested shape serves both.
     */
    public  MessageParams params;
    public  MessageParams student;
    public  Double value;

    public void setContent(String content) {
        this.content = content;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }
    public String getEndTime() {
        return endTime;
    }
    public String getExtension() {
        return extension;
    }
    public GroupInfo getGroup() {
        return group;
    }
    public String getGroupId() {
        return groupId;
    }
    public String getLogo() {
        return logo;
    }
    public String getMsgId() {
        return msgId;
    }
    public String getMsgJson() {
        return msgJson;
    }
    public String getParentId() {
        return parentId;
    }
    public String getRole() {
        return role;
    }
    public SchoolInfo getSchool() {
        return school;
    }
    public String getStartTime() {
        return startTime;
    }
    public String getStatus() {
        return status;
    }
    public String getSubTitle() {
        return subTitle;
    }
    public String getTime() {
        return time;
    }
    public String getTitle() {
        return title;
    }
    public String getType() {
        return type;
    }
    public String getUrl() {
        return url;
    }
    public String getUserId() {
        return userId;
    }
    public String getUserName() {
        return userName;
    }
    /**
     * Delegates to toJsonString, so it also returns null if serialization throws.
     */
    public String toJson() {
        return toJsonString();
    }

    private String id;

    /** The id the page's item carries, e.g. the postil's id. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Prints the stack trace and returns null on any exception instead of throwing; callers that
     * send the result must check for null.
     */
    public String toJsonString() {
        try {
            return cn.soldalix.groups.utils.JsonUtils.getGson().toJson(this);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for malformed input or any parse exception, after printing its stack trace, so
     * the caller must check the result before using it.
     */
    public static PushMessage fromJson(String json){
        try {
            return cn.soldalix.groups.utils.JsonUtils.getGson().fromJson(json, PushMessage.class);
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }
    }
    public String getAppType() {
        return appType;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * An inner, non-static class, so code that creates one directly needs an enclosing PushMessage
     * instance.
     */
    public class SchoolInfo{
        private String groupId;
        private String parentId;
        public String getParentId(){
            return parentId;
        }
        /** The school's id: the id of its group. */
        public String getId() {
            return groupId;
        }
    }
    /**
     * Static, with every field public, so it is created and read without accessors; id is the only
     * Long, and all the other fields are strings.
     */
    public static class MessageParams {
        public String type;
        public String groupId;
        public String extensionType;
        public Long id;
        public String extension;
        public String fromUserId;
        public String userId;
        public String appType;
        public String startDate;
        public String endDate;
        public String msgId;
        public String schoolId;
        public String timeType;
        public String openAccount;
        public String studentNo;
        public String categoryId;
    }
    public void setType(String type) {
        this.type = type;
    }
    /**
     * Each field from data to reportType has both a getter and a setter, unlike the earlier
     * fields, most of which have only a getter.
     */
    private String data;
    private String remark;
    private String desc;
    private String groupNumber;
    /**
     * groupInfo is separate from group above; both hold a GroupInfo, read through getGroupInfo and
     * getGroup, so a reader must pick the one the sender fills.
     */
    private GroupInfo groupInfo;
    /**
     * messageId is separate from msgId; each has its own getter, and setting one leaves the other
     * unchanged.
     */
    private String messageId;
    private String targetId;
    private String category;
    private String rule;
    private String ruleUrl;
    private String auditStatus;
    /**
     * messageType is independent of type, so setting one does not change the other.
     */
    private String messageType;
    private String code;
    private String reportType;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }
}
