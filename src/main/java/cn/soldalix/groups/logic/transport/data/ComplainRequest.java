/*
 * Holds the fields of a complaint about a message, all as strings: the message and reference ids,
 * the sender's user id, the complaint type and reason, and the message type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ComplainRequest {
    private String msgId;
    private String refId;
    private String fromUserId;
    private String complainType;
    private String complainReason;
    private String msgType;

    /**
     * refId can be set but has no getter, so only code that reads the field itself sees it.
     */
    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getComplainType() {
        return complainType;
    }

    public void setComplainType(String complainType) {
        this.complainType = complainType;
    }

    public String getComplainReason() {
        return complainReason;
    }

    public void setComplainReason(String complainReason) {
        this.complainReason = complainReason;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
