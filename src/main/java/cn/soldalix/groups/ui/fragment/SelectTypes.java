package cn.soldalix.groups.ui.fragment;

/**
 * Values of the "select_type" extra handed to the pickers.
 */
public final class SelectTypes {

    /** The category picker lists evaluate categories (group evaluation rated by category). */
    public static final int EVALUATE_CATEGORY = 3;

    private SelectTypes() {
    }
}
