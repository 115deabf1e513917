package cn.soldalix.ui.comm_view.doodle;

/**
 * The end of a board's save: the file written, or nothing written.
 */
public interface SaveCallback {

    void onSaved(String path);

    void onSkipped();
}
