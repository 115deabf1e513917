/*
 * Holds one activity or shared item as it travels to and from the server, with the Gson from
 * JsonUtils turning JSON into this object and back. parse and fromJson each read JSON into a new
 * instance and return null when Gson throws; fromJson also prints the stack trace, and toJson and
 * toJsonString write the same JSON. The nested types model sub-objects of that payload:
 * live-session settings, a school and client record, a map location built on a GeoPoint, and a
 * GroupIdentity that can be parsed and written on its own. getReciteType is the only accessor that
 * derives its result, and getHomeType and setHomeType share the form field with getForm and
 * setForm.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 活动/分享
 */
public class ActivityInfo {

    /**
     * Settings held in the config field; clientJoin is a primitive boolean, so it reads false
     * whenever the JSON leaves it out, while the string fields stay null.
     */
    public static class LiveConfig{
        public String code;
        public String assistantToken;
        public String teacherToken;
        public String studentClientToken;
        public boolean clientJoin;
        public String teacherJoinUrl;
        public String studentJoinUrl;
    }

    /**
     * Plain holder kept in schoolClientRelation; the ids are boxed Long, so each stays null rather
     * than 0 when the JSON omits it.
     */
    public static class SchoolClientRelation {
        public Long areaId;
        public Long clientId;
        public String peSchoolGroupId;
        public Long peSchoolId;
        public String peSchoolName;
        public String peSchoolType;
    }

    /**
     * <p>位置</p>
     */
    public static class GeoPoint {
        /**
         * Boxed coordinates, so a point with no position reads as null rather than 0.0, which
         * would be a real place on the map.
         */
        public Double lng;
        public Double lat;

        /**
         * Takes longitude first and latitude second, matching the field order; a call with (116.4,
         * 39.9) sets lng to 116.4 and lat to 39.9, and swapping the arguments moves the point
         * without any error.
         */
        public GeoPoint(Double lng, Double lat) {
            this.lng = lng;
            this.lat = lat;
        }

        /**
         * Leaves both coordinates null, for code that fills the fields afterwards.
         */
        public GeoPoint() {
        }
    }

    /**
     * <p>位置</p>
     */
    public static class MapLocation {
        public String address;//地址
        public String title;//标题
        /**
         * Kept as text and separate from the outer class's effectiveRange and range fields;
         * nothing here converts it or keeps them in step.
         */
        public String effectiveRange;
        /**
         * Null when the JSON has no point, so a reader must check it before using lng or lat.
         */
        public GeoPoint point;
    }

    /**
     * Identity record kept in the outer signature field; it has its own JSON methods so it can be
     * read or written apart from the activity.
     */
    public static class GroupIdentity {
        public Long id;
        public String groupId;
        public String groupName;
        public Long parentId;
        public String groupType;

        /**
         * Lets any exception from Gson reach the caller, unlike parseJson below, which turns the
         * same failure into null.
         */
        public static GroupIdentity parse(String json) {
            return JsonUtils.getGson().fromJson(json, GroupIdentity.class);
        }

        /**
         * Writes this identity with the Gson from JsonUtils, so parse or parseJson can read the
         * result back.
         */
        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }
    

        /**
         * Same mapping as parse, but any exception is printed and swallowed and null returned, so
         * callers must check for null instead of catching.
         */
        public static GroupIdentity parseJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, GroupIdentity.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    // 考勤签到的范围
    private Integer range;
    // 考勤的地址
    private String address;
    /**
     * A single category object, distinct from the categoryId number and from the categorys,
     * categoryRelations, punchCategorys and meetingItem lists further down; each is set on its
     * own.
     */
    private CategoryResp.Category category;
    private String city;
    // 课程ID
    public String courseId;
    // 课程名称
    public String courseName;
    public String path;
    private String policy;
    private String scale;
    public String schoolId;
    // 活动标题
    private String title;
    /**
     * Boxed, so an activity without a client keeps null here; the clients list of GroupInfo
     * entries is a separate field.
     */
    public Long clientId;
    // 封面图片
    public String cover;
    // 活动类型
    public String transactionType;
    public Long agentId;
    public String agentName;
    public String clientName;
    // 发送方id
    public String fromUserId;
    public String templateId;
    /**
     * Kept as the raw string from the JSON and separate from the numeric applyAmount, so no
     * parsing or rounding happens in this class.
     */
    public String amount;
    public String inviteCode;
    // 活动的结束时间
    public String endTime;
    /**
     * Reached through getClients and setClients, which hand out and store the list object itself,
     * so edits made through either show up in this activity.
     */
    private List<GroupInfo> clients;
    // 考勤的id
    private Long id;
    private String name;
    public Long placeId;
    public ClientOrder exchange;
    /**
     * Boxed Integer read through getIsAbleAnswer; it is null when the JSON leaves it out, so
     * unboxing it directly would throw.
     */
    private Integer isAbleAnswer;
    // 签到的时间
    public Integer checkTime;
    public String watchUrl;
    //是否显示回复按钮
    private Integer parentAppraise;
    //是否允许手动签到
    public String allowHand;
    //是否允许弹幕签到
    public String allowBarrage;
    //是否允许非用户参加会议
    public String allowNonuser;

