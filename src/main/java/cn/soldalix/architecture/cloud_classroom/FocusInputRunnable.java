/*
 * Moves focus to the sidebar's chat edit text, then posts a ShowInputMethodRunnable on that same
 * view so the keyboard request runs after the focus change.
 */
package cn.soldalix.architecture.cloud_classroom;

import android.support.v4.app.FragmentActivity;

class FocusInputRunnable implements Runnable {
    final SidebarFragment sidebar;
    final FragmentActivity activity;

    FocusInputRunnable(SidebarFragment sidebar, FragmentActivity activity) {
        this.sidebar = sidebar;
        this.activity = activity;
    }

    @Override
    public void run() {
        sidebar.inputEditText.requestFocus();
        sidebar.inputEditText.post(new ShowInputMethodRunnable(this));
    }
}
