/*
 * Carries the category list used by the screen that changes categories, as a list of
 * VScreenSpacesResp.Category on top of BaseResp2.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 获取Category列表 更换分类列表界面
 *
 */
public class CategoryListReq extends BaseResp2 {

    /**
     * Starts as null, and stays null unless the JSON or setCategories supplies a list.
     */
    private List<VScreenSpacesResp.Category> categories=null;

    public List<VScreenSpacesResp.Category> getCategories() {
        return categories;
    }

    public void setCategories(List<VScreenSpacesResp.Category> categories) {
        this.categories = categories;
    }
}
