/*
 * Builds the app's server addresses from a mutable baseUrl, the per-user business and file server
 * bases held by UserInfo, and the server URL from MGApp. Most builders try the user's base first
 * and fall back to baseUrl or fileUrl when it is empty, so results change once UserInfo is filled.
 * Constants derived from getBaseUrl are fixed when the class loads, while the methods read current
 * values on every call. File paths that already start with "http" pass through unchanged; others
 * are joined to the file host.
 */
package cn.soldalix.groups.logic.transport;

import android.net.Uri;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.HostNormalizer;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;

@SuppressWarnings("unused")
public class ApiUrls {
	// API Root Url
	public static String baseUrl = "https://m.app.example";
	public static String authBaseUrl = "https://m.platform.example/auth/";
	public static String openApiBaseUrl = "https://m.platform.example/openapi/";
	// The device gateway that the IoT console sends its commands to over TCP
	public static String iotGatewayHost = "device-gateway.example";
	public static int iotGatewayPort = 8888;

	/**
	 * These finals are computed once at class initialization, after baseUrl above is assigned, so
	 * a later setBaseUrl call does not change them.
	 */
	public static final String authJsonUrl = getBaseUrl() + "/base/aas/auth.json";

	public static final String agreementUrl = getBaseUrl() + "/html5/register/vx_agreement.html";

	public static final String fileUrl = getBaseUrl() + "/commons/file";
	private static final String uploadJsonUrl = getBaseUrl() + "/commons/file/upload.json";
	private static final String importDownloadFormat = getBaseUrl() + "/business/resource/import/download/%1$s/%2$s";

	/**
	 * Picked once at class load from CommUtils.isMessageFlagOff(); the second choice is the same
	 * path as YEAR_BOOK_PAGE.
	 */
	public static final String growthPortfolioPath = CommUtils.isMessageFlagOff() ? "/weixin/#/growthPortfolio" : "/business/yearbook/query";

	/**
	 * 获取导入模板下载地址
	 *
	 * @return 模板下载的URL
	 */
	public static String buildImportUrl(String scanCode, String businessType) {
		// Either part missing gives an empty string rather than a half-filled address.
		if (StringUtils.isEmpty(scanCode) || StringUtils.isEmpty(businessType)) {
			return "";
		}
        // A scan code that is already a full address is returned as is, and businessType is
        // ignored.
        if (scanCode.startsWith("http")) {
            return scanCode;
        }
		// scanCode fills the first placeholder and businessType the second, so "abc" and "7" give
		// the import download path ending in "/abc/7" under the base URL.
		return String.format(importDownloadFormat, scanCode, businessType);
	}
	/**应用内部说明URL**/
	public static String buildAppIntroduceUrl(String category) {
		// The category is appended after the "#" route of getWeixinRootUrl, so the type query sits
		// in the fragment part of the address.
		StrBuilder.Builder builder = StrBuilder.newBuilder();
		builder.append(ApiUrls.getWeixinRootUrl());
		builder.append("/appIntroduce?type=");
		builder.append(category);
		return builder.build();
	}
	/**
	 * @return 缩略图地址
	 */
	public static String getThumbnailUrl(String path) {
		if (StringUtils.isEmpty(path)) {
			return "";
		}
		// Absolute addresses get no thumb suffix; only host-relative paths do.
		if (path.startsWith("http")) {
			return path;
		}
		// For path "a/b.jpg" the result is the file host, a slash, "a/b.jpg", then "?thumb".
		return String.format("%1$s/%2$s?thumb", getFileHost(), path);
	}

	public static String resolveFileUrl(String uri) {
		if (StringUtils.isEmpty(uri)) {
			return "";
		}
		// Any string starting with "http" counts as absolute, which already covers "https".
		if (!uri.startsWith("http") && !uri.startsWith("https")) {
			// For "img/1.png" this joins the file host, "/" and "img/1.png".
			return StringUtils.join(getFileHost(), "/", uri);
		}
		return uri;
	}

    /**
     * 获取服务器地址
     * @return 服务器地址
     */
	public static String getServerUrl() {
		// The user's business server wins; baseUrl is used only while that value is empty or null.
		String serverUrl = UserInfo.getInstance().getBusinessServerUriBase();
        if (StringUtils.isEmpty(serverUrl)) {
            serverUrl = getBaseUrl();
        }

		return serverUrl;
	}

	/**
	 * Lazily parsed default file address, used by isOwnUrl when UserInfo has no file server Uri;
	 * once set it is never reset.
	 */
	private static Uri cachedFileUri;

