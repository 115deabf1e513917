/*
 * Holds dormitory places and the user relations tied to them, both extending MultiItemBase. A
 * DormitoryPlace can nest further places through placeList and attach relations through relations,
 * so one response can describe a tree of places with users hanging off them.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class DormitoryResp extends BaseResponse {
    /**
     * Links a user to a place through userId and placeId, and carries group, floor and place names
     * alongside.
     */
    public static class DormitoryRelation extends MultiItemBase{

        public Integer id;
        public String groupId;
        public Integer placeId;
        public String userId;
        public String status;
        public Long cId;
        public String createTime;
        public String groupName;
        public String name;
        public String floorName;
        public String placeName;
        public Long schoolId;
        public String avatar;
    }

    public List<DormitoryRelation> dormitoryUserRelations;

    public static class DormitoryPlace extends MultiItemBase{
        public String floorName;
        public String groupId;
        public Integer id;
        public Integer categoryId;
        public Integer count;
        public String createTime;
        public String modifyTime;
        public String name;
        public String cname;
        public String floorNum;
        public Long cid;
        /**
         * cid and cId are separate fields, so code that reads one does not see a value stored in
         * the other.
         */
        public Long cId;
        public Long schoolId;
        public String status;
        public String type;
        public List<DormitoryPlace> placeList;
        public List<DormitoryRelation> relations;
    }

    public List<DormitoryPlace> dormitoryPlaceList;
}
