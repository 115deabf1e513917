/*
 * Display settings, all stored as strings, that round-trip through JSON. fromJson parses with the
 * shared Gson from JsonUtils, and toJson writes the object back the same way.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class DisplaySettings {
	/**
	 * 是否展示
	 */
	private String isDisplay;
	/**
	 * 展示数量
	 */
	private String maxValue;
	/**
	 * Has a setter but no getter, so it is read only through JSON output.
	 */
	private String includeSelf;
	/**
	 * 截止时间
	 */
	private String endTime;
	/**
	 * 是否为匿名考试
	 * */
	public CategoryResp.Category isAnonymousObj;
	/**
	 * Prints the stack trace and returns null instead of throwing when parsing fails, so callers
	 * must check for null.
	 */
	public static DisplaySettings fromJson(String json) {
		try {
			return JsonUtils.getGson().fromJson(json, DisplaySettings.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setIncludeSelf(String includeSelf) {
		this.includeSelf = includeSelf;
	}
	public void setIsDisplay(String isDisplay) {
		this.isDisplay = isDisplay;
	}
	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public String getIsDisplay() {
		return isDisplay;
	}
	public String getMaxValue() {
		return maxValue;
	}
	/**
	 * Returns null if serialization throws, after printing the stack trace.
	 */
	public String toJson() {
		try {
			return JsonUtils.getGson().toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
