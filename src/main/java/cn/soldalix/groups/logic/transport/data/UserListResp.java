/*
 * Holds a titled list of users, each with an avatar and a name, read through getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class UserListResp extends BaseResp2 {

    private String title;
    private List<UserItem> users;

    public String getTitle() {
        return this.title;
    }

    public List<UserItem> getUsers() {
        return this.users;
    }

    /**
     * UserItem is an inner, not static, class, so constructing one needs an enclosing UserListResp
     * instance.
     */
    public class UserItem {
        private String avatar;
        private String name;

        public String getAvatar() {
            return this.avatar;
        }

        public String getName() {
            return this.name;
        }
    }
}
