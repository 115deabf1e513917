/*
 * Holds one calendar entry as strings: a date, a start and an end, a place id and name, and a
 * description. Nothing parses or checks them here; toJson hands the whole object to the shared
 * Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class CalendarEvent {
    private String date;
    private String start;
    private String end;
    private String placeId;
    private String placeName;
    private String description;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Every field goes into the JSON under its Java name, so renaming a field changes the JSON key
     * unless the shared Gson is set up otherwise.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }
}
