/*
 * Second step of FocusInputRunnable: asks UiUtils to show the soft keyboard for the sidebar's chat
 * edit text once the focus request has run.
 */
package cn.soldalix.architecture.cloud_classroom;

import cn.soldalix.groups.utils.UiUtils;

class ShowInputMethodRunnable implements Runnable {
    final FocusInputRunnable focusRunnable;

    ShowInputMethodRunnable(FocusInputRunnable focusRunnable) {
        this.focusRunnable = focusRunnable;
    }

    @Override
    public void run() {
        UiUtils.showSoftInput3(focusRunnable.activity, focusRunnable.sidebar.inputEditText);
    }
}
