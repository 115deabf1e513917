/*
 * Builds the web page links the app opens, either as absolute links through ApiUrls.buildApiUrl or
 * as signed-in skip page links. Most builders fill a format string with String.format, so each
 * format's placeholders must match the argument order of the method that fills it. The skip page
 * builders put the current token and user id from UserInfo ahead of a redirect target.
 * appendParams assembles a report detail link by hand, adding parameters chosen by app type and
 * then every non-null field of the params object. Static helpers set or add a single query
 * parameter on an existing link.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.api.CommonH5TableApi;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * h5地址
 */
public class H5PageUrls implements CommonH5TableApi {

    /**
     * INSTANCE is created when getInstance first touches this holder, so JVM class initialization
     * makes it lazy and one-time without explicit locking.
     */
    public static class InstanceHolder {
        private static final H5PageUrls INSTANCE = new H5PageUrls();
    }

    public static H5PageUrls getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The three setup formats take groupId, appType, clientId and tokenId as %1 to %4, which is
     * the order formatH5Url passes them in.
     */
    public String reportSetupUrl = "/html5/pages/report/setup?groupId=%1$s&appType=%2$s&clientId=%3$s&tokenId=%4$s";

    public String appSetupUrl = "/html5/pages/app/setup?groupId=%1$s&appType=%2$s&clientId=%3$s&tokenId=%4$s";

    public String reportSetupListUrl = "/html5/pages/report/setup/list?groupId=%1$s&appType=%2$s&clientId=%3$s&tokenId=%4$s";

    /**
     * %1$s is used twice, as the path segment and as appType, so eight arguments fill it:
     * getReportUrl("1005", "g1", ...) yields /html5/pages/1005/report?appType=1005&groupId=g1&...
     */
    public static String reportPageFormat = "/html5/pages/%1$s/report?appType=%1$s&groupId=%2$s&startDate=%3$s&endDate=%4$s&templetType=%5$s&timeType=%6$s&tokenId=%7$s&clientId=%8$s";

    /**
     * The varargs reach String.format as an Object[] in the same order; passing fewer than the
     * format references throws MissingFormatArgumentException, and extra ones are ignored.
     */
    public static String getReportUrl(String... prames) {
        return ApiUrls.buildApiUrl(String.format(reportPageFormat, Arrays.asList(prames).toArray()));
    }

    public static String getAppCreateUrl(String... prames) {
        return ApiUrls.buildApiUrl(String.format(appCreatePageFormat, Arrays.asList(prames).toArray()));
    }

    /**
     * The skip page sits on the weixin home url and carries the current token, isAuto=1 and the
     * user id; the redirect target is appended exactly as given, with no encoding and no group id
     * added.
     */
    public String buildSkipPageUrl(String url) {
        StrBuilder.Builder params = StrBuilder.newBuilder();
        params.append(ApiUrls.getWeixinHomeUrl());
        params.append("skipPage?");
        params.append("tokenId=");
        params.append(UserInfo.getInstance().getToken());
        params.append("&");
        params.append("isAuto=1");
        params.append("&");
        params.append("userId=");
        params.append(UserInfo.getInstance().getUserId());
        params.append("&");
        params.append("redirectUri=");
        params.append(url);
        return params.build();
    }

    /**
     * Same as buildSkipPageUrl but rooted at the weixin root url, and the redirect goes through
     * encodeWithGroupId, so it carries a group id and its reserved characters are percent-encoded.
     */
    public String buildAltSkipPageUrl(String url) {
        StrBuilder.Builder params = StrBuilder.newBuilder();
        params.append(ApiUrls.getWeixinRootUrl());
        params.append("skipPage?");
        params.append("tokenId=");
        params.append(UserInfo.getInstance().getToken());
        params.append("&");
        params.append("isAuto=1");
        params.append("&");
        params.append("userId=");
        params.append(UserInfo.getInstance().getUserId());
        params.append("&");
        params.append("redirectUri=");
        params.append(encodeWithGroupId(url));
        return params.build();
    }

    /**
     * The skipPage here is a hash route on a fixed host, so the whole query sits after the '#' and
     * is read by the page's script, not sent to the server.
     */
    public String buildCrmSkipUrl(String url) {
        StrBuilder.Builder params = StrBuilder.newBuilder();
        params.append("https://m.portal.example/h5app/crm.html#/skipPage");
        params.append("?");
        params.append("tokenId=");
        params.append(UserInfo.getInstance().getToken());
        params.append("&");
        params.append("isAuto=1");
        params.append("&");
        params.append("userId=");
        params.append(UserInfo.getInstance().getUserId());
        params.append("&");
        params.append("redirectUri=");
        params.append(encodeWithGroupId(url));
        return params.build();
    }

