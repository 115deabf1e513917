package cn.soldalix.groups.logic.transport.data;

public class MessageResp extends BaseResponse {

    /**
     * May be null when the response has no message.
     */
    public Message message;

}
