/*
 * Holds a status, a type, and publish and recommend flags as strings, with parseJson and
 * toJsonString converting through the shared Gson. The two handle errors differently: parseJson
 * hides failures, while toJsonString lets them reach the caller.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class StatusInfo {
    private String status;
    private String type;

    /**
     * Any parse error returns null with no log or stack trace, so a malformed string looks the
     * same to callers as a null input.
     */
    public static StatusInfo parseJson(String jsonStr) {
        try {
            return JsonUtils.getGson().fromJson(jsonStr, StatusInfo.class);
        } catch(Exception e) {
            return null;
        }
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Has no try/catch, so a Gson exception propagates to the caller.
     */
    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }
    private String publishFlag;
    private String recommendFlag;

    public String getPublishFlag() {
        return publishFlag;
    }

    public void setPublishFlag(String publishFlag) {
        this.publishFlag = publishFlag;
    }

    public String getRecommendFlag() {
        return recommendFlag;
    }

    public void setRecommendFlag(String recommendFlag) {
        this.recommendFlag = recommendFlag;
    }
}