    /**
     * An empty url gives an empty string. The groupId test is a plain substring match, so any
     * occurrence of that text counts. Example with group number 88: "/a/b" becomes
     * "/a/b?groupId=88" and "/a?x=1" becomes "/a?x=1&groupId=88"; Uri.encode then percent-encodes
     * '/', '?', '&' and '=' so the whole link travels as one parameter value.
     */
    private String encodeWithGroupId(String url) {
        String result = "";
        if (!StringUtils.isEmpty(url)) {
            if (url.contains("groupId")) {
                result = Uri.encode(url);
            } else {
                // 没有 groupId 时补上当前群组
                StrBuilder.Builder params = StrBuilder.newBuilder();
                params.appendAll(new String[]{url, url.contains("?") ? "&" : "?", "groupId", "=", GroupSession.getGroupNumber()});
                result = Uri.encode(params.build());
            }
        }
        return result;
    }

    public String buildEventDetailUrl(String appType, String userId, String evId) {
        return ApiUrls.buildApiUrl(String.format( "/html5/pages/%1$s/detail?userId=%2$s&evId=%3$s",appType,userId,evId));
    }
    
    private H5PageUrls() {
    }

    /**
     * %1$s is the app type path segment, %2$s the school id and %3$s the education flag, filled in
     * that order by getAppCreateUrl.
     */
    public static String appCreatePageFormat = "/html5/pages/%1$s/appCreate?schoolId=%2$s&isEducation=%3$s";

    /**
     * 用给定的格式拼出地址，后两个参数为 clientId 和 tokenId
     * @param format 地址格式
     * @return 链接
     */
    public String formatH5Url(Context context, String format, String groupId, String appType) {
        // Fits the setup formats above; the client id comes from MGApp for the given context and
        // the token from the current UserInfo, both read at call time.
        return ApiUrls.buildApiUrl(String.format(format, groupId, appType, MGApp.getClientId(context), UserInfo.getInstance().getToken()));
    }

    /**
     * 用给定的格式和参数拼出地址
     * @return 链接
     */
    public String formatH5UrlWithParams(Context context, String format, String groupId, String fromUserId, String startDate, String endDate, String timeType,
            String templetId, String appType, String tokenId, String clientId) {
        // Arguments go in the order of reportChartUrl, whose %1$s serves both as path segment and
        // as groupId; a format with another order gets mismatched values.
        return ApiUrls.buildApiUrl(String.format(format, groupId, fromUserId, startDate, endDate, timeType, templetId, appType, tokenId, clientId));
    }

    /** An app page under /html5/pages, given its path and query, signed with the token and client. */
    public String toUrl(String path) {
        // The token is added before the client id, each only if its name does not already appear
        // in the link. Example: toUrl("/x?a=1") gives the api link for /html5/pages/x?a=1 followed
        // by &tokenId=T&clientId=C.
        return appendParamIfAbsent(appendParamIfAbsent(ApiUrls.buildApiUrl("/html5/pages" + path),
                "tokenId", UserInfo.getInstance().getToken()), "clientId", MGApp.getClientId(MGApp.getInstance()));
    }

    /** An app's create page (a route of the weixin pages), opened through the signed-in skip page. */
    public String toCreateUrl(String path) {
        return buildSkipPageUrl(path);
    }

    public String buildEnrollmentNoticeUrl(Context context, String msgId, String categoryId) {
        return ApiUrls.buildApiUrl(String.format("/weixin/#/enrollment-notice-index?msgId=%1$s&categoryId=%2$s", msgId, categoryId));
    }

    public String reportChartUrl = "/html5/pages/report/chart/%1$s?groupId=%1$s&fromUserId=%2$s&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s&tokenId=%8$s&clientId=%9$s";

    /**
     * %1$s (type) appears in the path and as type, and %2$s (groupId) in the path and as groupId;
     * buildReportChartUrl passes type first and groupId second to fit this.
     */
    public String reportChartDetailUrl = "/html5/pages/%1$s/report/chart/%2$s?groupId=%2$s&type=%1$s&startDate=%3$s&endDate=%4$s&reportType=%5$s&queryType=%6$s&level=%7$s&version=2&noTempletReport=1&tokenId=%8$s&clientId=%9$s";

    /**
     * 报表图表页面地址
     * @param type 应用类型
     * @return 链接
     */
    public String buildReportChartUrl(String groupId, String reportType, String queryType, String startDate, String endDate, String level, String type, String tokenId,
            String clientId) {
        return ApiUrls.buildApiUrl(String.format(reportChartDetailUrl, type, groupId, startDate, endDate, reportType, queryType, level, tokenId, clientId));
    }

