/*
 * Wraps a list of WrappedExpandableItem and converts it to and from JSON with the JsonUtils
 * serializer.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class EntityList {
    private List<WrappedExpandableItem> entities;

    public List<WrappedExpandableItem> getEntities() {
        return entities;
    }

    /**
     * Returns null instead of throwing when serialization fails; toJsonString does the same work
     * but lets the exception escape.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setEntities(List<WrappedExpandableItem> entities) {
        this.entities = entities;
    }

    /**
     * FromJson and parseJson behave the same: both parse with the same serializer and, on failure,
     * print the stack trace and return null.
     */
    public static EntityList fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json,EntityList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static EntityList parseJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, EntityList.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }
}
