/*
 * Carries a read flag for one message id and user id, plus an array of message ids that has no
 * setter here.
 */
package cn.soldalix.groups.logic.transport.data;

public class MsgReadInfo {

    private String msgId;
    private String readed;
    private String userId;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    private String[] msgIds;
}
