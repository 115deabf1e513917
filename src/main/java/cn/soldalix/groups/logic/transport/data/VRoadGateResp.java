/*
 * Response that groups road gates into named categories, each with a count held as a String and
 * its gate entries.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VRoadGateResp extends BaseResponse {
    public List<VRoadGateResp.VRoadGateCategory> vRoadGateCategoryList;

    /**
     * Declares no fields, so serialising an instance yields an empty object.
     */
    public static class VRoadGateBindEntry {
    }

    public static class VRoadGateCategory {
        public String categoryName;
        /**
         * A String, so arithmetic on it needs parsing first; it is not checked against
         * vRoadGates.size().
         */
        public String count;
        public List<VRoadGateEntry> vRoadGates;
    }

    public static class VRoadGateEntry {
        public String name;
        /**
         * Plain int, so an omitted value reads as 0 rather than null, unlike count.
         */
        public int errCount;
        private int normalCount;

        public int getNormalCount() {
            return normalCount;
        }

        public void setNormalCount(int normalCount) {
            this.normalCount = normalCount;
        }
    }
}
