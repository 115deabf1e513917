package cn.soldalix.groups.logic.transport.data;

/**
 * A message forwarded to several groups at once, as a link (url, title) or by its id.
 */
public class ForwardMessage extends Message {
    private String url;
    private String messageType;
    private String messageId;

    /**
     * The groups are sent as one comma-separated list, the form Message keeps them in.
     */
    public void setGroupNumbers(String[] groupNumbers) {
        setGroupNumbers(groupNumbers == null ? null : String.join(",", groupNumbers));
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
