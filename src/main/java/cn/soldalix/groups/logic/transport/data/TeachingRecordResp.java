/*
 * Carries one teaching record, tc, with course, group, school, teacher, template and sender
 * details, times, a path and a cover, all as strings, plus an untyped datas list.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TeachingRecordResp extends BaseResponse {
    public TeachingRecord tc;
    /**
     * A List<Object>, so callers must cast each element.
     */
    public List<Object> datas;

    public static class TeachingRecord{
        public String courseId;
        public String courseName;
        public String endTime;
        public String groupId;
        public String groupName;
        public String id;
        public String msgId;
        public String recordingId;
        public String schoolId;
        public String startTime;
        public String teacherId;
        public String teacherName;
        public String templateId;
        public String path;
        public String cover;
        public String fromUserId;
        public String fromUserName;
    }
}
