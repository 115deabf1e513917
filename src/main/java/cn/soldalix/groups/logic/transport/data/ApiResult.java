/*
 * Models the reply to an interface call, with a status code, message, optional sub-code and
 * command, and turns JSON text into one through the Gson instance shared by JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * 接口调用的结果
 */
public class ApiResult {

    /**
     * Value of code that marks success. If the JSON has no code field, the primitive int stays 0,
     * which does not match.
     */
    public static final int CODE_SUCCESS = 1;

    public int code;
    public String msg;
    public Integer sub_code;
    public Integer cmd;

    public static ApiResult parseJson(String jsonStr) {
        return JsonUtils.getGson().fromJson(jsonStr, ApiResult.class);
    }

}
