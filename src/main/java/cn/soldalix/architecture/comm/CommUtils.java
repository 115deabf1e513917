/*
 * Gathers static checks used across the app: string comparisons of message, group, app and result
 * codes, Android API-level tests, fixed edition switches, and one navigation routine. Most methods
 * only compare their arguments against literals or return fixed values. openMessageTarget is the
 * one that reads and clears a cached push message through UserPreferences and then starts a screen
 * or sends a broadcast. getContentUri consults a user preference to pick between two content URIs.
 * The code sets in getAllowedCodes, isCommonAppType and isRestrictedAction are string literals, so
 * adding a code means editing them here.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.architecture.clock.ClockDetailFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ServiceHolder;
import cn.soldalix.groups.logic.ConfigHolder;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageInfo;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;

public class CommUtils {

    /**
     * Literal-first equals, used here and in the other type checks, returns false for a null
     * argument instead of throwing.
     */
    public static boolean isTypeTwo(String type) {
        return "2".equals(type);
    }

    public static boolean isTypeTwentyThree(String type) {
        return "23".equals(type);
    }

    public static boolean isTypeOne(String type) {
        return "1".equals(type);
    }

    public static boolean isTypeFive(String type) {
        return "5".equals(type);
    }

    /**
     * API level 28 is Android 9 (Pie); the other isAtLeast checks use 21, 23, 24 and 26 for
     * Lollipop, Marshmallow, Nougat and Oreo.
     */
    public static boolean isAtLeastPie() {
        return Build.VERSION.SDK_INT >= 28;
    }

    /**
     * Matches exactly four result codes; any other value, null included, gives false.
     */
    public static boolean isSpecialCode(String code) {
        return "115002".equals(code) || "115006".equals(code) || "115001".equals(code) || "115007".equals(code);
    }

    public static boolean isSpecialNumber(String str) {
        return StringUtils.isEqual(String.valueOf(100000), str);
    }

    public static boolean isTypeThree(String type) {
        return "3".equals(type);
    }

    public static boolean isMessageFlagOff() {
        ConfigHolder config = ServiceHolder.service;
        return false;
    }

    public static boolean isTypeTwentyFive(String type) {
        return "25".equals(type);
    }

    /**
     * Four app type codes count as common; isSpecialType delegates here, so changing this set
     * changes both checks.
     */
    public static boolean isCommonAppType(String type) {
        return "1051".equals(type) || "1011".equals(type) || "1292".equals(type) || "1016".equals(type);
    }

    public static boolean isTypeFour(String type) {
        return "4".equals(type);
    }

    public static boolean isSubTypeTwo(String subType) {
        return "2".equals(subType);
    }

    public static boolean isTypeEleven(String type) {
        return "11".equals(type);
    }

    /** Whether the answers may be evaluated and scored: isAppraiseable is 1. A null info may not. */
    public static boolean isEditable(Message.AppraiseInfo info) {
        // Comparing through the boxed constant gives false for a null field as well as for any
        // value other than 1.
        return info != null && Integer.valueOf(1).equals(info.getIsAppraiseable());
    }

    /**
     * Only status "1" counts; a null info, a null status or any other status gives false.
     */
    public static boolean isMessageRead(Message.AppraiseInfo info) {
        return info != null && "1".equals(info.getStatus());
    }

    /**
     * Whether the appraisal info says a praise was sent: isAppraise is "1". A null info is not.
     */
    public static boolean isSendPraise(Message.AppraiseInfo info) {
        return info != null && "1".equals(info.getIsAppraise());
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * Picks one of three fixed lists by type: "5", "8" and "9" share one, "22" has its own, and
     * every other type, null included, gets the default. The lists differ in members: "1019"
     * appears only for 5/8/9, and "1108" only for "22" and the default. Each call returns a new
     * array, so a caller may change it without affecting later calls.
     */
    public static String[] getAllowedCodes(String type) {
        if ("5".equals(type) || "8".equals(type) || "9".equals(type)) {
            return new String[]{"1019", "1035", "1023", "1024", "1025", "1026", "1027", "1028", "1041", "8000", "1060",
                    "1182", "1187", "120801", "1193", "1076", "1067", "1090", "1091", "1130", "1132", "1168", "1171",
                    "120601", "120602", "1191", "115001", "122102", "122103", "121602", "128301", "122104"};
        } else if ("22".equals(type)) {
            return new String[]{"1035", "1023", "1024", "1025", "1026", "1027", "1028", "1041", "8000", "1060",
                    "1182", "1187", "120801", "1193", "1076", "1108", "1067", "1090", "1091", "1130", "1168", "1132",
                    "120601", "120602", "1191", "128301", "115001"};
        }
        return new String[]{"1035", "1023", "1024", "1025", "1026", "1027", "1028", "1041", "8000", "1060", "1182",
                "1187", "120801", "1193", "1076", "1108", "1067", "1090", "1091", "1130", "1157", "1168", "1132",
                "1194", "1191", "120601", "120602", "1198", "115001", "125501", "128301", "125701", "129001"};
    }

    /**
     * With short-circuit evaluation getStyle is read only when isFeatureDisabled is true; since
     * isFeatureDisabled returns false here, the result is false and the preference is not read.
     */
    public static boolean isFeatureReady() {
        return isFeatureDisabled() && UserPreferences.getStyle() == 0;
    }

    public static boolean isFeatureDisabledB() {
        ConfigHolder config = ServiceHolder.service;
        return false;
    }

    public static boolean isFeatureDisabledC() {
        ConfigHolder config = ServiceHolder.service;
        return false;
    }

    /** Whether the start page skips loading the config early; it never does. */
    public static boolean isConfigPreloadDisabled() {
        return false;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Consumes the push message cached for userId. The cache is overwritten with an empty string
     * before any check, including for messages that are then dropped. Dispatch runs in order: IM
     * types "3003"/"1008" broadcast locally, and "28" with an app type opens the publish screen.
     * Report messages and messages without an id stop there. The rest open the message itself.
     */
    public static void openMessageTarget(Context context, String userId) {
        MessageInfo gtMessage = UserPreferences.getGtMessage(context,userId);
        if (gtMessage == null) {
            return;
        }
        UserPreferences.setGtMessageCache(context, userId, "");

        String type = gtMessage.getMsgType();
        String groupNumber = gtMessage.getGroupId();
        String msgId = gtMessage.getMsgId();
        String appType = gtMessage.getAppType();
        String code = gtMessage.getExtension();

        // A message without a type is dropped here, its cache entry already cleared.
        if (StringUtils.isEmpty(type)) {
            return;
        }

        if ("3003".equals(type) || "1008".equals(type)) {
            // Only a local broadcast is sent; receivers registered with LocalBroadcastManager for
            // "jump_im_session" in this process do the switch.
            Intent dIntent = new Intent();
            dIntent.setAction("jump_im_session");
            LocalBroadcastManager.getInstance(context).sendBroadcast(dIntent);

        } else if ("28".equals(type) && !StringUtils.isEmpty(appType)) {
            // Both the group and its app must exist locally; either lookup failing shows a toast
            // and stops without opening anything.
            ContentQueries.GroupInfo2 gInfo = ContentQueries.GroupInfo2.findGroupByNumber(context, ContentUris2.GroupUris.CONTENT_URI, groupNumber, userId);
            if (gInfo == null) {
                ToastUtil.showLong(context, R.string.group_no_existed);
                return;
            }
            final ContentQueries.GroupAppRecord record1 = ContentQueries.GroupAppRecord.findApp(context, groupNumber, appType, userId);
            if (record1 == null) {
                ToastUtil.showLong(context, R.string.group_app_no_existed);
                return;
            }
            Intent creatIntent = PublishMessage.createIntentWithType(context, gInfo.getGroupId(), gInfo.getNumber(),
                    gInfo.getName(), gInfo.getType(), appType);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context
            // that is not an Activity; every start in this method sets it, as the context passed
            // in may be any Context.
            creatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(creatIntent);

        } else if ("report".equals(type) || "report".equals(code)) {
            return;
        } else if (StringUtils.isEmpty(msgId)) {
            return;
        } else if (!StringUtils.isEmpty(groupNumber)) {
            // A group missing from the local database opens the online message view with just the
            // number and message id. A known group also passes its id, name and type, and type
            // "1255" goes to the clock detail screen instead.
            ContentQueries.GroupInfo2 info2 = ContentQueries.GroupInfo2.findGroupByNumber(context,
                    ContentUris2.GroupUris.CONTENT_URI, groupNumber, userId);
            if (info2 == null) {
                Intent creatIntent = ViewOnlineMessageFragment.createIntent(context, null, groupNumber, null, "", msgId);
                creatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(creatIntent);
            } else {
                Intent createIntent;
                if ("1255".equals(type)) {
                    createIntent = ClockDetailFragment.newIntentWithGroup(context, msgId, info2.getGroupId(), info2.getNumber(),
                            info2.getName(), info2.getType());
                } else {
                    createIntent = ViewOnlineMessageFragment.createIntent(context, info2.getGroupId(), info2.getNumber(),
                            info2.getType(), info2.getName(), msgId);
                }
                createIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(createIntent);
            }
        } else {
            // Without a group number the online view gets the message id and the message's empty
            // or null group number.
            Intent creatIntent = ViewOnlineMessageFragment.createIntent(context, null, groupNumber, null, "", msgId);
            creatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(creatIntent);
        }
    }

    /**
     * Either match suffices: type "23" alone, or subType "3" or "4" alone; null arguments simply
     * fail their comparisons.
     */
    public static boolean isGroupOrShareType(String type, String subType) {
        return "23".equals(type)
                || "3".equals(subType)
                || "4".equals(subType);
    }

    public static boolean isFeatureDisabled() {
        ConfigHolder config = ServiceHolder.service;
        return false;
    }

    /**
     * True only for the six listed message types when the message is the current user's.
     * message.isMine() is reached only after a type match, so a null message is tolerated for
     * other types but throws for a listed one.
     */
    public static boolean isRestrictedAction(String type, GroupMessage message) {
        boolean trigger = "1177".equals(type) || "1228".equals(type);
        trigger = trigger || "121601".equals(type);
        trigger = trigger || "1058".equals(type);

        trigger = trigger || "104901".equals(type);
        trigger = trigger || "1161".equals(type);

        return trigger && message.isMine();
    }

    /**
     * Returns the manager content URI when education manager mode is enabled for userId, and the
     * normal group URI otherwise.
     */
    public static Uri getContentUri(Context context, String userId) {
        if (UserPreferences.isEduManagerEnabled(context, userId)) {
            return ContentUris2.GroupUris.MANAGER_CONTENT_URI;
        } else {
            return ContentUris2.GroupUris.CONTENT_URI;
        }
    }

    public static boolean isEnabledAlwaysFlag() {
        return true;
    }

    /**
     * Group type "5" is a school, "2" a class and "4" a grade.
     */
    public static boolean isSchoolType(String groupType) {
        return "5".equals(groupType);
    }

    public static boolean isClassType(String groupType) {
        return "2".equals(groupType);
    }

    public static boolean isGradeType(String groupType) {
        return "4".equals(groupType);
    }

    /**
     * Source type "25" is a related (linked) group; its cards offer the same actions as a
     * school's.
     */
    public static boolean isTypeRelated(String type) {
        return isTypeTwentyFive(type);
    }

    /**
     * The screen apps (see isCommonAppType) show no category name on their cards.
     */
    public static boolean isSpecialType(String type) {
        return isCommonAppType(type);
    }

    /**
     * Edition switches: this build has chat, the plain login, no visitor or guest entry and no
     * OEM branding.
     */
    public static boolean isChatDisabled() {
        return false;
    }

    public static boolean isClassTreeLogin() {
        return false;
    }

    public static boolean isVisitorEnabled() {
        return false;
    }

    public static boolean isGuestEntryEnabled() {
        return false;
    }

    public static boolean isOemBuild() {
        return false;
    }

    /** This build is the full edition, not the lite one. */
    public static boolean isLiteVersion() {
        return false;
    }

    /** Group type "23" is a course group (see GroupInfoLayout's course rows). */
    public static boolean isCourseGroup(String groupType, String vType) {
        return "23".equals(groupType);
    }

    /** No org type is known as an education office in this build (see Utility's org-type codes). */
    public static boolean isEducationOrg(String orgType) {
        return false;
    }
}
