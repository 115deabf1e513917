/*
 * Response shape for a course timetable: a timestamp plus a CourseTable of rows, a table name and
 * column titles. CourseGroupQuery separately holds a group number, type and user id, and
 * CourseTableItem describes one timetable entry; neither is referenced by the response's own
 * fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CourseTableResp extends BaseResp2 {
    private Long ts;
    private CourseTable courseTable;

    public static class CourseTable {
        /**
         * Rows are typed as plain Object, so Gson fills them with its generic maps, lists and
         * primitives rather than CourseTableItem instances.
         */
        private List<Object> rows;
        private String tableName;
        private List<String> tableTitle;
    }

    public static class CourseGroupQuery {
        String groupNumber;
        String type;
        String userId;

        public String getGroupNumber() {
            return groupNumber;
        }

        public String getType() {
            return type;
        }

        public String getUserId() {
            return userId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public static class CourseTableItem {
        private String color;
        private String course;
        private Long courseId;
        private String courseName;
        private String courseOrder;
        private String end;
        private String groupId;
        /**
         * Primitive boolean, so an entry without this key reads as false.
         */
        private boolean isCurCourseFlag;
        private String start;
        private String status;
        private String teacherAvatar;
        private String teacherName;
        private String teacherNames;
        private String type;
        private Long userId;
        private String week;

        public String getColor() {
            return color;
        }

        public String getCourse() {
            return course;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public String getType() {
            return type;
        }
    }
}
