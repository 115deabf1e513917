/*
 * Models a course listing payload that one class uses both ways: it extends CourseGroupReq, takes
 * setters for outgoing data and offers getters for what parseJson reads back. A payload can carry
 * subjects and messages as CommentItem lists, courses and list as CourseInfo lists, user
 * subscriptions, course and group relations, homework rows, groups and paging state. parseJson and
 * toJsonString go through the shared Gson from JsonUtils; on any exception they print the stack
 * trace and return null, so every caller must handle null. Nested types cover the parts a payload
 * can hold, from full course records to small watch, version-status and join entries.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * Gson also reads and writes fields declared in CourseGroupReq, and it throws if a field here and
 * one there map to the same JSON name, unless one of them is excluded.
 */
public class CourseListResp extends CourseGroupReq {
    /**
     * subjects and messages both hold CommentItem lists under different keys; getSubjects and
     * getMessages each return only their own list.
     */
    private List<CommentItem> subjects;
    private List<UserSubscribe> userSubscribes;
    /**
     * currentPage, page and hasNextPage are boxed Integers, so each is null when absent; unboxing
     * one into an int without a null check throws NullPointerException.
     */
    private Integer currentPage;
    private Integer hasNextPage;
    private Integer page;
    private Integer isSubscribe;
    /**
     * courses and list both hold CourseInfo entries from separate keys; a payload that fills one
     * leaves the other's getter returning null.
     */
    private List<CourseInfo> courses;
    private List<CourseGroupRelation> courseGroupRelations;
    /**
     * homeworkDatas and appType have setters but no getters, so in the shown code they only travel
     * outward through toJsonString.
     */
    private List<HomeworkData> homeworkDatas;

