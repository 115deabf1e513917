/*
 * Response model for place lookups that carries either a list of places or a single place, as
 * plain public fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlacesResp extends BaseResponse {

    /**
     * The boxed numeric fields stay null when a value is absent.
     */
    public static class Place implements Serializable {
        public Long id;
        public Long schoolId;
        public Long cid;
        public String name;
        public String groupId;
        public String groupName;
        public String cname;
        public String floorName;
        public String createTime;
        public String modifyTime;
        public String type;
        public String status;
    }

    public ArrayList<Place> places;
    public Place place;

}
