package cn.soldalix.groups.logic.transport.data;

import com.google.gson.annotations.SerializedName;

/**
 * Root of the server's JSON replies: a result code (1 means success) and an optional message
 * that the screens show when the code is anything else.
 */
public class BaseResp {

    protected int code;
    @SerializedName("msg")
    protected String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
