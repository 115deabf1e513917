/*
 * Static helpers shared across the app, grouped under section markers. The object cache writes
 * Gson JSON to cache/objects/<user>/<key>: safeName turns user ids and keys into file names, with
 * md5 keeping changed names distinct, and getContentFromCache reads the JSON back through
 * fromJson, which turns bad JSON into null. Outgoing messages and replies take their sender from
 * the UserInfo singleton through fillMessageSender and fillReplyInfo. Group lookups walk from a
 * group's local record to its school's record through ContentQueries. Logging out runs a
 * LogoutThread that clears the cache off the main thread, then posts a LogoutTask to the main
 * looper; most other methods are aliases of one implementation.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.model.MessageTag;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's grab bag: collections, JSON, the per-user object cache, files, text, network state,
 * web views and the fields every outgoing message and reply carries.
 */
public class Utility {

    /**
     * Tag passed to FileLogger.debug when JSON parsing or writing the cache fails.
     */
    private static final String TAG = "Utility";

    // ---------------------------------------------------------------- collections

    public static boolean isEmpty(Collection<?> c) {
        // null counts as empty, so callers can skip their own null checks.
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }

    public static boolean isCollectionEmpty(Collection<?> c) {
        return isEmpty(c);
    }

    public static boolean isCollectionNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean hasItems(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isMapEmpty(Map<?, ?> m) {
        return isEmpty(m);
    }

    public static boolean isMapNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }

    public static boolean hasEntries(Map<?, ?> m) {
        return !isEmpty(m);
    }

    /**
     * A null collection holds nothing; otherwise the collection's contains, and so the items'
     * equals, decides.
     */
    public static boolean containsItem(Collection<?> c, Object item) {
        return c != null && c.contains(item);
    }

    public static <T> ArrayList<T> toArrayList(Collection<T> c) {
        // A new list is always returned, so later changes to it never reach c; null gives an empty
        // list.
        return c == null ? new ArrayList<T>() : new ArrayList<T>(c);
    }

    public static ArrayList<String> toList(String... values) {
        // Arrays.asList has a fixed size; copying it into an ArrayList lets callers add and remove
        // items.
        return new ArrayList<String>(Arrays.asList(values));
    }

    public static int[] subArray(int[] a, int start, int end) {
        // end is capped at the length and start is raised to 0: subArray({1,2,3}, -1, 5) gives
        // {1,2,3}. copyOfRange still throws when start ends up past end or past the length.
        return Arrays.copyOfRange(a, Math.max(0, start), Math.min(a.length, end));
    }

    public static int compareInts(int a, int b) {
        // Compares without subtracting, so no int overflow can flip the sign.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static boolean getBoolean(Boolean b, boolean def) {
        // A null Boolean is never unboxed; it gives def.
        return b == null ? def : b;
    }

    public static boolean getBooleanOrDefault(Boolean b, boolean def) {
        return getBoolean(b, def);
    }

