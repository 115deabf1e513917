/*
 * Grade settings data. It holds a group id, a grade and a list of SectionSetting entries. Each
 * section carries a grade name, a level, a section score, a total, subjects with selection flags
 * and a list of ScoreRange bands. SectionSetting and ScoreRange each convert to and from JSON
 * through the shared Gson in JsonUtils. On failure the conversion returns null instead of
 * throwing, so every caller of toJson or fromJson must handle null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import java.util.List;

public class GradeSettingsResp extends BaseResp {

	/**
	 * Null until set or deserialized; getSettings returns it as held.
	 */
	private List<SectionSetting> settings;
	/**
	 * groupId and grade have setters but no getters, so they travel out only through
	 * serialization.
	 */
	private String groupId;
	private String grade;


	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public List<SectionSetting> getSettings() {
		return settings;
	}

	public void setSettings(List<SectionSetting> settings) {
		this.settings = settings;
	}

	/**
	 * One section of the grade settings. Its fields are boxed, so an absent score or total reads
	 * as null, not 0.
	 */
	public static class SectionSetting {

		private String gradeName;
		private String grade;
		private String extension;
		private String level;
		private Integer sectionScore;
		private List<SubjectSetting> subjects;
		private Long total;

		/**
		 * Score bands for the section, each with a floor, a ceiling and a value string.
		 */
		private List<ScoreRange> childs;

		public void setSectionScore(Integer sectionScore) {
			this.sectionScore = sectionScore;
		}

		public String getExtension() {
			return extension;
		}

		public String getGrade() {
			return grade;
		}
		public String getGradeName() {
			return gradeName;
		}
		public Integer getSectionScore() {
			return sectionScore;
		}

		public List<SubjectSetting> getSubjects() {
			return subjects;
		}

		public Long getTotal() {
			return total;
		}

		/**
		 * Prints the stack trace and returns null when Gson throws.
		 */
		public String toJson() {
			try {
				return JsonUtils.getGson().toJson(this);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public void setSubjects(List<SubjectSetting> subjects) {
			this.subjects = subjects;
		}

		/**
		 * Returns null on any parse failure without printing anything, unlike toJson, so a bad
		 * string fails silently.
		 */
		public static SectionSetting fromJson(String json) {
			try {
				return JsonUtils.getGson().fromJson(json, SectionSetting.class);
			} catch (Exception e) {
				return null;
			}
		}

		public void setTotal(Long total) {
			this.total = total;
		}

		public List<ScoreRange> getChilds() {
			return childs;
		}

		public void setChilds(List<ScoreRange> childs) {
			this.childs = childs;
		}
		/**
		 * A band bounded by floor and ceiling, held as boxed Integers that may be null. Nothing
		 * here checks that the floor is at most the ceiling.
		 */
		public static class ScoreRange {
			private Integer ceiling;
			private Integer floor;
			private String value;

			public Integer getCeiling() {
				return ceiling;
			}

			public Integer getFloor() {
				return floor;
			}

			public String getValue() {
				return value;
			}

			public String toJson() {
				try {
					return JsonUtils.getGson().toJson(this);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			public void setCeiling(Integer ceiling) {
				this.ceiling = ceiling;
			}

			public void setFloor(Integer floor) {
				this.floor = floor;
			}

			/**
			 * Like SectionSetting.fromJson, swallows the exception and returns null.
			 */
			public static ScoreRange fromJson(String json) {
				try {
					return JsonUtils.getGson().fromJson(json, ScoreRange.class);
				} catch (Exception e) {
					return null;
				}
			}

			public void setValue(String value) {
				this.value = value;
			}
		}

		/**
		 * A subject within a section. isSelect is boxed, so an unset flag is null rather than 0.
		 */
		public static class SubjectSetting {
			private Integer isSelect;
			private String name;

			public Integer getIsSelect() {
				return isSelect;
			}

			public String getName() {
				return name;
			}

			public void setIsSelect(Integer isSelect) {
				this.isSelect = isSelect;
			}

			public void setName(String name) {
				this.name = name;
			}
		}
	}
}
