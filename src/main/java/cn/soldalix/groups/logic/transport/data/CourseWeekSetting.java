/*
 * Holds a course's week settings: the course id, group number and an int status, plus a list of
 * WeekSetting entries. Each entry carries a type, an id, a name and an enable state.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CourseWeekSetting {
    private String courseId;
    private String groupNumber;
    /**
     * A primitive int, so an unset status reads as 0 and can't be told apart from a status of 0
     * that was set.
     */
    private int status;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class WeekSetting {
        private String type;
        /**
         * Boxed, unlike status, so an entry with no enable state keeps null.
         */
        private Integer enableState;
        private String id;
        private String name;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Integer getEnableState() {
            return enableState;
        }

        public void setEnableState(Integer enableState) {
            this.enableState = enableState;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    /**
     * Null until set; nothing here makes an empty list.
     */
    private List<WeekSetting> weekSettings;

    public List<WeekSetting> getWeekSettings() {
        return weekSettings;
    }

    public void setWeekSettings(List<WeekSetting> weekSettings) {
        this.weekSettings = weekSettings;
    }
}
