/*
 * Builds a request that pairs a range with one agent and contact id pair, and turns it into JSON
 * through the shared Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import com.google.gson.Gson;

public class ContactRangeReq {
    private Integer range;
    private AgentContact object;

    public void setObject(AgentContact object) {
        this.object = object;
    }

    public static class AgentContact {
        private Long agentId;
        private Long contactId;

        public void setAgentId(Long agentId) {
            this.agentId = agentId;
        }

        public void setContactId(Long contactId) {
            this.contactId = contactId;
        }
    }

    /**
     * Returns null instead of throwing when serialization fails, after printing the stack trace,
     * so callers must check for null before sending.
     */
    public String toJsonString() {
        try {
            Gson gson = JsonUtils.getGson();
            return gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
