/*
 * Holds a client type, client id and user id; they are filled in through setters, and this class
 * offers no getters.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 客户端信息
 *
 */
public class ClientInfo {

    private String client;

    private String clientId;

    private String userId;


    public void setClient(String client) {
        this.client = client;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
