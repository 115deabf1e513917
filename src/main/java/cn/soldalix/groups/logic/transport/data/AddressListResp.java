/*
 * Models an address list response carrying address records and rooms, where each room can be
 * turned into a JSON string and read back from one. The conversion uses the shared Gson from
 * JsonUtils: toJsonString and getJson produce the text, and fromJsonString rebuilds a RoomInfo
 * from it. A Gson failure in either direction prints the stack trace and yields null rather than
 * throwing.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class AddressListResp extends BaseResponse{

    public static class AddressQuery{
        private String groupId;
        private AddressRecord addressDate;
    }

    public static class RoomInfo {
        private Long id;
        private String name;
        private String status;

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }

        /**
         * Returns null if Gson throws, so callers handing this string on must allow for null.
         */
        public String toJsonString() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
               e.printStackTrace();
                return null;
            }
        }

        /**
         * Returns null when parsing throws, and Gson also yields null for a null or empty jsonStr,
         * so callers must null-check before use.
         */
        public static RoomInfo fromJsonString(String jsonStr) {
            try {
                return JsonUtils.getGson().fromJson(jsonStr, RoomInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public void setName(String name) {
            this.name = name;
        }

        /** The room as the picker hands it back ("text"), read again by fromJsonString. */
        public String getJson() {
            return toJsonString();
        }
    }

    public List<AddressRecord> addressDates;

    public List<AddressRecord> getAddressDates() {
        return addressDates;
    }

    private List<RoomInfo> rooms;

    public List<RoomInfo> getRooms() {
        return rooms;
    }


}
