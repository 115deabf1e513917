/*
 * Turns an app entry's type code into an Intent and decides which message kinds may open it.
 * createAppIntent picks a NormalActivity factory with isType5 and isType2, and isUnrestricted
 * reuses those same two tests.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;

public class AppIntentHelper {
    /**
     * Only type "5" and type "2" produce an Intent. Any other type, including null, returns null
     * and skips the app_name extra. The type-2 factory always receives true as its last argument.
     */
    public static Intent createAppIntent(Context context, String appId, String type, String url, String groupId, String appType, String appName) {
        Intent intent = null;
        if (isType5(type)) {
            intent = NormalActivity.getType5AppIntent(context, groupId, appId, url, type, appType);
        } else if (isType2(type)) {
            intent = NormalActivity.getType2AppIntent(context, groupId, appId, url, type, appType, true);
        }
        if (intent != null) {
            intent.putExtra("app_name", appName);
        }
        return intent;
    }

    public static boolean isType5(String type) {
        return "5".equals(type);
    }

    public static boolean isUnrestricted(String appName, String type, String groupId, String appType, String msgType) {
        boolean res = false;
        // msgType "1181" accepts type 2 or type 5, while "1186" and "1069" accept type 2 only. Any
        // other msgType, including null, gives false.
        if ("1186".equals(msgType)) {
            res = isType2(type);
        } else if ("1181".equals(msgType)) {
            res = isType2(type) || isType5(type);
        } else if ("1069".equals(msgType)) {
            res = isType2(type);
        }
        return res;
    }

    public static boolean isType2(String type) {
        return "2".equals(type);
    }

    public static boolean isAlwaysAllowed(String type, String appName, String groupId, String appType, String msgType) {
        return true;
    }

    public static boolean isPermittedAlways(String type, String appName, String groupId, String appType, String msgType) {
        return true;
    }

    public static boolean isInstallAllowed(String type, String appName, String groupId, String appType, String msgType) {
        return true;
    }
}
