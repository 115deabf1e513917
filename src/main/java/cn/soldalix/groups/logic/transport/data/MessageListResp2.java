/*
 * Holds a message query result: a list of messages, per-user to-do counts and a timestamp read
 * from the key ts.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 消息查询
 *
 */
public class MessageListResp2 extends BaseResp2 {

    /**
     * 消息列表
     */
    private List<MessageItem> messages;
    /**
     * Public list with no getter. It is read by direct field access.
     */
    public List<TodoUser> todoListUsers;
    /**
     * 时间戳
     */
    private Long ts;

    public List<MessageItem> getMessages() {
        return messages;
    }

    /**
     * Exposes the ts field under a longer name. It is null when the JSON has no ts.
     */
    public Long getTimestamp() {
        return ts;
    }


    public static class MessageItem {
        /**
         * 群组Id
         */
        public String groupId;
        public String content;
        public String createTime;

        public String getGroupId() {
            return groupId;
        }
    }

    /**
     * Per-user to-do count within a group. All its fields are public and boxed.
     */
    public static class TodoUser{
        public Long userId;
        public Integer count;
        public String groupId;
    }
}
