/*
 * Holds a list of DateRange entries and converts the whole object to and from JSON through
 * JsonUtils. Both directions print the stack trace and return null when conversion fails, so a
 * null result is the only sign of an error.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class DateListResp {
    private List<DateRange> dates;

    public List<DateRange> getDates() {
        return dates;
    }

    public String toJson(){
        try {
            return JsonUtils.getGson().toJson(this);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public void setDates(List<DateRange> dates) {
        this.dates = dates;
    }

    public static DateListResp fromJson(String json){
        try {
            return JsonUtils.getGson().fromJson(json, DateListResp.class);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
