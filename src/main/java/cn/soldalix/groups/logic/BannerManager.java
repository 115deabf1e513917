package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.utils.StringUtils;

/**
 * The banners of a group's card header that the user has seen: a banner shown or tapped is marked
 * read in the user's preferences, under its type and id, with the time it was read.
 */
public final class BannerManager {

    private BannerManager() {
    }

    static String buildReadKey(String bannerId, String type) {
        return String.format("banner_read_%s_%s", type, bannerId);
    }

    /** Marks the banner read for the user; a banner without an id, or no user, is left alone. */
    public static void markRead(Context context, String bannerId, String type, String userId) {
        if (context == null || StringUtils.isEmpty(bannerId) || StringUtils.isEmpty(userId)) {
            return;
        }
        String key = buildReadKey(bannerId, type);
        UserPreferences.getPreferences(context.getApplicationContext(), userId).edit()
                .putLong(key, System.currentTimeMillis()).apply();
    }
}
