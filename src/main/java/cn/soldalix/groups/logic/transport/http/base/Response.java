package cn.soldalix.groups.logic.transport.http.base;

/**
 * The outcome of one request as handed to its listener: the request it answers, the parsed reply
 * (null when the request failed) and a transport code with an optional message.
 */
public class Response {

    /** The reply arrived and was parsed. */
    public static final int CODE_SUCCESS = -1;
    /** The server could not be reached. */
    public static final int CODE_NO_NETWORK = 0;
    /** The connection broke off. */
    public static final int CODE_NETWORK_ERROR = 1;
    /** The request timed out. */
    public static final int CODE_TIMEOUT = 3;
    /** The server answered with an error status or a body that could not be read. */
    public static final int CODE_FAILED = 4;

    private Request requestInfo;
    private Object data;
    private int code = CODE_SUCCESS;
    private String message;
    private int businessCode;

    public Request getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(Request requestInfo) {
        this.requestInfo = requestInfo;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(int businessCode) {
        this.businessCode = businessCode;
    }

    public interface ResponseListener {
        void onResponse(Response response);
    }
}
