/*
 * Address of a server, as an IP and a port, built from JSON through the shared Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * 服务器地址
 */
public class ServerAddress extends TypeRequest {

    /**
     * IP
     */
    public String ip;

    /**
     * 端口
     */
    public Integer port;

    /**
     * Parses only into this class. Keys with no matching field are ignored, and a missing port
     * stays null.
     */
    public static ServerAddress parseJson(String jsonStr) {
        return JsonUtils.getGson().fromJson(jsonStr, ServerAddress.class);
    }

}
