/*
 * Wraps a single CategoryResp.Category as a request body that can be set but not read back here.
 */
package cn.soldalix.groups.logic.transport.data;

public class CategoryRequest {
    private CategoryResp.Category category;

    public void setCategory(CategoryResp.Category category) {
        this.category = category;
    }
}
