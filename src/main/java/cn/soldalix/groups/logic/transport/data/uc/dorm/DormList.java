/*
 * Response payload that lists dorms with their bed counts, read through getDorms.
 */
package cn.soldalix.groups.logic.transport.data.uc.dorm;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import java.util.List;

import lombok.Getter;

public class DormList extends BaseResponse {

    private List<Dorm> obj;

    public List<Dorm> getDorms() {
        return obj;
    }

    public static class Dorm {
        @Getter
        private Long dormId;
        @Getter
        private String dormName;
        private Long floorId;
        private String floorName;
        private Integer total;
        private Integer used;

        /**
         * Unboxing a null Integer would throw, so an absent count returns 0; with total 8 and used
         * null, total minus used gives 8 - 0 = 8.
         */
        public int getTotal() {
            return total == null ? 0 : total;
        }

        public int getUsed() {
            return used == null ? 0 : used;
        }
    }
}
