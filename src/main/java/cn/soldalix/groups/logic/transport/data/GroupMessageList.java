/*
 * Pairs a list of groups with a list of MessageListResp2 message items in one response.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupMessageList extends BaseResponse{
    public List<GroupInfo> groups;
    public List<MessageListResp2.MessageItem> messages;
}
