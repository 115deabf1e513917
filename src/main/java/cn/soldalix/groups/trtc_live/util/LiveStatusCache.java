/*
 * Holds per-room live state in plain fields: join mode with derived lock flags, the screen-share
 * target (client id plus share type), admin, extra and canvas URLs, a glory id list with its
 * enabled flag, and a background colour. The admin and canvas URL setters compare with
 * ConfigUtils.ConfigChecker.isEqual and only store and log a value that differs from the current
 * one. No method synchronizes, so callers on different threads see no ordering guarantees.
 */
package cn.soldalix.groups.trtc_live.util;

import cn.soldalix.architecture.cloud_classroom.trtc.ClassroomLogger;
import cn.soldalix.groups.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveStatusCache {
    /**
     * Written only through setGloryEnabled and read back through isFlag.
     */
    private boolean flag;
    /**
     * 模式 "0":锁定 "1":非锁定
     */
    private String mode;
    private String adminUrl;
    private String extraUrl;
    private String canvasUrl;
    public List<String> gloryList;
    /**
     * locked and unlocked both start false and change only when setJoinMode receives "0" or "1".
     */
    private boolean locked;
    private boolean unlocked;
    private String screenClientId;
    /**
     * 共享类型 "1":桌面(辅路画面) "2":白板画布 "3":混流画面; any other value shares nothing.
     */
    private String desktopType;
    private String backgroundColor;

    public String getScreenClientId() {
        return screenClientId;
    }

    public void setScreenClientId(String screenClientId) {
        this.screenClientId = screenClientId;
    }

    /** A member's screen is being shared: a share client is set. */
    public boolean isScreenSharing() {
        // Any non-null id counts as sharing, including an empty string; desktopType is not
        // consulted.
        return screenClientId != null;
    }

    public void setDesktopType(String desktopType) {
        this.desktopType = desktopType;
    }

    public boolean isDesktop() {
        return "1".equals(desktopType);
    }

    public boolean isCanvas() {
        return "2".equals(desktopType);
    }

    public boolean isMixedFlowScreen() {
        return "3".equals(desktopType);
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setAdminUrl(String adminUrl) {
        // Repeating the current URL neither writes nor logs, so the log shows only real changes.
        if (!ConfigUtils.ConfigChecker.isEqual(adminUrl, this.adminUrl)) {
            this.adminUrl = adminUrl;
            ClassroomLogger.log("MLIVE_DataStatusCache", "updateAdminUrl：" + this.adminUrl);
        }
    }

    public String getCanvasUrl() {
        return canvasUrl;
    }

    /**
     * mode is stored for every value, but the flags move only for "0" or "1"; e.g.
     * setJoinMode("0") then setJoinMode("2") leaves isLocked() true while getJoinMode() returns
     * "2".
     */
    public void setJoinMode(String mode) {
        this.mode = mode;
        if (ConfigUtils.ConfigChecker.isEqual("0", mode)) {
            this.locked = true;
            this.unlocked = false;
        } else if (ConfigUtils.ConfigChecker.isEqual("1", mode)) {
            this.locked = false;
            this.unlocked = true;
        }
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setCanvasUrl(String canvasUrl) {
        // Same change-only rule as setAdminUrl, with the arguments compared in the opposite order.
        if (!ConfigUtils.ConfigChecker.isEqual(this.canvasUrl, canvasUrl)) {
            this.canvasUrl = canvasUrl;
            ClassroomLogger.log("MLIVE_DataStatusCache", "updateCanvas：" + this.canvasUrl);
        }
    }

    public List<String> getGloryIds() {
        // Lazily creates an empty list so callers get a non-null list; the list returned is the
        // field itself, so adding to it changes the cached list.
        if (gloryList == null) {
            gloryList = new ArrayList<>(0);
        }
        return gloryList;
    }

    public String getAdminUrl() {
        return adminUrl;
    }

    public void setGloryEnabled(boolean flag) {
        this.flag = flag;
    }

    public String getJoinMode() {
        return mode;
    }
}
