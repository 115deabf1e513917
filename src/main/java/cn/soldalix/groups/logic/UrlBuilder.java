package cn.soldalix.groups.logic;

import android.net.Uri;

import cn.soldalix.groups.logic.transport.ApiUrls;

/**
 * Builds the addresses of the app pages that messages link to.
 */
public final class UrlBuilder {

    private static final UrlBuilder INSTANCE = new UrlBuilder();

    private UrlBuilder() {
    }

    public static UrlBuilder getInstance() {
        return INSTANCE;
    }

    /** The page of an app's item in a group: /html5/pages/APP_TYPE/detail?id=ID&groupId=GROUP. */
    public String buildAppUrl(String appType, String id, String groupNumber) {
        return ApiUrls.buildApiUrl("/html5/pages/" + Uri.encode(appType) + "/detail?id=" + Uri.encode(id)
                + "&groupId=" + Uri.encode(groupNumber == null ? "" : groupNumber));
    }
}
