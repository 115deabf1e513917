package cn.soldalix.groups.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The app's one Gson and a few reads of Gson trees.
 */
public class JsonUtils {

    private static volatile Gson gson;

    /** The shared Gson; it keeps HTML characters as they are. */
    public static Gson getGson() {
        if (gson == null) {
            synchronized (JsonUtils.class) {
                if (gson == null) {
                    gson = new GsonBuilder().disableHtmlEscaping().create();
                }
            }
        }
        return gson;
    }

    public static Gson getInstance() {
        return getGson();
    }

    /** Parses JSON text into a tree; malformed text throws JsonSyntaxException. */
    public static JsonElement parse(String json) {
        return JsonParser.parseString(json);
    }

    public static boolean hasKey(JsonObject object, String key) {
        return object != null && key != null && object.has(key);
    }

    /** The value under key, or null when the object or the key is missing. */
    public static JsonElement getElement(JsonObject object, String key) {
        return hasKey(object, key) ? object.get(key) : null;
    }

    /** The value under key as text, or null when it is missing or JSON null. */
    public static String getString(JsonObject object, String key) {
        JsonElement e = getElement(object, key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
