/*
 * Carries the reset code that the server returns under the password key.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 密码重置口令
 */
public class PasswordData extends BaseResp2 {

    /**
     * 获取重置密码口令
     * */
    private String password;

    public String getPassword() {
        return password;
    }
}
