package cn.soldalix.groups.logic.transport;

/**
 * Builds addresses of pages on the user's server.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /** The page at {@code path} with its placeholders filled with {@code params}. */
    public static String build(String path, Object[] params) {
        return ApiUrls.formatApiUrl(path, params);
    }
}
