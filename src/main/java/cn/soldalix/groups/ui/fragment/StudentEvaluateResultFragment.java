/*
 * Shows a group's evaluation results as one mixed list, first from a cached summary and then from
 * a fresh server reply. onActivityCreated reads the cached response for the current user and group
 * number and shows it if its code is 1. It then asks EncourageManager for the same summary.
 * handleResponse flattens a reply with request id 4608 into the same item order and passes it to
 * showResults, which replaces the adapter contents. EvaluateResultAdapter draws every item that is
 * not a UserIntegral as a web page and each UserIntegral as a clickable rank row. The web views it
 * loads are collected so onDestroyView can destroy them.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.EncourageManager;
import cn.soldalix.groups.logic.transport.data.IntegralRankResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习评价结果
 */
@FragmentName("StudentEvaluateResultFragment")
public class StudentEvaluateResultFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * groupId, groupNumber and groupName come from the arguments in onCreate. groupNumber keys
     * both the cache file and the summary query, and it is also sent to the detail screen.
     * groupName becomes the subtitle.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;

    private ListView listView;
    private View emptyView;
    protected String getScreenTitle() {
        return getString(R.string.evaluation_result);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, and the branches below call
        // getActivity and getString, which need an attached fragment, so such replies are dropped.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            case 4608:
                IntegralRankResp rankResp = (IntegralRankResp) response.getData();
                // A missing body or any code other than 1 only shows the response message and
                // leaves the list as it was.
                if (rankResp == null || rankResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    List<IntegralRankResp.RankUser> users = rankResp.getUsers();
                    List<IntegralRankResp.UserIntegral> userIntegrals = rankResp.getUserIntegrals();
                    // Items are added in a fixed order: report URL, then user URL, then users,
                    // then user integrals. For example, a report URL, an empty user URL, 2 users
                    // and 3 integrals give 6 items: 3 web items followed by 3 rank rows.
                    List<Object> data = new ArrayList<Object>();
                    String rankUrl = rankResp.getReportUrl();
                    String userUrl = rankResp.getUrl();
                    if (!StringUtils.isEmpty(rankUrl)) {
                        // A bare URL is wrapped in a new RankUser so the adapter can draw it as a
                        // web item. No user id is set, so its button stays hidden.
                        IntegralRankResp.RankUser reportUrl = new IntegralRankResp.RankUser();
                        reportUrl.setUrl(rankUrl);
                        data.add(reportUrl);
                    }
                    if (!StringUtils.isEmpty(userUrl)) {
                        IntegralRankResp.RankUser scoreUrl = new IntegralRankResp.RankUser();
                        scoreUrl.setUrl(userUrl);
                        data.add(scoreUrl);
                    }
                    if (users != null && !users.isEmpty()) {
                        data.addAll(users);
                    }

                    if (userIntegrals != null && !userIntegrals.isEmpty()) {
                        data.addAll(userIntegrals);
                    }
                    showResults(data);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Created lazily by getResultAdapter, so onViewCreated, showResults and onDestroyView all
     * work on the same instance.
     */
    public EvaluateResultAdapter adapter;

    /**
     * Every path gets the adapter through this method, so an adapter exists whenever it is needed,
     * even before onViewCreated.
     */
    private EvaluateResultAdapter getResultAdapter() {
        if (adapter == null) {
            adapter = new EvaluateResultAdapter(getActivity(), this);
        }
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached copy is shown first so the screen has content before the network reply. The
        // later reply replaces it through showResults.
        String currentUserId = getCurrentUserId();
        // The cache file name uses the same "encourage_summary" key and group number that are
        // passed to the query below.
        String fileName = EncourageManager.buildFileName(currentUserId, "encourage_summary", groupNumber, null);
        IntegralRankResp rankResp = Utility.getContentFromCache(getActivity(), currentUserId, fileName, IntegralRankResp.class);
        // A cached response is used only when its code is 1. Otherwise the list stays empty until
        // the reply arrives.
        if (rankResp != null && rankResp.getCode() == 1) {
            List<IntegralRankResp.RankUser> users = rankResp.getUsers();
            List<IntegralRankResp.UserIntegral> userIntegrals = rankResp.getUserIntegrals();
            List<Object> data = new ArrayList<Object>();
            String rankUrl = rankResp.getReportUrl();
            String userUrl = rankResp.getUrl();
            if (!StringUtils.isEmpty(rankUrl)) {
                IntegralRankResp.RankUser reportUrl = new IntegralRankResp.RankUser();
                reportUrl.setUrl(rankUrl);
                data.add(reportUrl);
            }
            if (!StringUtils.isEmpty(userUrl)) {
                IntegralRankResp.RankUser scoreUrl = new IntegralRankResp.RankUser();
                scoreUrl.setUrl(userUrl);
                data.add(scoreUrl);
            }
            if (users != null && !users.isEmpty()) {
                data.addAll(users);
            }

            if (userIntegrals != null && !userIntegrals.isEmpty()) {
                data.addAll(userIntegrals);
            }
            showResults(data);
        }
        initHandler();
        EncourageManager manager = new EncourageManager(getActivity());
        // The listener wraps this fragment, and the fragment's handleResponse builds the list from
        // a 4608 reply.
        manager.queryEncourageSummary(currentUserId, groupNumber, "encourage_summary", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        // Buttons in the web items also report here, because the adapter was given this fragment
        // as its click listener. Only the back button id is acted on.
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; a null bundle throws at the next line.
        Bundle arguments = getArguments();
        String id = arguments.getString("contact_id");
        String subTitle = arguments.getString("sub_title");
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // releaseWebViews does nothing when no web item has been loaded yet.
        EvaluateResultAdapter adapter = getResultAdapter();
        if(adapter != null){
            adapter.releaseWebViews();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Positions include header views, so any click above the first data row is ignored.
            int headerViewsCount = listView.getHeaderViewsCount();
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        // isEnabled returns true only for UserIntegral rows, and ListView does not deliver clicks
        // for disabled rows, so this cast only sees UserIntegral items.
        IntegralRankResp.UserIntegral userIntegral = (IntegralRankResp.UserIntegral) parent.getItemAtPosition(position);
        if (userIntegral != null && userIntegral.getUserId() != null) {
            // A row opens its detail only when isClick equals the string form of the enabled
            // state. The adapter uses the same test to show the arrow.
            if(String.valueOf(Constants.EnableState.enabled).equals(userIntegral.getIsClick())){
                openEvaluateDetail(groupId, groupNumber, userIntegral);
            }
        }
    }

    protected void openEvaluateDetail(String gId, String gNo, IntegralRankResp.UserIntegral integral) {
        // The detail intent carries the user id as a string, the user's name and the fragment's
        // groupNumber field.
        Intent i = NormalActivity.createEvaluateDetailIntent(getActivity(), String.valueOf(integral.getUserId()), integral.getName(),
                groupNumber);
        startActivity(i);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, getScreenTitle());
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The adapter is attached while still empty. Data appears later through showResults.
        listView.setAdapter(getResultAdapter());
        emptyView = view.findViewById(R.id.empty_view);
        // When the layout has no empty view, the empty-state setup here and the visibility switch
        // in showResults are both skipped.
        if (emptyView == null) {
            return;
        }
        UIAction.setEmptyIcon(emptyView, R.drawable.ico_evaluation);
        UIAction.setEmptyText(emptyView, R.string.empty_evaluate_title);
    }

    private void showResults(List<Object> data) {
        EvaluateResultAdapter adapter = getResultAdapter();
        // setItems replaces the whole list rather than appending, so the server reply fully
        // overwrites the cached content.
        adapter.setItems(data);
        adapter.notifyDataSetChanged();

        if (emptyView == null) {
            return;
        }

        // A null or empty list shows the empty view; any item hides it.
        if (data == null || data.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter with two row types: type 0 is a web view plus button, type 1 is a rank row.
     * getItemViewType chooses the type by item class.
     */
    public class EvaluateResultAdapter extends ContextListAdapter {

        private View.OnClickListener clickListener;
        /**
         * Holds each web view that the handler has loaded, without duplicates, so releaseWebViews
         * can destroy them all.
         */
        private ArrayList<MGWebView> webViews;

        public EvaluateResultAdapter(Context context, View.OnClickListener listener) {
            super(context);
            this.context = context;
            this.clickListener = listener;
        }

        /**
         * Each tracked view is hidden and then destroyed. In debug builds its cache and history
         * are cleared first.
         */
        public void releaseWebViews() {
            if (webViews != null && !webViews.isEmpty()) {
                boolean debug = AppConfig.isDebug();
                for (MGWebView webView : webViews) {
                    if (debug) {
                        webView.clearCache(true);
                        webView.clearHistory();
                    }
                    webView.setVisibility(View.GONE);
                    webView.destroy();
                    webView.destroyDrawingCache();
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of values getItemViewType returns, so that ListView only
            // passes back a recycled view of the same type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            // Any item that is not a UserIntegral, including the RankUser entries from users,
            // counts as type 0 and is later cast to RankUser.
            if (item instanceof IntegralRankResp.UserIntegral) {
                return 1;
            }
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return (1 == getItemViewType(position));
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                WebItemHolder holder = null;
                // The web view client and settings are applied only when a row is inflated.
                // Recycled rows keep them through the holder.
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.evaluate_webview, parent, false);
                    holder = new WebItemHolder();
                    holder.webView = (MGWebView) convertView.findViewById(R.id.webview);
                    holder.button = (Button) convertView.findViewById(R.id.button);
                    holder.webView.setWebViewClient(new EvaluateWebViewClient());
                    WebSettings webSettings = holder.webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    webSettings.setLoadWithOverviewMode(true);
                    // LOAD_NO_CACHE makes each load fetch from the network instead of reusing a
                    // cached page.
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    if (clickListener != null) {
                        holder.button.setOnClickListener(clickListener);
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (WebItemHolder) convertView.getTag();
                }

                IntegralRankResp.RankUser user = (IntegralRankResp.RankUser) getItem(position);
                WebLoadRequest request = new WebLoadRequest();
                request.setWebView(holder.webView);
                request.setUrl(user.getUrl());
                // The load is posted to the handler with a 200 ms delay rather than started here.
                // Each bind posts a new message, so rebinding a recycled row queues another load
                // into the same web view.
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = request;
                handler.sendMessageDelayed(message, 200);
                // The button's tag holds the bound item. The button is shown only when the item
                // has a user id.
                holder.button.setTag(user);
                if (StringUtils.isEmpty(user.getUserId())) {
                    holder.button.setVisibility(View.GONE);
                } else {
                    holder.button.setVisibility(View.VISIBLE);
                }
            } else if (itemViewType == 1) {
                SummaryItemHolder holder = null;
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.evaluate_summary_item, parent, false);
                    holder = new SummaryItemHolder();
                    holder.keyView = (TextView) convertView.findViewById(R.id.key);
                    holder.valueView = (TextView) convertView.findViewById(R.id.value);
                    holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                    holder.numberView = (TextView) convertView.findViewById(R.id.number);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                    convertView.setTag(holder);
                } else {
                    holder = (SummaryItemHolder) convertView.getTag();
                }

                IntegralRankResp.UserIntegral rankUser = (IntegralRankResp.UserIntegral) getItem(position);
                // The rank is turned into text with String.valueOf before it is set.
                holder.numberView.setText(StringUtils.nullToEmpty(String.valueOf(rankUser.getRank())));
                holder.keyView.setText(StringUtils.nullToEmpty(rankUser.getName()));
                holder.valueView.setText(StringUtils.nullToEmpty(rankUser.getExtension()));
                ImageLoaderUtils.displayAvatar(holder.iconView, rankUser.getAvatar());
                // The arrow follows the same isClick rule that onItemClick uses, so only rows that
                // open a detail show it.
                if(String.valueOf(Constants.EnableState.enabled).equals(rankUser.getIsClick())){
                    holder.arrowView.setVisibility(View.VISIBLE);
                }else {
                    holder.arrowView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        public class WebItemHolder {
            MGWebView webView;
            Button button;
        }

        private class WebLoadRequest {
            private MGWebView webView;
            private String url;

            public void setWebView(MGWebView view) {
                webView = view;
            }

            public MGWebView getWebView() {
                return webView;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String v) {
                url = v;
            }
        }

        /**
         * A message with what 1 carries a WebLoadRequest. Handling it records the web view in
         * webViews and then loads the URL. Messages that arrive after the fragment is detached are
         * ignored.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // isAdded belongs to the enclosing fragment, so pending delayed loads stop once
                // the fragment is detached.
                if (!isAdded()) {
                    return false;
                }
                if (msg.what == 1) {
                    WebLoadRequest loadRequest = (WebLoadRequest) msg.obj;
                    MGWebView view = loadRequest.getWebView();
                    if (webViews == null) {
                        webViews = new ArrayList<>();
                    }
                    if (!webViews.contains(view)) {
                        webViews.add(view);
                    }
                    view.loadUrl(loadRequest.getUrl());
                }
                return false;
            }
        });

        public class SummaryItemHolder {
            TextView keyView;
            TextView valueView;
            ImageView arrowView;
            TextView numberView;
            ImageView iconView;
        }

        private class EvaluateWebViewClient extends MGWebView.PageWebViewClient {
            public EvaluateWebViewClient() {
            }

            @Override
            public void handleReceivedError(MGWebView view, int errorCode, String description, String failingUrl) {
                super.handleReceivedError(view, errorCode, description, failingUrl);
                // After a load error the view is switched to a blank page so the failed content is
                // not left on screen.
                view.loadUrl("about:blank");
            }

            @Override
            public boolean shouldOverrideUrl(MGWebView view, String url) {
                // The new URL is loaded in this same web view, and super's result is then
                // returned.
                view.loadUrl(url);
                return super.shouldOverrideUrl(view, url);
            }

            @Override
            public void handlePageFinished(MGWebView view, String url) {
                super.handlePageFinished(view, url);
            }
        }
    }
}