    public Integer openSignTime;

    /**
     * Null unless the JSON carries a config object.
     */
    public LiveConfig config;

    /**
     * Written through setCategoryId and carried out in the JSON from toJson or toJsonString.
     */
    private Long categoryId;

    /**
     * Returns null for any exception without logging it, whereas fromJson prints the stack trace
     * first; both build a new instance and leave existing ones untouched.
     */
    public static ActivityInfo parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ActivityInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the raw string flag, not a boolean, so callers compare text.
     */
    public String getIsAnonymous() {
        return isAnonymous;
    }

    /**
     * An Integer, unlike the string flags around it, and null when absent.
     */
    public Integer getIsAppraiseable() {
        return isAppraiseable;
    }

    public String getIsPublic() {
        return isPublic;
    }

    /**
     * Returns the stored list object, so changes made through it change this activity.
     */
    public List<QuestionInfo.Question> getQuestions() {
        return questions;
    }

    public List<String> getKeyWords() {
        return keyWords;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list change this
     * activity too.
     */
    public void setKeyWords(List<String> keyWords) {
        this.keyWords = keyWords;
    }

    public CategoryResp.Category getCategory(){
        return category;
    }

    public void setCategory(CategoryResp.Category category) {
        this.category = category;
    }

    /**
     * The medal list has no setter in this class; its contents come from the JSON or stay null.
     */
    public List<String> getMedal() {
        return medal;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionTypeName(String actionTypeName) {
        this.actionTypeName = actionTypeName;
    }

    /**
     * Sets only this top-level address; mapLocation.address is a separate field and stays as it
     * was.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAttendanceType(String attendanceType) {
        this.attendanceType = attendanceType;
    }

    public void setAttendanceTypeName(String attendanceTypeName) {
        this.attendanceTypeName = attendanceTypeName;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * Integer range, kept apart from the string effectiveRange, screenRange, rangeDesc and
     * rangeText fields.
     */
    public void setRange(Integer range) {
        this.range = range;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    /**
     * Prefers the list: when Utility.isCollectionNotEmpty accepts reciteTypes, the value of its
     * first entry wins and reciteType is ignored; otherwise the single reciteType string is
     * returned. For example, reciteTypes holding one category whose value is "2" with reciteType
     * "1" gives "2", while a list that check rejects gives "1".
     */
    public String getReciteType() {
        // Each branch overwrites this, so the method returns null only when the chosen source
        // holds null.
        String res = null;
        if (Utility.isCollectionNotEmpty(reciteTypes)){
            res = reciteTypes.get(0).getValue();
        } else {
            res = reciteType;
        }
        return res;
    }

    //课题ID
    public Long leveTypeId;

    public void setPunchClockType(String punchClockType) {
        this.punchClockType = punchClockType;
    }

    public String getSchoolClass() {
        return schoolClass;
    }

    public void setSchoolClass(String schoolClass) {
        this.schoolClass = schoolClass;
    }

    /**
     * The field is also public, so direct assignment and this setter have the same effect.
     */
    public void setLeveTypeId(Long leveTypeId) {
        this.leveTypeId = leveTypeId;
    }

    /**
     * 课题名称
     */
    private String subjectName;
    /**
     * 考勤类型
     */
    private String attendanceType;
    /**
     * Display name paired with attendanceType; each has its own setter and nothing keeps the two
     * in step.
     */
    private String attendanceTypeName;
    /**
     * Paired with actionTypeName the same way; setting one leaves the other unchanged.
     */
    private String actionType;
    private String actionTypeName;//审批类型名称
    /**
     * 背景框
     */
    private String background;
    /**
     * 文章作者
     */
    private String author;
    private String punchClockType;//考勤打卡类型

    /**
     * Boxed Double, so null means no amount was given, which is distinct from 0.0.
     */
    public void setApplyAmount(Double applyAmount) {
        this.applyAmount = applyAmount;
    }

    /**
     * 申请金额
     */
    private Double applyAmount;

    /**
     * 活动的设置
     */
    private Position position;

    /**
     * 奖励积分
     */
    private Integer score;

    private String logo;

    /**
     * The class type code and classTypeName are stored apart, as attendanceType and its name are.
     */
    private String classType;

    /**
     * 考评
     */
    private List<String> medal;

    private String classTypeName;

    private String hardWords;

    private List<String> keyWords;

    /**
     * 月份
     */
    public String month;

    /**
     * 适用的范围
     */
    public String effectiveRange;

    private Long prizeId;

    /**
     * 副标题,内容简介
     */
    private String subTitle;

    /**
     * 文章id
     */
    private Long articleId;

    /**
     * 主题
     */
    private String theme;

    /**
     * Boxed Integer with its own getter and setter, separate from the align field further down.
     */
    private Integer textAlign;

    /**
     * 文章创建时间
     */
    public String articleCreateDate;

    //文章类型Id
    public Long articleTypeId;

    //背诵类型
    private String reciteType;

    /**
     * Read in this class only by getReciteType, where a list that passes the emptiness check
     * overrides reciteType.
     */
    private List<CategoryResp.Category> reciteTypes;

    // 作者类型
    public Long articleAuthorTypeId;

    /**
     * 过期时间
     */
    private String expirationTime;

    /**
     * 背景图颜色
     */
    private String backgroundColor;

    /**
     * 分类
     */
    public List<CategoryResp.Category> categoryRelations;

    /**
     * 是否匿名
     */
    private String isAnonymous;

    /**
     * 是否可以评分
     */
    private Integer isAppraiseable;

    /**
     * 是否公开
     */
    private String isPublic;

    /**
     * 体验号
     */
    public String isChallengerMode;

    //二维码
    public String genaralQRCode;

    /**
     * 结果的内容
     */
    private String content;

    /**
     * 问题
     */
    private List<QuestionInfo.Question> questions;
    //问题类型的集合
    public List<PrototypeList.PrototypeItem> prototypeRelations;

    /**
     * 背景图
     */
    private String backgroundImg;

    /**
     * 文章类型
     */
    private String templateName;

    /**
     * 文章发布的班级
     */
    private String schoolName;

    /**
     * 点击量
     */
    private String count;

    /**
     * 简述
     */
    private String description;

    /**
     * 签到开始时间
     */
    public String startTime;

    /**
     * 文章作者
     */
    private String userName;

 /**
     * 接收方userId
     */
    public String accountId;

    /**
     * 文章显示样式
     */
    private String extension;

    /**
     * 用户id
     */
    public String userId;

    /**
     * 结果
     */
    private String guest;

    /**
     * 班级组
     */
    private String className;

    /**
     * 文章状态
     */
    private String status;

    /**
     * 启用时间
     */
    private String wipedEndDate;

    /**
     * 变更时间
     */
    private String wipedStartDate;

    /**
     * 创建时间:班级、群组
     */
    private String openDate;

    /**
     * id
     */
    private String idCard;

    /**
     * 群名称
     */
    private String groupName;

    /**
     * 提醒时间
     */
    private String notifyTime;

    /**
     * 手机
     */
    private String mobile;

    /**
     * id
     */
    private String groupId;

    private String schoolClass;

    /**
     * 两个签到班级之间的关系
     */
    public SchoolClientRelation schoolClientRelation;
    /**
     * 班级类型
     */
    private String groupType;

    /**
     * 老师ID
     */
    public String teacherId;
    /**
     * 老师名称
     */
    public String teacherName;
    /**
     * 课程id
     */
    private String subjectId;

    /**
     * 历史纪录
     */
    public List<CriticalMissionResp.CriticalMissionPerson> criticalMissionPersons;

    /** 是否默认显示考勤人员*/
    public String showUserList;
    /** 是否默认显示录音 */
    public String showRecording;

    /** 是否允许分享 */
    public String allowShare;

    /** 是否允许点赞、评论 */
    public String allowReply;

    /** 是否允许发言 */
    public String allowSpeak;

    /** 是否要求实名 */
    public boolean requiredPersonInfo;

    public String syncSms;

    /** 回放录音id */
    public String recordingId;

    /** 同议，建议等使用的上级单位id **/
    public Long contractId;
    /**
     * Paired with contractId; the two are set independently.
     */
    public String contractName;

    /** 校车需要的数据 */
    private String campusName;

    /** 创建说明书需要选择的目标ID */
    public String targetCode;
    public Long studentId;

    /**
     * Held as a String here, while MediaMessage.MediaItem keeps its localFileId as an int.
     */
    public String localFileId;
    public List<Media> medias;
    // 文件的名称
    public String docFileName;
    // 文件的id
    public String docFileId;

    /**
     * Filled by the same Gson pass that builds the activity; GroupIdentity.parse is needed only
     * for JSON that holds an identity alone.
     */
    public GroupIdentity signature; // 签名信息

    /**
     * Null unless the payload has the object; its address is separate from the top-level address
     * field.
     */
    public MapLocation mapLocation;//位置活动
    //活动的赋分权重显示
    public List<CategoryResp.Category> punchCategorys;

    public Long duration;//时长活动
    public Long size;

    /**
     * 议程列表的类型
     */
    public List<CategoryResp.Category> meetingItem;

    public List<CategoryResp.Category> categorys;
    private String classId;
    private String extensionType;
    private String fontColor;
    private String fontSize;
    public String fromUserName;
    private String groupNumber;
    private Integer isAuditor;
    /**
     * A single Media object set through setMedia, beside the medias list; the two are not linked.
     */
    private Media media;
    private String period;
    private String periodType;
    private String periodValue;
    public Long projectId;
    public PurchaseInfo purchase;
    public String pushUrl;
    private String type;

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public void setNotifyTime(String notifyTime) {
        this.notifyTime = notifyTime;
    }

    public String getIsChallengerMode() {
        return isChallengerMode;
    }

    public Position getPosition() {
        return position;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWipedEndDate(String wipedEndDate) {
        this.wipedEndDate = wipedEndDate;
    }

    public String getTemplateId() {
        return templateId;
    }

    public Integer getTextAlign() {
        return textAlign;
    }

    public String getTheme() {
        return theme;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setArticleAuthorTypeId(Long articleAuthorTypeId) {
        this.articleAuthorTypeId = articleAuthorTypeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setArticleTypeId(Long articleTypeId) {
        this.articleTypeId = articleTypeId;
    }

    public String getUserName() {
        return userName;
    }

    public void setQuestions(List<QuestionInfo.Question> questions) {
        this.questions = questions;
    }

    public String getHardWords() {
        return hardWords;
    }

    public void setArticleCreateDate(String articleCreateDate) {
        this.articleCreateDate = articleCreateDate;
    }

    /**
     * Writes every field Gson sees, private ones and nested objects included; toJsonString below
     * gives the same result.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public String getClassId() {
        return classId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public void setClassTypeName(String classTypeName) {
        this.classTypeName = classTypeName;
    }

    public List<GroupInfo> getClients() {
        return clients;
    }

    public String getContent() {
        return content;
    }

    public String getCount() {
        return count;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * endTime is also public, so this getter and direct access read the same value; the time stays
     * an unparsed string.
     */
    public String getEndTime() {
        return endTime;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getExtensionType() {
        return extensionType;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public void setIsAnonymous(String isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public void setIsChallengerMode(String isChallengerMode) {
        this.isChallengerMode = isChallengerMode;
    }

    public Integer getIsAbleAnswer() {
        return isAbleAnswer;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsAuditor() {
        return isAuditor;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getScale() {
        return scale;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setWipedStartDate(String wipedStartDate) {
        this.wipedStartDate = wipedStartDate;
    }

    public void setParentAppraise(Integer parentAppraise) {
        this.parentAppraise = parentAppraise;
    }

    public Double getApplyAmount() {
        return applyAmount;
    }

    public Long getArticleId() {
        return articleId;
    }

    /**
     * Boxed Long, so null stays possible; this numeric id is separate from the activityId,
     * contentId and sourceId strings.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getBackground() {
        return background;
    }

    public String getCampusName() {
        return campusName;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public String getClassName() {
        return className;
    }

    public String getClassType() {
        return classType;
    }

    public String getClassTypeName() {
        return classTypeName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getExtension() {
        return extension;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGuest() {
        return guest;
    }

    public Long getId() {
        return id;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getAuthor() {
        return author;
    }

    public void setPrizeId(Long prizeId) {
        this.prizeId = prizeId;
    }

    public void setClients(List<GroupInfo> clients) {
        this.clients = clients;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setTextAlign(Integer textAlign) {
        this.textAlign = textAlign;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public String getAddress() {
        return address;
    }
    /**
     * Each field from here on has a matching getter and setter below, except value, which has only
     * a setter.
     */
    private String activityType;
    private String words;
    private String label;
    private String screenRange;
    /**
     * A second GroupInfo list, independent of clients; setting one leaves the other as it was.
     */
    private List<GroupInfo> groups;
    private String gradeName;
    private String url;
    private Integer enabledFlag;
    private String evaluateFlag;
    private String subLabel;
    private String nickname;
    private List<String> icons;
    private String creatorName;
    private String creatorDesc;
    private String remark;
    private String value;
    private String backgroundUrl;
    private String activityId;
    private String sponsor;
    private String joinType;
    private Integer enrollStatus;
    private String contentId;
    private String extensionValue;
    private String selectedType;
    /**
     * A single string, unlike the icons list.
     */
    private String images;
    private String online;
    private String appName;
    private String sourceId;
    private String rangeDesc;
    /**
     * Kept apart from backgroundImg and backgroundUrl; each of the three has its own accessors and
     * none updates another.
     */
    private String backgroundImage;
    private String textColor;
    private String textSize;
    /**
     * Separate from textAlign; the two Integer fields are set independently.
     */
    private Integer align;
    private String form;
    private String rangeText;
    private String sign;
    private String deadline;
    private String mode;
    private String stopTime;
    private Integer state;

    /**
     * A string code distinct from transactionType and type; each is stored and returned as given.
     */
    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getScreenRange() {
        return screenRange;
    }

    public void setScreenRange(String screenRange) {
        this.screenRange = screenRange;
    }

    /**
     * Returns the stored list object, not a copy.
     */
    public List<GroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * An Integer flag, while evaluateFlag below is a string; both are null when absent.
     */
    public Integer getEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(Integer enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public String getEvaluateFlag() {
        return evaluateFlag;
    }

    public void setEvaluateFlag(String evaluateFlag) {
        this.evaluateFlag = evaluateFlag;
    }

    /** The evaluation template a lesson goes with. */
    private String evaluationId;

    /**
     * Stores the id as given; it leaves the object only through toJson or toJsonString.
     */
    public void setEvaluationId(String evaluationId) {
        this.evaluationId = evaluationId;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public void setSubLabel(String subLabel) {
        this.subLabel = subLabel;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * cover is also public, so this getter and direct field access read the same value.
     */
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<String> getIcons() {
        return icons;
    }

    public void setIcons(List<String> icons) {
        this.icons = icons;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorDesc() {
        return creatorDesc;
    }

    public void setCreatorDesc(String creatorDesc) {
        this.creatorDesc = creatorDesc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Only a setter exists for value; it goes out with the serialized JSON.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    /**
     * A string id, separate from the numeric id returned by getId.
     */
    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    /**
     * An Integer, separate from the status string and the state Integer; each is set on its own.
     */
    public Integer getEnrollStatus() {
        return enrollStatus;
    }

    public void setEnrollStatus(Integer enrollStatus) {
        this.enrollStatus = enrollStatus;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getExtensionValue() {
        return extensionValue;
    }

    public void setExtensionValue(String extensionValue) {
        this.extensionValue = extensionValue;
    }

    public String getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getRangeDesc() {
        return rangeDesc;
    }

    public void setRangeDesc(String rangeDesc) {
        this.rangeDesc = rangeDesc;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextSize() {
        return textSize;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    public Integer getAlign() {
        return align;
    }

    public void setAlign(Integer align) {
        this.align = align;
    }

    /**
     * Reads the same field as getHomeType, so a value set with setHomeType comes back here too.
     */
    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getRangeText() {
        return rangeText;
    }

    public void setRangeText(String rangeText) {
        this.rangeText = rangeText;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /** A VR class's form (1 recorded, 2 live and recorded), which its publish page sends as form. */
    public String getHomeType() {
        // Returns form itself; there is no separate homeType field, so serialization writes this
        // value as form.
        return form;
    }

    /**
     * Overwrites form, replacing any value from setForm or the JSON; setForm("1") followed by
     * setHomeType("2") leaves getForm() returning "2".
     */
    public void setHomeType(String homeType) {
        this.form = homeType;
    }

    /**
     * deadline, stopTime and endTime are three separate unparsed strings, and none is derived from
     * another.
     */
    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * An Integer, separate from enrollStatus and the status string.
     */
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * Same mapping as parse but prints the stack trace before returning null; it too returns a new
     * instance.
     */
    public static ActivityInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ActivityInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Identical to toJson; both pass this object to toJson on the Gson from JsonUtils.
     */
    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }
}
