/*
 * Models a reply with an activity rate and a list of client entries, where each client is a
 * GroupInfo with extra number, product, unit, relation and metadata fields. ClientInfo converts to
 * and from JSON through the Gson from JsonUtils and turns any failure into a printed stack trace
 * and a null result.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class CrmClientInfoResp extends BaseResponse {
    private String activeRate;
    private List<ClientInfo> clients;

    public String getActiveRate() {
        return activeRate;
    }

    public List<ClientInfo> getClients() {
        return clients;
    }


    public static class ClientInfo extends GroupInfo {
        private String num;
        private String productName;
        private String unit;
        private List<GroupRelationInfo> relations;
        private List<MetaData> metaDatas;

        /**
         * Static, so it hides rather than overrides GroupInfo.parseJson; which version runs
         * depends on the class the call names.
         */
        public static ClientInfo parseJson(String responseJsonString) {
            try {
                return JsonUtils.getGson().fromJson(responseJsonString,  ClientInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Gson also writes every inherited GroupInfo and GroupBaseInfo field, not just the ones
         * declared here.
         */
        @Override
        public String toJsonString() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void setMetaDatas(List<MetaData> metaDatas) {
            this.metaDatas = metaDatas;
        }

        public List<MetaData> getMetaDatas() {
            return metaDatas;
        }
    

        public static ClientInfo fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, ClientInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
