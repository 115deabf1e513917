/*
 * Shows a student's learning-level report in a web view. onCreate takes the contact id, name and
 * group number from the arguments, and onViewCreated sets the titles, back button and web
 * settings. onActivityCreated then loads the report URL built from the contact id and group
 * number, sending the client id and token as headers. A hidden item row, when clicked, looks up
 * the group by its number and opens a message search for that contact's grade details.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.HashMap;

@FragmentName("StudentLearnLevelFragment")
public class StudentLearnLevelFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Created in onViewCreated and destroyed in onDestroyView, so it is usable only between those
     * two calls.
     */
    private MGWebView webView;
    private String contactId;
    private String contactName;
    private String groupNumber;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.item: {
                // Nothing happens if the group number matches no stored group for the current
                // user. Otherwise the search is limited to this contact, mode 2 and message type
                // "1003", and uses the grade-detail title.
                ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
                if (groupInfo == null) {
                    return;
                }
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupInfo.getGroupId(), groupInfo.getNumber(), groupInfo.getType(), groupInfo.getName(), contactId);
                options.setMode(2);
                options.setMessageType("1003");
                options.setUserName(contactName);
                options.setTitle(getString(R.string.student_grade_detail));
                Intent intent = SearchMessage.createIntent(getActivity(), options);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        contactId = bundle.getString("contact_id");
        contactName = bundle.getString("contact_name");
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.student_info_learning_level);
        UIAction.setSubTitleText(this, StringUtils.emptyIfNull(contactName));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        webView = (MGWebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new LevelWebViewClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript must stay enabled, because handleReceivedError clears the page through a
        // javascript: URL.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // The wide viewport together with overview mode lays the page out at its own declared
        // width and then scales it to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        View item = view.findViewById(R.id.item);
        item.setOnClickListener(this);
        item.setVisibility(View.GONE);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String url = buildReportUrl();
        // The report loads only when a URL was built. The clientId and tokenId headers go with
        // this load only; links followed later through shouldOverrideUrl load without them.
        if (!StringUtils.isEmpty(url)) {
            HashMap<String, String> headers = new HashMap<>(3);
            headers.put("clientId", MGApp.getClientId(getActivity()));
            headers.put("tokenId", UserInfo.getInstance().getToken());
            webView.loadUrl(url, headers);
        }
    }

    private String buildReportUrl() {
        // %1$s takes the contact id and %2$s the group number. For example, contact "42" in group
        // "7" gives the path /rest/reportcard/report/studies/42?groupId=7.
        return ApiUrls.formatApiUrl("/rest/reportcard/report/studies/%1$s?groupId=%2$s", contactId, groupNumber);
    }

    @Override
    protected
    @Nullable
    View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.student_learn_level, container, false);
    }

    private class LevelWebViewClient extends MGWebView.PageWebViewClient {
        @Override
        public void handleReceivedError(MGWebView view, int errorCode, String description, String failingUrl) {
            // Base error handling runs first. The page body is then emptied, so no partly loaded
            // or error content stays on screen.
            super.handleReceivedError(view, errorCode, description, failingUrl);
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }

        @Override
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            // Every navigated URL is loaded into this fragment's own web view, and the base
            // class's decision is returned after that.
            webView.loadUrl(url);
            return super.shouldOverrideUrl(view, url);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that was never fully set up. The view is hidden before
        // destroy so it is not drawn afterwards.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }
}