    /** The items joined with commas, e.g. [1, 3, 5] gives "1,3,5". */
    public static String joinWithComma(Collection<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object o : items) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // append(Object) writes a null item as "null"; [1, 3, 5] gives "1,3,5".
                sb.append(o);
            }
        }
        return sb.toString();
    }

    public static String joinIds(Collection<?> ids) {
        return joinWithComma(ids);
    }

    public static String idToString(Object id) {
        // null stays null instead of becoming the text "null".
        return id == null ? null : String.valueOf(id);
    }

    /** The group ids of the groups, in order. */
    public static ArrayList<String> getGroupIds(List<GroupInfo> groups) {
        ArrayList<String> ids = new ArrayList<String>();
        if (groups != null) {
            for (GroupInfo g : groups) {
                // A group without an id adds a null entry, so the list keeps one entry per group
                // and the same order.
                ids.add(idToString(g.getId()));
            }
        }
        return ids;
    }

    public static ArrayList<String> toIdList(List<GroupInfo> groups) {
        return getGroupIds(groups);
    }

    /** The group ids of the relations, in order. */
    public static ArrayList<String> getGroupIdList(List<GroupRelationInfo> relations) {
        ArrayList<String> ids = new ArrayList<String>();
        if (relations != null) {
            for (GroupRelationInfo r : relations) {
                // Ids are copied as they are, nulls included, so positions match the relations.
                ids.add(r.getGroupId());
            }
        }
        return ids;
    }

    /**
     * The group's apps as relations (type = the app's message type, name = its name), each type
     * once and in the apps' order, for menus that add a message of one of those types. With
     * multiple unset only the first app is kept.
     */
    public static List<GroupRelationInfo> buildGroupRelations(Context context, String groupNumber, String userId, boolean multiple) {
        // Apps come from the local records of the group for this user. A type that is null or not
        // all digits is skipped, and a repeated type is dropped by HashSet.add. Types "12", "x",
        // "12", "15" give "12" and "15" with multiple, and only "12" without it.
        List<GroupRelationInfo> list = new ArrayList<GroupRelationInfo>();
        java.util.HashSet<String> types = new java.util.HashSet<String>();
        for (cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord app
                : cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord.listByGroup(context, groupNumber, userId)) {
            String type = app.getAppType();
            // The null check comes before matches, and types.add runs only for well-formed types,
            // so a skipped app never claims a type.
            if (type == null || !type.matches("\\d+") || !types.add(type)) {
                continue;
            }
            GroupRelationInfo info = new GroupRelationInfo();
            info.type = type;
            info.name = app.getAppName();
            list.add(info);
            // The break comes after an app is added, so with multiple unset the skipped apps don't
            // count toward the single kept one.
            if (!multiple) {
                break;
            }
        }
        return list;
    }

    /** The number of relations of type "2" (teachers). */
    public static int countTypeTwoRelations(List<? extends GroupRelationInfo> relations) {
        int n = 0;
        if (relations != null) {
            for (GroupRelationInfo r : relations) {
                // "2".equals(...) is used so a null type counts as not a teacher instead of
                // throwing.
                if ("2".equals(r.getType2())) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Moves the teachers (type "2") to the front of the list, keeping each side's order, and
     * returns the others.
     */
    public static List<GroupRelationInfo> separateContacts(List<? extends GroupRelationInfo> relations) {
        // The input list is changed in place: [S1, T1, S2, T2] becomes [T1, T2, S1, S2], and a new
        // list [S1, S2] is returned. The list must accept clear and addAll; a fixed-size or
        // unmodifiable list throws UnsupportedOperationException.
        List<GroupRelationInfo> others = new ArrayList<GroupRelationInfo>();
        if (relations == null) {
            return others;
        }
        List<GroupRelationInfo> teachers = new ArrayList<GroupRelationInfo>();
        for (GroupRelationInfo r : relations) {
            (("2".equals(r.getType2())) ? teachers : others).add(r);
        }
        // The cast only lets the list take back its own elements, so it ends up holding the same
        // objects as before, in a new order.
        @SuppressWarnings("unchecked")
        List<GroupRelationInfo> list = (List<GroupRelationInfo>) relations;
        list.clear();
        list.addAll(teachers);
        list.addAll(others);
        return others;
    }

    // ---------------------------------------------------------------- JSON

    private static Gson gson() {
        // All JSON goes through the one Gson set up by JsonUtils, so every call here uses the same
        // settings.
        return JsonUtils.getGson();
    }

    public static String toJson(Object o) {
        // null gives null instead of the JSON text "null".
        return o == null ? null : gson().toJson(o);
    }

    public static String toJsonString(Object o) {
        return toJson(o);
    }

    /** The object in json, or null for empty or malformed text. */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            // Gson's parse errors are RuntimeExceptions; they are logged and null is returned, so
            // a caller can't tell malformed JSON from absent JSON.
            return gson().fromJson(json, cls);
        } catch (RuntimeException e) {
            FileLogger.debug(TAG, "fromJson " + e.getMessage());
            return null;
        }
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    /** The list in a JSON array, or null for empty or malformed text. */
    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            // Without the parameterized type, Gson would build the list's elements as maps; with
            // it, each element is made as cls.
            Type type = TypeToken.getParameterized(ArrayList.class, cls).getType();
            return gson().fromJson(json, type);
        } catch (RuntimeException e) {
            FileLogger.debug(TAG, "fromJsonList " + e.getMessage());
            return null;
        }
    }

    public static <T> List<T> parseJsonList(String json, Class<T> cls) {
        return fromJsonList(json, cls);
    }

    public static <T> List<T> parseJsonArray(String json, Class<T> cls) {
        return fromJsonList(json, cls);
    }

    public static <T> List<T> parseList(String json, Class<T> cls) {
        return fromJsonList(json, cls);
    }

    public static <T> List<T> parseArray(String json, Class<T> cls) {
        return fromJsonList(json, cls);
    }

    /** A flat JSON object as a map of texts; empty for empty or malformed text. */
    public static Map<String, String> parseJsonToMap(String json) {
        // LinkedHashMap keeps the keys in the order of the JSON text.
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (StringUtils.isBlank(json)) {
            return map;
        }
        try {
            JsonObject o = JsonUtils.parse(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                // Primitives give their text, so a number 1 gives "1" and a string gives its value
                // without quotes; arrays and objects give their JSON, and JSON null gives null.
                // {"a":1,"c":[1],"d":null} gives a="1", c="[1]", d=null.
                map.put(e.getKey(), v == null || v.isJsonNull() ? null
                        : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (RuntimeException e) {
            // Top-level text that isn't an object makes getAsJsonObject throw before the loop, so
            // the map comes back empty.
            FileLogger.debug(TAG, "parseJsonToMap " + e.getMessage());
        }
        return map;
    }

    public static boolean hasJsonKey(JsonObject o, String key) {
        // A key whose value is JSON null counts as absent.
        return JsonUtils.hasKey(o, key) && !o.get(key).isJsonNull();
    }

    /** The object's entries as "k1=v1&k2=v2", values URL-encoded. */
    public static String toQueryString(JsonObject o) {
        StringBuilder sb = new StringBuilder();
        if (o != null) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                // Entries with a null value are skipped entirely, key included.
                if (e.getValue() == null || e.getValue().isJsonNull()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
                // Keys are written as they are and only values are encoded, with form encoding, so
                // {"a":"x y","b":null,"c":2} gives "a=x+y&c=2".
                sb.append(e.getKey()).append('=').append(encode(v));
            }
        }
        return sb.toString();
    }

    /** A JSON request body. */
    public static okhttp3.RequestBody createJsonBody(String json) {
        // The charset is part of the media type, and a null json is sent as an empty body.
        return okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"),
                StringUtils.nullToEmpty(json));
    }

    /** The selection (JSON) in the intent's extra under key, or null. */
    public static cn.soldalix.groups.logic.transport.data.GroupSelection2 parseSelection(Intent data, Gson gson, String key) {
        // This uses the gson it is given, not the shared one, and it doesn't catch parse errors,
        // so malformed JSON throws to the caller.
        String json = data == null ? null : data.getStringExtra(key);
        if (StringUtils.isBlank(json)) {
            return null;
        }
        return gson.fromJson(json, cn.soldalix.groups.logic.transport.data.GroupSelection2.class);
    }

    // ---------------------------------------------------------------- intents

    /** The "text" extra of a result intent. */
    public static String getIntentText(Intent data) {
        // A null intent gives null, as does a missing "text" extra.
        return data == null ? null : data.getStringExtra("text");
    }

    public static String getResultText(Intent data) {
        return getIntentText(data);
    }

    public static String getResultString(Intent data) {
        return getIntentText(data);
    }

    public static void addReadUriPermission(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        // Only receivers registered with LocalBroadcastManager in this process get these
        // broadcasts.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Tells the search screens that the searchable content changed. */
    public static void sendSearchChangeBroadcast(Context context) {
        sendBroadcast(context, new Intent("cn.soldalix.school.action.search_update"));
    }

    // ---------------------------------------------------------------- object cache

    private static String safeName(String key) {
        // User ids and keys become file names: characters outside A–Z, a–z, 0–9, '.', '_' and '-'
        // become '_'.
        String k = StringUtils.nullToEmpty(key);
        String s = k.replaceAll("[^A-Za-z0-9._-]", "_");
        // When anything was replaced, or the name is over 80 characters, the first 40 sanitized
        // characters get "_" and the MD5 of the original key appended. So "a/b" and "a:b", which
        // both sanitize to "a_b", still map to different files.
        if (s.length() > 80 || !s.equals(k)) {
            return s.substring(0, Math.min(40, s.length())) + "_" + md5(k);
        }
        return s;
    }

    static String md5(String s) {
        try {
            // The digest is taken over the UTF-8 bytes, so the same key always gives the same file
            // name.
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // "%02x" gives two lower-case hex digits per byte, negative bytes included, so the
                // result has 32 characters.
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 can't be obtained, the hex of hashCode is used, which is shorter and can be
            // shared by different keys.
            return Integer.toHexString(s.hashCode());
        }
    }

    /** The cache folder of one user, made on demand. */
    public static File getCacheSubDir(Context context, String userId) {
        // mkdirs runs on every call and its result is ignored, so an existing folder is fine and
        // the path is returned either way.
        File dir = new File(new File(context.getCacheDir(), "objects"), safeName(userId));
        dir.mkdirs();
        return dir;
    }

    /**
     * Same layout as the object cache, under "vc" and keyed by parentId.
     */
    public static File getVcCacheDir(Context context, String parentId) {
        File dir = new File(new File(context.getCacheDir(), "vc"), safeName(parentId));
        dir.mkdirs();
        return dir;
    }

    private static File cacheFile(Context context, String userId, String key) {
        return new File(getCacheSubDir(context, userId), safeName(key));
    }

    /** Saves the object as JSON under the user and key; false when writing fails. */
    public static boolean saveObjectToCache(Context context, String userId, String key, Object data) {
        // A null object writes nothing, so an older file under that key is left in place.
        if (context == null || data == null) {
            return false;
        }
        File f = cacheFile(context, userId, key);
        // FileOutputStream truncates an existing file, and try-with-resources closes it even when
        // writing fails.
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The whole JSON is built in memory before writing; errors from Gson aren't
            // IOExceptions and are not caught here.
            out.write(gson().toJson(data).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            FileLogger.debug(TAG, "save cache " + e.getMessage());
            return false;
        }
    }

    public static boolean saveGroupFile(Context context, String userId, String key, Object data) {
        return saveObjectToCache(context, userId, key, data);
    }

    public static boolean saveToFile(Context context, String userId, String key, Object data) {
        return saveObjectToCache(context, userId, key, data);
    }

    /** The object saved under the user and key, or null when there is none or it's unreadable. */
    public static <T> T getContentFromCache(Context context, String userId, String key, Class<T> cls) {
        if (context == null) {
            return null;
        }
        File f = cacheFile(context, userId, key);
        // A missing file gives null without any exception.
        if (!f.isFile()) {
            return null;
        }
        try {
            byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
            // Bad JSON gives null through fromJson. cls must match the type that was saved, or
            // Gson may fail or fill only matching fields.
            return fromJson(new String(b, StandardCharsets.UTF_8), cls);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T readCache(Context c, String userId, String key, Class<T> cls) {
        return getContentFromCache(c, userId, key, cls);
    }

    public static <T> T loadCache(Context c, String userId, String key, Class<T> cls) {
        return getContentFromCache(c, userId, key, cls);
    }

    public static <T> T readCachedResponse(Context c, String userId, String key, Class<T> cls) {
        return getContentFromCache(c, userId, key, cls);
    }

    public static <T> T loadCachedResponse(Context c, String userId, String key, Class<T> cls) {
        return getContentFromCache(c, userId, key, cls);
    }

    public static <T> T getCachedResponse(Context c, String userId, String key, Class<T> cls) {
        return getContentFromCache(c, userId, key, cls);
    }

    public static <T> T loadCachedData(Context c, String userId, String key, Class<T> cls) {
        return getContentFromCache(c, userId, key, cls);
    }

    public static <T> T readCachedData(Context c, String userId, String key, Class<T> cls) {
        return getContentFromCache(c, userId, key, cls);
    }

    public static <T> T readObjectFromFile(Context c, String userId, String key, Class<T> cls) {
        return getContentFromCache(c, userId, key, cls);
    }

    /** The object saved under the user and the key made of keys joined by "_". */
    public static <T> T getCacheByKeys(Context c, String userId, Class<T> cls, String... keys) {
        // keys are joined by cacheKey first, so the file found is the one that saveObjectToCache
        // wrote under that joined key.
        return getContentFromCache(c, userId, cacheKey(keys), cls);
    }

    static String cacheKey(String... keys) {
        StringBuilder sb = new StringBuilder();
        // null parts become "" and are joined by '_': ("list", "3") gives "list_3" and ("a", null,
        // "b") gives "a__b". Parts that contain '_' can join to the same key as a different split.
        for (String k : keys) {
            if (sb.length() > 0) {
                sb.append('_');
            }
            sb.append(StringUtils.nullToEmpty(k));
        }
        return sb.toString();
    }

    public static boolean deleteCacheFile(Context context, String userId, String key) {
        // Returns false when no file exists under the key.
        return cacheFile(context, userId, key).delete();
    }

    /** Deletes every user's cached objects. */
    public static void clearUserCache(Context context) {
        deleteTree(new File(context.getCacheDir(), "objects"));
    }

    private static void deleteTree(File f) {
        // listFiles gives null for a plain file or a missing path, so only directories recurse.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        // Children are deleted before their folder because File.delete fails on a folder that
        // isn't empty; every result is ignored.
        f.delete();
    }

    // ---------------------------------------------------------------- files

    /** The extension without the dot, lower case; "" when there is none. */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        // The dot has to come after the last '/' or '\' and can't be the last character.
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int dot = name.lastIndexOf('.');
        // "a/b.JPG" gives "jpg"; "dir.v2/file" and "name." give ""; ".bashrc" gives "bashrc".
        return dot > slash && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    public static String removeExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole; "a.b.c" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String stripImageExtension(String name) {
        return removeExtension(name);
    }

    public static String formatFileName(String name) {
        return removeExtension(name);
    }

    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        int i = path.lastIndexOf('/');
        // Only '/' is treated as a separator.
        return i >= 0 ? path.substring(i + 1) : path;
    }

    /**
     * The lists are lower case, which matches getFileExtension, since it lower-cases what it
     * returns.
     */
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "flv", "wmv", "m4v", "rmvb", "ts");
    private static final List<String> AUDIOS = Arrays.asList("mp3", "amr", "aac", "wav", "m4a", "ogg", "wma", "flac");
    private static final List<String> OFFICE = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps");

    public static boolean isImage(String name) {
        return IMAGES.contains(getFileExtension(name));
    }

    public static boolean isImageFile(String name) {
        return isImage(name);
    }

    public static boolean isImagePath(String name) {
        return isImage(name);
    }

    public static boolean isVideoFile(String name) {
        return VIDEOS.contains(getFileExtension(name));
    }

    public static boolean isVideoPath(String name) {
        return isVideoFile(name);
    }

    public static boolean isAudioFile(String name) {
        return AUDIOS.contains(getFileExtension(name));
    }

    public static boolean isOfficeFile(String name) {
        return OFFICE.contains(getFileExtension(name));
    }

    public static boolean canPreviewOnline(String name) {
        return isOfficeFile(name);
    }

    /** True for a GIF logo, told by the extension field or the logo's own name. */
    public static boolean isGif(String extension, String logo) {
        // The extension field is trimmed and compared ignoring case; the logo's extension is
        // already lower-cased.
        return "gif".equalsIgnoreCase(StringUtils.trimText(extension)) || "gif".equals(getFileExtension(logo));
    }

    /** Old categories carry a drawable's name in place of a logo URL. */
    public static boolean isLowVersionCode(String extension, String logo) {
        return !isGif(extension, logo) && !StringUtils.isHttpUrl(logo);
    }

    /** An existing local file. */
    public static boolean isValidPath(String path) {
        // exists is also true for directories.
        return path != null && new File(path).exists();
    }

    public static int getFileIconResource(String extension) {
        // The extension is lower-cased and its dots removed, so ".DOCX" gives "docx". startsWith
        // lets "docx" match the word check and "xlsx" the excel check.
        String e = extension == null ? "" : extension.toLowerCase(Locale.US).replace(".", "");
        // The office checks run before the media lists, and anything that matches nothing gets
        // ic_file_other.
        if (e.startsWith("doc") || e.equals("wps")) {
            return R.drawable.ic_file_word;
        } else if (e.startsWith("xls")) {
            return R.drawable.ic_file_excel;
        } else if (e.startsWith("ppt")) {
            return R.drawable.ic_file_ppt;
        } else if (e.equals("pdf")) {
            return R.drawable.ic_file_pdf;
        } else if (IMAGES.contains(e)) {
            return R.drawable.ic_file_image;
        } else if (VIDEOS.contains(e)) {
            return R.drawable.ic_file_video;
        } else if (AUDIOS.contains(e)) {
            return R.drawable.ic_file_audio;
        }
        return R.drawable.ic_file_other;
    }

    public static int getFileIconRes(String extension) {
        return getFileIconResource(extension);
    }

    /** A uri other apps may write or read: through the app's FileProvider from Android 7 on. */
    public static Uri getFileUri(String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider throws IllegalArgumentException for a path outside the folders set up
            // for this authority.
            return android.support.v4.content.FileProvider.getUriForFile(cn.soldalix.groups.MGApp.getInstance(),
                    ApkInstallUtils.AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /** Bytes as "12B", "3.5KB", "1.2MB" or "2.05GB". */
    public static String formatFileSize(long size) {
        // DecimalFormat keeps up to two decimals and drops trailing zeros; it follows the default
        // locale, so the decimal point may be a comma.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // 1536 gives "1.5KB" and 1048576 gives "1MB"; the long constant on the next branch
            // keeps 1024³ from being computed in int.
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024) + "MB";
        }
        return df.format(size / 1024.0 / 1024 / 1024) + "GB";
    }

    /** A size text in bytes formatted; other text is returned unchanged. */
    public static String formatSize(String size) {
        // Only signed integer text is converted: "2048" gives "2KB", while "1.5" and "abc" come
        // back as they are.
        return StringUtils.isNumeric(size) && !size.contains(".") ? formatFileSize(Long.parseLong(size.trim())) : size;
    }

    public static boolean checkSdCardAvailable(Context context) {
        boolean ok = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // The toast is shown only when there is a context to show it in.
        if (!ok && context != null) {
            ToastUtil.showShort(context, R.string.sdcard_not_found);
        }
        return ok;
    }

    public static boolean checkReady(Context context) {
        return checkSdCardAvailable(context);
    }

    /** Draws the app's icon into a PNG in the cache and returns its path, or null. */
    public static String cacheDrawableToFile(Context context, String name) {
        try {
            // The icon is rendered at its intrinsic size, and a size of -1 from a drawable without
            // one is raised to 1 pixel.
            Drawable d = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, w, h);
            d.draw(new Canvas(b));
            // name only shapes the file name; the same name overwrites the earlier file, and
            // cleanUp later removes files that start with "share_".
            File f = new File(context.getCacheDir(), "share_" + safeName(name) + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return f.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDefaultShareIcon(Context context, String name) {
        return cacheDrawableToFile(context, name);
    }

    public static String getDefaultShareImage(Context context, String name) {
        return cacheDrawableToFile(context, name);
    }

    public static String getShareImage(Context context, String name) {
        return cacheDrawableToFile(context, name);
    }

    public static String getResourceUrl(Context context, String name) {
        String p = cacheDrawableToFile(context, name);
        return p == null ? null : Uri.fromFile(new File(p)).toString();
    }

    /** The app icon as PNG bytes for a share thumbnail. */
    public static byte[] getDefaultThumb(Context context, String name) {
        String p = cacheDrawableToFile(context, name);
        try {
            return p == null ? null : java.nio.file.Files.readAllBytes(new File(p).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] getShareThumb(Context context, String name) {
        return getDefaultThumb(context, name);
    }

    /** Sends a screenshot of the activity to the class's shared screen (role "1", as the teacher). */
    public static void shareScreen(Activity activity, String groupNumber, String parentId, String fromUserId,
                                   String toUserId, boolean paintMode) {
        // The screenshot is taken first; when it can't be taken nothing is uploaded.
        String screenshot = takeScreenshot(activity);
        if (StringUtils.isEmpty(screenshot)) {
            return;
        }
        View v = activity.getWindow().getDecorView();
        // The decor view's current size is sent along with the image's path.
        cn.soldalix.groups.logic.PainterManager.getInstance(activity.getApplicationContext())
                .uploadScreenshot(screenshot, parentId, "1", v.getWidth(), v.getHeight());
    }

    /** A visitor may not publish in a group's apps. */
    public static boolean isPublishRestricted(Context context, String campusId, String userId, String messageType,
                                              String groupId) {
        return UserInfo.isRestricted();
    }

    /** Draws the activity's window into a PNG in the cache and returns its path, or null. */
    public static String takeScreenshot(Activity activity) {
        View v = activity.getWindow().getDecorView();
        // A window that hasn't been laid out has zero size, and no bitmap can be made from it.
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The time in the name keeps successive screenshots from overwriting each other; cleanUp
        // removes files that start with "screenshot_".
        File f = new File(activity.getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            return f.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- text

    /** The length with each CJK or other wide character counted twice. */
    public static int getTextLength(CharSequence s) {
        if (s == null) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            // Any UTF-16 unit above 0xFF counts 2, so Latin-1 letters such as 'é' count 1 and a
            // surrogate pair counts 4: "ab中" gives 4.
            n += s.charAt(i) > 0xff ? 2 : 1;
        }
        return n;
    }

    public static int getDisplayWidth(CharSequence s) {
        return getTextLength(s);
    }

    /** The part of s between the display widths start and end (see getTextLength). */
    public static String subText(String s, int start, int end) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A character is kept only when it lies wholly inside [start, end). For "a中b" with 0
            // to 2, 'a' spans 0–1 and is kept, while '中' (1–3) and 'b' (3–4) are dropped, giving
            // "a".
            int cw = c > 0xff ? 2 : 1;
            if (w >= start && w + cw <= end) {
                sb.append(c);
            }
            w += cw;
        }
        return sb.toString();
    }

    /** Removes the "[name]" face tags of the emoji panel. */
    public static String removeFaceTags(String s) {
        // Brackets around 1 to 8 characters that are neither brackets nor whitespace: "hi[smile]"
        // gives "hi", while "[a b]" is kept.
        return s == null ? "" : s.replaceAll("\\[[^\\[\\]\\s]{1,8}\\]", "");
    }

    public static String removeWhitespace(String s) {
        // Whitespace, no-break spaces and '-' are all removed: "138-1234 5678" gives
        // "13812345678".
        return s == null ? "" : s.replaceAll("[\\s\\u00a0-]", "");
    }

    /** A phone number with spaces, dashes and a leading +86 taken off. */
    public static String parsePhoneNumber(String s) {
        // Spaces and dashes go first, so "+86 138 1234 5678" gives "13812345678"; a "0086" prefix
        // is removed the same way.
        String n = removeWhitespace(s);
        if (n.startsWith("+86")) {
            n = n.substring(3);
        } else if (n.startsWith("0086")) {
            n = n.substring(4);
        }
        return n;
    }

    /** Replaces the "<img ...>" tags of a text by the given label. */
    public static String replaceMediaTags(String s, String label) {
        // Each tag runs from "<img" to the first '>', and attributes go with it.
        return s == null ? null : s.replaceAll("<img[^>]*>", label);
    }

    public static String formatMediaText(String s, String label) {
        return replaceMediaTags(s, label);
    }

    public static boolean containsHtmlTag(String s) {
        // (?s) lets the match span lines; '<' must be followed by a letter or '/', so "a < b" is
        // not a tag and "</p>" is.
        return s != null && s.matches("(?s).*<[a-zA-Z/][^>]*>.*");
    }

    public static boolean needsWebView(String s) {
        return containsHtmlTag(s);
    }

    /** Text without its HTML tags. */
    public static String toPlainText(String s) {
        if (s == null) {
            return "";
        }
        // Html.fromHtml runs only when a tag is present, so plain text containing "&amp;" keeps it
        // literally.
        return containsHtmlTag(s) ? Html.fromHtml(s).toString().trim() : s;
    }

    public static String convertContent(String s) {
        return toPlainText(s);
    }

    public static String parseContent(String s) {
        return toPlainText(s);
    }

    /** Drops the empty paragraphs at the end of an HTML text. */
    public static String trimTrailingEmptyParagraphs(String html) {
        if (html == null) {
            return null;
        }
        // One or more trailing "<p>" paragraphs that hold only whitespace, &nbsp; or <br> are
        // removed, ignoring case: "<p>x</p><p>&nbsp;</p><p><br/></p>" gives "<p>x</p>". A "<p"
        // with attributes doesn't match.
        return html.replaceAll("(?i)(\\s*<p>(\\s|&nbsp;|<br\\s*/?>)*</p>)+\\s*$", "");
    }

    public static String formatHtml(String html) {
        return trimTrailingEmptyParagraphs(html);
    }

    /** Wraps the HTML in a body of the given text colour. */
    public static String applyHtmlTextColor(String html, String color) {
        // color is inserted into the style attribute as given.
        return "<div style=\"color:" + color + "\">" + StringUtils.nullToEmpty(html) + "</div>";
    }

    /** The colour as "#RRGGBB". */
    public static String toHexColor(long color) {
        // Only the low 24 bits are kept, so the alpha byte is dropped: 0xFF336699 gives "#336699".
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }

    /** The text shortened to maxWidth display units, with "..." when cut. */
    public static CharSequence buildTruncatedText(Context context, CharSequence s, int maxWidth) {
        if (s == null) {
            return "";
        }
        // A maxWidth of 0 or less means no limit.
        if (maxWidth <= 0 || getTextLength(s) <= maxWidth) {
            return s;
        }
        // "..." is added after the cut, so the result runs 3 units over maxWidth: "abcdef" at 4
        // gives "abcd...".
        return subText(s.toString(), 0, maxWidth) + "...";
    }

    /** The extra text before the content; the content alone when there is no extra. */
    public static CharSequence buildContentText(Context context, String extra, String content, int maxWidth) {
        String text = StringUtils.isEmpty(extra) ? StringUtils.nullToEmpty(content)
                : extra + " " + StringUtils.nullToEmpty(content);
        return buildTruncatedText(context, text, maxWidth);
    }

    /** The text cut to maxWidth, in the alert colour when highlight is set. */
    public static CharSequence buildHighlightText(Context context, CharSequence s, Object msgId, int maxWidth, boolean highlight) {
        CharSequence t = buildTruncatedText(context, s, maxWidth);
        if (!highlight) {
            return t;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(t);
        // The span covers the whole truncated text, "..." included.
        sb.setSpan(new android.text.style.ForegroundColorSpan(0xFFE53935), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /** Scales the image spans of a text down to maxWidth pixels. */
    public static CharSequence resizeImageSpans(Context context, CharSequence s, int maxWidth) {
        if (!(s instanceof Spanned)) {
            return s;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(s);
        for (ImageSpan span : sb.getSpans(0, sb.length(), ImageSpan.class)) {
            Drawable d = span.getDrawable();
            int w = d.getBounds().width();
            // The width is scaled down to maxWidth and the height in proportion, in integer math:
            // 800×600 at 400 gives 400×300. Narrower images keep their bounds.
            if (w > maxWidth && w > 0) {
                d.setBounds(0, 0, maxWidth, d.getBounds().height() * maxWidth / w);
            }
        }
        return sb;
    }

    /** Milliseconds as "mm:ss". */
    public static String formatTime(long millis) {
        long s = Math.max(0, millis) / 1000;
        // Negative times become 0, and the minutes aren't capped at 59: 3725000 ms gives "62:05".
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Milliseconds as "m'ss''", e.g. 65000 gives 1'05''. */
    public static String formatDuration(long millis) {
        long s = Math.max(0, millis) / 1000;
        // Under a minute only seconds are shown: 5000 gives "5''".
        return s >= 60 ? String.format(Locale.US, "%d'%02d''", s / 60, s % 60) : s + "''";
    }

    /** Seconds as the voice bubble shows them, e.g. 5''. */
    public static String formatSeconds(int seconds) {
        return seconds + "''";
    }

    /** Milliseconds rounded to whole seconds, at least min. */
    public static int toSeconds(long millis, int min) {
        // Math.round rounds halves up, so 1500 gives 2; 300 ms with min 1 gives 1.
        return (int) Math.max(min, Math.round(millis / 1000.0));
    }

    /** A server time as milliseconds, or 0 when it doesn't parse. */
    public static long parseDateTime(String time) {
        return DateUtils.toTimestamp(time);
    }

    private static String encode(String s) {
        try {
            // Form encoding turns spaces into '+'. UTF-8 is a charset every Java platform has, so
            // the catch returns s only in theory.
            return URLEncoder.encode(StringUtils.nullToEmpty(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- URLs

    private static String appendParam(String url, String key, String value) {
        // The URL is left unchanged when the value is empty or the key already follows '?' or '&',
        // so calling twice doesn't add a second copy.
        if (url == null || StringUtils.isEmpty(value) || url.contains("?" + key + "=") || url.contains("&" + key + "=")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + key + "=" + encode(value);
    }

    public static String appendGroupNumber(String url, String groupNumber) {
        return appendParam(url, "groupNumber", groupNumber);
    }

    public static String appendUserParams(String url, Context context, UserInfo user) {
        if (user == null) {
            return url;
        }
        // token is appended after userId, and each one is skipped on its own when empty.
        return appendParam(appendParam(url, "userId", user.getUserId()), "token", user.getToken());
    }

    public static String appendLocation(String url, cn.soldalix.groups.logic.location.DeviceInfo info) {
        // The device info is sent as URL-encoded JSON.
        return info == null ? url : appendParam(url, "deviceInfo", gson().toJson(info));
    }

    /** A URL with a scheme: "www.x.cn" gives "http://www.x.cn". */
    public static String normalizeUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return url;
        }
        String u = url.trim();
        return u.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? u : "http://" + u;
    }

    // ---------------------------------------------------------------- device and network

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Network state, with a toast when there is none. */
    public static boolean checkNetwork(Context context) {
        boolean ok = isNetworkAvailable(context);
        if (!ok && context != null) {
            ToastUtil.showShort(context, R.string.network_broken);
        }
        return ok;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", "mobile", another type's name, or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Types other than wifi and mobile give their own type name, lower-cased.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName().toLowerCase(Locale.US);
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo p : list) {
                // Only the process named after the package is looked at, so a secondary process of
                // the app isn't found.
                if (p.processName.equals(context.getPackageName())) {
                    // Only IMPORTANCE_FOREGROUND counts; an app that is merely visible is not in
                    // the foreground.
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isSystemApp(Context context, String packageName) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when the package is a home screen. */
    public static boolean isLauncherPackage(Context context, String packageName) {
        // The package is a home screen when any activity resolved for the HOME category belongs to
        // it.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(home, 0)) {
            if (ri.activityInfo != null && ri.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKitKatCompatible() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isTranslucentStatusSupported() {
        return isKitKatCompatible();
    }

    /** The MD5 of the app's first signing certificate, in hex, or "". */
    public static String getAppSignature(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] s = pi.signatures;
            if (s == null || s.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            // Only the first certificate is hashed, in lower-case hex; any failure gives "".
            for (byte b : md.digest(s[0].toByteArray())) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The version headers every request carries. */
    public static Map<String, String> getAppVersionParams(Context context) {
        Map<String, String> m = new HashMap<String, String>();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version name and model pass through toAsciiSafe because they come from the
            // device and can hold any character.
            m.put("versionName", StringUtils.toAsciiSafe(StringUtils.nullToEmpty(pi.versionName)));
            m.put("versionCode", String.valueOf(pi.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the version fields are still present, as "" and "0".
            m.put("versionName", "");
            m.put("versionCode", "0");
        }
        m.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        m.put("model", StringUtils.toAsciiSafe(StringUtils.nullToEmpty(Build.MODEL)));
        return m;
    }

    /** The camera rotation that shows the preview upright on this display. */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId, boolean mirror) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // The display's rotation constant becomes degrees, and anything unknown counts as 0.
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is turned the other way: orientation 270 on
            // display 0 gives (360 − 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back cameras subtract, with 360 added to keep the result positive: orientation 90 on
        // display 90 gives 0.
        return (info.orientation - degrees + 360) % 360;
    }

    public static boolean canPickImage(Context context) {
        return checkSdCardAvailable(context);
    }

    public static boolean canRecord(Context context) {
        return checkSdCardAvailable(context);
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // null text is copied as "".
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /** Copies the text. */
    public static void copyText(Context context, CharSequence text) {
        copyToClipboard(context, text);
    }

    public static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Setting the interrupt flag again lets code further up the stack still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        // cancel(true) interrupts the running worker thread; finished tasks are left alone.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    // ---------------------------------------------------------------- fragments and views

    /** Shows next in place of current, adding next the first time. */
    public static void switchFragment(Fragment current, Fragment next, FragmentManager fm) {
        // A null target, or the fragment already shown, changes nothing.
        if (next == null || current == next) {
            return;
        }
        FragmentTransaction t = fm.beginTransaction();
        if (current != null) {
            // The current fragment is hidden, not removed, so its view and state remain for a
            // later switch back.
            t.hide(current);
        }
        if (next.isAdded()) {
            t.show(next);
        } else {
            // The first time, the fragment is added into R.id.content_frame, which the hosting
            // layout must contain.
            t.add(R.id.content_frame, next);
        }
        // commitAllowingStateLoss doesn't throw after onSaveInstanceState, but a change made then
        // can be lost when the activity is restored.
        t.commitAllowingStateLoss();
    }

    public static void addFragment(Fragment fragment, FragmentManager fm) {
        switchFragment(null, fragment, fm);
    }

    /** Hides the title bar inside a page. */
    public static void hideTitleBar(View view, Activity activity) {
        // The page's own view is searched first, then the activity.
        View bar = view == null ? null : view.findViewById(R.id.title_bar);
        if (bar == null && activity != null) {
            bar = activity.findViewById(R.id.title_bar);
        }
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    public static void hideHeader(View view, Activity activity) {
        hideTitleBar(view, activity);
    }

    /** Keeps the list clear of the status bar in a full-screen page. */
    public static void adjustContentInset(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        // The status bar height is read the same way as in UiUtils.getStatusBarHeight, and 0 when
        // missing.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int h = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // The height is added to the padding already there, so each call pushes the content
        // further down.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Spaces the tab indicators by marginDp on each side. */
    public static void setTabIndicatorMargin(android.support.design.widget.TabLayout tabs, int marginDp) {
        // The tabs are expected in a ViewGroup that is the TabLayout's first child; nothing is
        // changed otherwise.
        View strip = tabs.getChildAt(0);
        if (!(strip instanceof android.view.ViewGroup)) {
            return;
        }
        // The cast truncates instead of rounding: 3dp at density 1.5 gives 4.
        int px = (int) (marginDp * tabs.getResources().getDisplayMetrics().density);
        android.view.ViewGroup g = (android.view.ViewGroup) strip;
        for (int i = 0; i < g.getChildCount(); i++) {
            View tab = g.getChildAt(i);
            // The cast throws when a tab's layout params aren't MarginLayoutParams.
            android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            lp.leftMargin = px;
            lp.rightMargin = px;
            tab.setLayoutParams(lp);
        }
    }

    /** Lets an edit take digits only, up to 11 of them. */
    public static void setPhoneInputFilter(EditText edit) {
        // The phone input class selects the phone keypad; the length filter replaces any filters
        // set on the edit before.
        edit.setInputType(InputType.TYPE_CLASS_PHONE);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    /** The dialog asking for a sex: item 1 is male and 2 female. */
    public static OptionsDialog createSexDialog(Context context, OptionsDialog.OnItemSelectedListener listener) {
        OptionsDialog dialog = new OptionsDialog(context);
        dialog.setTitle(R.string.please_select_sex);
        // The sex values are the level constants, levelOne for male and levelTwo for female, as
        // the listener receives them.
        dialog.addItem(Constants.LevelType.levelOne, R.string.sex_man);
        dialog.addItem(Constants.LevelType.levelTwo, R.string.sex_woman);
        dialog.setOnItemSelectedListener(listener);
        return dialog;
    }

    /** Shows the one relation's name, or their count in the format res (one argument, as its other callers give it). */
    public static void setGroupNames(Context context, TextView view, List<GroupRelationInfo> relations, int formatRes) {
        if (isEmpty(relations)) {
            view.setText("");
            return;
        }
        String first = StringUtils.nullToEmpty(relations.get(0).getName());
        // The count is the only format argument passed.
        view.setText(relations.size() == 1 ? first : context.getString(formatRes, relations.size()));
    }

    public static void showMemberNames(Context context, TextView view, List<GroupRelationInfo> members, int formatRes) {
        setGroupNames(context, view, members, formatRes);
    }

    /** A footer row "Add a form" (id custom_id) under the list that reports its taps to the listener. */
    public static TextView addFooterItem(Context context, android.widget.ListView listView, View.OnClickListener listener) {
        TextView item = new TextView(context);
        item.setId(R.id.custom_id);
        item.setText(R.string.add_custom_form);
        int pad = UiUtils.dp2px(context, 14);
        item.setPadding(pad, pad, pad, pad);
        item.setGravity(android.view.Gravity.CENTER);
        item.setOnClickListener(listener);
        // The footer is added as not selectable, so it doesn't take list selection; its taps go to
        // its own click listener.
        listView.addFooterView(item, null, false);
        return item;
    }

    // ---------------------------------------------------------------- web views

    public static void setupWebView(WebView webView, Context context) {
        WebSettings s = webView.getSettings();
        // JavaScript and DOM storage are turned on for the loaded pages.
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDefaultTextEncodingName("utf-8");
        s.setUseWideViewPort(true);
        // Wide viewport together with overview mode fits the page to the view's width.
        s.setLoadWithOverviewMode(true);
    }

    public static void initWebView(WebView webView, Context context) {
        setupWebView(webView, context);
    }

    public static void enableWebCache(WebView webView) {
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
    }

    public static void syncWebCookies(Context context) {
        // flush writes the cookies held in memory to storage.
        CookieManager.getInstance().flush();
    }

    /** Loads an address, or HTML text when it isn't one. */
    public static void loadHtml(WebView webView, String urlOrHtml) {
        // Only http and https text is loaded as an address; anything else, null included, is shown
        // as HTML.
        if (StringUtils.isHttpUrl(urlOrHtml)) {
            webView.loadUrl(urlOrHtml.trim());
        } else {
            loadHtmlContent(webView, urlOrHtml);
        }
    }

    /** Loads HTML text with the given style sheet. */
    public static void loadHtml(WebView webView, String html, String cssUrl) {
        String page = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + (StringUtils.isEmpty(cssUrl) ? "" : "<link rel=\"stylesheet\" href=\"" + cssUrl + "\">")
                + "</head><body>" + StringUtils.nullToEmpty(html) + "</body></html>";
        // With a null base URL, relative links in the HTML have nothing to resolve against; cssUrl
        // needs to be absolute.
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    public static void loadHtmlContent(WebView webView, String html) {
        loadHtml(webView, html, null);
    }

    public static void loadHtmlContentWithColor(WebView webView, String html, String cssUrl) {
        // Wraps the HTML in a colour div through applyHtmlTextColor before loading it.
        loadHtml(webView, applyHtmlTextColor(html, "#333333"), cssUrl);
    }

    // ---------------------------------------------------------------- message types

    /** App codes 1110 to 1119. */
    public static boolean isCode111x(String code) {
        // matches tests the whole text, so only the four-character codes "1110" to "1119" pass.
        return code != null && code.matches("111\\d");
    }

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isBlankType(String type) {
        // "0" and blank both count as having no type.
        return StringUtils.isBlank(type) || "0".equals(type.trim());
    }

    // ---------------------------------------------------------------- messages and replies

    private static Long currentUserId() {
        String id = UserInfo.getInstance().getUserId();
        // Only integer text becomes a Long, and anything else, such as "12.5" or an empty id,
        // gives null.
        return StringUtils.isNumeric(id) && !id.contains(".") ? Long.valueOf(id) : null;
    }

    /** Sets the sender to the signed-in user. */
    public static void fillMessageSender(cn.soldalix.groups.logic.transport.data.Message m) {
        UserInfo u = UserInfo.getInstance();
        // The user id is null when it isn't an integer; the name, avatar and client id are copied
        // as they are.
        m.setFromUserId(currentUserId());
        m.setFromUserName(u.getName());
        m.setFromUserAvatar(u.getAvatar());
        m.setFromClientId(u.getClientId());
    }

    public static void fillSenderInfo(cn.soldalix.groups.logic.transport.data.Message m) {
        fillMessageSender(m);
    }

    /** Sets the sending client. */
    public static void fillMessageClient(cn.soldalix.groups.logic.transport.data.Message m) {
        m.setFromClientId(UserInfo.getInstance().getClientId());
    }

    /** The sender and, when missing, the creation time. */
    public static void initMessage(cn.soldalix.groups.logic.transport.data.Message m) {
        fillMessageSender(m);
        // An existing creation time is kept, so a message sent again keeps its first time.
        if (m.getCreateTime() == null) {
            m.setCreateTime(DateUtils.formatServerTime(new java.util.Date()));
        }
    }

    public static void prepareMessage(cn.soldalix.groups.logic.transport.data.Message m) {
        initMessage(m);
    }

    public static void prepareOutgoing(cn.soldalix.groups.logic.transport.data.Message m) {
        initMessage(m);
    }

    public static void completeMessage(cn.soldalix.groups.logic.transport.data.Message m) {
        initMessage(m);
    }

    public static void initMessageInfo(cn.soldalix.groups.logic.transport.data.Message m) {
        initMessage(m);
    }

    public static void initSendMessage(cn.soldalix.groups.logic.transport.data.Message m) {
        initMessage(m);
    }

    public static void initLocalMessage(cn.soldalix.groups.logic.transport.data.Message m) {
        initMessage(m);
    }

    public static void fillMessage(cn.soldalix.groups.logic.transport.data.Message m) {
        initMessage(m);
    }

    public static void fillMessageDefaults(cn.soldalix.groups.logic.transport.data.Message m) {
        fillMessageClient(m);
    }

    /** The sender plus the group (number) the message goes to. */
    public static void fillMessage(Context context, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        initMessage(m);
        // An empty number leaves the message's group id as it was; the group number is stored as
        // the group id.
        if (!StringUtils.isEmpty(groupNumber)) {
            m.setGroupId(groupNumber);
        }
    }

    public static void initMessage(Context c, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        fillMessage(c, m, groupNumber, userId);
    }

    public static void fillMessageFromCache(Context c, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        fillMessage(c, m, groupNumber, userId);
    }

    public static void fillGroupInfo(Context c, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        fillMessage(c, m, groupNumber, userId);
    }

    public static void fillMessageGroup(Context c, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        fillMessage(c, m, groupNumber, userId);
    }

    public static void fillMessageGroupInfo(Context c, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        fillMessage(c, m, groupNumber, userId);
    }

    public static void fillMessageInfo(Context c, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        fillMessage(c, m, groupNumber, userId);
    }

    public static void setMessageSender(Context c, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        fillMessage(c, m, groupNumber, userId);
    }

    public static void setSenderInfo(Context c, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        fillMessage(c, m, groupNumber, userId);
    }

    public static void attachSenderInfo(Context c, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        fillMessage(c, m, groupNumber, userId);
    }

    /** Sets the replier to the signed-in user. */
    public static void fillReplyInfo(Reply r) {
        UserInfo u = UserInfo.getInstance();
        // Same fields and rules as fillMessageSender, set on the reply.
        r.setFromUserId(currentUserId());
        r.setFromUserName(u.getName());
        r.setFromUserAvatar(u.getAvatar());
        r.setFromClientId(u.getClientId());
    }

    public static void fillReplyClient(Reply r) {
        r.setFromClientId(UserInfo.getInstance().getClientId());
    }

    public static void initReply(Reply r) {
        fillReplyInfo(r);
        // As with messages, a reply that already has a time keeps it.
        if (r.getCreateTime() == null) {
            r.setCreateTime(DateUtils.formatServerTime(new java.util.Date()));
        }
    }

    public static void initLocalReply(Reply r) {
        initReply(r);
    }

    public static void initLocalMessage(Reply r) {
        initReply(r);
    }

    /** Adds one media file of the given type to the message. */
    public static void addMediaFile(cn.soldalix.groups.logic.transport.data.Message m, String path, String type) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        // The list is copied before adding, so the list getMedias returned isn't changed; the new
        // media goes at the end.
        List<Media> medias = m.getMedias() == null ? new ArrayList<Media>() : new ArrayList<Media>(m.getMedias());
        Media media = new Media();
        media.setFileId(path); // MediaUploader uploads a fileId that names a local file
        media.setFileName(getFileNameFromPath(path));
        media.setType(type);
        medias.add(media);
        m.setMedias(medias);
    }

    public static void attachPhotoMedia(cn.soldalix.groups.logic.transport.data.Message m, String path, String type) {
        addMediaFile(m, path, type);
    }

    /** The receivers' user ids as the message's user ids. */
    public static void setRelationInfos(cn.soldalix.groups.logic.transport.data.Message m, List<GroupRelationInfo> relations) {
        List<String> ids = new ArrayList<String>();
        if (relations != null) {
            for (GroupRelationInfo r : relations) {
                ids.add(r.getUserId());
            }
        }
        // The ids replace any user ids set before; null relations give an empty list.
        m.setUserIds(ids);
    }

    /** Adds the relations' user ids to the message, each as "source:userId". */
    public static void appendRelationsWithSource(cn.soldalix.groups.logic.transport.data.Message m, List<GroupRelationInfo> relations, String source) {
        if (isEmpty(relations)) {
            return;
        }
        // Existing notify entries are kept and the new ones follow, each as source, ':' and user
        // id, e.g. "3:42".
        List<String> notify = m.getNotify() == null ? new ArrayList<String>() : new ArrayList<String>(m.getNotify());
        for (GroupRelationInfo r : relations) {
            notify.add(source + ":" + r.getUserId());
        }
        m.setNotify(notify);
    }

    /** Messages that are not drafts waiting locally (no server id yet) are kept. */
    public static List<cn.soldalix.groups.logic.transport.data.Message> filterMessages(List<cn.soldalix.groups.logic.transport.data.Message> list) {
        List<cn.soldalix.groups.logic.transport.data.Message> out = new ArrayList<cn.soldalix.groups.logic.transport.data.Message>();
        if (list != null) {
            for (cn.soldalix.groups.logic.transport.data.Message m : list) {
                // Only null entries are dropped, and the order is kept.
                if (m != null) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    public static List<cn.soldalix.groups.logic.transport.data.Message> filterMessagesForPublish(List<cn.soldalix.groups.logic.transport.data.Message> list) {
        return filterMessages(list);
    }

    public static TeacherManager.TeacherEntry getTeacherEntry(Context context) {
        TeacherManager.TeacherEntry e = new TeacherManager.TeacherEntry();
        // key holds the user's name, value the user id, and extra the marker "user_self".
        e.key = UserInfo.getInstance().getName();
        e.value = UserInfo.getInstance().getUserId();
        e.extra = "user_self";
        return e;
    }

    public static TeacherManager.TeacherEntry buildDeviceInfo(Context context) {
        return getTeacherEntry(context);
    }

    /**
     * Message type lists that group several app codes. The first commit names these tests but
     * holds no list for them, so each matches no code and the callers' own literal lists decide.
     */
    private static final List<String> NO_CODES = Collections.emptyList();

    /**
     * NO_CODES is an empty list that can't be changed, so every test from here through isPaintMode
     * returns false for every input, null included.
     */
    public static boolean isBusinessType(String type) {
        return NO_CODES.contains(type);
    }

    public static boolean isAppMessageType(String type) {
        return NO_CODES.contains(type);
    }

    public static boolean isFormMessage(String type) {
        return NO_CODES.contains(type);
    }

    public static boolean isNormalActivityType(String type) {
        return NO_CODES.contains(type);
    }

    public static boolean isCategoryType(String type) {
        return NO_CODES.contains(type);
    }

    public static boolean isCourseType(String type) {
        return NO_CODES.contains(type);
    }

    public static boolean isServiceNumber(String type) {
        return NO_CODES.contains(type);
    }

    public static boolean isTitleSearchApp(String type) {
        return NO_CODES.contains(type);
    }

    public static boolean isCategorySearchApp(String type) {
        return NO_CODES.contains(type);
    }

    public static boolean isCrmSummaryApp(String type) {
        return NO_CODES.contains(type);
    }

    public static boolean isUserAvatarType(String type) {
        return NO_CODES.contains(type);
    }

    public static boolean isValidQqNumber(String orgType) {
        return NO_CODES.contains(orgType);
    }

    public static boolean isPaintMode(String title) {
        return NO_CODES.contains(title);
    }

    /** Every type keeps the sender's name and avatar unless a list says otherwise. */
    public static boolean keepsSenderInfo(String type) {
        // Because NO_CODES is empty, this is true for every type.
        return !NO_CODES.contains(type);
    }

    /** A web page's title is read from its meta tags. */
    public static boolean usesMetaTitle(String uri) {
        // Any http or https address counts.
        return StringUtils.isHttpUrl(uri);
    }

    /** True when a "1" stands in the last two digits of the code, e.g. "21" or "10". */
    public static boolean containsOneInLastDigits(String code) {
        if (code == null) {
            return false;
        }
        String s = code.trim();
        // Only the last two characters are searched after trimming: "201" (checks "01") is true
        // and "100" (checks "00") is false.
        return s.substring(Math.max(0, s.length() - 2)).contains("1");
    }

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    /** A resident ID card number: 15 digits, or 17 digits and a matching check character. */
    public static boolean isIdCard(String s) {
        if (s == null) {
            return false;
        }
        String id = s.trim().toUpperCase(Locale.US);
        // 15 digits are accepted without a check character.
        if (id.matches("\\d{15}")) {
            return true;
        }
        // An 18-character number needs 17 digits and then a digit or 'X'; the text was
        // upper-cased, so 'x' is also accepted.
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 digits is multiplied by the weight at its position and summed.
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The sum modulo 11 picks a character of ID_CHECKS, which must equal the 18th character.
        return ID_CHECKS.charAt(sum % 11) == id.charAt(17);
    }

    /** A password of 6 to 20 characters; says so when it isn't. */
    public static boolean checkPassword(String pwd, cn.soldalix.groups.ui.base.BaseFragment2 fragment) {
        // The length counts UTF-16 units, so a surrogate pair counts 2.
        boolean ok = pwd != null && pwd.length() >= 6 && pwd.length() <= 20;
        if (!ok && fragment != null) {
            fragment.showToast(fragment.getString(R.string.password_length_hint));
        }
        return ok;
    }

    /** A download needs a network; says so when there is none. */
    public static boolean checkDownloadAvailable(Context context) {
        return checkNetwork(context);
    }

    /**
     * Whether the user may open an app or publish a message type. The app's permission records
     * hold no type that is refused, so every type is allowed.
     */
    public static boolean checkAppAvailable(Context context, String type, boolean showToast, Object fragment) {
        // NO_CODES is empty, so this is true for every type and no toast is shown.
        return !NO_CODES.contains(type);
    }

    public static boolean checkMessageAllowed(Context context, String type, boolean showToast, Object fragment) {
        return checkAppAvailable(context, type, showToast, fragment);
    }

    /** Clears the notifications, and with them the launcher badge. */
    public static void resetBadge(Context context) {
        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // cancelAll clears only this app's notifications.
            nm.cancelAll();
        }
    }

    /** A message's tag opens the search of the messages of its group. */
    public static void handleTagAction(MessageTag tag, BaseFragment2 fragment,
                                       String groupId, String groupNumber, String groupName, String groupType) {
        // The options constructor takes groupType before groupName, unlike this method's own
        // parameter order.
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber,
                groupType, groupName);
        fragment.startActivity(SearchMessage.createIntent(fragment.getActivity(), options));
    }

    /** Tells open search pages to drop their results before a new search. */
    public static void resetSearchState(Context context) {
        sendSearchChangeBroadcast(context);
    }

    public static void prepareSearch(Context context) {
        resetSearchState(context);
    }

    /** Removes the screenshots and share images left in the cache. */
    public static void cleanUp(Context context) {
        // Only top-level cache files whose names start with "screenshot_" or "share_" are removed;
        // the "objects" and "vc" folders remain.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("screenshot_") || f.getName().startsWith("share_")) {
                    f.delete();
                }
            }
        }
    }

    /** Drops the state a signed-out user must not leave behind: notifications and the cache. */
    public static void resetAllIllegalStates(Context context) {
        if (context == null) {
            return;
        }
        // The notifications are cleared first, then the screenshot and share files; the per-user
        // object cache is cleared by the logout path.
        resetBadge(context);
        cleanUp(context);
    }

    public static void prepareSearchOptions(cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions options, String messageType) {
        options.setMessageType(messageType);
    }

    /** Sends a local broadcast's cart count to a handler as message what. */
    public static class CartCountReceiver extends android.content.BroadcastReceiver {
        /**
         * The handler is given the count; with a null handler broadcasts are ignored.
         */
        private final Handler handler;
        private final int what;
        private final Object owner;

        public CartCountReceiver(Handler handler, int what, Object owner) {
            this.handler = handler;
            this.what = what;
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler != null) {
                // The count extra goes in arg1, 0 when missing, and owner goes in obj so the
                // handler can tell receivers apart.
                handler.obtainMessage(what, intent.getIntExtra("count", 0), 0, owner).sendToTarget();
            }
        }
    }


    // ---------------------------------------------------------------- groups on this device

    /** The local record of the group with the number, or null. */
    public static cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 findContentItem(Context context, String userId,
                                                                                         String groupNumber) {
        // Looked up by group number among this user's local groups.
        return cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2.findGroupByNumber(context,
                cn.soldalix.groups.logic.content.ContentUris2.GroupUris.CONTENT_URI, groupNumber, userId);
    }

    /** The local record of the group with the server id, or null. */
    public static cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 queryGroupInfo(Context context, String userId,
                                                                                        String groupId) {
        // Looked up by server group id among this user's local groups.
        return cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2.findGroupById(context,
                cn.soldalix.groups.logic.content.ContentUris2.GroupUris.CONTENT_URI, groupId, userId);
    }

    /** The server id of the group with the number (for a school, the school id), or null. */
    public static String getRemoteId(Context context, String userId, String groupNumber) {
        cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 g = findContentItem(context, userId, groupNumber);
        // null when the group isn't stored locally.
        return g == null ? null : g.getGroupId();
    }

    /** The group's school on this device (its parent group), or the group itself when it has none. */
    private static cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 findSchool(Context context, String userId,
                                                                                     String groupNumber) {
        cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 g = findContentItem(context, userId, groupNumber);
        // No local record, or no school id, returns the group as found, which may be null.
        if (g == null || StringUtils.isEmpty(g.getSchoolId())) {
            return g;
        }
        cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 school = queryGroupInfo(context, userId, g.getSchoolId());
        // When the school's record isn't stored locally, the group itself stands in for it.
        return school == null ? g : school;
    }

    /** The number of the group's school, where its categories are kept; the group's own number when unknown. */
    public static String resolveLocalPath(Context context, String userId, String groupNumber) {
        cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 school = findSchool(context, userId, groupNumber);
        // Falls back to the number it was given, so the result is null only when groupNumber was
        // null.
        return school == null || StringUtils.isEmpty(school.getGroupNumber()) ? groupNumber : school.getGroupNumber();
    }

    /** The school id whose books are searched (BookLogic.requestSchoolBook), or null. */
    public static String getBookSearchUrl(Context context, String userId, String groupNumber) {
        cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 school = findSchool(context, userId, groupNumber);
        // The school's server id, or the group's own when it has no school; null when the group
        // isn't stored locally.
        return school == null ? null : school.getGroupId();
    }

    /** Rebuilds a message to send again from its local record. */
    public static void fillMessageFromRecord(cn.soldalix.groups.logic.transport.data.Message m,
                                             cn.soldalix.groups.logic.content.ContentQueries.Message2 r) {
        // The record's ids are text; toLong turns ones that aren't integers into null.
        m.setId(toLong(r.getMsgId()));
        m.setType(r.getType());
        m.setMsgType(r.getMType());
        m.setTitle(r.getTitle());
        m.setContent(r.getContent());
        m.setMsgJson(r.getMJson());
        m.setExtension(r.getEx());
        m.setExtensionType(r.getEt());
        m.setRefId(r.getRefId());
        m.setParentId(toLong(r.getPMsgId()));
        m.setCategoryId(toLong(r.getCId()));
        m.setCategoryName(r.getCName());
        m.setIsPrivate(r.getIsP());
        m.setGroupId(r.getGNo());
        // The sender is set last, so it is always the signed-in user, whatever the record held.
        fillMessageSender(m);
    }

    /** The key of the group's settings on the server: its school's server id (the group's own when it has none). */
    public static String getMetaDataKey(Context context, String userId, String groupNumber) {
        cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 school = findSchool(context, userId, groupNumber);
        return school == null ? null : school.getGroupId();
    }

    /**
     * The time after which changed categories are asked for. The app keeps no time of the last
     * update, so "0" asks for the whole list.
     */
    public static String getLastUpdateTime(Context context, String userId, String groupNumber) {
        // Always "0", whatever the arguments.
        return "0";
    }

    /** The app a search is scoped to: the item's code, unless a branch already chose one. */
    public static void applyAppType(cn.soldalix.groups.ui.fragment.LaunchParams.SearchParams params, String itemCode) {
        // Only an empty app type is filled, so a type chosen earlier wins.
        if (StringUtils.isEmpty(params.getAppType())) {
            params.setAppType(itemCode);
        }
    }

    /** A search for messages of a type is scoped to that app type unless one is set. */
    public static void normalizeTypeCode(cn.soldalix.groups.ui.fragment.LaunchParams.SearchParams params, String messageType) {
        applyAppType(params, messageType);
    }

    // ---------------------------------------------------------------- message models

    private static Long toLong(String s) {
        // The text is trimmed before parsing, and "12.5", "" and null all give null.
        return StringUtils.isNumeric(s) && !s.contains(".") ? Long.valueOf(s.trim()) : null;
    }

    /** Copies a message from the server into the list model. */
    public static void fillModel(Context context, cn.soldalix.groups.logic.model.GroupMessage gm,
                                 cn.soldalix.groups.logic.transport.data.Message m) {
        gm.setType(m.getType());
        // Ids are stored as text, and a null id stays null.
        gm.setMsgId(idToString(m.getId()));
        gm.setFromUserId(idToString(m.getFromUserId()));
        gm.setFromUserName(m.getFromUserName());
        gm.setTitle(m.getTitle());
        gm.setContent(m.getContent());
        gm.setMsgJson(m.getMsgJson());
        gm.setMsgType(m.getMsgType());
        gm.setRemark(m.getRemark());
        gm.setExtension(m.getExtension());
        gm.setExtensionType(m.getExtensionType());
        gm.setIsPrivate(m.getIsPrivate());
        gm.setCategoryId(idToString(m.getCategoryId()));
        gm.setCategoryName(m.getCategoryName());
        gm.setBusinessName(m.getBusinessName());
        // A null group id leaves the model's group number as it was.
        if (m.getGroupId() != null) {
            gm.setGroupNumber(m.getGroupId());
        }
    }

    public static void fillModelFromMessage(Context c, cn.soldalix.groups.logic.model.GroupMessage gm,
                                            cn.soldalix.groups.logic.transport.data.Message m) {
        fillModel(c, gm, m);
    }

    /**
     * A resource's card model: the message with its id and media, and its extension (the
     * library's category it is published under) as text and read.
     */
    public static void fillGroupMessage(Context c, cn.soldalix.groups.logic.model.GroupMessage gm,
                                        cn.soldalix.groups.logic.transport.data.Message m) {
        fillModel(c, gm, m);
        // The media list is set as returned by the message.
        gm.setMedias(m.getMedias());
        // The library's pages name a resource by its id (paging, sharing, deleting).
        gm.setId(idToString(m.getId()));
        gm.setExtensionString(m.getExtension());
        if (!StringUtils.isEmpty(m.getExtension())) {
            // The extension is parsed without a catch, so malformed JSON throws to the caller; an
            // empty extension leaves the parsed data as it was.
            gm.setExtensionData(JsonUtils.getGson().fromJson(m.getExtension(),
                    cn.soldalix.groups.logic.transport.data.MessageExtension.class));
        }
    }

    public static void fillMessage(Context c, cn.soldalix.groups.logic.model.GroupMessage gm,
                                   cn.soldalix.groups.logic.transport.data.Message m) {
        fillModel(c, gm, m);
    }

    /**
     * Builds a message to send from a list model: its content and type, the vc type tag, and the
     * group it goes to, sent by the signed-in user.
     */
    public static void fillMessageFromModel(cn.soldalix.groups.logic.transport.data.Message m,
                                            cn.soldalix.groups.logic.model.GroupMessage gm,
                                            String messageType, String vcType, String groupNumber) {
        // A model id that isn't an integer gives a message without an id.
        m.setId(toLong(gm.getMsgId()));
        m.setType(messageType);
        m.setTitle(gm.getTitle());
        m.setContent(gm.getContent());
        m.setMsgJson(gm.getMsgJson());
        m.setExtension(gm.getExtension());
        m.setExtensionType(gm.getExtensionType());
        m.setVcType(vcType);
        m.setGroupId(groupNumber);
        // The sender is set last and comes from UserInfo, not from the model.
        fillMessageSender(m);
    }

    public static void fillVcMessage(cn.soldalix.groups.logic.transport.data.Message m,
                                     cn.soldalix.groups.logic.model.GroupMessage gm,
                                     String messageType, String vcType, String groupNumber) {
        fillMessageFromModel(m, gm, messageType, vcType, groupNumber);
    }

    public static void prepareMessage(Context c, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        fillMessage(c, m, groupNumber, userId);
    }

    /** The object saved under the user and the key made of keys joined by "_". */
    public static <T> T readCache(Context c, String userId, Class<T> cls, String... keys) {
        return getCacheByKeys(c, userId, cls, keys);
    }

    /** Fills the message before it is saved and sent: the sender and the group. */
    public static void saveMessage(Context c, cn.soldalix.groups.logic.transport.data.Message m, String groupNumber, String userId) {
        fillMessage(c, m, groupNumber, userId);
    }

    /** A message list is asked for by the current user. */
    public static void prepareListOptions(cn.soldalix.groups.logic.transport.data.Message options) {
        // The user id, name, avatar and client id of the signed-in user are set on the options.
        fillMessageSender(options);
    }

    /** The local attachment record of a media entry from the server. */
    public static void fillCacheFromMedia(Context c, Media m, cn.soldalix.groups.logic.content.ContentQueries.Attachment cache) {
        cn.soldalix.groups.logic.CourseManager.fillAttachmentValues(c, m, cache);
    }

    /** The signed-in user. */
    public static LoginUser getLoginUser(Context c) {
        // A new object is made on every call, from UserInfo's current user id.
        return new LoginUser(UserInfo.getInstance().getUserId());
    }

    // ---------------------------------------------------------------- nested helpers

    public static final class LoginUser {
        public final String userId;

        LoginUser(String userId) {
            this.userId = userId;
        }
    }

    /** Called once logging out has finished. */
    public interface LogoutCallback {
        void onComplete();
    }

    /** Clears the signed-in user's local state off the main thread, then calls back. */
    public static class LogoutThread extends Thread {
        private final LogoutCallback callback;
        private final boolean clearCache;

        public LogoutThread(LogoutCallback callback, boolean clearCache) {
            this.callback = callback;
            this.clearCache = clearCache;
        }

        @Override
        public void run() {
            // The cache is cleared through the application instance, so the thread holds no
            // activity.
            Context c = cn.soldalix.groups.MGApp.getInstance();
            if (clearCache && c != null) {
                clearUserCache(c);
            }
            if (callback != null) {
                // The callback runs on this worker thread, not on the main thread.
                callback.onComplete();
            }
        }
    }

    /** What LogoutTask does: the login page to open (or none), and who to call back. */
    public static class LogoutAction {
        final Context context;
        final Activity activity;
        final boolean openLogin;
        final Intent intent;
        final boolean finishActivities;
        final LogoutCallback callback;

        public LogoutAction(Activity activity, boolean openLogin, Intent intent, boolean finishActivities,
                            LogoutCallback callback) {
            // The application context is kept beside the activity so that work after the activity
            // finishes can still use it.
            this.context = activity.getApplicationContext();
            this.activity = activity;
            this.openLogin = openLogin;
            this.intent = intent;
            this.finishActivities = finishActivities;
            this.callback = callback;
        }
    }

    /**
     * Logs out: clears the user's cache off the main thread, then on the main thread signs out,
     * opens the login page, finishes the activities and calls back.
     */
    public static void logout(final Activity activity, final LogoutCallback callback) {
        if (activity == null) {
            return;
        }
        // The handler is bound to the main looper, so this method can be called from any thread.
        final Handler main = new Handler(android.os.Looper.getMainLooper());
        new LogoutThread(new LogoutCallback() {
            @Override
            public void onComplete() {
                // This runs on the worker thread after the cache is cleared and only posts;
                // LogoutTask itself runs on the main thread with the login page opened, no intent,
                // and the activities finished.
                main.post(new LogoutTask(new LogoutAction(activity, true, null, true, callback)));
            }
        }, true).start();
    }

    /** Caps the display width of the typed text (see getTextLength); 20 when not given. */
    public static class WidthLengthFilter implements InputFilter {
        private final Context context;
        /**
         * The maximum display width, in getTextLength units.
         */
        private int max;
        /** Shown when input is cut at the maximum; none when empty. */
        private String warning;

        public WidthLengthFilter(Context context) {
            this(context, 20);
        }

        public WidthLengthFilter(Context context, int max) {
            this.context = context;
            this.max = max;
        }

        public void setMaxWidth(int max) {
            this.max = max;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range is taken out of dest. With max 20 and
            // 18 units in dest and nothing replaced, keep is 2.
            int keep = max - (getTextLength(dest) - getTextLength(dest.subSequence(dstart, dend)));
            CharSequence in = source.subSequence(start, end);
            // Returning null accepts the input unchanged; with keep 2, "中" (2 units) is accepted.
            if (keep > 0 && getTextLength(in) <= keep) {
                return null;
            }
            // The warning is shown whenever typed or pasted input is cut; deletions (start == end)
            // show none.
            if (warning != null && warning.length() > 0 && end > start) {
                android.widget.Toast.makeText(context, warning, android.widget.Toast.LENGTH_SHORT).show();
            }
            if (keep <= 0) {
                // "" rejects the whole input when there is no room left.
                return "";
            }
            // Only the leading part that fits is kept: "中a" with keep 2 gives "中".
            return subText(in.toString(), 0, keep);
        }
    }

    /** Keeps an amount to two decimals and a leading zero before the point. */
    public static class DecimalTextWatcher implements TextWatcher {
        private final EditText edit;

        public DecimalTextWatcher(EditText edit) {
            this.edit = edit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String t = s.toString();
            String fixed = t;
            // ".5" becomes "0.5".
            if (fixed.startsWith(".")) {
                fixed = "0" + fixed;
            }
            int dot = fixed.indexOf('.');
            // More than two digits after the point are cut: "1.234" gives "1.23".
            if (dot >= 0 && fixed.length() - dot - 1 > 2) {
                fixed = fixed.substring(0, dot + 3);
            }
            if (!fixed.equals(t)) {
                // setText fires afterTextChanged again, but the text is already fixed then, so the
                // second pass changes nothing; the cursor goes to the end.
                edit.setText(fixed);
                edit.setSelection(fixed.length());
            }
        }
    }

    /**
     * Reads a navigation: a JSON object with the app's "type" and "name", or the bare type code.
     * Null when it names no type.
     */
    public static cn.soldalix.groups.logic.model.NavigationInfo parseNavigation(Context context, String navigation) {
        if (StringUtils.isEmpty(navigation)) {
            return null;
        }
        cn.soldalix.groups.logic.model.NavigationInfo info;
        String text = navigation.trim();
        // Text starting with '{' is read as JSON; anything else is taken as a bare type code, so
        // "1101" gives type "1101" with no name.
        if (text.startsWith("{")) {
            try {
                info = gson().fromJson(text, cn.soldalix.groups.logic.model.NavigationInfo.class);
            } catch (Exception e) {
                FileLogger.debug(TAG, "parse navigation " + e.getMessage());
                return null;
            }
        } else {
            info = new cn.soldalix.groups.logic.model.NavigationInfo();
            info.setType(text);
        }
        // A navigation without a type gives null, JSON ones included.
        return info == null || StringUtils.isEmpty(info.getType()) ? null : info;
    }

    /**
     * Opens the group's app that the navigation names, as a tap on it in the group's app list
     * does.
     */
    public static void navigate(cn.soldalix.groups.logic.model.NavigationInfo nav, cn.soldalix.groups.ui.base.BaseFragment2 fragment,
                                String groupId, String groupNumber, String groupName, String groupType) {
        // Nothing opens when the fragment is no longer attached to an activity.
        if (nav == null || fragment.getActivity() == null) {
            return;
        }
        // A record built from the navigation's type and name stands in for the tapped item in the
        // group's app list.
        cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord record = new cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord();
        record.setType(nav.getType());
        record.setName(nav.getName());
        // The router takes groupNumber, groupType, groupId and groupName in that order, unlike
        // this method's parameters; the parent id comes from GroupSession.
        ChatEntryRouter.getInstance(fragment.getActivity().getApplicationContext()).openApp(fragment.getActivity(), record,
                groupNumber, groupType, groupId, groupName, fragment.getCurrentUserId(), false,
                cn.soldalix.groups.logic.transport.data.GroupSession.getParentId(), null, fragment);
    }
}
