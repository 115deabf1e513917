/*
 * Reply for message queries. It carries single messages in the public message field and in
 * messageItem, a list of messages, and paging data in nextPage, moreFlag and a
 * GetMessageListOptions.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MessageResp extends BaseResponse {

    public Message message;
    /**
     * messageItem is separate from the public message field; each is read and written on its own.
     */
    private Message messageItem;
    /**
     * nextPage and moreFlag are boxed, so replies without paging leave them null; check before
     * unboxing.
     */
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

    private List<Message> messages;
    public FileInfo file;

    public List<Message> getMessages() {
        return messages;
    }

    /** The same list under the name the message screen reads. */
    public List<Message> getMessageList() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /** A file the reply points at, by its server id. */
    public static class FileInfo {
        public String id;
    }
}
