/*
 * Response data for a list of templates. It also carries a category id and a school id, which have
 * setters but no getters. Each Mode describes one template by category, type, name, description,
 * status and school. Mode also has rule, ruleValue and priority fields with no accessors here.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/***
 * 模板列表
 *
 */

public class ModeListResp extends BaseResp {
    
	/**
	 * Starts null, so getModes returns null until setModes runs or a response fills it.
	 */
	private List<Mode> modes = null;
    private Long categoryId;
	
    private Long schoolId;
	public List<Mode> getModes() {
		return modes;
	}

	public void setSchoolId(Long schoolId) {
		this.schoolId = schoolId;
	}

	public void setModes(List<Mode> modes) {
		this.modes = modes;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Its fields are declared among and after the methods; Java field order doesn't affect access
	 * or serialization.
	 */
	public static class Mode {
		private Long categoryId;
		public void setStatus(String status) {
			this.status = status;
		}

		public void setSchoolId(Long schoolId) {
			this.schoolId = schoolId;
		}
		private String type;

		public String getName() {
			return name;
		}

		public Long getSchoolId() {
			return schoolId;
		}

		public String getStatus() {
			return status;
		}

		public String getType() {
			return type;
		}

		public Long getCategoryId() {
			return categoryId;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setCategoryId(Long categoryId) {
			this.categoryId = categoryId;
		}

		private String name;
		private String description;

		public String getDescription() {
			return description;
		}

		private String status;
		private Long schoolId;
		/**
		 * rule is boxed and ruleValue is a string; neither can be read through this class.
		 */
		private Integer rule;
		private String ruleValue;
		private Long priority;
	}

}
