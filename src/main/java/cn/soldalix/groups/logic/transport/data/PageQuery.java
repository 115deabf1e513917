/*
 * Query for paged lookups by group and user, filled only through setters; page is a primitive int,
 * so an unset page is 0.
 */
package cn.soldalix.groups.logic.transport.data;

public class PageQuery {
    private String groupId;
    private String userId;
    private int page;


    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPage(int page) {
        this.page = page;
    }

}
