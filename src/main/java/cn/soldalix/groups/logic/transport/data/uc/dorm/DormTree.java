/*
 * Two-level dorm tree: the response holds floors in dorms, and each floor holds its rooms in its
 * own dorms list. The class-level @Getter gives DormRoom a getter for every field, and only type
 * and dormName have setters.
 */
package cn.soldalix.groups.logic.transport.data.uc.dorm;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class DormTree extends BaseResponse {

    private List<DormFloor> dorms;

    public List<DormFloor> getDorms() {
        return dorms;
    }

    public static class DormFloor {
        /**
         * No accessor; only the room list is readable on a floor.
         */
        private String floorName;
        @Getter
        private List<DormRoom> dorms;

        @Getter
        public static class DormRoom {
            @Setter
            private int type;
            private int dormId;
            @Setter
            private String dormName;
            private String floorName;
        }


    }

}
