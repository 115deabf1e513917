/*
 * Response that wraps one CategoryResp.Category under the data field, with a plain getter and
 * setter.
 */
package cn.soldalix.groups.logic.transport.data;

public class CategoryDataResp extends BaseResp2 {
    private CategoryResp.Category data;

    public CategoryResp.Category getData() {
        return data;
    }

    public void setData(CategoryResp.Category data) {
        this.data = data;
    }
}
