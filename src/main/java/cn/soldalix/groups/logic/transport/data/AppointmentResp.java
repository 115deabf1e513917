/*
 * Holds an appointment response: datas lists date slots, each with a count, a period, places and
 * nested selectTimes slots of the same type; subscribes lists place bookings with date and time
 * strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AppointmentResp extends BaseResp2 {
    public List<DateSlot> datas;
    public List<PlaceSlot> subscribes;

    public static class DateSlot {
        public String start;
        public String end;
        /**
         * A primitive, so a missing key reads as 0.
         */
        public int count;
        public String period;
        public Integer periodId;
        public List<DateSlot> selectTimes;
        public List<PlaceSlot> places;
    }

    public static class PlaceSlot {
        public Long placeId;
        public String placeName;
        public String date;
        public String startTime;
        public String endTime;
    }

}
