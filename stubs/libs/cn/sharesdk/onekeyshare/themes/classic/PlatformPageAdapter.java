// Stand-in for ShareSDK one-key share (cn.sharesdk.onekeyshare), which no registry serves.
package cn.sharesdk.onekeyshare.themes.classic;

/** The share page's look; the night style is kept for the page (Android's share sheet here). */
public class PlatformPageAdapter {
    private static boolean nightStyle;

    public static void ssetNighStyle(boolean night) {
        nightStyle = night;
    }

    public static boolean isNightStyle() {
        return nightStyle;
    }
}
