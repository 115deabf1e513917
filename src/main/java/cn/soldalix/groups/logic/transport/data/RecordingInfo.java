/*
 * Describes one recording: its group, subject, teacher, time span, place and template ids, plus
 * category data, a status and a watch URL, and it converts to and from JSON through the shared
 * Gson instance. Ids such as recordingId, groupId and teacherId can only be set, while status,
 * watchUrl and path can only be read, so those three are filled through parsing. Both JSON methods
 * return null on failure rather than throwing.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RecordingInfo {
    private Long recordingId;
    private Long cellId;
    /**
     * Holds CategoryResp.Category items, and getDatas returns this stored list itself, so changes
     * made through the returned list show in this object.
     */
    private List<CategoryResp.Category> datas;
    private String endTime;
    private String groupId;
    private String groupName;
    /**
     * placeId has neither a getter nor a setter, so it moves only through JSON conversion.
     */
    private Long placeId;
    private String remark;
    private String startTime;
    private Long subjectId;
    private String subjectName;
    private Long teacherId;
    private String teacherName;
    private Long templateId;
    private String status;
    private String watchUrl;
    private String path;

    public String getPath() {
        return path;
    }

    public void setCellId(Long cellId) {
        this.cellId = cellId;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }
    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }
    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
    public String getStatus() {
        return status;
    }
    public String getSubjectName() {
        return subjectName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getWatchUrl() {
        return watchUrl;
    }

    /**
     * Returns null, not an empty string, if serialization throws.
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
     * Returns null for malformed JSON or any parse exception, after printing its stack trace;
     * check the result before use.
     */
    public static RecordingInfo fromJson(String json) {
        try {
            return cn.soldalix.groups.utils.JsonUtils.getGson().fromJson(json, RecordingInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRecordingId(Long recordingId) {
        this.recordingId = recordingId;
    }

    public String getGroupName() {
        return groupName;
    }
    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    public String getStartTime() {
        return startTime;
    }
    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public List<CategoryResp.Category> getDatas() {
        return datas;
    }
    public String getEndTime() {
        return endTime;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getRemark() {
        return remark;
    }
    /**
     * Stores the list reference as given, so passing null makes getDatas return null.
     */
    public void setDatas(List<CategoryResp.Category> datas) {
        this.datas = datas;
    }

}
