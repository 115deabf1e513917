/*
 * Request body carrying one OperatorInfo under userNickname, set through its only method.
 */
package cn.soldalix.groups.logic.transport.data;

public class NicknameReq {
    private OperatorInfo userNickname;

    public void setUserNickname(OperatorInfo userNickname) {
        this.userNickname = userNickname;
    }
}
