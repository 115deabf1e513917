/*
 * Carries a staff member's archive: basic info as name/type/value items, career entries, lists of
 * staff members for political outlook, title and marital status, and a nested item archive, on top
 * of the group rule fields it inherits. CurriculumVitae and StaffMember each have their own JSON
 * methods, so a single entry can be turned into text and rebuilt on its own. The top-level
 * toJsonString returns an empty string on failure, while fromJson returns null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

/**
 * Staff archive response. Gson fills the private fields by name, so renaming a field changes the
 * JSON key it reads and writes. The teacher server's leave calls answer with it too, and their
 * readers take it as a GroupRuleInfo (rules, approvers, backup persons).
 */
public class StaffArchive extends GroupRuleInfo {
    // 基本信息
    private List<BasicInfoItem> basicInfo;

    /**
     * Read-only: its three fields have getters but no setters, so they are filled only by parsing.
     */
    public static class BasicInfoItem {
        private String name;
        private String type;
        private String value;
        public String getName() {
            return name;
        }
        public String getType() {
            return type;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * Returns the stored list, or null when the response carries no basic info.
     */
    public List<BasicInfoItem> getBasicInfo() {
        return basicInfo;
    }

    public List<CurriculumVitae> getCurriculumVitaes() {
        return curriculumVitaes;
    }
    public void setPoliticalOutlooks(List<StaffMember> politicalOutlooks) {
        this.politicalOutlooks = politicalOutlooks;
    }
    public void setPositionalTitles(List<StaffMember> positionalTitles) {
        this.positionalTitles = positionalTitles;
    }

    public List<StaffMember> getPoliticalOutlooks() {
        return politicalOutlooks;
    }

    public List<StaffMember> getPositionalTitles() {
        return positionalTitles;
    }

    public List<StaffMember> getUsers() {
        return users;
    }

    /**
     * Returns an empty string instead of null on any exception, so callers never get null from it
     * but must treat "" as a failure.
     */
    public String toJsonString(){
        try {
            return cn.soldalix.groups.utils.JsonUtils.getGson().toJson(this);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }
    public void setCurriculumVitaes(List<CurriculumVitae> curriculumVitaes) {
        this.curriculumVitaes = curriculumVitaes;
    }
    public void setMaritalFertilitys(List<StaffMember> maritalFertilitys) {
        this.maritalFertilitys = maritalFertilitys;
    }

    /**
     * item is another StaffArchive nested inside this one, so an archive can hold a sub-archive of
     * the same shape; it is null when absent.
     */
    public StaffArchive getItem() {
        return item;
    }

    public List<StaffMember> getMaritalFertilitys() {
        return maritalFertilitys;
    }
    public void setUsers(List<StaffMember> users) {
        this.users = users;
    }

    /**
     * user holds a single StaffMember and has no accessor in this class.
     */
    private StaffMember user;
    //简历内容
    private List<CurriculumVitae> curriculumVitaes;
    // 政治面貌
    private List<StaffMember> politicalOutlooks;
    // 职称
    private List<StaffMember> positionalTitles;
    //婚姻生育
    private List<StaffMember> maritalFertilitys;

    private List<StaffMember> users;

    /**
     * isEdit is a boxed Integer with no accessor, so its value moves only through JSON.
     */
    private Integer isEdit;
    private StaffArchive item;

    /**
     * Returns null on malformed input or any parse exception, after printing the stack trace.
     */
    public static StaffArchive fromJson(String json) {
        try {
            return cn.soldalix.groups.utils.JsonUtils.getGson().fromJson(json, StaffArchive.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One career entry holding both school fields (schoolName, major, degree) and work fields
     * (workUnit, job), plus a type string and a time span; status is public, while the other
     * fields go through accessors.
     */
    public static class CurriculumVitae {
        private String content;
        private Long id;
        private String job;
        private String endTime;
        private String startTime;
        private String schoolName;
        private String workUnit;
        private String type;
        public String status;
        private String major;
        private String remark;
        private String degreeCategoryName;
        private Long degreeCategoryId;
        private Long userId;
        public String getContent() {
            return content;
        }
        public void setId(Long id) {
            this.id = id;
        }
        public void setJob(String job) {
            this.job = job;
        }
        public String getEndTime() {
            return endTime;
        }
        public Long getId() {
            return id;
        }
        public String getJob() {
            return job;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        public String getSchoolName() {
            return schoolName;
        }
        public void setWorkUnit(String workUnit) {
            this.workUnit = workUnit;
        }
        public String getType() {
            return type;
        }
        public String getWorkUnit() {
            return workUnit;
        }
        /**
         * Returns an empty string on failure, like the outer toJsonString, while fromJson below
         * returns null.
         */
        public String toJsonString(){
            try {
                return cn.soldalix.groups.utils.JsonUtils.getGson().toJson(this);
            }catch (Exception e){
                e.printStackTrace();
                return "";
            }
        }
        /**
         * Parses one entry from JSON text and returns null on malformed input or any exception.
         */
        public static CurriculumVitae fromJson(String json) {
            try {
                return cn.soldalix.groups.utils.JsonUtils.getGson().fromJson(json, CurriculumVitae.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        /**
         * degreeCategoryId and degreeCategoryName are set separately, so keeping them consistent
         * is up to the caller.
         */
        public void setDegreeCategoryId(Long degreeCategoryId) {
            this.degreeCategoryId = degreeCategoryId;
        }
        public Long getDegreeCategoryId() {
            return degreeCategoryId;
        }
        public void setUserId(Long userId) {
            this.userId = userId;
        }
        public void setMajor(String major) {
            this.major = major;
        }
        public void setRemark(String remark) {
            this.remark = remark;
        }
        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }
        public String getMajor() {
            return major;
        }
        public String getRemark() {
            return remark;
        }
        public void setType(String type) {
            this.type = type;
        }
        public String getStartTime() {
            return startTime;
        }
        public void setDegreeCategoryName(String degreeCategoryName) {
            this.degreeCategoryName = degreeCategoryName;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
        public String getDegreeCategoryName() {
            return degreeCategoryName;
        }
    }

    /**
     * Adds job, political, marital, title and grant fields to the user detail it extends, and its
     * JSON carries both sets of fields.
     */
    public static class StaffMember extends  UserInfoWrapper.UserDetail {
        // type and idCard are the ones UserDetail holds: Gson takes one field per name.
        private String job;
        private String politicalOutlook;
        private String maritalFertility;
        private String pinyin;
        private Long categoryId;
        /**
         * A single string on one member, while the outer positionalTitles is a list of members;
         * the names match but the types differ.
         */
        private String positionalTitles;
        private String grantDate;

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public String getGrantDate() {
            return grantDate;
        }
        public String getJob() {
            return job;
        }

        public String getMaritalFertility() {
            return maritalFertility;
        }
        public String getPoliticalOutlook() {
            return politicalOutlook;
        }
        public String getPositionalTitles() {
            return positionalTitles;
        }
        /**
         * Same rule as the outer toJsonString: an empty string, not null, when serialization
         * fails.
         */
        public String toJsonString() {
            try {
                return cn.soldalix.groups.utils.JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        public void setGrantDate(String grantDate) {
            this.grantDate = grantDate;
        }
        /**
         * jobName and positionName sit beside job, each with its own getter and setter, and none
         * of them is derived from another.
         */
        private String jobName;
        private String positionName;

        public void setJob(String job) {
            this.job = job;
        }

        public String getJobName() {
            return jobName;
        }

        public void setJobName(String jobName) {
            this.jobName = jobName;
        }

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }
    }
    /**
     * extraMembers and members are lists of Object, so parsed elements come back as generic values
     * such as maps, not as StaffMember objects.
     */
    private List<Object> extraMembers;
    private List<Object> members;

    public List<Object> getExtraMembers() {
        return extraMembers;
    }

    public void setExtraMembers(List<Object> extraMembers) {
        this.extraMembers = extraMembers;
    }

    public List<Object> getMembers() {
        return members;
    }

    public void setMembers(List<Object> members) {
        this.members = members;
    }

    /**
     * Unlike toJsonString, this has no try/catch, so a serialization exception reaches the caller.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }
}
