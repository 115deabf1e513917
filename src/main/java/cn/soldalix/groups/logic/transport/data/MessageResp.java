package cn.soldalix.groups.logic.transport.data;

public class MessageResp extends BaseResponse {

    /**
     * May be null when the response has no message.
     */
    public Message message;
    private Message messageItem;
    private Integer nextPage;
    private Integer moreFlag;
    private GetMessageListOptions options;

    public Message getMessageItem() {
        return messageItem;
    }

    public void setMessageItem(Message messageItem) {
        this.messageItem = messageItem;
    }

    public Integer getNextPage() {
        return nextPage;
    }

    public void setNextPage(Integer nextPage) {
        this.nextPage = nextPage;
    }

    public Integer getMoreFlag() {
        return moreFlag;
    }

    public void setMoreFlag(Integer moreFlag) {
        this.moreFlag = moreFlag;
    }

    public GetMessageListOptions getOptions() {
        return options;
    }

    public void setOptions(GetMessageListOptions options) {
        this.options = options;
    }
}
