/*
 * Thin wrapper over OkHttpUtil that adds app-wide headers to each request. enqueue takes a
 * Callback and returns the Call, while execute returns the Response and may throw IOException.
 * Both pass the given header map through fillHeaders before delegating, with the url, name, auth
 * flag and body forwarded unchanged.
 */
package cn.soldalix.groups.logic.transport.http;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 基于okhttp的对http请求访问的包装类
 */
public class MGOkHttpUtil {

	/**
	 * params are treated as headers, not query parameters: they go through fillHeaders exactly
	 * like the headers of execute.
	 */
	public static Call enqueue(String url, String name, Map<String, String> params,
			boolean addAuth, RequestBody requestBody, Callback callback) {
		return OkHttpUtil.enqueue(url, name, fillHeaders(params), addAuth, requestBody, callback);
	}

	public static Response execute(String url, String name, Map<String, String> headers,
			boolean addAuth, RequestBody requestBody) throws IOException {
		return OkHttpUtil.execute(url, name, fillHeaders(headers), addAuth, requestBody);
	}

	/**
	 * Changes and returns the caller's map when one is given, so existing entries under these keys
	 * are overwritten; a null map is replaced by a new HashMap. User-Agent and MFUser-Agent get
	 * the same value. tokenId and clientId are put only when non-null, so a caller-supplied entry
	 * under those keys survives when the user value is null.
	 */
	private static Map<String, String> fillHeaders(Map<String, String> headers) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		
		MGApp app = MGApp.getInstance();
		String userAgent = MGApp.getUserAgent(app);
		headers.put("User-Agent", userAgent);
		headers.put("MFUser-Agent", userAgent);

		final UserInfo user = UserInfo.getInstance();
		String token = user.getToken();
		if (token != null) {
			headers.put("tokenId", token);
		}
		
		String cid = user.getClientId();
		if (cid != null) {
			headers.put("clientId", cid);
		}

		return headers;
	}
}