    /**
     * 是否是内部的url
     * @param url url
     * @return 是返回 true, 否则返回 false
     */
    public static boolean isOwnUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = UserInfo.getInstance().getFileServerUri();
        if (uri == null && cachedFileUri == null) {
            // Parsing happens at most once under the class lock; the inner null check stops a
            // thread that waited on the lock from parsing again.
            synchronized (ApiUrls.class) {
                if (cachedFileUri == null) {
                    try {
                        cachedFileUri = Uri.parse(ApiUrls.fileUrl);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // 未设置文件服务器时使用默认文件地址
        if (uri == null) {
            uri = cachedFileUri;
        }
        // With neither Uri available, no url can match.
        if (uri == null) {
            return false;
        }
        try {
            Uri urlUri = Uri.parse(url);
            // A match needs the same host after HostNormalizer on both sides and a path beginning
            // with the file server's path; any exception during parsing or comparison, such as a
            // url with no path, falls through to false.
            if (StringUtils.isEqual(HostNormalizer.normalize(urlUri.getHost()), HostNormalizer.normalize(uri.getHost())) &&
                    urlUri.getPath().startsWith(uri.getPath())) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

	public static String getFileHost() {
        // Three-step fallback: the user's file server base, then MGApp's server URL, then fileUrl,
        // each used only when the one before is empty.
        String host = UserInfo.getInstance().getFileServerUriBase();
        if (StringUtils.isEmpty(host)) {
            host = MGApp.getInstance().getServerUrl();
        }

        if (StringUtils.isEmpty(host)) {
            host = ApiUrls.fileUrl;
        }
		return host;
	}

    public static String getOpenApiBaseUrl() {
        return openApiBaseUrl;
    }

	public static String getAuthBaseUrl() {
		return authBaseUrl;
	}

	public synchronized static String getBaseUrl() {
		return baseUrl;
	}

    /** 隐私政策*/
    public static String getPrivacyUrl() {
        // CommUtils.isFeatureDisabledB() selects one of two fixed privacy pages; baseUrl plays no
        // part.
        if (CommUtils.isFeatureDisabledB()) {
            return "https://www.app.example/m/privacyzyd.html";
        } else {
            return "https://www.app.example/m/privacy.html";
        }
    }
    public static String getUploadUrl() {
        // Same fallback as getFileHost, except that when both bases are empty the fixed upload
        // address under baseUrl is returned without the join below.
        String uploadUrl = UserInfo.getInstance().getFileServerUriBase();
        if (StringUtils.isEmpty(uploadUrl)) {
            uploadUrl = MGApp.getInstance().getServerUrl();
        }

        if (StringUtils.isEmpty(uploadUrl)) {
            return uploadJsonUrl;
        }

        return StringUtils.join(uploadUrl, "/upload.json");
    }

	public static String getWeixinEntryUrl() {
		StrBuilder.Builder builder = StrBuilder.newBuilder();
		builder.append(getServerUrl());
		// Produces the same string as getWeixinHomeUrl: the "#/" route of the server's weixin page
		// with origin Android.
		builder.append("/weixin/?origin=Android#/");
        return builder.build();
	}

    public static String buildApiUrl(String path) {
        // Same base choice as getServerUrl; the path is joined unchanged, as with
        // "/css/praxis.css" below.
        String uri = UserInfo.getInstance().getBusinessServerUriBase();
        if (StringUtils.isEmpty(uri)) {
            uri = ApiUrls.getBaseUrl();
        }
        return StringUtils.join(uri, path);
    }
    public static String buildFileUrl(String path) {
        // Unlike getFileHost, this skips MGApp's server URL and goes straight to fileUrl.
        String uri = UserInfo.getInstance().getFileServerUriBase();
        if (StringUtils.isEmpty(uri)) {
            uri = fileUrl;
        }
        return StringUtils.join(uri, path);
    }

	public static String getWeixinHomeUrl() {
		StrBuilder.Builder builder = StrBuilder.newBuilder();
		builder.append(getServerUrl());
		builder.append("/weixin/?origin=Android#/");

        return builder.build();
	}

	public static String getDefaultUrl() {
		return getWeixinRootUrl();
	}

    /**
     * Only methods that call getBaseUrl at call time see the new value.
     */
    public synchronized static void setBaseUrl(String baseUrl) {
        ApiUrls.baseUrl = baseUrl;
    }

	public static String formatApiUrl(String path, Object... params) {
		// String.format runs over the whole joined address, base included; for path "/x/%1$s" and
		// param 5 the result ends in "/x/5".
		return String.format(buildApiUrl(path), params);
	}

	public static String getWeixinRootUrl() {
		StrBuilder.Builder builder = StrBuilder.newBuilder();
		builder.append(getServerUrl());
		builder.append("/weixin/?origin=Android#");
		return builder.build();
    }

	public static String getPraxisCssUrl() {
		String serverUrl = getServerUrl();
		// Only an https server URL is used directly; otherwise the address comes from buildApiUrl.
		if (serverUrl.startsWith("https://")) {
			if (!StringUtils.isEmpty(serverUrl)) {
				return StringUtils.join(serverUrl, "/css/praxis.css");
			}
		}
		return buildApiUrl("/css/praxis.css");
	}

	/** The year book page of the user's server. */
	public static final String YEAR_BOOK_PAGE = "/business/yearbook/query";

	/** The address of a stored file; an absolute address stays as it is. */
	public static String getFileUrl(String uri) {
		// getFileUrl, getFullUrl, buildDownloadUrl and getImageUrl all return resolveFileUrl's
		// result unchanged.
		return resolveFileUrl(uri);
	}

	/** The address of a file or video given by its path on the file host. */
	public static String getFullUrl(String uri) {
		return resolveFileUrl(uri);
	}

	/** The address a file is downloaded from. */
	public static String buildDownloadUrl(String uri) {
		return resolveFileUrl(uri);
	}

	/** The user's server, where the API pages live. */
	public static String getApiHost() {
		return getServerUrl();
	}

	public static String format(String path, Object... params) {
		// format, formatUrl and buildUrl are plain aliases of formatApiUrl.
		return formatApiUrl(path, params);
	}

	public static String formatUrl(String path, Object... params) {
		return formatApiUrl(path, params);
	}

	public static String buildUrl(String path, Object... params) {
		return formatApiUrl(path, params);
	}

	/** The address of a stored image. */
	public static String getImageUrl(String uri) {
		return resolveFileUrl(uri);
	}
}
