/*
 * Models a reply carrying the spending limits of one school: a day limit and a single-payment
 * limit for each of three groups, default, student and teacher. ConsumeSets holds the values as
 * nullable fields with getter and setter pairs, and the outer reply stores one such object.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ConsumeSetsResp extends BaseResponse{

    /**
     * Only a setter is defined here, so code in this document can store this object but never read
     * it back.
     */
    private ConsumeSets consumeSets;

    public static class ConsumeSets implements Serializable {

        /**
         * Every limit is a boxed Long, so a value absent from the source stays null and unboxing
         * it into a long throws NullPointerException.
         */
        private Long defaultDayLimit;
        private Long defaultOnceLimit;
        /**
         * The school ID is text, unlike the numeric limits.
         */
        private String schoolId;
        private Long studentDayLimit;
        private Long studentOnceLimit;
        private Long teacherDayLimit;
        private Long teacherOnceLimit;

        public void setDefaultDayLimit(Long defaultDayLimit) {
            this.defaultDayLimit = defaultDayLimit;
        }

        public Long getDefaultDayLimit() {
            return defaultDayLimit;
        }

        public void setDefaultOnceLimit(Long defaultOnceLimit) {
            this.defaultOnceLimit = defaultOnceLimit;
        }

        public Long getDefaultOnceLimit() {
            return defaultOnceLimit;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setStudentDayLimit(Long studentDayLimit) {
            this.studentDayLimit = studentDayLimit;
        }

        public Long getStudentDayLimit() {
            return studentDayLimit;
        }

        public void setStudentOnceLimit(Long studentOnceLimit) {
            this.studentOnceLimit = studentOnceLimit;
        }

        public Long getStudentOnceLimit() {
            return studentOnceLimit;
        }

        public void setTeacherDayLimit(Long teacherDayLimit) {
            this.teacherDayLimit = teacherDayLimit;
        }

        public Long getTeacherDayLimit() {
            return teacherDayLimit;
        }

        public void setTeacherOnceLimit(Long teacherOnceLimit) {
            this.teacherOnceLimit = teacherOnceLimit;
        }

        public Long getTeacherOnceLimit() {
            return teacherOnceLimit;
        }
    }




    public void setConsumeSets(ConsumeSets consumeSets) {
        this.consumeSets = consumeSets;
    }
}
