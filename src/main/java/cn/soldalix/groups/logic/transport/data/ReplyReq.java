/*
 * Request body wrapping one Reply, set through its only method.
 */
package cn.soldalix.groups.logic.transport.data;

public class ReplyReq {
    private Reply reply;

    public void setReply(Reply reply) {
        this.reply = reply;
    }
}
