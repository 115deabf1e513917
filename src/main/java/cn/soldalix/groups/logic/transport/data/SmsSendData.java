/*
 * A batch of mobile numbers with a send time, converted to and from JSON with the shared Gson from
 * JsonUtils. fromJson logs failures through FileLogger under the OutSMS tag and returns null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;
import java.util.List;

public class SmsSendData {
    /**
     * Tag passed to FileLogger so parse errors from this class can be found in the log.
     */
    private static final String TAG = "OutSMS";
    private List<String> mobiles;
    private String sendTime;

    public List<String> getMobiles() {
        return mobiles;
    }

    public String getSendTime() {
        return sendTime;
    }

    /**
     * Unlike fromJson, this catches nothing, so a serialization error reaches the caller.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Returns null on a malformed string after logging the error with its throwable.
     */
    public static SmsSendData fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, SmsSendData.class);
        } catch (Exception e) {
            FileLogger.errorWithThrowable(TAG, "fromJson error", e);
            return null;
        }
    }

    public void setMobiles(List<String> mobiles) {
        this.mobiles = mobiles;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
