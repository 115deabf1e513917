/*
 * Response holding the root CategoryNode entries of a multi-level category tree; each node carries
 * its own child list.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

/**
 * 多级分类树  列表
 */
public class CategoryListResp3 extends BaseResponse {

    private ArrayList<CategoryNode> categoryList;

    public ArrayList<CategoryNode> getCategoryList() {
        return categoryList;
    }


}
