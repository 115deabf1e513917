/*
 * Builds one request that creates several categories at once under a given category and group.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

/**
 * 分类批量创建
 */
public class CategoryBatch {
	public ArrayList<CategoryResp.Category> datas;
	public String categoryId;
	public String groupId;

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Creates the list lazily, so datas stays null until the first category is added.
	 */
	public void addCategory(CategoryResp.Category category) {
		if (datas == null) {
			datas = new ArrayList<>();
		}
		datas.add(category);
	}
}
