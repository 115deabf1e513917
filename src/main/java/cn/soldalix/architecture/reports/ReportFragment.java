/*
 * Shows one chart report in a WebView that runs the app's report page. onCreate reads the group,
 * person, period, template and app type from the arguments. onViewCreated enables JavaScript,
 * registers the bridge and calls loadChart, which puts those values into one URL. When the page
 * reports a tapped item as JSON, the bridge parses it into a PushMessage and passes it on the main
 * thread to onReportItemClick, which subclasses override.
 */
package cn.soldalix.architecture.reports;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * One page of an app's reports: the chart of a report template, drawn by the app's report web
 * page for the group, person, period and template of the arguments. The page reports a tapped
 * item back through "reportBridge.onItemClick(json)".
 */
@FragmentName("ReportFragment")
public class ReportFragment extends BaseFragment {

    /**
     * Read in onCreate from the arguments and left null when an argument is absent; the getters
     * below turn null into an empty string before it reaches the URL.
     */
    protected String groupNumber;
    protected String messageType;
    private String fromUserId;
    private String startDate;
    private String endDate;
    private String timeType;
    private String templetId;
    private WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            messageType = args.getString("message_type");
            // The value is read under this exact key, so a caller must put the extra under the
            // same spelling.
            fromUserId = args.getString("messaeg_from_user_id");
            startDate = args.getString("start_time");
            endDate = args.getString("end_time");
            timeType = args.getString("time");
            templetId = args.getString("template_id");
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.report_chart;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.web_view);
        // JavaScript must be on and the bridge must be added before loadChart, or the page cannot
        // call reportBridge.onItemClick.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the page's own navigation inside this WebView instead of
        // handing it to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), "reportBridge");
        loadChart();
    }

    /**
     * The report page of the app for this fragment's arguments.
     */
    public void loadChart() {
        // %7$s (the app type) is used twice, as the path segment and as the appType query value.
        // For example, app type "1347" and group "G1" give
        // "/html5/pages/1347/Detail?groupId=G1&...&appType=1347".
        loadUrl(ApiUrls.buildApiUrl(String.format(
                "/html5/pages/%7$s/Detail?groupId=%1$s&fromUserId=%2$s&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s",
                getGroupId(), getFromUserId(), getStartDate(), getEndDate(), getTimeType(), getTempletId(),
                getAppType())));
    }

    protected void loadUrl(String url) {
        // loadChart is public, so it can be called before onViewCreated; in that case nothing is
        // loaded.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * A tapped report item; subclasses open its detail.
     */
    protected void onReportItemClick(PushMessage pushMessage) {
    }

    /**
     * The getters are protected so that subclasses can supply other URL values; each one turns a
     * missing argument into "".
     */
    protected String getGroupId() {
        return StringUtils.nullToEmpty(groupNumber);
    }

    protected String getFromUserId() {
        return StringUtils.nullToEmpty(fromUserId);
    }

    protected String getStartDate() {
        return StringUtils.nullToEmpty(startDate);
    }

    protected String getEndDate() {
        return StringUtils.nullToEmpty(endDate);
    }

    protected String getTimeType() {
        return StringUtils.nullToEmpty(timeType);
    }

    protected String getTempletId() {
        return StringUtils.nullToEmpty(templetId);
    }

    protected String getAppType() {
        return StringUtils.nullToEmpty(messageType);
    }

    private class Bridge {
        @JavascriptInterface
        public void onItemClick(final String json) {
            // Gson returns null for empty JSON, and such a message is dropped.
            final PushMessage message = JsonUtils.getGson().fromJson(json, PushMessage.class);
            if (message == null || webView == null) {
                return;
            }
            // JavascriptInterface methods run on a WebView background thread, so the click is
            // posted to the UI thread before any fragment code runs.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached by the time the posted runnable runs, and then
                    // the click is ignored.
                    if (isAdded()) {
                        onReportItemClick(message);
                    }
                }
            });
        }
    }
}
