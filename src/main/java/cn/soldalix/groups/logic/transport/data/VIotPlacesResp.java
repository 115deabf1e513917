/*
 * Response that groups places: a list of place groups, each with a name3 label and a list of
 * places. A place holds its school id, id, name, a count and an isHaveOpen flag, all as strings,
 * so Java serialization writes a place whole.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VIotPlacesResp extends BaseResponse {
    private List<VIotPlacesResp.PlaceGroup> vIotPlaces;

    /**
     * Gson maps the field vIotPlaces itself, not these accessors, so renaming the accessors leaves
     * parsing unchanged.
     */
    public List<VIotPlacesResp.PlaceGroup> getVIotPlaces() {
        return vIotPlaces;
    }

    public void setVIotPlaces(List<VIotPlacesResp.PlaceGroup> vIotPlaces) {
        this.vIotPlaces = vIotPlaces;
    }

    public static class PlaceGroup {
        private String name3;
        private List<VIotPlacesResp.VIotPlace> placeList;

        public String getName3() {
            return name3;
        }

        public void setName3(String name3) {
            this.name3 = name3;
        }

        public List<VIotPlacesResp.VIotPlace> getPlaceList() {
            return placeList;
        }

        public void setPlaceList(List<VIotPlacesResp.VIotPlace> placeList) {
            this.placeList = placeList;
        }
    }

    public static class VIotPlace implements java.io.Serializable {
        private String schoolId;
        private String id;
        private String name;
        /**
         * count is a String rather than a number, so parse it before doing any arithmetic.
         */
        private String count;
        private String isHaveOpen;

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getIsHaveOpen() {
            return isHaveOpen;
        }

        public void setIsHaveOpen(String isHaveOpen) {
            this.isHaveOpen = isHaveOpen;
        }
    }
}
