/*
 * Response data carrying either a single Practice or a list of them; each field may be null. A
 * Practice groups categories and praxis items under a name, group, subject, grade and version.
 * Practice also holds content, status, frequency and a subscription flag. Practice round-trips
 * through JSON with the shared Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import java.util.List;

public class PracticeData extends BaseResp {

	/**
	 * Holds a single practice, separate from the practices list; either may be absent.
	 */
	private Practice practice;
	private List<Practice> practices;

	public Practice getPractice() {
		return practice;
	}
	public List<Practice> getPractices(){
		return practices;
	}
	public void setPractice(Practice practice) {
		this.practice = practice;
	}
	public static class Practice {
		private List<CategoryResp.Category> categorys;
		private List<Praxis> praxis;
		private Long id;
		private String name;
		private String groupId;
		private String content;
		private String status;
		/**
		 * Boxed, so an unset subscription flag is null and unboxing it directly would throw.
		 */
		private Integer isSubscribe;
		private String extension;
		private String frequence;
		private Long subjectId;
		private Long gradeId;
		private Long versionId;
		private String subjectName;

		public void setId(Long id) {
			this.id = id;
		}
		public String getContent() {
			return content;
		}

		public Long getId() {
			return id;
		}

		public Integer getIsSubscribe() {
			return isSubscribe;
		}

		public String getName() {
			return name;
		}

		public String getSubjectName() {
			return subjectName;
		}

		public Long getVersionId() {
			return versionId;
		}

		/**
		 * Prints the stack trace and returns null if serialization throws.
		 */
		public String toJson() {
			try {
				return JsonUtils.getGson().toJson(this);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Prints the stack trace and returns null on a malformed string, so callers must check for
		 * null.
		 */
		public static Practice fromJson(String json) {
			try {
				return JsonUtils.getGson().fromJson(json, Practice.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		public List<CategoryResp.Category> getCategorys() {
			return categorys;
		}
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}
		public void setIsSubscribe(Integer isSubscribe) {
			this.isSubscribe = isSubscribe;
		}

	}
}
