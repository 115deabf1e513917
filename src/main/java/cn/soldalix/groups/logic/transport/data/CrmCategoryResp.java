package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CrmCategoryResp extends BaseResponse {
    private String categoryList;

    public String getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(String categoryList) {
        this.categoryList = categoryList;
    }
}
