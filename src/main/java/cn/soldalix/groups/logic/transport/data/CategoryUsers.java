/*
 * Pairs a category id with its users. The object is filled through its two setters and has no
 * getters; categoryName has no setter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CategoryUsers {
    private Long categoryId;
    private String categoryName;
    private List<GroupRelationInfo> users;

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setUsers(List<GroupRelationInfo> users) {
        this.users = users;
    }
}
