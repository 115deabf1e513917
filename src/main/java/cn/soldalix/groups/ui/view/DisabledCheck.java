package cn.soldalix.groups.ui.view;

/**
 * isChecked never returns; "throw null" raises a NullPointerException.
 */
public class DisabledCheck {
    public boolean isChecked() {
        throw null;
    }
}
