/*
 * Holds nothing but the nested Builder, a serializable bundle of what the task list screen needs.
 * Callers make a Builder with the four or five fixed values, chain the setters for the rest, and
 * the receiving screen reads everything back through the getters.
 */
package cn.soldalix.groups.ui.fragment;

import java.io.Serializable;

/**
 * The task list of a homework or recitation message: who has done it and who has not.
 * BaseMessageFragment fills a {@link Builder} and NormalActivity hands it to the list screen as
 * the "builder" extra.
 */
public final class TaskListFragment {

    /**
     * Private and empty, so the outer class is never made and only Builder is used.
     */
    private TaskListFragment() {
    }

    /** What the task list screen needs: the group, the message and how to show it. */
    public static class Builder implements Serializable {
        /**
         * The first five fields are final and fixed by the constructor. Because Builder is
         * Serializable, every field must stay a serializable type, and all of them are String or
         * int now; otherwise putting the Builder in an Intent extra throws.
         */
        private final String schoolId;
        private final String groupNumber;
        private final String groupType;
        private final String classId;
        private final String userId;
        /**
         * These six are optional: if unset, each String stays null and viewType stays 0.
         */
        private String studentId;
        private int viewType;
        private String msgId;
        private String messageType;
        private String assignJson;
        private String title;

        /**
         * The four-value form passes null as the user id, so getUserId returns null for a Builder
         * made this way.
         */
        public Builder(String schoolId, String groupNumber, String groupType, String classId) {
            this(schoolId, groupNumber, groupType, classId, null);
        }

        public Builder(String schoolId, String groupNumber, String groupType, String classId, String userId) {
            this.schoolId = schoolId;
            this.groupNumber = groupNumber;
            this.groupType = groupType;
            this.classId = classId;
            this.userId = userId;
        }

        /**
         * Every setter returns this so calls chain, for example new Builder(s, g, t,
         * c).setMsgId(id).setViewType(1).
         */
        public Builder setStudentId(String studentId) {
            this.studentId = studentId;
            return this;
        }

        public Builder setViewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        public Builder setMsgId(String msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setMessageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public Builder setAssignJson(String assignJson) {
            this.assignJson = assignJson;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public String getGroupType() {
            return groupType;
        }

        public String getClassId() {
            return classId;
        }

        public String getUserId() {
            return userId;
        }

        public String getStudentId() {
            return studentId;
        }

        public int getViewType() {
            return viewType;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getMessageType() {
            return messageType;
        }

        public String getAssignJson() {
            return assignJson;
        }

        public String getTitle() {
            return title;
        }
    }
}
