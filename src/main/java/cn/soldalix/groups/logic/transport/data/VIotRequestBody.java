package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VIotRequestBody {
    public VIotsResp.VIot viot;
    public List<VIotsResp.VIot> vIots;
    public String placeId;
    public VIotStyle viotStyle;

    public static class VIotStyle {
        public Boolean isAddItem;
        private String styleName;
        private String id;
        private String status;
        public String relations;
        private Long schoolId;

        public String getStyleName() {
            return styleName;
        }

        public void setStyleName(String styleName) {
            this.styleName = styleName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }
    }
}
