/*
 * A named time range whose begin and end times are raw strings, converted to and from JSON without
 * logging failures.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class TimeRange {

    private String beginTime;
    private String endTime;
    private String name;

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getName() {
		return name;
	}

    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception ignored) {
        }

        // Returns an empty string, not null, when serialization fails, and prints nothing.
        return "";
    }

    public void setBeginTime(String beginTime) {
	    this.beginTime = beginTime;
    }

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

    public void setName(String name) {
        this.name = name;
    }

    public static TimeRange parseJson(String jsonString) {
        try {
            return JsonUtils.getGson().fromJson(jsonString, TimeRange.class);

        } catch (Exception ignored) {
        }

        // Returns null on any parse failure without logging, so a bad string and a null input look
        // the same to the caller.
        return null;
    }
}
