package cn.soldalix.groups.logic.transport.data;

/**
 * Root of the server's JSON replies: a result code (1 means success) and the server's text for
 * any other code, sent as "msg" (several replies carry a message object under "message").
 */
public class BaseResp {

    protected int code;
    protected String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The server's text. Replies that hold a message object under this accessor's name override
     * it with that object's type, so the result takes the type that the caller reads.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMessage() {
        return (T) msg;
    }
}
