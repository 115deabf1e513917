/*
 * User profile with a mobile number, avatar, name and user id, plus a separate id and nickname.
 * userId and id are independent fields, as are name and nickname. Every field has a getter and
 * setter, so callers choose which identifier or display name to fill and read.
 */
package cn.soldalix.groups.logic.transport.data;

public class UserInfo2 {

    private String mobile;
    private String avatar;
    private String name;
    private String userId;

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    private String id;
    private String nickname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
