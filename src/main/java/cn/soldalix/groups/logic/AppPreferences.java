/*
 * Stores and reads the app's small settings as key–value pairs in one private SharedPreferences
 * file named "default_v2". Every accessor reaches that file through getPreferences, whether it is
 * handed a Context or uses MGApp.getInstance(), so both kinds see the same values. Each setter
 * opens an editor, writes one or more keys and hands it to EditorUtils.apply, except a few that
 * call commit() or apply() themselves. Each getter supplies a fixed default for when nothing was
 * saved. Dates are stored as strings from DateUtils.formatDate and read back through
 * DateUtils.parseDate. Some keys append a user, course, group or device name to a fixed prefix, so
 * one value is kept per such name.
 */
package cn.soldalix.groups.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.EditorUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Date;

/**
 * 软件参数配置管理<br />
 * 保存在本地配置文件夹中
 */
@SuppressLint("CommitPrefEdits")
public class AppPreferences {

    /**
     * 最后验证版本的时间
     *
     * @param context 上下文
     * @param time    时间
     */
    public static void saveVersionCheckTime(Context context, Date time) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("version_last_check_time", DateUtils.formatDate(context, time));
        // The editor is handed to EditorUtils.apply instead of being committed here, which is why
        // the class suppresses lint's CommitPrefEdits check.
        EditorUtils.apply(editor);

    }

    /**
     * 获取当前版本号
     *
     * @param context 上下文
     * @return 当前版本号
     */
    public static int getCurrVersionCode(Context context) {
        // Returns 0 until saveCurrVersionCode has stored a value.
        return getPreferences(context).getInt("curr_version_code", 0);
    }

    /**
     * 保存最后欢迎页面封面图片更新的时间
     *
     * @param context 上下文
     * @param time    时间
     */
    public static void saveWelcomeCoverTime(Context context, Date time) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("welcome_cover_last_time", DateUtils.formatDate(context, time));
        EditorUtils.apply(editor);
    }

    /**
     * 保存用户最后登陆的时间
     *
     * @param context 上下文
     * @param time    时间
     */
    public static void saveUserLastLoginTime(Context context, Date time) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("USER_LAST_LOGIN_TIME", DateUtils.formatDate(context, time));
        EditorUtils.apply(editor);
    }

    /**
     * 保存被替下线通知的消息
     *
     * @param context 上下文
     * @param message 消息
     */
    public static void saveKickOutMessage(Context context, String message) {
        // Uses commit() rather than EditorUtils.apply, so the message is written to disk before
        // this returns; commit's boolean result is not checked.
        getPreferences(context).edit().putString("kick_out_message", message).commit();
    }

    /**
     * 获取被替下线通知的消息
     *
     * @param context 上下文
     * @return 消息
     */
    public static String getKickOutMessage(Context context) {
        // Returns null when no message was saved or after clearKickOutMessage has removed the key.
        return getPreferences(context).getString("kick_out_message", null);
    }

    /**
     * 保存随时上次登陆的账号
     *
     * @param context 上下文
     * @param name    登陆账号
     */
    public static void saveLastLoginAccountName(Context context, String name) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        // SharedPreferences treats putString(key, null) as a removal, so a null name deletes the
        // entry and getLastLoginAccountName then returns null.
        editor.putString("last_login_account_name", name);
        EditorUtils.apply(editor);
    }

    /**
     * Reads the string written by saveVersionCheckTime or by saveNewVersionInfo; a missing or
     * empty value yields null instead of a parsed date, so callers must handle null.
     */
    public static Date getVersionLastCheckTime(Context context) {
        final SharedPreferences sp = getPreferences(context);
        String version = sp.getString("version_last_check_time", "");
        if (StringUtils.isEmpty(version)) {
            return null;
        }

        return DateUtils.parseDate(context, version);
    }

    /**
     * Returns 0 until saveLastKeyboardHeight has stored a height.
     */
    public static int getLastKeyboardHeight(Context context) {
        final SharedPreferences sp = getPreferences(context);
        return sp.getInt("last_keyboard_height", 0);
    }

    public static String getLastLoginAccountName(Context context) {
        final SharedPreferences sp = getPreferences(context);
        return sp.getString("last_login_account_name", null);
    }

    /**
     * Returns the formatted string exactly as saveUserLastLoginTime stored it, not a parsed Date,
     * and null when it was never saved.
     */
    public static String getUserLastLoginTime(Context context) {
        final SharedPreferences sp = getPreferences(context);
        return sp.getString("USER_LAST_LOGIN_TIME", null);
    }


    /**
     * Defaults to the string "-1", not null, when saveKeyReciteLastScoreType was never called.
     */
    public static String getKeyReciteLastScoreType(Context context) {
        final SharedPreferences sp = getPreferences(context);
        return sp.getString("key_recite_last_score_type", "-1");
    }

    /**
     * Reads "time" as a string, the type saveTime writes; returns null when the key is absent.
     */
    public static String getTime(Context context) {
        final SharedPreferences sp = getPreferences(context);
        return sp.getString("time", null);
    }

    /**
     * MODE_MULTI_PROCESS has the platform check the file for changes made by other processes each
     * time getSharedPreferences is called, and every accessor calls this method afresh. The
     * InlinedApi suppression covers that flag.
     */
    @SuppressLint("InlinedApi")
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("default_v2",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns 0 until saveKeyShopRedot has stored a value.
     */
    public static int getKeyShopRedot(Context context) {
        return getPreferences(context).getInt("key_shop_redot", 0);
    }

    /**
     * The boxed Boolean comes from a primitive getBoolean with default false, so it is never null.
     */
    public static Boolean isStudentParent(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean("student_parent", false);
    }


    public static int getHasUnfilledOrders(Context context) {
        return getPreferences(context).getInt("key_has_unfilled_orders", 0);
    }

    public static int getUserGuideVersion(Context context) {
        return getPreferences(context).getInt("user_guide_version", 0);
    }

    public static int getVersionCodeNew(Context context) {
        return getPreferences(context).getInt("version_code_new", 0);
    }

    /**
     * Defaults to 1, the same status default getNewVersionInfo uses, so both readers agree when no
     * version info was saved.
     */
    public static int getVersionStatusNew(Context context) {
        return getPreferences(context).getInt("version_status_new", 1);
    }

    /**
     * Works like getVersionLastCheckTime: an absent or empty string gives null; otherwise the text
     * saved by saveWelcomeCoverTime is parsed.
     */
    public static Date getWelcomeCoverLastTime(Context context) {
        final SharedPreferences sp = getPreferences(context);
        String time = sp.getString("welcome_cover_last_time", "");
        if (StringUtils.isEmpty(time)) {
            return null;
        }

        return DateUtils.parseDate(context, time);
    }


    /**
     * The flag is stored as the string "1" or "0", not as a boolean. It is true only after
     * markFirstLogin has written "1"; it is false while the key is absent or holds any other text.
     */
    public static boolean isFirstLogin(Context context) {
        final SharedPreferences sp = getPreferences(context);
        String firstLogin = sp.getString("first_login", "0");
        return "1".equals(firstLogin);
    }

    /**
     * Returns true while the saved count is below 2, so counts 0 and 1 give true and 2 or more
     * give false. Nothing here increments the count; callers must pass the new total to
     * saveShowFloatingLayer.
     */
    public static boolean shouldShowFloatingLayer(Context context) {
        final SharedPreferences sp = getPreferences(context);
        int showCount = sp.getInt("show_floating_layer", 0);
        return 2 > showCount;
    }

    /**
     * Rebuilds a new VersionInfo from the keys saveNewVersionInfo writes. Missing keys fall back
     * to 0, empty strings and status 1.
     */
    public static CheckVersionUpdateResp.VersionInfo getNewVersionInfo(Context context) {
        final SharedPreferences sp = getPreferences(context);
        CheckVersionUpdateResp.VersionInfo vi = new CheckVersionUpdateResp.VersionInfo();
        vi.setBuildCount(sp.getInt("version_code_new", 0));
        vi.setCurrentVersion(sp.getString("version_name_new", ""));
        vi.setDownloadUri(sp.getString("version_url_new", ""));
        vi.setFileSize(sp.getLong("version_size_new", 0));
        vi.setStatus(sp.getInt("version_status_new", 1));
        vi.setVersionDesc(sp.getString("version_desc_new", ""));
        return vi;
    }

    /**
     * 标记已经登陆过
     *
     * @param context 上下文
     */
    public static void markFirstLogin(Context context) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("first_login", "1");
        EditorUtils.apply(editor);
    }

    public static void saveLastKeyboardHeight(Context context, int height) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("last_keyboard_height", height);
        EditorUtils.apply(editor);
    }

    public static void saveUserGuideVersion(Context context, int userGuideVersion) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("user_guide_version", userGuideVersion);
        EditorUtils.apply(editor);
    }

    public static void saveTime(Context context, String time) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("time", time);
        EditorUtils.apply(editor);
    }

    /**
     * Any key may be passed, and it shares the file with the fixed keys above, so reusing one of
     * their names reads that setting. An absent key gives false, and a key holding a non-boolean
     * value makes getBoolean throw ClassCastException.
     */
    public static boolean getBooleanByKey(Context context, String key) {
        final SharedPreferences sp = getPreferences(context);
        return sp.getBoolean(key, false);
    }

    public static void saveNewVersionInfo(Context context, CheckVersionUpdateResp.VersionInfo vi) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        // Also stamps version_last_check_time with the current time, so getVersionLastCheckTime
        // returns this moment after new version info is saved.
        editor.putString("version_last_check_time", DateUtils.formatDate(context, new Date()));
        editor.putInt("version_code_new", vi.getBuildCount());
        editor.putString("version_name_new", vi.getCurrentVersion());
        editor.putString("version_desc_new", vi.getVersionDesc());
        editor.putString("version_url_new", vi.getDownloadUri());
        editor.putLong("version_size_new", vi.getFileSize());
        editor.putInt("version_status_new", vi.getStatus());
        // commit() writes all seven keys together before returning, unlike the apply-based
        // setters.
        editor.commit();
    }


    public static String getDiary(Context context) {
        final SharedPreferences sp = getPreferences(context);
        return sp.getString("diary", "");
    }


    /**
     * Stores the count as given; shouldShowFloatingLayer compares it with 2.
     */
    public static void saveShowFloatingLayer(Context context, int count) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("show_floating_layer", count);
        EditorUtils.apply(editor);
    }

    public static void saveVcScreen(Context context, int screen) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("vc_screen", screen);
        EditorUtils.apply(editor);
    }

    public static void saveKeyShopRedot(Context context, int redot) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("key_shop_redot", redot);
        EditorUtils.apply(editor);
    }

    public static void saveHasUnfilledOrders(Context context, int lastCount) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("key_has_unfilled_orders", lastCount);
        EditorUtils.apply(editor);
    }

    public static void saveKeyReciteLastScoreType(Context context, String id) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_recite_last_score_type", id);
        EditorUtils.apply(editor);

    }

    public static void saveKeyShopRedotTime(Context context, Date time) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_shop_redot_time", DateUtils.formatDate(context, time));
        EditorUtils.apply(editor);
    }

    public static void saveLanguage(Context context, String name) {
        // Written with commit(), so the language is on disk before this returns.
        getPreferences(context).edit().putString("language", name).commit();
    }


    public static void saveHomeWorkLastScoreType(Context context, String id) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_home_work_last_score_type", id);
        EditorUtils.apply(editor);
    }

    public static String getHomeWorkLastScoreType(Context context) {
        final SharedPreferences sp = getPreferences(context);
        return sp.getString("key_home_work_last_score_type", "-1");
    }

    public static String getHomeWorkLastScoreTypeId(Context context) {
        final SharedPreferences sp = getPreferences(context);
        return sp.getString("key_home_work_last_score_type_id", "-1");
    }


    public static String getLanguage(Context context) {
        // Returns "auto" when saveLanguage was never called.
        return getPreferences(context).getString("language", "auto");
    }

    /**
     * Returns true while floating_guide_version is below 1. Once markFloatingGuideShown has stored
     * 1, it returns false.
     */
    public static boolean isFloatingGuideNeeded() {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        int version = sp.getInt("floating_guide_version", 0);
        return 1 > version;
    }

    public static void saveDiary(Context context, String diary) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("diary", diary);
        EditorUtils.apply(editor);
    }


    public static void saveHomeWorkLastScoreTypeId(Context context, String id) {
        final SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_home_work_last_score_type_id", id);
        EditorUtils.apply(editor);

    }

    public static void saveReviewMethod(String reviewMethod) {
        // Takes no Context and uses the application instance, so it can be called from code
        // without one.
        final SharedPreferences sp = getPreferences(MGApp.getInstance());
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_review_method", reviewMethod);
        EditorUtils.apply(editor);
    }

    public static void markFloatingGuideShown() {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("floating_guide_version", 1);
        EditorUtils.apply(editor);
    }

    /**
     * Defaults to -1 when saveViotModelTab never ran, which keeps "nothing saved" apart from
     * position 0.
     */
    public static int getViotModelTab() {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        return sp.getInt("key_viot_model_tab", -1);
    }

    public static String getReviewMethod() {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        // Defaults to the string "0" when no review method was saved.
        return sp.getString("key_review_method", "0");
    }

    public static int getCardShowType(String user) {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        // The user is appended to the prefix with no separator, and String.format writes null as
        // "null". User "u7" gives the key "card_show_typeu7"; null gives "card_show_typenull".
        // Defaults to 1.
        return sp.getInt(String.format("card_show_type%s", user), 1);
    }

    public static String getStringByKey(String key) {
        // Goes through getAppPreferences, which opens the same file as every other accessor; an
        // absent key gives null.
        final SharedPreferences sp = getAppPreferences();
        return sp.getString(key, null);
    }

    public static void saveDomainConfigUrl(String url) {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_domain_config_url", url);
        EditorUtils.apply(editor);
    }

    /**
     * Reads "time" as a long, the type saveCodeAndTime writes, and defaults to 0.
     */
    public static long getSavedTimeMillis() {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        return sp.getLong("time", 0L);
    }


    public static void clearKickOutMessage(Context context) {
        // After the key is removed, getKickOutMessage falls back to null.
        EditorUtils.apply(getPreferences(context).edit().remove("kick_out_message"));

    }


    public static void saveAppShowStyle(String user, String type) {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        final SharedPreferences.Editor editor = sp.edit();
        // Keeps one style per user under "ket_app_show_style_<user>"; getAppShowStyle reads the
        // same key and defaults to "1".
        editor.putString(String.format("ket_app_show_style_%s", user), type);
        EditorUtils.apply(editor);
    }

    public static void saveStringByKey(String name, String value) {
        final SharedPreferences sp = getAppPreferences();
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, value);
        EditorUtils.apply(editor);
    }

    public static boolean isStartFromOtherApp() {
        final SharedPreferences sp = getPreferences(MGApp.getInstance());
        return sp.getBoolean("start_from_other_app", false);
    }

    /**
     * Returns null until saveCodeAndTime has stored a code.
     */
    public static String getCode() {
        final SharedPreferences sp = getPreferences(MGApp.getInstance());
        return sp.getString("code", null);
    }

    /**
     * 保存当前版本号
     *
     * @param context 上下文
     * @param version 版本号
     */
    public static void saveCurrVersionCode(Context context, int version) {
        SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("curr_version_code", version);
        EditorUtils.apply(editor);
    }

    public static void saveBooleanByKey(Context context, String key, boolean value) {
        SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        EditorUtils.apply(editor);
    }

    public static void saveBooleansByKeys(Context context, String[] keys, boolean value) {
        SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        // All keys go into one editor and one apply call, so they change together. An empty array
        // applies no change, and a null array throws NullPointerException in the for-each.
        for (String temp : keys) {
            editor.putBoolean(temp, value);
        }
        EditorUtils.apply(editor);
    }

    public static void saveTeacherInfo(Context context, String key, String value, String extra) {
        SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        // The three puts are chained on one editor and applied together: value goes to
        // teacher_name, extra to user_type and key to teacher_id.
        EditorUtils.apply(editor.putString("teacher_name", value).putString("user_type", extra).putString("teacher_id", key));
    }

    public static void loadTeacherInfo(Context context, TeacherManager.TeacherEntry te) {
        final SharedPreferences sp = getPreferences(context);
        String name = sp.getString("teacher_name", "");
        String key = sp.getString("teacher_id", null);
        String extra = sp.getString("user_type", null);
        // te.key receives the stored teacher_name and te.value the stored teacher_id. A missing
        // name gives "" and a missing id or type gives null. When te is null, the values are read
        // and discarded.
        if (te != null) {
            te.key = name;
            te.value = key;
            te.extra = extra;
        }
    }

    public static void saveBleDevice(Context context, BleDevice bleDevice, String userId, boolean remove) {
        SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        if (bleDevice != null) {
            // The key is "ble_device_<deviceName>_<userId>"; device "B1" and user "42" give
            // "ble_device_B1_42", so one entry is kept per device and user. With remove true the
            // entry is deleted; otherwise the device is stored as Gson JSON. A null bleDevice
            // writes nothing.
            String bleName = String.format("ble_device_%s_%s", bleDevice.deviceName, userId);
            String value = JsonUtils.getGson().toJson(bleDevice);
            if (remove) {
                editor.remove(bleName);
            } else {
                editor.putString(bleName, value);
            }
            EditorUtils.apply(editor);
        }
    }

    public static String getBleDevice(Context context, String name, String userId) {
        SharedPreferences sp = getPreferences(context);
        // Returns the raw JSON saved by saveBleDevice, or null when the entry is absent or was
        // removed; parsing is left to the caller.
        return sp.getString(String.format("ble_device_%s_%s", name, userId), null);
    }

    public static void saveStudentParent(Context context, boolean isStudentParent) {
        SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("student_parent", isStudentParent);
        EditorUtils.apply(editor);
    }


    public static void saveSortType(Context context, String cacheName, int type) {
        SharedPreferences sp = getPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        String key = String.format("key_sort_type_%s", cacheName);
        // Calls apply() on the editor directly rather than through EditorUtils.apply. These
        // "key_sort_type_" keys are separate from the "sort_mode_" keys of saveSortMode.
        editor.putInt(key, type).apply();
    }

    /**
     * Returns 1 when nothing was saved for this cacheName; a null cacheName builds
     * "key_sort_type_null".
     */
    public static Integer getSortType(Context context, String cacheName) {
        String key = String.format("key_sort_type_%s", cacheName);
        SharedPreferences sp = getPreferences(context);
        return sp.getInt(key, 1);
    }

    public static void savePlayIdAndUrl(String value, String name, String group) {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(String.format("key_play_id_and_url_%s_%s", name, group), value);
        EditorUtils.apply(editor);
    }

    public static String getPlayIdAndUrl(String name, String group) {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        // Defaults to the string "1" when nothing was saved for this name and group.
        return sp.getString(String.format("key_play_id_and_url_%s_%s", name, group), "1");
    }

    public static void saveViotModelTab(int position) {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("key_viot_model_tab", position);
        EditorUtils.apply(editor);
    }

    public static void saveCardShowType(String username, int index) {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt(String.format("card_show_type%s", username), index);
        EditorUtils.apply(editor);
    }

    public static String getAppShowStyle(String user) {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        return sp.getString(String.format("ket_app_show_style_%s", user), "1");
    }

    public static void saveCodeAndTime(String code, long time) {
        SharedPreferences sp = getAppPreferences();
        final SharedPreferences.Editor editor = sp.edit();
        // Code and time share one editor and are applied together.
        editor.putString("code", code);
        editor.putLong("time", time);
        EditorUtils.apply(editor);
    }

    public static void saveStartFromOtherApp(boolean isStartFromOtherApp) {
        SharedPreferences sp = getPreferences(MGApp.getInstance());
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("start_from_other_app", isStartFromOtherApp);
        EditorUtils.apply(editor);
    }


    private static SharedPreferences getAppPreferences() {
        // Used by the methods that take no Context; it opens the same file as
        // getPreferences(context).
        return getPreferences(MGApp.getInstance());
    }


    // ---- settings kept for screens of the logic part's callers ----

    public static void saveHandOverContent(Context context, String content) {
        EditorUtils.apply(getPreferences(context).edit().putString("hand_over_content", content));
    }

    public static String getHandOverContent(Context context) {
        return getPreferences(context).getString("hand_over_content", null);
    }

    public static void saveHomeworkScoreType(Context context, String type) {
        EditorUtils.apply(getPreferences(context).edit().putString("homework_score_type", type));
    }

    public static String getHomeworkScoreType(Context context) {
        return getPreferences(context).getString("homework_score_type", null);
    }

    public static void saveScoreType(Context context, String type) {
        EditorUtils.apply(getPreferences(context).edit().putString("score_type", type));
    }

    public static String getScoreType(Context context) {
        return getPreferences(context).getString("score_type", null);
    }

    public static void saveScoreTypeId(Context context, String id) {
        EditorUtils.apply(getPreferences(context).edit().putString("score_type_id", id));
    }

    public static String getScoreTypeId(Context context) {
        return getPreferences(context).getString("score_type_id", null);
    }

    /** The member sort order chosen for a group. */
    public static void saveSortMode(Context context, String groupNumber, int mode) {
        // The group number is concatenated straight after "sort_mode_", so each group keeps its
        // own mode.
        EditorUtils.apply(getPreferences(context).edit().putInt("sort_mode_" + groupNumber, mode));
    }

    public static void setVcState(Context context, int state) {
        EditorUtils.apply(getPreferences(context).edit().putInt("vc_state", state));
    }

    /** Remembers the lesson last played in a course for a user. */
    public static void setLastPlayed(String playId, String courseId, String userId) {
        // The key is "last_played_<courseId>_<userId>", so course "c1" and user "42" give
        // "last_played_c1_42". Concatenation writes null ids as "null". getLastPlayed builds the
        // same key and returns null when it is absent.
        EditorUtils.apply(getPreferences(MGApp.getInstance()).edit()
                .putString("last_played_" + courseId + "_" + userId, playId));
    }

    public static String getLastPlayed(String courseId, String userId) {
        return getPreferences(MGApp.getInstance()).getString("last_played_" + courseId + "_" + userId, null);
    }

    /** Whether the group card's notice tip was shown once; false until setNoticeTipShown. */
    public static Boolean isNoticeTipShown(Context context) {
        return getPreferences(context).getBoolean("notice_tip_shown", false);
    }

    public static void setNoticeTipShown(Context context, boolean shown) {
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("notice_tip_shown", shown);
        EditorUtils.apply(editor);
    }

    /** Whether the dark header style is chosen; off unless saved under "dark_style". */
    public static boolean isDarkStyle() {
        return getPreferences(MGApp.getInstance()).getBoolean("dark_style", false);
    }
}
