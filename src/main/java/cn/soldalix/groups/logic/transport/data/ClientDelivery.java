/*
 * Holds one client's id, name, group id and delivered categories, and converts itself to and from
 * JSON through the shared Gson instance from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

/**
 * 客户的交付信息
 */
public class ClientDelivery {
    private Long clientId;
    private String clientName;
    private List<CategoryResp.Category> delivers;

    public Long getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public List<CategoryResp.Category> getDelivers() {
        return delivers;
    }

    /**
     * Serializes every non-transient field, groupId included. On any exception it prints the stack
     * trace and returns null, so callers must handle a null string.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when parsing throws, for example on malformed JSON; Gson itself also returns
     * null for a null input string.
     */
    public static ClientDelivery parseJson(String jsonString) {
        try {
            return JsonUtils.getGson().fromJson(jsonString, ClientDelivery.class);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setDelivers(List<CategoryResp.Category> delivers) {
        this.delivers = delivers;
    }
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
