package cn.soldalix.groups.ui.view;

/**
 * isChecked and release never return; "throw null" raises a NullPointerException.
 */
public class DisabledCheck {
    public boolean isChecked() {
        throw null;
    }

    public void release() {
        throw null;
    }
}
