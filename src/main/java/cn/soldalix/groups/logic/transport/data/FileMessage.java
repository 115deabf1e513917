/*
 * Carries a file id, a numeric msgId, a creation time and a file name, plus a separate string
 * messageId; only fileName, msgId and messageId can be read here.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 文件上传返回的数据包内容
 */
public class FileMessage {
    // 文件ID
    private String fileId;
    // 消息ID
    private Long msgId;
    // 消息创建时间
    private String createTime;
    // 文件名字
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public Long getMsgId() {
        return msgId;
    }
    private String messageId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
