/*
 * Reads a push payload, a type and an id, both strings, from JSON with the shared Gson instance.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class PushInfo {
    private String type;
    private String id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null when the JSON can't be read.
     */
    public static PushInfo parse(String json) {
        // Any parse failure returns null, so a bad payload gives null rather than a thrown
        // exception.
        try {
            return JsonUtils.getGson().fromJson(json, PushInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
