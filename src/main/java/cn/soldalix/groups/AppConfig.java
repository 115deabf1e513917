package cn.soldalix.groups;

import cn.soldalix.groups.logic.ConfigHolder;

/**
 * 版本配置
 *
 */
public class AppConfig {

    /** 版本 */
    public static final Versions version = Versions.TO_B;

    /**
     * Compile-time constant. enableCache is its negation, so caching is on while this is false.
     */
    public static final boolean isDebugBuild = false;

    /**
     * Copied from ServiceHolder when AppConfig initializes.
     */
    public static ConfigHolder logicService = ServiceHolder.service;

    public static boolean enableLogging = true;

    public static boolean enableCache = !isDebugBuild;

    public static boolean enableAnalytics = false;

    /** 是否打开推送 */
    public static boolean enablePush = false;

    public static boolean enableCrashReport = false;


    /** Whether the publish footer of a class group (type 5) shows a fixed app list. */
    public static final boolean FIXED_CLASS_APPS = false;

    public static boolean isDebug() {
        return isDebugBuild;
    }

    /** Messages offer sharing to other apps. */
    public static boolean isShareEnabled() {
        return true;
    }

    /**
     * The MQTT user name for a login name, or null to send the login name itself (no encoding
     * is configured for this build).
     */
    public static String toMqttUserName(String loginName) {
        return Codec.encode(loginName);
    }

    /** Encodes the login name for the MQTT connection; null when this build sends it plain. */
    public static final class Codec {
        public static String encode(String value) {
            return null;
        }
    }

    public static final class Flags {
        public static boolean isDebug() {
            return isDebugBuild;
        }
    }

    /** The settings screen offers a language switch. */
    public static final class Language {
        public static boolean isSwitchable() {
            return true;
        }
    }

    /** Whether an order may go to the pay dialog: only from a screen that is still shown. */
    public static final class PayChecker {
        public static boolean canPay(android.app.Activity activity, android.support.v4.app.Fragment fragment) {
            return activity != null && !activity.isFinishing() && (fragment == null || fragment.isAdded());
        }
    }

    /** How web pages open: inside the app, over https. */
    public static final class Switches {
        public static boolean canOpenInBrowser() {
            return false;
        }

        public static boolean preferHttp() {
            return false;
        }
    }

    /** The campus card's money screen is offered. */
    public static final class VCard {
        public static boolean isEnabled(android.app.Activity activity, Object host) {
            return activity != null;
        }
    }
}
