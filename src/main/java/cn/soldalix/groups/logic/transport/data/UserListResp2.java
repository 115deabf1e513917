/*
 * Response with a list of user items, each holding only a string id, all behind plain getters and
 * setters; the list stays null when absent.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class UserListResp2 extends BaseResponse {
    private List<UserListResp2.UserItem> users;

    public List<UserListResp2.UserItem> getUsers() {
        return users;
    }

    public void setUsers(List<UserListResp2.UserItem> users) {
        this.users = users;
    }

    public static class UserItem {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
