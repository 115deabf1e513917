package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class PunchInfo {
    private String dayCount;
    public List<CategoryResp.Category> punchCategorys;

    public String getDayCount() {
        return dayCount;
    }

    public void setDayCount(String dayCount) {
        this.dayCount = dayCount;
    }

    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Null when the JSON can't be read.
     */
    public static PunchInfo parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, PunchInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
