/*
 * Builds a range request from a start time, a count and the places to cover, keeping its own
 * copies of those places.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class RangeRequest extends BaseResponse{

    public RangeRequest(String startTime, int count, List<PlaceResp.PlaceItem> ranges) {
        this.startTime = startTime;
        this.count = count;
        // Always starts with a new list, so ranges is never null even for a null or empty
        // argument. Each copy keeps only the id: an item with id 5 and name "A" becomes
        // PlaceItem(5), with name null and isChecked false.
        this.ranges = new ArrayList<>();
        if(Utility.isCollectionNotEmpty(ranges)) {
            for (PlaceResp.PlaceItem placeItem : ranges) {
                this.ranges.add(new PlaceResp.PlaceItem(placeItem.getId()));
            }
        }

    }

    private String startTime;
    private int count;
    private List<PlaceResp.PlaceItem> ranges;
}
