package cn.soldalix.groups.logic.transport;

/**
 * Addresses on the app's servers: files on the file host and API pages on the business server.
 */
public final class UrlHelper {

    /** The default server, used when the signed-in user has no server of their own. */
    public static final String SERVER_URL = ApiUrls.baseUrl;

    private UrlHelper() {
    }

    /** The address of a stored file; an address that is already absolute stays as it is. */
    public static String getFileUrl(String uri) {
        return ApiUrls.resolveFileUrl(uri);
    }

    /** A page of the user's server, the path's placeholders filled with {@code params}. */
    public static String buildUrl(String path, Object[] params) {
        return ApiUrls.formatApiUrl(path, params);
    }
}