    @Override
    public String appendParams(String appId, String appType, TableResp2.Table.TableItem.TableItemParams params) {
        // The report path follows the server url directly, and a '?' is appended before any
        // parameter; appendQueryParam and appendFromUserAndType leave out their '&' only while the
        // link still ends with that '?'.
        StringBuilder url = new StringBuilder();
        url.append(ApiUrls.getServerUrl());
        url.append(String.format("/html5/pages/report/detail/%s", appId));
        appendRaw(url, "?");
        // Types 1142 and 1005 get the dates first, and 1005 also gets timeType. Example for 1005:
        // .../report/detail/A?startDate=s&endDate=e&timeType=t&fromUserId=U&appType=1005, followed
        // by the extra fields.
        if ("1142".equals(appType)) {
            appendQueryParam(url, "startDate", params.getStartDate());
            appendQueryParam(url, "endDate", params.getEndDate());
            appendFromUserAndType(url, appType);
        } else if ("1005".equals(appType)) {
            appendQueryParam(url, "startDate", params.getStartDate());
            appendQueryParam(url, "endDate", params.getEndDate());
            appendQueryParam(url, "timeType", params.timeType);
        }
        // Type 1142 already wrote fromUserId and appType in its branch; every other type gets them
        // here, right after the '?' or after the 1005 parameters.
        if (!"1142".equals(appType)) {
            appendFromUserAndType(url, appType);
        }
        appendExtraFields(url, params);
        return url.toString();
    }

    private void appendExtraFields(StringBuilder url, TableResp2.Table.TableItem.TableItemParams params) {
        // getDeclaredFields lists only the fields declared by the runtime class itself, not
        // inherited ones, and in no guaranteed order.
        Field[] declaredFields = params.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            try {
                // setAccessible lets private fields be read. Null values and serialVersionUID are
                // skipped, and the others are written through toString with no encoding. A field
                // that cannot be read prints its stack trace, and the loop goes on to the next
                // field.
                field.setAccessible(true);
                String key = field.getName();
                Object value = field.get(params);
                if (value != null) {
                    if (!"serialVersionUID".equals(key)) {
                        url.append("&");
                        url.append(key);
                        url.append("=");
                        url.append(value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void appendQueryParam(StringBuilder url, String key, String value) {
        // An '&' is needed unless the builder currently ends with '?', meaning no parameter has
        // been written yet. A null value is written as the text null.
        if (url.lastIndexOf("?") != url.length() - 1) {
            url.append("&");
        }
        url.append(key);
        url.append("=");
        url.append(value);
    }

    private void appendFromUserAndType(StringBuilder url, String appType) {
        if (url.lastIndexOf("?") != url.length() - 1) {
            url.append("&");
        }
        url.append("fromUserId");
        url.append("=");
        url.append(UserInfo.getInstance().getUserId());
        url.append("&");
        url.append("appType");
        url.append("=");
        url.append(appType);
    }

    /**
     * Appends the text as is; being protected, it can be overridden by a subclass to change the
     * separator.
     */
    protected void appendRaw(StringBuilder url, String key) {
        url.append(key);
    }

    /**
     * Sets the query parameter key of the url to value: an existing value of the key is replaced,
     * a missing key is appended. An empty url is returned unchanged. The value is not encoded.
     */
    public static String replaceQueryParam(String url, String key, String value) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        // Pattern.quote makes the key literal, and the match must start at '?' or '&', so a key
        // that ends another name, such as Id in groupId, is not hit. Only the first occurrence is
        // replaced, and the old value ends at '&' or '#'. Example: ("a?x=1&y=2", "x", "9") gives
        // "a?x=9&y=2", and ("a", "x", "9") gives "a?x=9".
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("([?&])" + java.util.regex.Pattern.quote(key) + "=[^&#]*").matcher(url);
        if (m.find()) {
            return url.substring(0, m.start()) + m.group(1) + key + "=" + value + url.substring(m.end());
        }
        return url + (url.contains("?") ? "&" : "?") + key + "=" + value;
    }

    /**
     * Unlike replaceQueryParam, presence is a plain substring test anywhere in the link, and an
     * existing value is never changed. Example: ("p?a=1", "b", "2") gives "p?a=1&b=2", and ("p",
     * "b", "2") gives "p?b=2". An empty link is returned unchanged.
     */
    public static String appendParamIfAbsent(String url, String key, String value) {
        if (StringUtils.isNotEmpty(url)) {
            if (!url.contains(key)) {
                if (url.contains("?")) {
                    StrBuilder.Builder sb = StrBuilder.newBuilder();
                    sb.append(url);
                    sb.append("&");
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                    url = sb.build();
                } else {
                    StrBuilder.Builder sb = StrBuilder.newBuilder();
                    sb.append(url);
                    sb.append("?");
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                    url = sb.build();
                }
            }
        }
        return url;
    }

}
