/*
 * Holds a clock-in's day count and categories, and converts them to and from JSON with the shared
 * Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PunchInfo {
    /** Read back as the clock-in task's count (ActivityInfo.count). */
    @SerializedName("count")
    private String dayCount;
    public List<CategoryResp.Category> punchCategorys;

    public String getDayCount() {
        return dayCount;
    }

    public void setDayCount(String dayCount) {
        this.dayCount = dayCount;
    }

    /**
     * Because of the SerializedName annotation, dayCount is written under the key count.
     */
    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Null when the JSON can't be read.
     */
    public static PunchInfo parse(String json) {
        // Bad JSON gives null instead of throwing, so callers must check the result.
        try {
            return JsonUtils.getGson().fromJson(json, PunchInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
