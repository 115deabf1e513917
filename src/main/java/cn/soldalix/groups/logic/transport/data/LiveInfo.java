/*
 * Describes a live session: its group, app type, start and end times, message id and the user who
 * started it. toJsonString and parseJson round-trip it through the shared Gson from JsonUtils.
 * liveFromUserId is a Long, while liveId and groupId are strings.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class LiveInfo {
    private String appType;
    private String endTime;
    private String groupId;
    private String liveId;
    private Long msgId;
    private String startTime;
    private Long liveFromUserId;

    public String getAppType() {
        return appType;
    }

    public String getGroupId() {
        return groupId;
    }

    public Long getLiveFromUserId() {
        return liveFromUserId;
    }

    public String getLiveId() {
        return liveId;
    }

    public Long getMsgId() {
        return msgId;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Has no try/catch, so a Gson exception reaches the caller, unlike parseJson, which catches
     * it.
     */
    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Prints the stack trace and returns null when Gson throws; Gson also yields null for null or
     * empty input.
     */
    public static LiveInfo parseJson(String jsonStr) {
        try {
            return JsonUtils.getGson().fromJson(jsonStr, LiveInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setLiveFromUserId(Long liveFromUserId) {
        this.liveFromUserId = liveFromUserId;
    }
}
