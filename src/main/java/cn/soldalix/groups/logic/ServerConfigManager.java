package cn.soldalix.groups.logic;

import android.net.Uri;

import cn.soldalix.groups.utils.StringUtils;

/**
 * The process-wide server setting that overrides the file server the signed-in user was given
 * (see {@link UserInfo#getFileServerUriBase()}): unset, the user's own file server is used; set,
 * every file address points at the given base (a test server on this machine, for one).
 */
public final class ServerConfigManager {

    private static final ServerConfigManager INSTANCE = new ServerConfigManager();

    private volatile String fileServerUriBase;

    private ServerConfigManager() {
    }

    public static ServerConfigManager getInstance() {
        return INSTANCE;
    }

    public String getFileServerUriBase() {
        return fileServerUriBase;
    }

    public Uri getFileServerUri() {
        String base = fileServerUriBase;
        return StringUtils.isEmpty(base) ? null : Uri.parse(base);
    }

    /** Points the file server at base; null or empty goes back to the user's own. */
    public void setFileServerUriBase(String base) {
        fileServerUriBase = StringUtils.isEmpty(base) ? null : base;
    }
}
