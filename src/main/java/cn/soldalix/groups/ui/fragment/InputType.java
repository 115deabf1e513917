package cn.soldalix.groups.ui.fragment;

/**
 * Input limits for the single-text editor (EditSingleText.putTextExtras takes them as its
 * maximum length).
 */
public final class InputType {

    /** A one-line name such as a category or project name. */
    public static final int TEXT = 30;

    private InputType() {
    }
}
