package cn.soldalix.groups.ui.view;

/**
 * Layout hooks; only the signatures are defined here.
 */
public interface LayoutCallback {

    boolean isInteractive();

    boolean onPanelSwitch(int panelHeight);

    void onLayout(boolean viewChanged, int newLeft, int newTop, int newRight, int newBottom);

    void setSelectedAt(int currentItem);
}
