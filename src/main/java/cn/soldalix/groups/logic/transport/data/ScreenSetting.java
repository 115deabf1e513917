/*
 * Holds one full-screen flag, false until set; setFullScreen returns this so calls can be chained.
 */
package cn.soldalix.groups.logic.transport.data;

public class ScreenSetting {

    private boolean isFullScreen;

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public ScreenSetting setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        return this;
    }
}
