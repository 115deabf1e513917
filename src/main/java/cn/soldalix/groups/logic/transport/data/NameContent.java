/*
 * Name and content pair parsed from JSON with the shared Gson instance. fromJson returns null on
 * any exception without logging it, and the fields have no setters.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class NameContent {

    private String name;
    private String content;

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public static NameContent fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, NameContent.class);
        } catch (Exception e) {
            return null;
        }
    }
}
