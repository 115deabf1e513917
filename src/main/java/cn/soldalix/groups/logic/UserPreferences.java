/*
 * Stores per-user settings and cached objects in Android SharedPreferences. Every value lives in a
 * file named "usr" plus the user id, opened through getPreferences. The private key helpers build
 * keys by joining a fixed prefix with the user id and, for scoped values, a group id and a type.
 * Objects are saved as JSON strings and parsed back by their own fromJson-style methods, and a
 * missing or empty string reads as null. Most methods take an explicit context and user id, while
 * some use the app instance and the user logged in through UserInfo. The last group of methods
 * only forwards to earlier ones, so both names reach the same keys.
 */
package cn.soldalix.groups.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.EntityList;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.InfoListResp;
import cn.soldalix.groups.logic.transport.data.CourseResp2;
import cn.soldalix.groups.logic.transport.data.ExtraDataResp;
import cn.soldalix.groups.logic.transport.data.MessageInfo;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.SelectableItem;
import cn.soldalix.groups.logic.transport.data.StudyTimer;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.EditorUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;

/**
 * Every member is static and the class keeps no fields; all state is in the preference files.
 * Edits are committed inside EditorUtils.commit, which the CommitPrefEdits lint check cannot see
 * from here.
 */
@SuppressLint("CommitPrefEdits")
public class UserPreferences {

