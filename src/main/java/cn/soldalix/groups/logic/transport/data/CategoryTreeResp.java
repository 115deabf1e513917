/*
 * Models a category tree exchanged with the server. On the response side, a CategoryGroup holds
 * CategoryItem entries in childs, and each item has a mutable checked flag. The static
 * CategoryRequest is filled through setters, can carry a list of CategoryItem entries in datas,
 * and turns itself into JSON for sending. A separate categoryTree string field can hold the tree
 * as text.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class CategoryTreeResp extends BaseResponse {
	private CategoryGroup category;

	public CategoryGroup getCategory() {
		return category;
	}

	/**
	 * Inner class, not static, so constructing one needs an enclosing CategoryTreeResp instance.
	 */
	public class CategoryGroup {
		private String name;
		private List<CategoryItem> childs;

		public List<CategoryItem> getChilds() {
			return childs;
		}
	}

	public class CategoryItem {

		private String logo;
		private int userId;
		private String modifyTime;
		private long parentId;
		private String remark;
		private String parentName;
		private int sort;
		private String name;
		private boolean isChecked;
		private String extension;
		private String type;
		private int msgCount;
		private long id;
		private String pinyin;
		private String groupId;
		private String status;
		private String createTime;
		private String value;

		public long getId() {
			return id;
		}

		public String getLogo() {
			return logo;
		}

		public String getName() {
			return name;
		}

		public long getParentId() {
			return parentId;
		}

		public String getParentName() {
			return parentName;
		}

		public String getValue() {
			return value;
		}

		public boolean isChecked() {
			return isChecked;
		}

		/**
		 * isChecked is the only field of an item with a setter, and it changes the item in place.
		 */
		public void setChecked(boolean checked) {
			isChecked = checked;
		}
	}

	/**
	 * Static, so it can be built on its own; fields without setters (userId, sort, type, msgCount,
	 * pinyin, groupId, status) keep defaults of 0 or null.
	 */
	public static class CategoryRequest {

		private String logo;
		private int userId;
		private long parentId;
		private String parentName;
		private int sort;
		private String name;
		private String type;
		private int msgCount;
		private long id;
		private String pinyin;
		private String groupId;
		private String status;
		private String value;
		private List<CategoryItem> datas;

		public void setId(long id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setParentName(String parentName) {
			this.parentName = parentName;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public void setParentId(long parentId) {
			this.parentId = parentId;
		}

		public void setDatas(List<CategoryItem> datas) {
			this.datas = datas;
		}

		/**
		 * Serializes every field of this request, including the datas list, with the Gson returned
		 * by JsonUtils.getGson().
		 */
		public String toJson() {
			return JsonUtils.getGson().toJson(this);
		}
	}
    private String categoryTree;

    public String getCategoryTree() {
        return categoryTree;
    }

    public void setCategoryTree(String categoryTree) {
        this.categoryTree = categoryTree;
    }
}
