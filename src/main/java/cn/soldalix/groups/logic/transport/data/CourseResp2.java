/*
 * Course response listing courses and outlines, with Integer flags for whether the entry exists
 * and whether the user is a teacher. CourseItem describes one course and converts to and from
 * JSON. CourseUser collects course, version, grade, subject, outline and category ids through
 * setters. Two separate CourseUser slots exist, courseUser and user, each with its own setter.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

/**
 * 课程返回值
 */
public class CourseResp2 extends BaseResponse {
	private List<CourseItem> courses;

	private List<CourseItem> outlines;

	/**
	 * These Integer flags stay null when unset, so unboxing one into an int without a null check
	 * throws NullPointerException.
	 */
	private Integer isExists;
	private Integer isTeacher;
	private CourseUser courseUser;

	public List<CourseItem> getCourses() {
		return courses;
	}

	public Integer getIsExists() {
		return isExists;
	}

	public Integer getIsTeacher() {
		return isTeacher;
	}

	public List<CourseItem> getOutlines() {
		return outlines;
	}

	public void setCourseUser(CourseUser courseUser) {
		this.courseUser = courseUser;
	}

	/**
	 * Static nested class, so fromJson can build one directly from a JSON string without an
	 * enclosing response.
	 */
	public static class CourseItem {
		private Long id;
		private String name;
		private String logo;
		private String type;
		private Integer count;
		private Long gradeId;
		private Long subjectId;
		private Long userId;
		private String userType;

		private String userName;

		public Integer getCount() {
			return count;
		}

		public Long getId() {
			return id;
		}

		public String getLogo() {
			return logo;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		// get json string.
		public String toJson() {
			try {
				return JsonUtils.getGson().toJson(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		// parse json
		public static CourseItem fromJson(String string) {
			try {
				return JsonUtils.getGson().fromJson(string, CourseItem.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Filled by the caller through setters; any id not set stays null.
	 */
	public static class CourseUser {
		private Long courseId;
		private Long versionId;
		private Long gradeId;
		private Long subjectId;
		private Long userId;
		private Long outlineId;

		public void setCourseId(Long courseId) {
			this.courseId = courseId;
		}

		public void setGradeId(Long gradeId) {
			this.gradeId = gradeId;
		}

		public void setOutlineId(Long outlineId) {
			this.outlineId = outlineId;
		}

		public void setSubjectId(Long subjectId) {
			this.subjectId = subjectId;
		}

		public void setUserId(Long userId) {
			this.userId = userId;
		}

		public void setVersionId(Long versionId) {
			this.versionId = versionId;
		}
	    private Long categoryId;

	    public Long getCategoryId() {
	        return categoryId;
	    }

	    public void setCategoryId(Long categoryId) {
	        this.categoryId = categoryId;
	    }
	}
    /**
     * Kept apart from courseUser; setting one slot leaves the other unchanged.
     */
    private CourseUser user;

    public CourseUser getUser() {
        return user;
    }

    public void setUser(CourseUser user) {
        this.user = user;
    }
}
