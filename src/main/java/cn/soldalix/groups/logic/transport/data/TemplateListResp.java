/*
 * Paged list of message templates. currentPage and hasNextPage are Integers, and each Template can
 * convert itself to and from JSON.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class TemplateListResp extends BaseResponse {

	private List<Template> templates;
	private Integer currentPage;
	/**
	 * An Integer rather than a boolean, so it is null when the response omits it.
	 */
	private Integer hasNextPage;

	public Integer getCurrentPage() {
		return currentPage;
	}

	public Integer getHasNextPage() {
		return hasNextPage;
	}

	public List<Template> getTemplates() {
		return templates;
	}

	public static class Template {
		private Long id;
		private int fromUserId;
		private String groupId;
		private String type;
		private String title;
		private String content;
		private String extension;
		private Integer score;
		private String extensionType;
		public List<CategoryResp.Category> categories;

		public String getContent() {
			return content;
		}

		public Long getId() {
			return id;
		}

		public String getTitle() {
			return title;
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
		public static Template fromJson(String string) {
			try {
				return JsonUtils.getGson().fromJson(string, Template.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
