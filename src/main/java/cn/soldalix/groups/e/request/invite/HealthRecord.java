/*
 * Collects one health record's fields. Most are set through setters, while a few public fields
 * (diagnosis, temperature, groupId, sickData, leavePerson, placeId) are assigned directly. Many
 * fields have a setter but no getter, so their values leave the object only as JSON. toJson5 turns
 * the whole object into JSON with the shared Gson from JsonUtils, reading fields by reflection
 * whatever their accessors, and toJson returns exactly that string. Nothing here validates or
 * converts values: every field holds what a caller or the deserialiser put in.
 */
package cn.soldalix.groups.e.request.invite;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * 健康记录
 */
public class HealthRecord {
    /**
     * createTime and modifyTime have no setter or getter. No method of this class ever sets them.
     */
    private String avatar;
    private String categoryIds;
    private String createTime;
    private String data;
    private String extension;
    /**
     * Public with no accessors, so callers write it directly; Gson still serialises it in toJson5
     * like the private fields.
     */
    public String diagnosis;
    /**
     * diagnosisCauseId, periodType, periodValue and symptomStartTime can be set but not
     * read back. They are visible only in toJson5 output.
     */
    private String diagnosisCauseId;
    private String diagnosisCauseText;
    private String fmtValue;
    private String modifyTime;
    private String name;
    private String periodType;
    private String periodValue;
    private String remark;
    private String startDate;
    private String status;
    private String symptomStartTime;
    private String type;
    /**
     * Unlike the String ids, this is a boxed Long, so Gson writes it as a JSON number, and an
     * unset id stays null rather than 0.
     */
    private Long userId;

    /** What the attendance detail says; serialised with the record. */
    private String detail;

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setSymptomStartTime(String symptomStartTime) {
        this.symptomStartTime = symptomStartTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDiagnosisCauseId(String diagnosisCauseId) {
        this.diagnosisCauseId = diagnosisCauseId;
    }

    public void setDiagnosisCauseText(String diagnosisCauseText){
        this.diagnosisCauseText = diagnosisCauseText;
    }

    public String getFmtValue() {
        return fmtValue;
    }

    public void setFmtValue(String fmtValue){
        this.fmtValue = fmtValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Boxed Double, so a record without a temperature holds null instead of 0.0.
     */
    public Double temperature;

    public String groupId;

    public String sickData;

    /**
     * toJson5 serialises this as a nested JSON object built from GroupRelationInfo's own fields.
     */
    public GroupRelationInfo leavePerson;

    /**
     * Boxed Integer, null until assigned.
     */
    public Integer placeId;

    public String getAvatar() {
        return avatar;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public String getData() {
        return data;
    }

    public String getDiagnosisCauseText() {
        return diagnosisCauseText;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getType() {
        return type;
    }

    public Long getUserId() {
        return userId;
    }

    public String toJson5(){
        // Gson reflects over the fields, so by default every non-static, non-transient field is
        // written, including the write-only ones; field naming and null handling follow however
        // JsonUtils configures its Gson.
        return JsonUtils.getGson().toJson(this);
    }

    // What the attendance and leave pages show and send for a member's record.
    private String statusName;
    private String title;
    /**
     * memberName, relation, symptomDesc, categoryText, userName and diagnosisText have setters
     * only, so they reach any reader solely through the JSON from toJson.
     */
    private String memberName;
    private String relation;
    private String symptomDesc;
    private String categoryText;
    private String userName;
    private String diagnosisText;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setSymptomDesc(String symptomDesc) {
        this.symptomDesc = symptomDesc;
    }

    public void setCategoryText(String categoryText) {
        this.categoryText = categoryText;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDiagnosisText(String diagnosisText) {
        this.diagnosisText = diagnosisText;
    }

    /** The remark as typed. */
    public String getRemarkText() {
        // The only getter for remark; there is no getRemark, so any code that reads the field back
        // must call this.
        return remark;
    }

    /** The record as the server takes it (see {@link #toJson5()}). */
    public String toJson() {
        // Delegates rather than calling Gson again, so both methods always produce the same
        // string, and a change to toJson5 changes this too.
        return toJson5();
    }
}
