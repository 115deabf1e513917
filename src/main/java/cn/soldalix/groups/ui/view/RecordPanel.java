package cn.soldalix.groups.ui.view;

import android.view.View;

/**
 * The record panel's contract with its host: RecordImageButton asks the host before it starts a
 * take and tells it the elapsed time when the take ends. A host that does neither keeps the
 * defaults.
 */
public class RecordPanel {

    public interface ViewCallback {
        /** Returns true to keep the recording from starting. */
        default boolean interceptStart(View view) {
            return false;
        }

        /** Called when recording stops, with the elapsed milliseconds. */
        default void onRecordEnd(View view, long duration) {
        }
    }
}
