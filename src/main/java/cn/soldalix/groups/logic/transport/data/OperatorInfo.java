/*
 * Holds an operator id, user id and nickname, with getters and setters; the ids are boxed Longs
 * and stay null until they are set.
 */
package cn.soldalix.groups.logic.transport.data;

public class OperatorInfo {

    private Long operatorId;

    private Long userId;

    private String nickname;


    public void setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
    }

    public Long getOperatorId() {
        return operatorId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
