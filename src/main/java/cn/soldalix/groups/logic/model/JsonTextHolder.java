/*
 * Parses a JSON object into its one en text field, using the shared Gson instance.
 */
package cn.soldalix.groups.logic.model;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * JSON 文本持有者
 */
public class JsonTextHolder {
    private String en;

    public JsonTextHolder() {
    }

    public String getEn() {
        return en;
    }

    /**
     * Returns null whenever parsing throws, so callers must check for null.
     */
    public static JsonTextHolder parse(String text) {
        try {
            return JsonUtils.getGson().fromJson(text, JsonTextHolder.class);
        } catch (Exception e) {
        }
        return null;
    }
}