    /**
     * Opens an editor on the current user's file, looked up from UserInfo at each call, so after a
     * user switch it writes to the new user's file.
     */
    private static SharedPreferences.Editor getEditor() {
        return getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId()).edit();
    }

    /**
     * Reader counterpart of getEditor, likewise bound to the user logged in at call time rather
     * than to a passed id.
     */
    private static SharedPreferences getDefaultPreferences() {
        return getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId());
    }

    /**
     * The file name is "usr" followed by userId, e.g. "usr42" for "42"; a null userId formats as
     * "usrnull". The InlinedApi suppression covers the MODE_MULTI_PROCESS flag combined here with
     * MODE_PRIVATE.
     */
    @SuppressLint("InlinedApi")
    public static SharedPreferences getPreferences(Context context, String userId) {
        return context.getSharedPreferences(String.format("usr%s", userId), Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }

    /**
     * Joins six parts with underscores, e.g. ("u1", "g2", "p", "s", "t") gives
     * "cache_person_u1_g2_p_s_t". The user id repeats inside a file that is already per user, and
     * any null part appears as "null".
     */
    private static String getPersonCacheKey(String userId, String groupId, String parentName, String student, String type) {
        return String.format("%s_%s_%s_%s_%s_%s", "cache_person", userId, groupId, parentName, student, type);
    }

    /**
     * Same layout as the person key minus the type; the distinct prefixes keep the to and cc
     * selections for one student from overwriting each other.
     */
    private static String getCacheToPersonKey(String userId, String groupId, String parentName, String student) {
        return String.format("%s_%s_%s_%s_%s", "cache_to_person", userId, groupId, parentName, student);
    }

    private static String getCacheCcPersonKey(String userId, String groupId, String parentName, String student) {
        return String.format("%s_%s_%s_%s_%s", "cache_cc_person", userId, groupId, parentName, student);
    }

    private static String getCategoryCacheKey(String userId, String groupId, String type) {
        return String.format("%s_%s_%s_%s", "cache_category", userId, groupId, type);
    }

    private static String getPraxisCategoryKey(String userId, String groupId, String type) {
        return String.format("%s_%s_%s_%s", "cache_praxis_category", userId, groupId, type);
    }

    /**
     * Unlike the other helpers, the group id comes before the user id, e.g.
     * "last_publish_app_g2_u1".
     */
    private static String getLastPublishAppKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "last_publish_app", groupId, userId);
    }

    private static String getEvaluateOnKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "is_evaluate_on", userId, groupId);
    }

    private static String getGroupMessageTimeKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "get_group_message_time", userId, groupId);
    }

    private static String getResourceLibKey(String userId, String groupId, String type) {
        return String.format("%s_%s_%s_%s", "resource_lib_key", userId, groupId, type);
    }

    /**
     * The bulk setGroupRelationTs calls this with an empty group id to get the shared prefix, e.g.
     * "group_relation_list_u1_".
     */
    private static String getGroupRelationListKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "group_relation_list", userId, groupId);
    }

    /**
     * Shares the prefix "praxis_info" with getPraxisInfoKey but has no type part, e.g.
     * "praxis_info_u1_g2" versus "praxis_info_u1_g2_t".
     */
    private static String getPraxisInfoGroupKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "praxis_info", userId, groupId);
    }

    private static String getPraxisInfoKey(String userId, String groupId, String type) {
        return String.format("%s_%s_%s_%s", "praxis_info", userId, groupId, type);
    }

    private static String getSearchModelKey(String userId, String groupId, String type) {
        return String.format("%s_%s_%s_%s", "cache_search_model", userId, groupId, type);
    }

    private static String getVisualRangKey(String userId, String groupId, String type) {
        return String.format("%s_%s_%s_%s", "visual_rang", userId, groupId, type);
    }

    private static String getHideVcMessageTipKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "hide_vc_message_tip", userId, groupId);
    }

    private static String getPeriodAttendanceKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "period_attendance", userId, groupId);
    }

    private static String getResourceCourseInfoKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "cache_resource_course_info", userId, groupId);
    }

    private static String getEduManagerKey(String userId) {
        return String.format("edu_manager_%s", userId);
    }

    /**
     * Public and without a user id, so users are kept apart only by the file; e.g. type 3 gives
     * "cache_user_dir_3".
     */
    public static String getUserCacheDirKey(int type) {
        return String.format("cache_user_dir_%d", type);
    }

    /**
     * Callers pass approve and search types into the groupId and type slots, so the key is
     * "approve_to_user_<user>_<approveType>_<searchType>".
     */
    private static String getApproveToUserKey(String userId, String groupId, String type) {
        return String.format("%s_%s_%s_%s", "approve_to_user", userId, groupId, type);
    }

    private static String getInputFaceHintKey(String userId) {
        return String.format("%s_%s", "get_input_face_hint", userId);
    }

    /**
     * Overwrites any earlier selection under the same five-part key; groupSelection must be
     * non-null since toJson is called on it.
     */
    public static void setCachePersonInfo(Context context, String userId,
            String groupId, String parentName, String student, String type, GroupSelection groupSelection) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getPersonCacheKey(userId, groupId, parentName, student, type), groupSelection.toJson());
        EditorUtils.commit(editor);
    }

    /**
     * Serialised with toJsonString rather than toJson, and relation must be non-null.
     */
    public static void setCacheToPersonInfo(Context context, String userId,
            String groupId, String parentName, String student, GroupRelationInfo relation) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getCacheToPersonKey(userId, groupId, parentName, student), relation.toJsonString());
        EditorUtils.commit(editor);
    }

    public static void setCacheCcPerson(Context context, String userId,
            String groupId, String parentName, String student, GroupSelection groupSelection) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getCacheCcPersonKey(userId, groupId, parentName, student), groupSelection.toJson());
        EditorUtils.commit(editor);
    }

    /**
     * Must get the same userId, groupId, parentName, student and type that setCachePersonInfo
     * used, since all five go into the key. A missing or empty entry returns null without calling
     * fromJson.
     */
    public static GroupSelection getCachePersonInfo(Context context, String userId,
            String groupId, String parentName, String student, String type) {
        SharedPreferences preferences = getPreferences(context, userId);
        String str = preferences.getString(getPersonCacheKey(userId, groupId, parentName, student, type), "");
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            return GroupSelection.fromJson(str);
        }
    }

    public static GroupSelection getCacheCcPerson(Context context, String userId,
            String groupId, String parentName, String student) {
        SharedPreferences preferences = getPreferences(context, userId);
        String str = preferences.getString(getCacheCcPersonKey(userId, groupId, parentName, student), "");
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            return GroupSelection.fromJson(str);
        }
    }

    /**
     * parentName fills the type slot of the category key, and getCategory must pass the same value
     * to find it.
     */
    public static void setCategory(Context context, String userId,
            String groupId, String parentName, CategoryResp.Category category) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getCategoryCacheKey(userId, groupId, parentName), category.toJson());
        EditorUtils.commit(editor);
    }

    public static CategoryResp.Category getCategory(Context context, String userId,
            String groupId, String parentName) {
        SharedPreferences preferences = getPreferences(context, userId);
        String str = preferences.getString(getCategoryCacheKey(userId, groupId, parentName), "");
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            return CategoryResp.Category.fromJson(str);
        }
    }

    /**
     * Stored under the "cache_praxis_category" prefix and read back by getPraxisCategory with the
     * same three key parts.
     */
    public static void setPraxisCategory(Context context, String userId,
            String groupId, String parentName, InfoListResp category) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getPraxisCategoryKey(userId, groupId, parentName), category.toJson());
        EditorUtils.commit(editor);
    }

    /**
     * Keyed by group only, so a group holds one such entry alongside the per-type entries written
     * by setPraxisInfo.
     */
    public static void setPraxisInfoByGroup(Context context, String userId,
            String groupId, Praxis praxis) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getPraxisInfoGroupKey(userId, groupId), praxis.toJson());
        EditorUtils.commit(editor);
    }

    /**
     * Returns null when no praxis was stored at the group level.
     */
    public static Praxis getPraxisInfoByGroup(Context context, String userId,
            String groupId) {
        SharedPreferences preferences = getPreferences(context, userId);
        String str = preferences.getString(getPraxisInfoGroupKey(userId, groupId), "");
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            return Praxis.fromJson(str);
        }
    }

    public static InfoListResp getPraxisCategory(Context context, String userId,
            String groupId, String parentName) {
        SharedPreferences preferences = getPreferences(context, userId);
        String str = preferences.getString(getPraxisCategoryKey(userId, groupId, parentName), "");
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            return InfoListResp.fromJson(str);
        }
    }

    /**
     * Keyed by group and parentName, so each type gets its own Praxis, separate from the
     * group-level one.
     */
    public static void setPraxisInfo(Context context, String userId,
            String groupId, String parentName, Praxis praxis) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getPraxisInfoKey(userId, groupId, parentName), praxis.toJson());
        EditorUtils.commit(editor);
    }

    // The key parts are read in the same order as setPraxisInfo.
    public static Praxis getPraxisInfo(Context context, String userId,
            String groupId, String parentName) {
        SharedPreferences preferences = getPreferences(context, userId);
        String str = preferences.getString(getPraxisInfoKey(userId, groupId, parentName), "");
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            return Praxis.fromJson(str);
        }
    }

    /**
     * parentName becomes the type slot, giving keys such as "visual_rang_u1_g2_p".
     */
    public static void setVisualRang(Context context, String userId, String groupId, String parentName, SelectableItem selectableItem) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getVisualRangKey(userId, groupId, parentName), selectableItem.toJson());
        EditorUtils.commit(editor);
    }

    public static SelectableItem getVisualRang(Context context, String userId, String groupId, String parentName) {
        SharedPreferences preferences = getPreferences(context, userId);
        String str = preferences.getString(getVisualRangKey(userId, groupId, parentName), "");
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            return SelectableItem.fromJson(str);
        }
    }

    /**
     * Reads the key written by setResourceLib, not the visual-range key. With nothing stored it
     * returns "9" when parentName is "1072" and "8" for any other value, including null. A stored
     * value is returned as is.
     */
    public static String getVisualRangeDefault(Context context, String userId, String groupId, String parentName) {
        SharedPreferences preferences = getPreferences(context, userId);
        String defaultValue ;
        if ("1072".equals(parentName)) {
            defaultValue = "9";
        }else{
            defaultValue = "8";
        }
        return preferences.getString(getResourceLibKey(userId, groupId, parentName), defaultValue);
    }

    public static void setResourceLib(Context context, String userId, String groupId, String parentName, String value) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getResourceLibKey(userId, groupId, parentName), value);
        EditorUtils.commit(editor);
    }

    /**
     * The locker string is stored raw and only parsed on read by getUserTimeLocker.
     */
    public static void setUserTimeLocker(Context context, String userId, String locker) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(String.format("user_time_locker_%s", userId), locker);
        EditorUtils.commit(editor);
    }

    /**
     * Returns null for a missing or empty entry; otherwise the result is whatever
     * StudyTimer.parseStudyTimer builds.
     */
    public static StudyTimer getUserTimeLocker(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        String str = preferences.getString(String.format("user_time_locker_%s", userId), "");
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            return StudyTimer.parseStudyTimer(str);
        }
    }

    /**
     * Reads the current user's file and returns null, not "", when the id was never stored.
     */
    public static String getRecentlyUse(String id) {
        SharedPreferences preferences = getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId());
        return preferences.getString(String.format("recently_use_%s", id), null);
    }

    public static void setRecentlyUse(String id, String lastUse) {
        SharedPreferences.Editor edit = getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId()).edit();
        edit.putString(String.format("recently_use_%s", id), lastUse);
        EditorUtils.commit(edit);
    }

    /**
     * searchType goes into the type slot. getApproveToUser needs the same three values and returns
     * "" when nothing is stored.
     */
    public static void setApproveToUser(Context context, String userId, String approveType, String searchType, String toUsers) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getApproveToUserKey(userId, approveType, searchType), toUsers);
        EditorUtils.commit(editor);
    }

    public static String getApproveToUser(Context context, String userId, String approveType, String searchType) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getString(getApproveToUserKey(userId, approveType, searchType), "");
    }

    /**
     * Off by default: an unset value reads as "0", and any stored string other than "0" counts as
     * on.
     */
    public static boolean isSoundOn(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return !"0".equals(preferences.getString("is_sound_on", "0"));
    }

    /**
     * Stored as the string "1" or "0", not as a boolean, which is why isSoundOn compares strings.
     */
    public static void setSoundOn(Context context, String userId, boolean isOn) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString("is_sound_on", isOn ? "1" : "0");
        EditorUtils.commit(editor);
    }

    /**
     * Same rule as isSoundOn on its own key: off until setVibrateOn stores "1".
     */
    public static boolean isVibrateOn(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return !"0".equals(preferences.getString("is_vibrate_on", "0"));
    }

    public static void setShowChangePwd(Context context, String userId, boolean showChangPwd) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putBoolean("show_change_pwd", showChangPwd);
        EditorUtils.commit(editor);
    }

    public static boolean isShowChangePwd(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getBoolean("show_change_pwd", false);
    }

    public static void setVibrateOn(Context context, String userId, boolean isOn) {
        SharedPreferences.Editor edit = getPreferences(context, userId).edit();
        edit.putString("is_vibrate_on", isOn ? "1" : "0");
        EditorUtils.commit(edit);
    }

    public static void setLastViewGroupId(Context context, String userId, String groupId) {
        SharedPreferences.Editor edit = getPreferences(context, userId).edit();
        edit.putString("last_view_group_id_new", groupId);
        EditorUtils.commit(edit);
    }

    /**
     * Returns null until setLastViewGroupId has run for this user.
     */
    public static String getLastViewGroupIdNew(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getString("last_view_group_id_new", null);
    }

    /**
     * Written as one chained expression but still committed through EditorUtils.commit like the
     * rest.
     */
    public static void setSiteCharSingleLineCount(Context context, String userId, int siteCharSingleLineCount) {
        EditorUtils.commit(getPreferences(context, userId).edit().putInt("site_char_single_line_count", siteCharSingleLineCount));
    }

    public static int getSiteCharSingleLineCount(Context context, String userId) {
        return getPreferences(context, userId).getInt("site_char_single_line_count", 0);
    }

    public static void setLastViewGroupNumber(Context context, String userId, String groupNumber) {
        SharedPreferences.Editor edit = getPreferences(context, userId).edit();
        edit.putString("last_view_group_number", groupNumber);
        EditorUtils.commit(edit);
    }

    public static String getLastViewGroupNumber(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getString("last_view_group_number", null);
    }

    /**
     * Takes any key in the given user's file, so a key must not match one of the fixed keys used
     * elsewhere in this class.
     */
    public static void setStringValue(Context context, String userId, String key, String value) {
        SharedPreferences.Editor edit = getPreferences(context, userId).edit();
        edit.putString(key, value);
        EditorUtils.commit(edit);
    }

    public static String getStringValue(Context context, String userId, String key, String def) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getString(key, def);
    }

    public static void setEvaluateOn(Context context, String userId, String groupId, boolean isOn) {
        SharedPreferences.Editor edit = getPreferences(context, userId).edit();
        edit.putString(getEvaluateOnKey(userId, groupId), isOn ? "1" : "0");
        EditorUtils.commit(edit);
    }

    /**
     * Unlike sound and vibrate, the default here is "1", so evaluation counts as on until
     * setEvaluateOn stores "0".
     */
    public static boolean isEvaluateOn(Context context, String userId, String groupId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return !"0".equals(preferences.getString(getEvaluateOnKey(userId, groupId), "1"));
    }

    public static void setDoodleColor(Context context, String userId, int color) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putInt("doodle_color", color);
        EditorUtils.commit(editor);
    }

    public static void setDoodlePaintSize(Context context, String userId, float width) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putFloat("doodle_paint_size", width);
        EditorUtils.commit(editor);
    }

    public static void setUserAgreementPrivate(Context context, String userId, boolean agreementPrivate) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putBoolean("user_agreement_private", agreementPrivate);
        EditorUtils.commit(editor);
    }

    /**
     * False until setUserAgreementPrivate stores true; this flag is a real boolean, not a "1"/"0"
     * string.
     */
    public static boolean isUserAgreementPrivate(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getBoolean("user_agreement_private", false);
    }

    public static void setUserAgreementProtocol(Context context, String userId, boolean agreementProtocol) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putBoolean("user_agreement_protocol", agreementProtocol);
        EditorUtils.commit(editor);
    }

    public static boolean isUserAgreementProtocol(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getBoolean("user_agreement_protocol", false);
    }

    /**
     * Writes 1, after which isShowClassOverTip returns false: before the mark 0 < 1 is true, after
     * it 1 < 1 is false.
     */
    public static void markShowClassOverTip(Context context, String userId) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putInt("show_class_over_tip_ver", 1);
        EditorUtils.commit(editor);
    }

    public static boolean isShowClassOverTip(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getInt("show_class_over_tip_ver", 0) < 1;
    }

    /**
     * Only ever writes true, so isHidVcMessageTipShown returns true for that group from then on.
     */
    public static void markHidVcMessageTip(Context context, String userId, String groupId) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putBoolean(getHideVcMessageTipKey(userId, groupId), true);
        EditorUtils.commit(editor);
    }

    public static boolean isHidVcMessageTipShown(Context context, String userId, String groupId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getBoolean(getHideVcMessageTipKey(userId, groupId), false);
    }

    public static void setLastPublishApp(Context context, String userId, String groupId, String appId) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getLastPublishAppKey(userId, groupId), appId);
        EditorUtils.commit(editor);
    }


    /**
     * appId fills the type slot of the cache_search_model key, so each app in each group has its
     * own flag.
     */
    public static void setCachedFlag(Context context, String userId, String groupId, String appId, boolean flag) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putBoolean(getSearchModelKey(userId, groupId, appId), flag);
        EditorUtils.commit(editor);
    }


    /**
     * False until setCachedFlag stores true for the same group and app.
     */
    public static boolean isFlagSet(Context context, String userId, String groupId, String appId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getBoolean(getSearchModelKey(userId, groupId, appId), false);
    }

    /**
     * Writes the timestamp of one group; the overload below updates every stored group at once.
     */
    public static void setGroupRelationTs(Context context, String userId, String groupId, long groupRelationTs) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putLong(getGroupRelationListKey(userId, groupId), groupRelationTs);
        EditorUtils.commit(editor);
    }

    /** Sets the group relation timestamp of every group stored for the user. */
    public static void setGroupRelationTs(Context context, String userId, long groupRelationTs) {
        // The prefix comes from the key helper with an empty group id, e.g.
        // "group_relation_list_u1_".
        SharedPreferences preferences = getPreferences(context, userId);
        String prefix = getGroupRelationListKey(userId, "");
        SharedPreferences.Editor editor = preferences.edit();
        // Only keys already present are changed, so a group never written by the single-group
        // overload gets no entry. All puts are collected in one editor and committed once after
        // the loop.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.putLong(key, groupRelationTs);
            }
        }
        EditorUtils.commit(editor);
    }

    public static void setQueryNotifyGroupsTs(Context context, String userId, long ts) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putLong("query_notify_groups_ts", ts);
        EditorUtils.commit(editor);
    }

    /**
     * Returns 0 until setQueryNotifyGroupsTs has stored a time.
     */
    public static long getQueryNotifyGroupsTs(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getLong("query_notify_groups_ts", 0L);
    }

    /**
     * Uses the "query_group_list_v2_ts" key; getQueryGroupListTs returns 0 until this runs.
     */
    public static void setQueryGroupListTs(Context context, String userId, long ts) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putLong("query_group_list_v2_ts", ts);
        EditorUtils.commit(editor);
    }

    public static long getQueryGroupListTs(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getLong("query_group_list_v2_ts", 0L);
    }

    /**
     * Returns "" when unset; nullToEmpty also turns any null result into "".
     */
    public static String getLoginRegion(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return StringUtils.nullToEmpty(preferences.getString("login_region", ""));
    }

    public static void setLoginRegion(Context context, String userId, String loginRegion) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString("login_region", loginRegion);
        EditorUtils.commit(editor);
    }

    /**
     * True only when the stored int is exactly 1; parseInt("1") is simply 1. Reads the current
     * user's file, not one passed in.
     */
    public static boolean isWorkspaceOn() {
        SharedPreferences defaultPreferences = getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId());
        return defaultPreferences.getInt("workspace", 0) == Integer.parseInt("1");
    }

    /**
     * Uses apply, which updates memory at once and writes to disk in the background, instead of
     * EditorUtils.commit.
     */
    public static void setWorkspace(int isWorkspace) {
        SharedPreferences.Editor edit = getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId()).edit();
        edit.putInt("workspace", isWorkspace);
        edit.apply();
    }

    public static int getStyle() {
        SharedPreferences defaultPreferences = getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId());
        return defaultPreferences.getInt("style", 0);
    }

    public static int getUseMode() {
        SharedPreferences defaultPreferences = getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId());
        return defaultPreferences.getInt("use_mode", 0);
    }

    /**
     * Unlike setWorkspace and setUseMode, this one commits through EditorUtils.
     */
    public static void setStyle(int style) {
        SharedPreferences.Editor edit = getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId()).edit();
        edit.putInt("style", style);
        EditorUtils.commit(edit);
    }

    /**
     * Written with apply to the current user's file; isSchoolMode reads the same key.
     */
    public static void setUseMode(int useMode) {
        SharedPreferences.Editor edit = getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId()).edit();
        edit.putInt("use_mode", useMode);
        edit.apply();
    }

    public static void setUserSelectIndex(Context context, String userId, int selectIndex) {
        SharedPreferences.Editor edit = getPreferences(context, userId).edit();
        edit.putInt("user_select_index", selectIndex);
        EditorUtils.commit(edit);
    }

    public static int getUserSelectIndex(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getInt("user_select_index", 0);
    }

    /**
     * Stored as "1" or "0"; isEyeCareOn treats an unset value as off.
     */
    public static void setEyeCare(Context context, String userId, boolean isOn) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString("eye_care", isOn ? "1" : "0");
        EditorUtils.commit(editor);
    }

    public static boolean isEyeCareOn(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return !"0".equals(preferences.getString("eye_care", "0"));
    }

    public static void setFirstLogin(Context context, String userId, boolean firstLogin) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putBoolean("first_login", firstLogin);
        EditorUtils.commit(editor);
    }

    /**
     * Defaults to true, so a user with no stored flag is treated as logging in for the first time.
     */
    public static boolean isFirstLogin(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getBoolean("first_login", true);
    }

    /**
     * Writes to the current user's file; unlike setStringValue it takes no user parameter.
     */
    public static void setStringPref(String key, String value) {
        EditorUtils.commit(getEditor().putString(key, value));
    }

    /**
     * Returns null when the key has never been written.
     */
    public static String getPrefString(String key) {
        return getDefaultPreferences().getString(key, null);
    }

    /**
     * Writes into the passed user's file, while getUserLastSmsTime reads from the current user's
     * file.
     */
    public static void setUserLastSmsTime(Context context, String userId, long time) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putLong(String.format("user_last_sms_time_%s", userId), time);
        EditorUtils.commit(editor);
    }

    /**
     * Returns 0 when no time is stored, which isSmsIntervalExpired treats as never sent.
     */
    public static long getUserLastSmsTime(String userId) {
        return getDefaultPreferences().getLong(String.format("user_last_sms_time_%s", userId), 0L);
    }


    /**
     * 10 * 60 * 1000 is 600000 ms, ten minutes. A stored 0 always counts as expired. With last
     * 1000000 and now 1600001 the gap of 600001 exceeds the limit and it returns true; a gap of
     * exactly 600000 returns false.
     */
    public static boolean isSmsIntervalExpired(String userId) {
        long lastSmsTime = UserPreferences.getUserLastSmsTime(userId);
        long currentTime = System.currentTimeMillis();
        return lastSmsTime == 0 || currentTime - lastSmsTime > 10 * 60 * 1000;
    }

    public static void setGtMessageCache(Context context, String userId, String content) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString("gt_message_cache", content);
        EditorUtils.commit(editor);
    }

    /**
     * Reads through getDefaultPreferences, i.e. the current user's file. The local named time
     * holds the cached JSON that Utility.fromJsonString turns into a MessageInfo, and a missing or
     * empty entry returns null.
     */
    public static MessageInfo getGtMessage(Context context, String userId) {
        SharedPreferences preferences = getDefaultPreferences();
        String time = preferences.getString("gt_message_cache", "");
        if (StringUtils.isEmpty(time)) {
            return null;
        } else {
            return Utility.fromJsonString(time, MessageInfo.class);
        }
    }

    /**
     * Clicks count as enabled by default, and only a stored false turns them off.
     */
    public static boolean isClickEnable(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getBoolean("click_enable", true);
    }

    public static void setClickEnable(Context context, String userId, boolean enable) {
        EditorUtils.commit(getPreferences(context, userId).edit().putBoolean("click_enable", enable));
    }

    public static void setStyleCharSingleLineFloatCount(Context context, String userId, float count) {
        EditorUtils.commit(getPreferences(context, userId).edit().putFloat("style_char_single_line_float_count", count));
    }

    public static float getStyleCharSingleLineFloatCount(Context context, String userId) {
        return getPreferences(context, userId).getFloat("style_char_single_line_float_count", 0f);
    }

    /**
     * softType takes the group-id slot, e.g. "get_group_message_time_u1_<softType>";
     * getGroupMessageTime returns 0 when unset.
     */
    public static void setGroupMessageTime(Context context, String userId, String softType, long time) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putLong(getGroupMessageTimeKey(userId, softType), time);
        EditorUtils.commit(editor);
    }

    public static long getGroupMessageTime(Context context, String userId, String softType) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getLong(getGroupMessageTimeKey(userId, softType), 0);
    }

    /**
     * Stores today's date, as formatted by DateUtils.formatDate, in the given user's file.
     */
    public static void setInputFaceHintDate(String userId) {
        String date = DateUtils.formatDate(new Date());
        SharedPreferences.Editor editor = getPreferences(MGApp.getInstance(), userId).edit();
        editor.putString(getInputFaceHintKey(userId), date);
        EditorUtils.commit(editor);
    }

    /**
     * Returns false when nothing is stored. Otherwise it is true only when the stored string
     * equals today's string from the same formatter, so it turns false once the formatted date
     * changes.
     */
    public static boolean isEvaluatedToday(String userId) {
        SharedPreferences preferences = getPreferences(MGApp.getInstance(), userId);
        String saveDate = preferences.getString(getInputFaceHintKey(userId), "");
        if (StringUtils.isEmpty(saveDate)) {
            return false;
        }
        String currentDate = DateUtils.formatDate(new Date());
        return saveDate.equals(currentDate);
    }

    /**
     * Defaults to 1, not 0, when unset. The key includes userId, but the file is the current
     * user's.
     */
    public static Long getWaitToDoTime(String userId) {
        SharedPreferences defaultPreferences = getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId());
        return defaultPreferences.getLong(String.format("wait_to_do_time_%s", userId), 1);
    }

    public static void setWaitToDoTime(String userId, Long time) {
        SharedPreferences.Editor edit = getPreferences(MGApp.getInstance(), UserInfo.getInstance().getUserId()).edit();
        // A null time is stored as 0, so after setWaitToDoTime(id, null) the getter returns 0
        // rather than its default of 1.
        if (time == null) {
            time = 0L;
        }
        edit.putLong(String.format("wait_to_do_time_%s", userId), time);
        EditorUtils.commit(edit);
    }

    /**
     * Only ever writes true; isStartUpEveryDaySport reads false until this runs.
     */
    public static void enableStartUpEveryDaySport(Context context, String userId) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putBoolean("is_start_up_every_day_sport", true);
        EditorUtils.commit(editor);
    }

    public static boolean isStartUpEveryDaySport(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getBoolean("is_start_up_every_day_sport", false);
    }

    public static void setMeetingMessageDatas(Context context, String userId, String meetingMessageDatas) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString("meeting_message_datas", meetingMessageDatas);
        EditorUtils.commit(editor);
    }

    /**
     * Returns null until setMeetingMessageDatas stores a string.
     */
    public static String getMeetingMessageDatas(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context, userId);
        return preferences.getString("meeting_message_datas", null);
    }


    /**
     * periodAttendance must be non-null; it is stored as JSON under
     * "period_attendance_<user>_<group>".
     */
    public static void setPeriodAttendance(Context context, String userId, String groupId, ExtraDataResp.ExtraItem periodAttendance) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getPeriodAttendanceKey(userId, groupId), periodAttendance.toJson());
        EditorUtils.commit(editor);
    }

    /**
     * Returns null for a missing or empty entry, else the result of ExtraItem.fromJson.
     */
    public static ExtraDataResp.ExtraItem getPeriodAttendance(Context context, String userId, String groupId) {
        SharedPreferences preferences = getPreferences(context, userId);
        String str = preferences.getString(getPeriodAttendanceKey(userId, groupId), "");
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            return ExtraDataResp.ExtraItem.fromJson(str);
        }
    }

    public static void setResourceCourseInfo(Context context, String userId, String groupId, CourseResp2.CourseItem courseItem) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getResourceCourseInfoKey(userId, groupId), courseItem.toJson());
        EditorUtils.commit(editor);
    }

    /**
     * Returns null for a missing or empty entry; otherwise it is parsed with CourseItem.fromJson.
     */
    public static CourseResp2.CourseItem getResourceCourseInfo(Context context, String userId, String groupId) {
        SharedPreferences preferences = getPreferences(context, userId);
        String str = preferences.getString(getResourceCourseInfoKey(userId, groupId), "");
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            return CourseResp2.CourseItem.fromJson(str);
        }
    }


    /**
     * Keyed "edu_manager_<userId>"; isEduManagerEnabled returns false until this stores true.
     */
    public static void setEduManagerEnabled(Context context, String userId, boolean enable) {
        EditorUtils.commit(getPreferences(context, userId).edit().putBoolean(getEduManagerKey(userId), enable));
    }

    public static boolean isEduManagerEnabled(Context context, String userId) {
        return getPreferences(context, userId).getBoolean(getEduManagerKey(userId), false);
    }

    public static void setHideClassRecorderTip(Context context, String userId, boolean hide) {
        EditorUtils.commit(getPreferences(context, userId).edit().putBoolean("hide_class_recorder_tip", hide));
    }

    public static boolean isHideClassRecorderTip(Context context, String userId) {
        return getPreferences(context, userId).getBoolean("hide_class_recorder_tip", false);
    }

    /**
     * uri only selects the key through getUserCacheDirKey, e.g. 3 gives "cache_user_dir_3";
     * entityList must be non-null.
     */
    public static void setUserCacheDir(Context context, String userId, int uri, EntityList entityList) {
        SharedPreferences.Editor editor = getPreferences(context, userId).edit();
        editor.putString(getUserCacheDirKey(uri), entityList.toJsonString());
        EditorUtils.commit(editor);
    }

    /**
     * Returns null for a missing or empty entry, else the result of EntityList.parseJson.
     */
    public static EntityList getUserCacheDir(Context context, String userId, int uri) {
        SharedPreferences preferences = getPreferences(context, userId);
        String str = preferences.getString(getUserCacheDirKey(uri), "");
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            return EntityList.parseJson(str);
        }
    }


    public static void saveUserSelectTab(Context context, String userId, int index) {
        EditorUtils.commit(getPreferences(context, userId).edit().putInt("user_select_tab", index));
    }

    public static int getUserSelectTab(Context context, String userId) {
        return getPreferences(context, userId).getInt("user_select_tab", 0);
    }

    /** The class-over tip of the attendance screen shows until the user hides it. */
    public static void hideClassOverTip(Context context, String userId) {
        EditorUtils.commit(getPreferences(context, userId).edit().putBoolean("class_over_tip_hidden", true));
    }

    /**
     * True until hideClassOverTip runs. It uses its own key, separate from the
     * show_class_over_tip_ver value that markShowClassOverTip sets.
     */
    public static boolean isClassOverTipEnabled(Context context, String userId) {
        return !getPreferences(context, userId).getBoolean("class_over_tip_hidden", false);
    }

    // ---- the names the publish screens use for the settings above ----

    public static SelectableItem getVisualRange(Context context, String userId, String groupId, String messageType) {
        // messageType fills the parentName slot, so this method and getVisualRang read the same
        // "visual_rang_<user>_<group>_<type>" entry.
        return getVisualRang(context, userId, groupId, messageType);
    }

    /**
     * Writes the same entry getVisualRange reads; item must be non-null since setVisualRang
     * serialises it.
     */
    public static void saveVisualRange(Context context, String userId, String groupId, String messageType, SelectableItem item) {
        setVisualRang(context, userId, groupId, messageType, item);
    }

    /** Remembers the app last published with in the group. */
    public static void markAppUsed(Context context, String userId, String groupId, String messageType) {
        // Stores messageType as the value under "last_publish_app_<group>_<user>", the same entry
        // saveRecentApp writes, so whichever call runs later wins.
        setLastPublishApp(context, userId, groupId, messageType);
    }

    public static void saveRecentApp(Context context, String userId, String groupId, String messageType) {
        setLastPublishApp(context, userId, groupId, messageType);
    }

    /**
     * groupId and messageType land in the approve-type and search-type slots, giving
     * "approve_to_user_<user>_<group>_<messageType>".
     */
    public static void saveApproveToUser(Context context, String userId, String groupId, String messageType, String toUsers) {
        setApproveToUser(context, userId, groupId, messageType, toUsers);
    }

    /**
     * Uses the same key as setPeriodAttendance, so getPeriodAttendance reads what this writes.
     */
    public static void setAttendanceItem(Context context, String userId, String groupId, ExtraDataResp.ExtraItem item) {
        setPeriodAttendance(context, userId, groupId, item);
    }

    /**
     * Writes the entry that getVisualRangeDefault reads, replacing its "8" or "9" default.
     */
    public static void setResourceLibValue(Context context, String userId, String groupId, String messageType, String value) {
        setResourceLib(context, userId, groupId, messageType, value);
    }

    /** Whether the user was granted the app in the group (see setCachedFlag). */
    public static boolean hasAppAccess(Context context, String userId, String groupId, String appId) {
        // Reads the cache_search_model flag that setCachedFlag writes; false when unset.
        return isFlagSet(context, userId, groupId, appId);
    }

    /** Whether the user may manage groups without being their manager (the education manager switch). */
    public static boolean hasManagePermission(Context context, String userId) {
        // Reads "edu_manager_<userId>"; false when unset.
        return isEduManagerEnabled(context, userId);
    }

    /** Whether the user uses the app in school mode (use mode 1). */
    public static boolean isSchoolMode(Context context, String userId) {
        // Reads the use_mode key that setUseMode writes, but from the passed user's file, while
        // setUseMode writes to the current user's. Any value other than 1, including the unset
        // default 0, gives false.
        return getPreferences(context, userId).getInt("use_mode", 0) == 1;
    }

}
