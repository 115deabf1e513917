/*
 * Holds a list of places. Every PlaceItem constructor gives id and placeId the same value, and
 * isChecked is the only field marked with Gson's @Expose.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PlaceResp extends BaseResponse {

    public static class PlaceItem {
        private int placeId;
        private String groupId;
        private Long schoolId;
        private String name;
        private int id;
        private String number;

        public String getNumber() {
            return number;
        }

        @Expose
        public boolean isChecked;

        public void setName(String name) {
            this.name = name;
        }

        /**
         * For example, new PlaceItem(7) has id 7 and placeId 7; RangeRequest uses this constructor
         * to copy only the id of each place.
         */
        public PlaceItem(int id) {
            this.placeId = id;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getGroupId() {
            return groupId;
        }

        public PlaceItem(int id, String name) {
            this.id = id;
            this.placeId = id;
            this.name = name;
        }

        /**
         * Works like the two-argument form and also sets the checked flag; isChecked is public, so
         * it can be toggled directly as well.
         */
        public PlaceItem(int id, String name, boolean isChecked) {
            this.id = id;
            this.placeId = id;
            this.name = name;
            this.isChecked = isChecked;
        }
    }

    private List<PlaceItem> places;

    public List<PlaceItem> getPlaces() {
        return places;
    }

}
