/*
 * Reports counts of parents, students, inactive users and total users as boxed Integers, null when
 * not supplied. UserStatistics is a non-static inner class, so creating one in code needs an
 * enclosing UserStatisticsResp instance.
 */
package cn.soldalix.groups.logic.transport.data;

public class UserStatisticsResp extends BaseResponse {
    private UserStatistics userStatistics;

    /**
     * 统计数据
     */
    public class UserStatistics {
        private Integer parentCount;
        private Integer studentCount;
        private Integer unActiveCount;
        private Integer userCount;

        public Integer getParentCount() {
            return parentCount;
        }

        public Integer getStudentCount() {
            return studentCount;
        }

        public Integer getUnActiveCount() {
            return unActiveCount;
        }

        public Integer getUserCount() {
            return userCount;
        }
    }

    public UserStatistics getUserStatistics() {
        return userStatistics;
    }
}
