/*
 * Runs after OpenFacePanelRunnable. A btn_face click is forwarded to the reply layout's face
 * button, which starts the sequence again from there; for any other button it clears
 * SidebarFragment.faceSwitching.
 */
package cn.soldalix.architecture.cloud_classroom;

import cn.soldalix.groups.R;

class ResetFaceFlagRunnable implements Runnable {
    final OpenFacePanelRunnable openRunnable;

    ResetFaceFlagRunnable(OpenFacePanelRunnable openRunnable) {
        this.openRunnable = openRunnable;
    }

    @Override
    public void run() {
        if (openRunnable.viewId == R.id.btn_face) {
            openRunnable.sidebar.relFaceButton.performClick();
        } else {
            openRunnable.sidebar.faceSwitching = false;
        }
    }
}
