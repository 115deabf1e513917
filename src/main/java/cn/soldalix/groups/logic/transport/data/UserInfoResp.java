package cn.soldalix.groups.logic.transport.data;

/**
 * Wraps the user detail held in field user.
 */
public class UserInfoResp extends BaseResp2 {
    private UserResp.UserDetail user;

    public UserResp.UserDetail getUser() {
        return user;
    }
}
