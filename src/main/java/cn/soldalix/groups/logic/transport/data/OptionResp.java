/*
 * Option configuration response with two public OptionConfig lists and a private list of plain
 * string values.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 选项配置返回值
 */
public class OptionResp extends BaseResponse {
	public List<OptionConfig> configs;
	public List<OptionConfig> options;
	private List<OptionValue> datas;

	public List<OptionValue> getDatas() {
		return datas;
	}

	public static class OptionConfig {

		public Long id;
		public String name;
		public String code;
		public String isSelect;

		public Long optionId;
		public String status;
		public String schoolId;
		public String type;
	}

	/**
	 * Inner class, not static, so creating one needs an enclosing OptionResp; it exposes only its
	 * value.
	 */
	public class OptionValue {
		private String  value;

		public String getValue() {
			return value;
		}
	}
}
