/*
 * Holds a topic, its content and a user id, with no setters; parseJson builds one from JSON and
 * prints the stack trace and returns null when Gson fails.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class TopicInfo {
    private String topic;
    private String content;
    private String userId;

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getUserId() {
        return userId;
    }

    public static TopicInfo parseJson(String jsonStr) {
        try {
            return JsonUtils.getGson().fromJson(jsonStr, TopicInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
