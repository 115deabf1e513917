package cn.soldalix.ui.comm_view.doodle.core;

/**
 * Options a board is created with. A null set means the defaults.
 */
public class DoodleExtras {

    /** Whether the board may be zoomed with two fingers. */
    public boolean zoomEnabled = true;
}
