/*
 * Reply holding category lists under two names, categorys and categories, each with its own
 * accessors, plus flag and status strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CategoryListResp2 extends BaseResponse {
    private List<CategoryResp.Category> categorys;

    private String flag;


    public List<CategoryResp.Category> getCategorys() {
        return categorys;
    }

    public String getFlag() {
        return flag;
    }
    private String status;
    /**
     * Separate from categorys: setting one list leaves the other unchanged, so readers must use
     * whichever list the reply filled.
     */
    private List<CategoryResp.Category> categories;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<CategoryResp.Category> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryResp.Category> categories) {
        this.categories = categories;
    }
}
