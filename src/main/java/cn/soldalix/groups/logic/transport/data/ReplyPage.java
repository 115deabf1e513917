/*
 * One page of replies to a message, with the current page number and hasNextPage held as Integers,
 * not a boolean. Replies can arrive under replys or replies, and each getter reads only its own
 * field.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ReplyPage extends BaseResponse {
    private Integer currentPage;
    private Message message;
    private Integer hasNextPage;
    private List<Reply> replys;
    public  Integer count;
    public List<Reply> replies;

    public Integer getCurrentPage() {
        return currentPage;
    }
    public Integer getHasNextPage() {
        return hasNextPage;
    }
    public Message getMessage() {
        return message;
    }
    public List<Reply> getReplys() {
        return replys;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }
}
