/*
 * Response listing stations, each TrafficStation holding an id, name, times and school. Only id
 * and stationName have accessors, and getObj returns the list as stored, which is null if it was
 * never written.
 */
package cn.soldalix.groups.logic.transport.data.uc.traffic;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import java.util.List;

public class TrafficStationResponse extends  BaseResponse {

    private List<TrafficStation> obj;

    /**
     * createTime, modifyTime and schoolId have no accessors in this class.
     */
    public static class TrafficStation {

        private Long id;
        private String stationName;
        private String createTime;
        private String modifyTime;
        private Long schoolId;

        public Long getId() {
            return id;
        }

        public void setId(Long aId) {
            this.id = aId;
        }

        public String getStationName() {
            return stationName;
        }

        public void setStationName(String aStationName) {
            this.stationName = aStationName;
        }
    }

    public List<TrafficStation> getObj() {
        return obj;
    }
}
