/*
 * Response payload that lists floors, read through getFloors. Each Floor carries two pairs of
 * counts, total/used and bedCount/usedCount, and each count reads as 0 when missing. A Floor also
 * holds a Long floorId with floorName, plus a separate String id and name that have setters.
 */
package cn.soldalix.groups.logic.transport.data.uc.dorm;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import java.util.List;

import lombok.Getter;

public class FloorList extends BaseResponse {
    private List<Floor> obj;

    public List<Floor> getFloors() {
        return obj;
    }

    public static class Floor {
        private Long dormId;
        private String dormName;
        @Getter
        private Long floorId;
        @Getter
        private String floorName;
        private Integer total;
        private Integer used;

        /**
         * An absent total returns 0 rather than throwing on auto-unboxing; used is handled the
         * same way below.
         */
        public int getTotal() {
            return total == null ? 0 : total;
        }

        public int getUsed() {
            return used == null ? 0 : used;
        }
        /**
         * Unlike the fields above, these four have hand-written setters as well as getters.
         */
        private Integer bedCount;
        private Integer usedCount;
        private String name;
        private String id;

        /** The floor's beds and used beds; a missing count reads as 0, as total and used do. */
        public int getBedCount() {
            return bedCount == null ? 0 : bedCount;
        }

        /**
         * Takes the boxed Integer, so null may be stored, and getBedCount then reports 0.
         */
        public void setBedCount(Integer bedCount) {
            this.bedCount = bedCount;
        }

        public int getUsedCount() {
            return usedCount == null ? 0 : usedCount;
        }

        public void setUsedCount(Integer usedCount) {
            this.usedCount = usedCount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * This String id is separate from the Long floorId above; setting one does not change the
         * other.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
