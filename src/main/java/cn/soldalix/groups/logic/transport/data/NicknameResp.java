/*
 * Reply carrying one OperatorInfo under userNickname, read through its only method.
 */
package cn.soldalix.groups.logic.transport.data;

public class NicknameResp extends BaseResponse {
    private OperatorInfo userNickname;

    public OperatorInfo getUserNickname() {
        return userNickname;
    }
}
