package cn.soldalix.groups.utils;

/**
 * A fragment that handles the back key before its activity does.
 */
public interface BackPressListener {
    /**
     * @return true when the fragment consumed the back press (e.g. it asked to discard an edit),
     * so the activity must not close.
     */
    boolean onBackPressed();
}
