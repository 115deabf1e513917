package cn.soldalix.groups.logic.transport.data;

/** A page of replies (or a sent one) read as {@link ReplyPage}, with its message, page number and more-flag. */
public class ReplyResp extends ReplyPage {
    private Message replyMessage;
    private Integer hasMore;
    private int pageNo;

    public Message getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(Message replyMessage) {
        this.replyMessage = replyMessage;
    }

    public Integer getHasMore() {
        return hasMore;
    }

    public void setHasMore(Integer hasMore) {
        this.hasMore = hasMore;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
