/*
 * Response model holding a list of places, plus a Serializable inner Places value type that
 * compares by id and name.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaceListResp extends BaseResponse implements Serializable {
    /**
     * Typed as Object, so the list elements need not be Places. getPlaceList and setPlaceList
     * expose it under the place-list name.
     */
    private ArrayList<Object> datas;

    public PlaceListResp() {
    }

    public ArrayList<Object> getPlaceList() {
        return this.datas;
    }

    public void setPlaceList(ArrayList<Object> arrayList) {
        this.datas = arrayList;
    }

    /**
     * Calls toString on datas directly, so datas must be set first; a null list throws
     * NullPointerException.
     */
    public String toString() {
        return "PlaceListResp{PlaceList=" + this.datas.toString() + '}';
    }

    /**
     * A non-static inner class: constructing a Places needs an enclosing PlaceListResp instance.
     */
    public class Places implements Serializable {
        private long placeId;
        private String placeName;

        public Places() {
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Places)) {
                return false;
            }

            Places that = (Places) obj;

            if (placeId != that.placeId) return false;
            return placeName != null ? placeName.equals(that.placeName) : that.placeName == null;

        }

        /**
         * Matches equals by using placeId and placeName. The long id is folded by XOR of its high
         * and low halves: placeId 4294967296 gives 1, and with a null name the result is 31.
         */
        @Override
        public int hashCode() {
            int result = (int) (placeId ^ (placeId >>> 32));
            result = 31 * result + (placeName != null ? placeName.hashCode() : 0);
            return result;
        }

        public long getPlaceId() {
            return this.placeId;
        }

        public String getPlaceName() {
            return this.placeName;
        }

        public void setPlaceId(long placeId) {
            this.placeId = placeId;
        }

        public void setPlaceName(String str) {
            this.placeName = str;
        }

        public String toString() {
            return "Places{placeId=" + this.placeId + ", placeName='" + this.placeName + '\'' + '}';
        }
    }
}
