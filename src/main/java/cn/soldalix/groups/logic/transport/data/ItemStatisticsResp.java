/*
 * Response model for item statistics with a remark string. It also defines StudentRef, which links
 * a user to a student id, group number, owner and school. ItemStatistic exposes only its category
 * name, logo, count and value, while its ids and extension have no getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ItemStatisticsResp extends BaseResponse {

    private List<ItemStatistic> itemStatistics;
    public String remark;

    /**
     * A non-static inner class, so an instance built in code needs an enclosing
     * ItemStatisticsResp; count is an Integer and stays null when absent.
     */
    public class ItemStatistic {

        private Long id;
        private Long userId;
        private String groupId;
        private String categoryName;
        private String categoryLogo;
        private Long categoryId;
        private String extension;
        private Integer count;
        private String value;

        public String getCategoryLogo() {
            return this.categoryLogo;
        }

        public String getCategoryName()
        {
            return this.categoryName;
        }

        public Integer getCount()
        {
            return this.count;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Every field is a String with a getter and setter, so ids are kept as text even where
     * ItemStatistic uses Long.
     */
    public static class StudentRef
    {
        private String userId;
        private String studentId;
        private String groupNumber;

        public String getGroupNumber() {
            return this.groupNumber;
        }

        public String getStudentId()
        {
            return this.studentId;
        }

        public String getUserId() {
            return this.userId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
        private String ownerId;
        private String schoolId;

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }
    }

    public List<ItemStatistic> getItemStatistics() {
        return itemStatistics;
    }

}
