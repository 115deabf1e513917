package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CrmCategoryResp extends BaseResponse {
    private List<CategoryResp.Category> categoryList;

    public List<CategoryResp.Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<CategoryResp.Category> categoryList) {
        this.categoryList = categoryList;
    }
}
