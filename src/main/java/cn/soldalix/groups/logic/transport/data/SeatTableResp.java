/*
 * Reply describing a group's seating: the ints rowIndex and columnIndex, plus a list of seats,
 * each placed by horizontal and vertical values with a status and a user id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SeatTableResp extends BaseResponse {
    public SeatTable seatTable;

    public static class SeatTable {
        public String groupId;
        public int rowIndex;
        public int columnIndex;
        public List<Seat> seatings;
    }

    public static class Seat {
        public int horizontal;
        public int vertical;
        public String status;
        public String userId;

    }
}
