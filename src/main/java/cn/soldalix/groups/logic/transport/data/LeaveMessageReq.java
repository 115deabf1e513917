/*
 * Request body wrapping one LeaveMessageData under the key message.
 */
package cn.soldalix.groups.logic.transport.data;

public class LeaveMessageReq {

    private LeaveMessageData message;

    public void setMessage(LeaveMessageData message) {
        this.message = message;
    }
}
