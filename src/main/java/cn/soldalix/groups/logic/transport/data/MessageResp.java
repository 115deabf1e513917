package cn.soldalix.groups.logic.transport.data;

public class MessageResp extends BaseResponse {

    /**
     * May be null when the response has no message.
     */
    public Message message;
    private List<Message> messageList;
    private Message messageItem;
    public MessageResp.FileInfo file;
    private List<Object> messages;
    private Integer nextPage;
    private String moreFlag;
    private String options;

    public List<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }

    public Message getMessageItem() {
        return messageItem;
    }

    public void setMessageItem(Message messageItem) {
        this.messageItem = messageItem;
    }

    public List<Object> getMessages() {
        return messages;
    }

    public void setMessages(List<Object> messages) {
        this.messages = messages;
    }

    public Integer getNextPage() {
        return nextPage;
    }

    public void setNextPage(Integer nextPage) {
        this.nextPage = nextPage;
    }

    public String getMoreFlag() {
        return moreFlag;
    }

    public void setMoreFlag(String moreFlag) {
        this.moreFlag = moreFlag;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }
}
