/*
 * Opens the emoji panel after a face-button click; SidebarFragment.onClick posts it 50 ms after
 * showing the reply layout. It hides the keyboard, shows footer panel 0, keeps the edit text
 * focused and schedules ResetFaceFlagRunnable 300 ms later.
 */
package cn.soldalix.architecture.cloud_classroom;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.soldalix.groups.utils.UiUtils;

class OpenFacePanelRunnable implements Runnable {
    final SidebarFragment sidebar;
    final FragmentActivity activity;
    final int viewId;

    OpenFacePanelRunnable(SidebarFragment sidebar, FragmentActivity activity, int viewId) {
        this.sidebar = sidebar;
        this.activity = activity;
        this.viewId = viewId;
    }

    @Override
    public void run() {
        // A null facePanel means the panel stub has not been inflated yet, so it counts as hidden
        // here.
        if (sidebar.facePanel == null || sidebar.facePanel.getVisibility() != View.VISIBLE) {
            UiUtils.hideSoftInput(activity, sidebar.inputEditText);
            sidebar.footerPanel.showPanel(0);
            sidebar.footerPanel.setPanelState(0);
            if (!sidebar.inputEditText.hasFocus()) {
                sidebar.inputEditText.requestFocus();
            }
            sidebar.inputEditText.postDelayed(new ResetFaceFlagRunnable(this), 300);
        }
    }
}
