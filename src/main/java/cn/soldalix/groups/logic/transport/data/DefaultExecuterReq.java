/*
 * Wraps one CategoryResp.Category, which the caller sets and reads back unchanged.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class DefaultExecuterReq {
    private CategoryResp.Category category;

    public CategoryResp.Category getCategory() {
        return category;
    }

    public void setCategory(CategoryResp.Category category) {
        this.category = category;
    }
}
