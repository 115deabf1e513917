/*
 * Carries a list of AppManagerInfo records, each holding ids plus type and status strings. Both
 * classes fill their fields only through setters and declare no getters; AppInfos also inherits
 * BaseData's status.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AppInfos extends BaseData{

    private List<AppManagerInfo> appManagers;

    public void setAppManagers(List<AppManagerInfo> appManagers) {
        this.appManagers = appManagers;
    }

    // 返回数据结构对象
    public static class AppManagerInfo{

        private Long id;
        private String schoolId;
        private String type;
        private String status;
        private String userId;
        private String groupId;

        public void setId(Long id) {
            this.id = id;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}