    private String appType;
    private List<GroupInfo> groups;

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setHomeworkDatas(List<HomeworkData> homeworkDatas) {
        this.homeworkDatas = homeworkDatas;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public Integer getPage() {
        return page;
    }

    public List<CommentItem> getSubjects() {
        return subjects;
    }

    public List<UserSubscribe> getUserSubscribes() {
        return userSubscribes;
    }

    public String toJsonString() {
        // Serializes this object with its inherited fields; the catch turns any failure into a
        // printed trace and a null return.
        try {
            Gson gson = JsonUtils.getGson();
            return gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCourseGroupRelations(List<CourseGroupRelation> courseGroupRelations) {
        this.courseGroupRelations = courseGroupRelations;
    }

    public List<CourseInfo> getCourses() {
        return courses;
    }

    public void setUserSubscribes(List<UserSubscribe> userSubscribes) {
        this.userSubscribes = userSubscribes;
    }

    /**
     * 解析json字符串
     *
     * @param contents json字符串
     * @return {@link CourseListResp }
     */
    public static CourseListResp parseJson(String contents) {
        // Malformed JSON gives null after the trace is printed, and Gson also returns null for
        // null input, so one null check covers both cases.
        try {
            Gson gson = JsonUtils.getGson();
            return gson.fromJson(contents, CourseListResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A full course record, read from responses through getters and built for requests through
     * setters. Several fields come in pairs that map to separate keys: subject and subjectId,
     * grade and gradeId, category and categoryId, tags and categorys, teachingTime and teachTime,
     * teachingPlace and teachPlace. Setting one member of a pair never changes the other.
     */
    public static class CourseInfo {
        private String address;
        private String categoryId;
        private String description;
        private String logo;
        private String name;
        private String sessionTime;
        private Long versionId;
        private Long subject;
        private Long subjectId;
        private Long parentId;
        private String tag;
        private String extension;
        private String action;
        private String versionName;
        private String subjectName;
        private Long grade;
        private Long gradeId;
        private Long id;
        private String gradeName;
        private String courseType;
        private Long isOpen;
        private String schoolName;
        /**
         * A boxed Float, so it is null when the key is missing; unbox it only after a check.
         */
        private Float price;
        private String groupId;
        private String type;
        private String viewType;
        private List<CategoryResp.Category> tags;
        /**
         * Nested audit details; null when the payload has no audit object for this course.
         */
        private AuditResp.AuditInfo audit;

        private String categoryName;
        private Integer isTocRepository;
        private String modifyTime;
        private String createTime;
        private Long role;
        private Long category;
        private Long period;
        private String groupType;
        private String status;
        private String roleName;
        private String periodName;
        private Long schoolId;
        private String campusId;
        private List<CategoryResp.Category> categorys;
        private Integer count;
        /**
         * This setter, like setExtension, setTags and the id setters below, has no matching
         * getter, so in the shown code those values only go out in serialized JSON.
         */
        public void setAction(String action) {
            this.action = action;
        }

        public AuditResp.AuditInfo getAudit() {
            return audit;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCourseType(String courseType) {
            this.courseType = courseType;
        }

        public Integer getCount() {
            return count;
        }

        public String getCourseType() {
            return courseType;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGradeName() {
            return gradeName;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupType() {
            return groupType;
        }

        public Long getId() {
            return id;
        }

        /**
         * A Long flag rather than a boolean, and null when absent, so compare it with a value
         * instead of unboxing it blindly.
         */
        public Long getIsOpen() {
            return isOpen;
        }

        public String getLogo() {
            return logo;
        }

        /** Text shown right after the name, such as an edition; may be absent. */
        private String nameSuffix;

        public String getNameSuffix() {
            return nameSuffix;
        }

        public String getName() {
            return name;
        }

        public Float getPrice() {
            return price;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getSessionTime() {
            return sessionTime;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getVersionName() {
            return versionName;
        }

        /**
         * 解析json字符串
         *
         * @param contents json字符串
         * @return {@link CourseInfo }
         */
        public static CourseInfo parseJson(String contents) {
            // Parses one course on its own, with the same contract as the outer parseJson:
            // malformed input prints the trace and yields null.
            try {
                Gson gson = JsonUtils.getGson();
                return gson.fromJson(contents, CourseInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void setAudit(AuditResp.AuditInfo audit) {
            this.audit = audit;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setParentId(Long parentId) {
            this.parentId = parentId;
        }

        public void setSubjectId(Long subjectId) {
            this.subjectId = subjectId;
        }

        public void setVersionId(Long versionId) {
            this.versionId = versionId;
        }

        public String getDescription() {
            return description;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSessionTime(String sessionTime) {
            this.sessionTime = sessionTime;
        }

        public String getAddress() {
            return address;

        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setIsOpen(Long isOpen) {
            this.isOpen = isOpen;
        }

        public List<CategoryResp.Category> getCategorys() {
            return categorys;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public void setGradeId(Long gradeId) {
            this.gradeId = gradeId;
        }

        public void setTags(List<CategoryResp.Category> tags) {
            this.tags = tags;
        }

        /** The course group's role (member type 5), body (7) and discipline (8), as AddCourseGroupFragment sends them. */
        private String roleId;
        private String bodyId;
        private String disciplineId;
        private String disciplineName;
        /** 2 open to the school, 0 closed. */
        private Long openRange;
        /**
         * A third CategoryResp.Category list beside tags and categorys, under its own key and with
         * a setter only.
         */
        private List<CategoryResp.Category> columns;
        private String sort;
        /**
         * teachingTime and teachingPlace are write-only; the readable pair is teachTime and
         * teachPlace further down, under different keys, so a value set here is not returned by
         * getTeachTime.
         */
        private String teachingTime;
        private String teachingPlace;
        private String introduction;

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public void setBodyId(String bodyId) {
            this.bodyId = bodyId;
        }

        public void setDisciplineId(String disciplineId) {
            this.disciplineId = disciplineId;
        }

        public void setDisciplineName(String disciplineName) {
            this.disciplineName = disciplineName;
        }

        /**
         * Takes a primitive long that autoboxes into the Long field, so this setter can never
         * store null; passing 2 stores Long 2.
         */
        public void setOpenRange(long openRange) {
            this.openRange = openRange;
        }

        public void setColumns(List<CategoryResp.Category> columns) {
            this.columns = columns;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setTeachingTime(String teachingTime) {
            this.teachingTime = teachingTime;
        }

        public void setTeachingPlace(String teachingPlace) {
            this.teachingPlace = teachingPlace;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setCategorys(List<CategoryResp.Category> categorys) {
            this.categorys = categorys;
        }


        /** The course group's number, sort type ("1" national, "2" school), teaching time and place (GroupInfoLayout). */
        private String groupNumber;
        private String sortType;
        private String teachTime;
        private String teachPlace;

        public String getGroupNumber() {
            return groupNumber;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public String getSortType() {
            return sortType;
        }

        public void setSortType(String sortType) {
            this.sortType = sortType;
        }

        public String getTeachTime() {
            return teachTime;
        }

        public void setTeachTime(String teachTime) {
            this.teachTime = teachTime;
        }

        public String getTeachPlace() {
            return teachPlace;
        }

        public void setTeachPlace(String teachPlace) {
            this.teachPlace = teachPlace;
        }
    }

    /**
     * Identifies extension content by course, type, user and category, with a page number. type is
     * a primitive int, so it defaults to 0 and is always written, while page is an Integer that
     * stays null until it is set.
     */
    public static class CourseExtension {
        private Long courseId;
        private int type;
        private String fromUserId;
        private String extensionType;
        private Integer page;

        public void setExtensionType(String extensionType) {
            this.extensionType = extensionType;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public Integer getPage() {
            return page;
        }

        public int getType() {
            return type;
        }

        public void setPage(Integer page) {
            this.page = page;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        public Long getCourseId() {
            return courseId;
        }

        public void setCourseId(Long courseId) {
            this.courseId = courseId;
        }

        public void setType(int type) {
            this.type = type;
        }
        private String categoryId;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }
    }

    /**
     * A subscription with two identifiers: subscribeId is a Long and id a String under a separate
     * key, so filling one leaves the other null.
     */
    public static class UserSubscribe {
        private Long subscribeId;
        private String type;
        private String name;

        public void setSubscribeId(Long subscribeId) {
            this.subscribeId = subscribeId;
        }

        public Long getSubscribeId() {
            return subscribeId;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Homework flags and score that the shown code only writes: each field with an accessor has
     * just a setter, and scoreType has neither. isCollect, isLook and type are boxed, so an unset
     * one stays null rather than 0.
     */
    public static class HomeworkData {
        private String msgId;
        private Integer isCollect;
        private Integer isLook;
        private Integer type;
        private String score;

        //用户ID
        private String userId;
        private String id;

        public void setIsCollect(Integer isCollect) {
            this.isCollect = isCollect;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsLook(Integer isLook) {
            this.isLook = isLook;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        private String scoreType;
    }

    /**
     * A message or comment with author, course, school and counters; every field has a getter and
     * none has a setter, so values are set only through deserialization.
     */
    public static class CommentItem {
        private Long id;
        private String content;
        private Long fromUserId;
        private Long courseId;
        private String fromUserName;
        private String schoolName;
        private String type;
        private String status;
        private String modifyTime;
        private String createTime;
        private String groupId;
        private Long gradeId;
        private Long subjectId;
        private Long versionId;
        private String name;

        /**
         * The counter and flag getters return boxed Integers that are null when their keys are
         * missing; unboxing such a value into an int throws NullPointerException.
         */
        public Integer getCollectCount() {
            return collectCount;
        }

        public String getContent() {
            return content;
        }

        public Long getCourseId() {
            return courseId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public Long getFromUserId() {
            return fromUserId;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public Long getGradeId() {
            return gradeId;
        }

        public String getGroupId() {
            return groupId;
        }

        public Long getId() {
            return id;
        }

        public Integer getIsCollect() {
            return isCollect;
        }

        public Integer getIsLook() {
            return isLook;
        }

        public Integer getIsScore() {
            return isScore;
        }

        public Integer getLookCount() {
            return lookCount;
        }

        public List<Media> getMedias() {
            return medias;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public String getName() {
            return name;
        }

        public Integer getReplyCount() {
            return replyCount;
        }

        public Integer getReviewCount() {
            return reviewCount;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public Integer getScore() {
            return score;
        }

        public String getStatus() {
            return status;
        }

        public Long getSubjectId() {
            return subjectId;
        }

        public String getType() {
            return type;
        }

        public Long getVersionId() {
            return versionId;
        }

        private Integer isCollect;
        private Integer isLook;
        private Integer lookCount;
        private Integer collectCount;
        private List<Media> medias;
        private Integer replyCount;
        private Integer reviewCount;
        private Integer isScore;
        /**
         * An Integer here while HomeworkData.score is a String, so a score cannot be copied
         * between the two without converting it.
         */
        private Integer score;
    }

    /**
     * Every id here is a String, unlike the Long ids of CourseInfo, so values copied across need
     * converting, for example Long.toString(course.getId()); concernGroupId has no accessor at
     * all.
     */
    public static class CourseGroupRelation {
        private String concernId;
        private String courseGroupId;
        private String courseId;
        private String concernGroupId;
        private String groupId;

        public void setConcernId(String concernId) {
            this.concernId = concernId;
        }

        public void setCourseGroupId(String courseGroupId) {
            this.courseGroupId = courseGroupId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
        private String groupNumber;
        private String schoolId;
        private String schoolNumber;

        public String getGroupNumber() {
            return groupNumber;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getSchoolNumber() {
            return schoolNumber;
        }

        public void setSchoolNumber(String schoolNumber) {
            this.schoolNumber = schoolNumber;
        }
    }

    /**
     * Setter-only record of a watch event; watchTime and mediaId are Longs whose units this code
     * does not fix, and nothing here reads the fields back.
     */
    public static class WatchRecord {
        private String type;
        private Long userId;
        private Long watchTime;
        private Long mediaId;

        public void setMediaId(Long mediaId) {
            this.mediaId = mediaId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setWatchTime(Long watchTime) {
            this.watchTime = watchTime;
        }

        public void setType(String type) {
            this.type = type;
        }


    }

    /**
     * Setter-only record tying a version id, user and status to an id; versionId is a String while
     * id and userId are Longs.
     */
    public static class CourseVersionStatus {
        private Long id;
        private String versionId;
        private Long userId;
        private String status;

        public void setId(Long id) {
            this.id = id;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }
    }
    /**
     * subscribes holds UserSubscribe entries like userSubscribes but under a different key, so
     * getSubscribes and getUserSubscribes read separate lists.
     */
    private List<CourseListResp.UserSubscribe> subscribes;
    /**
     * relations and courseGroupRelations are separate lists of the same type; setRelations leaves
     * courseGroupRelations as it was.
     */
    private List<CourseGroupRelation> relations;
    private String messageType;
    private List<CourseListResp.CommentItem> messages;
    private List<CourseListResp.CourseInfo> list;

    public List<CourseListResp.UserSubscribe> getSubscribes() {
        return subscribes;
    }

    public void setSubscribes(List<CourseListResp.UserSubscribe> subscribes) {
        this.subscribes = subscribes;
    }

    public List<CourseGroupRelation> getRelations() {
        return relations;
    }

    public void setRelations(List<CourseGroupRelation> relations) {
        this.relations = relations;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public List<CourseListResp.CommentItem> getMessages() {
        return messages;
    }

    public void setMessages(List<CourseListResp.CommentItem> messages) {
        this.messages = messages;
    }

    public List<CourseListResp.CourseInfo> getList() {
        return list;
    }

    public void setList(List<CourseListResp.CourseInfo> list) {
        this.list = list;
    }

    /** A course to join, or to leave with status "d", sent in the join list of CourseVersionStatus. */
    public static class JoinItem extends CourseVersionStatus {
        /**
         * Adds a Long courseId to the inherited id, versionId, userId and status; Gson writes
         * inherited fields too, so a serialized item carries all five.
         */
        private Long courseId;

        public void setCourseId(Long courseId) {
            this.courseId = courseId;
        }
    }
}
