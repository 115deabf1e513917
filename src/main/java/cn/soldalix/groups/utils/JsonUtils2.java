package cn.soldalix.groups.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 操作json对象的方法
 */
public class JsonUtils2 {
    /**
     * 把JsonElement对象转换成JsonObject
     * 获取object
     *
     * @param el 对象
     * @return JsonObject
     */
    public static JsonObject toJsonObject(JsonElement el) {
        // Returns null for a null element and for arrays, primitives or JSON null. It never
        // throws.
        JsonObject jsonObject = null;
        if ((el != null) && el.isJsonObject()) {
            jsonObject = el.getAsJsonObject();
        }
        return jsonObject;
    }

    /**
     * 判断json 中是否包含key，key存在
     *
     * @param jsonObject jsonObject
     * @param key        key
     * @return boolean
     */
    public static Boolean hasKey(JsonObject jsonObject, String key) {
        // A null object counts as having no key. A key mapped to JSON null still counts as
        // present, because Gson keeps it as an entry.
        return (jsonObject != null) && jsonObject.has(key);
    }

    /**
     * 获取jsonObject中的字符串，如果字符串为空返回null
     *
     * @param jsonObject jsonObject
     * @param key        key
     * @return String ， 为null时返回值也是null
     */
    public static String getString3(@NonNull JsonObject jsonObject, @NonNull String key) {
        // Same lookup as getStringOrDefault with null as the fallback, so an absent key and a null
        // object both give null.
        return getStringOrDefault(jsonObject, key, null);
    }

    /**
     * 获取jsonObject中的字符串，如果字符串为空返回default
     *
     * @param jsonObject   jsonObject
     * @param key          key
     * @param defaultvalue 默认值
     * @return String ， 为null时返回值也是default
     */
    public static String getStringOrDefault(@NonNull JsonObject jsonObject, @NonNull String key, @Nullable String defaultvalue) {
        if (jsonObject != null && jsonObject.has(key)) {
            // getAsString turns numbers and booleans into text, e.g. 12 becomes "12".
            String result = jsonObject.get(key).isJsonNull() ? null : jsonObject.get(key).getAsString();
            if (null == result) {
                //Key存在，但是值是null
                return defaultvalue;
            } else {
                return result;
            }
        } else {
            //key不存在
            return defaultvalue;
        }
    }

    /**
     * 解析json
     *
     * @param json json串
     * @return JsonElement
     */
    public static JsonElement parseJson(String json) {
        // Malformed text throws from Gson's parser; nothing is caught here.
        JsonParser parser = new JsonParser();
        // 创建JsonElement对象
        return parser.parse(json);
    }

    /**
     * 获取json中的值
     *
     * @param jsonObject 对象
     * @param key        键值
     * @return JsonElement
     */
    public static JsonElement getElement(JsonObject jsonObject, String key) {
        // jsonObject must not be null. An absent key returns null, so callers check hasKey first.
        return jsonObject.get(key);
    }

    /**
     * 获取json中的String类型
     *
     * @param jsonObject   对象
     * @param key          键值
     * @param defaultvalue 默认值
     * @return String
     */
    public static String getStringValue(JsonObject jsonObject, String key, String defaultvalue) {
        if (hasKey(jsonObject, key) && !getElement(jsonObject, key).isJsonNull()) {
            // An absent key, a JSON null or a null object falls back to defaultvalue. A present
            // value goes through Gson's getAsString and may throw if it is not a primitive.
            return getElement(jsonObject, key).getAsString();
        }
        return defaultvalue;
    }

    //{"ws":[{"cw":[{"w":"今天"}]},{"cw":[{"w":"天气"}]}]}

    /**
     * 把json中各词的文字拼接起来
     *
     * @param json json串
     * @return string
     */
    public static String joinWords(String json) {
        // Words are appended in array order, and only the first candidate of each "cw" list is
        // used. The sample above gives "今天天气"; an empty "ws" gives "".
        StringBuilder buf = new StringBuilder();
        try {
            JSONTokener jsonTokener = new JSONTokener(json);
            JSONObject jsonObject = new JSONObject(jsonTokener);
            JSONArray words = jsonObject.getJSONArray("ws");
            JSONObject wsItem;
            JSONArray items;
            for (int i = 0; i < words.length(); i++) {
                wsItem = words.getJSONObject(i);
                items = wsItem.getJSONArray("cw");
                buf.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            // Any parse or lookup failure is swallowed, so the result holds whatever was joined
            // before the failure, or "" if it failed at once.
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * 获取json中的整型
     *
     * @param jsonObject   对象
     * @param key          键值
     * @param defaultValue 默认值
     * @return Integer
     */
    public static Integer getIntOrDefault(JsonObject jsonObject, String key, int defaultValue) {
        if (hasKey(jsonObject, key) && !getElement(jsonObject, key).isJsonNull()) {
            // A numeric string also converts, e.g. "12" gives 12. A present non-numeric value
            // throws rather than using defaultValue.
            return getElement(jsonObject, key).getAsInt();
        }
        return defaultValue;
    }

    /**
     * 获取json中的long行
     *
     * @param jsonObject   对象
     * @param key          键值
     * @param defaultValue 默认值
     * @return Long
     */
    public static Long getLongOrDefault(JsonObject jsonObject, String key, Long defaultValue) {
        if (hasKey(jsonObject, key) && !getElement(jsonObject, key).isJsonNull()) {
            // defaultValue may be null and is returned unchanged when the key is absent.
            return getElement(jsonObject, key).getAsLong();
        }
        return defaultValue;
    }

    /**
     * 转成map类型
     *
     * @param jsonObject 对象
     * @return Map<String, String>
     */
    public static Map<String, String> toStringMap(JsonObject jsonObject) {
        // jsonObject must not be null. An empty object gives an empty map. Every value goes
        // through getAsString, so a nested object or array in the input makes this throw.
        Map<String, String> map = new HashMap<String, String>();
        if (jsonObject.isJsonObject()) {
            Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
            Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = iterator
                        .next();
                JsonElement value = entry.getValue();
                if (null == value || value.isJsonNull()) {
                    continue;
                }
                map.put(entry.getKey(), value.getAsString());
            }
        }
        return map;
    }

    /**
     * 是否json对象字符串
     *
     * @param string 对象
     * @return boolean
     */
    public static boolean isJsonObjectString(String string) {
        // This only checks the shape: after trimming, the text must start with "{" and end with
        // "}". So "  {x}  " passes without being valid JSON.
        if (StringUtils.isEmpty(string)) {
            return false;
        }
        String stringTrim = string.trim();
        return (stringTrim.startsWith("{") && stringTrim.endsWith("}"));
    }

    public static JsonElement parse(String json) {
        return parseJson(json);
    }

    public static JsonElement get(JsonObject jsonObject, String key) {
        return getElement(jsonObject, key);
    }

    public static JsonElement getMember(JsonObject jsonObject, String key) {
        return getElement(jsonObject, key);
    }
}
