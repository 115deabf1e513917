package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/** A group's CRM categories with its products (a Contract's products), as request 1319's readers take it. */
public class CrmCategoryResp extends Contract {
    private List<CategoryResp.Category> categoryList;

    public List<CategoryResp.Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<CategoryResp.Category> categoryList) {
        this.categoryList = categoryList;
    }
}
