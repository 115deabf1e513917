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

}
