/*
 * Response listing buses, each TrafficBus holding an id, school, name, station and creation time.
 * Only id and busName have a getter and a setter.
 */
package cn.soldalix.groups.logic.transport.data.uc.traffic;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import java.util.List;

public class TrafficBusListResponse extends BaseResponse {

    public static class TrafficBus {

        private Long id;
        private Long schoolId;
        private String busName;
        private Long stationId;
        private String createTime;

        public String getBusName() {
            return busName;
        }

        public void setBusName(String aBusName) {
            this.busName = aBusName;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long aId) {
            this.id = aId;
        }
    }

    /**
     * obj has no setter, so getObj returns null unless the field is written by direct field
     * access.
     */
    private List<TrafficBus> obj;

    public List<TrafficBus> getObj() {
        return obj;
    }
}
