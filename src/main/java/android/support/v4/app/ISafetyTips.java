package android.support.v4.app;

/**
 * The app's own mark (kept beside the support library's fragment classes) of a fragment that
 * says whether its host shows a tip, rather than closing at once, when the fragment crashes.
 */
public interface ISafetyTips {

    boolean showFragmentCrashTips();
}
