/*
 * Response carrying one UserInfoWrapper.UserDetail in user, which is read-only.
 */
package cn.soldalix.groups.logic.transport.data;

public class UserInfoResp extends BaseResp2 {
    private UserInfoWrapper.UserDetail user;

    public UserInfoWrapper.UserDetail getUser() {
        return user;
    }
}
