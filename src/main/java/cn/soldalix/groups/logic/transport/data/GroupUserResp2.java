/*
 * Response carrying a list of GroupRelationInfo users, null when the key is absent.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupUserResp2 extends BaseResp2{
    private List<GroupRelationInfo> users;

    public List<GroupRelationInfo> getUsers() {
        return users;
    }
}
