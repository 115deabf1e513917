/*
 * Models a student evaluation reply with a list of per-student entries, a list of summary entries
 * of the same type and a list of metadata. StudentInfo keeps each student's group, user ID, data
 * text, name, type, avatar and count.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class EvaluateStudentResp extends BaseResponse {
    private List<StudentInfo> datas;
    public List<StudentInfo> summarys;
    public List<MetaData> metaDatas;

    public List<StudentInfo> getDatas() {
        return datas;
    }

    public static class StudentInfo extends BaseData {
        private String groupId;
        private Long userId;
        private String data;
        private String name;
        private String type;
        private String avatar;
        /**
         * Only count is public; groupId and data have no accessor here.
         */
        public Integer count;

        public String getAvatar() {
            return avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public Long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

    }

}
