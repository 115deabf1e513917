/*
 * Response payload for one bed's detail, held in obj and returned by getDetail. DormBed gives
 * getters for bed number, description, dorm and floor names, its ids, confirm status, message and
 * group ids, and price.
 */
package cn.soldalix.groups.logic.transport.data.uc.dorm;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import lombok.Getter;

public class DormDetail  extends BaseResponse{


    private DormBed obj;

    public DormBed getDetail() {
        return obj;
    }

    /**
     * selectAble and publishId are the only fields without getters.
     */
    public static class DormBed {
        @Getter
        private String description;
        @Getter
        private Long bedNo;
        @Getter
        private String confirmStatus;
        @Getter
        private Long schoolId;
        @Getter
        private String dormName;
        @Getter
        private Long userId;
        @Getter
        private Long id;
        @Getter
        private String floorName;
        @Getter
        private Long bedId;
        @Getter
        private Long msgId;
        @Getter
        private Float price;
        private String selectAble;
        private Long publishId;
        @Getter
        private String groupId;

    }
}
