package cn.soldalix.groups.ui.view;

import android.view.View;

/**
 * The record panel's contract with its host: RecordImageButton asks the host before it starts a
 * take and tells it the elapsed time when the take ends.
 */
public class RecordPanel {

    public interface ViewCallback {
        /** Returns true to keep the recording from starting. */
        boolean interceptStart(View view);

        /** Called when recording stops, with the elapsed milliseconds. */
        void onRecordEnd(View view, long duration);
    }
}
