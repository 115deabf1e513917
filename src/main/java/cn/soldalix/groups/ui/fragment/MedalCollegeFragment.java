/*
 * Shows one contact's medal and evaluation summary within a group. onCreate reads the contact,
 * group and optional time range from the arguments. onActivityCreated then calls
 * loadEvaluationSummary, which points the WebView at a server summary page and fills the member
 * grid, first from a cached ItemStatisticsResp and then from a network query. handleResponse puts
 * the grid's data in place through updateMembers. The right title button searches the group's
 * messages for this contact.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ItemStatisticsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.RoundImageView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("MedalCollegeFragment")
public class MedalCollegeFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * May be missing from the layout, so every use checks it for null.
     */
    private MGWebView webView;

    protected String groupNumber;
    protected String groupType;
    protected String contactId;
    protected String contactName;

    /**
     * A "time" argument fills both startTime and queryTime, but a "start_time" argument is read
     * later and overrides startTime.
     */
    protected String startTime;
    protected String endTime;
    protected String queryTime;

    protected MemberGridExtGridView memberGrid;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.medal_college, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here, because the bundle is dereferenced without a null check.
        Bundle bundle = getArguments();
        contactId = bundle.getString("contact_id");
        groupNumber = bundle.getString("group_number");
        contactName = bundle.getString("contact_name");
        if (bundle.containsKey("group_type")) {
            groupType = bundle.getString("group_type");
        }
        if (bundle.containsKey("time")) {
            startTime = bundle.getString("time");
        }
        if (bundle.containsKey("end_time")) {
            endTime = bundle.getString("end_time");
        }
        if (bundle.containsKey("start_time")) {
            startTime = bundle.getString("start_time");
        }
        if (bundle.containsKey("time")) {
            queryTime = bundle.getString("time");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.medal_wall_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleButton(view, R.string.evaluate_list, this);
        memberGrid = (MemberGridExtGridView) view.findViewById(R.id.grid);
        memberGrid.setInScrollContainer(true);
        webView = (MGWebView) view.findViewById(R.id.webview);
        // Enables JavaScript, zoom and the wide viewport, and disables caching for the summary
        // page.
        if (null != webView) {
            webView.setWebViewClient(new MedalWebViewClient());
            WebSettings st = webView.getSettings();
            st.setJavaScriptEnabled(true);
            st.setSupportZoom(true);
            st.setUseWideViewPort(true);
            st.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            st.setLoadWithOverviewMode(true);
            st.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadEvaluationSummary(groupNumber);
    }


    /**
     * Called with groupNumber; an empty value loads neither the page nor the grid.
     */
    protected void loadEvaluationSummary(String groupId) {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        // This is the cache key for the statistics, separate from the page URL built below.
        String url = GroupClassRequest.modelCollegeKey(contactId, groupId);
        StringBuilder sb = new StringBuilder();
        // Group type "18" uses the classgroup variant of the summary path.
        if ("18".equals(groupType)) {
            sb.append(ApiUrls.formatApiUrl("/rest/evaluation/summary/classgroup/%1$s/%2$s", groupId, contactId));
        } else {
            sb.append(ApiUrls.formatApiUrl("/rest/evaluation/summary/%1$s/%2$s", groupId, contactId));
        }
        // Each present bound adds a parameter followed by "&", and the last "&" is then dropped:
        // start 100 and end 200 give "?startTime=100&endTime=200", and start alone gives
        // "?startTime=100".
        if (!StringUtils.isEmpty(startTime) || !StringUtils.isEmpty(endTime)) {
            sb.append("?");
            if (!StringUtils.isEmpty(startTime)) {
                sb.append("startTime=");
                sb.append(startTime);
                sb.append("&");
            }
            if (!StringUtils.isEmpty(endTime)) {
                sb.append("endTime=");
                sb.append(endTime);
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        if (null != webView) {
            webView.loadUrl(sb.toString());
        }
        // Cached statistics with code 1 are shown right away, before the network query finishes.
        ItemStatisticsResp response = Utility.readCache(getActivity(), getCurrentUserId(), url,
                ItemStatisticsResp.class);
        if (response != null && response.getCode() == 1) {
            updateMembers(((response).getItemStatistics()));
        }
        initHandler();
        // The reply goes through a WeakRefResponseListener that holds this fragment and is handled
        // in handleResponse.
        new GroupClassRequest(getActivity()).queryMedalCollege(getCurrentUserId(), groupId, contactId, startTime, endTime, queryTime,
                new WeakRefResponseListener(this));
    }

    /**
     * The first call creates the adapter and attaches it to the grid; later calls swap in the new
     * list and refresh the grid.
     */
    protected synchronized void updateMembers(List<ItemStatisticsResp.ItemStatistic> members) {
        if (memberAdapter == null) {
            memberAdapter = new MemberAdapter(getActivity());
            memberAdapter.setData(members);
            memberGrid.setMembers(memberAdapter);
        } else {
            memberAdapter.setData(members);
            memberGrid.refresh();
        }
    }

    private MemberAdapter memberAdapter;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        Object data = response.getData();
        switch (requestId) {
            case 2061: {
                ItemStatisticsResp r = (ItemStatisticsResp) data;
                if (null != r && r.getCode() == 1) {
                    updateMembers(r.getItemStatistics());
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Adapter for the grid; it keeps the list passed to setData and reads from it for each cell.
     */
    public static class MemberAdapter extends FlaggedBaseAdapter {

        public MemberAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }


        private Context context;

        private LayoutInflater inflater;

        private List<ItemStatisticsResp.ItemStatistic> items;

        public void setData(List<ItemStatisticsResp.ItemStatistic> in) {
            this.items = in;
        }

        @Override
        public int getCount() {
            // With no list set yet the adapter reports zero items.
            return items != null ? items.size() : 0;
        }

        @Override
        public ItemStatisticsResp.ItemStatistic getItem(int position) {
            return items.get(position);
        }

        @Override
        public View createItemView(View convertView, LayoutInflater inf, ViewGroup parent, int position) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.evaluate_wall_item, parent, false);

                holder = new ViewHolder();

                convertView.setTag(holder);
                holder.iconView = (RoundImageView) convertView.findViewById(R.id.icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.smallIcon = (ImageView) convertView.findViewById(R.id.small_icon);
                holder.smallIcon.setImageResource(R.drawable.ic_evaluation_def);
                holder.countText = (TextView) convertView.findViewById(R.id.count);
                holder.valueText = (TextView) convertView.findViewById(R.id.value);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ItemStatisticsResp.ItemStatistic m = getItem(position);
            if (null != m) {
                String url = m.getCategoryLogo();
                holder.nameText.setText(StringUtils.nullToEmpty(m.getCategoryName()));
                ImageLoaderUtils.displayEvaluation(holder.iconView, url);
                // The value text is hidden when empty, so cells without a value show only the
                // name, icon and count.
                if (StringUtils.isEmpty(m.getValue())) {
                    holder.valueText.setVisibility(View.GONE);
                } else {
                    holder.valueText.setVisibility(View.VISIBLE);
                }
                holder.valueText.setText(StringUtils.nullToEmpty(m.getValue()));
                // A null count gives blank text; otherwise it is formatted with medal_count_fmt.
                if (null == m.getCount()) {
                    holder.countText.setText("");
                } else {
                    holder.countText.setText(context.getString(R.string.medal_count_fmt, m.getCount()));
                }
            } else {
                holder.nameText.setText("");
                ImageLoaderUtils.displayEvaluation(holder.iconView, "");
            }
            return convertView;
        }

        class ViewHolder {
            RoundImageView iconView;
            TextView nameText;
            ImageView smallIcon;
            TextView valueText;
            TextView countText;
        }
    }

    /**
     * Debug builds also clear the WebView's cache and history; the view is then hidden and
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            if (AppConfig.Flags.isDebug()) {
                webView.clearCache(true);
                webView.clearHistory();
            }
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView.destroyDrawingCache();
        }
    }

    /**
     * The left button goes back; the right button needs the group in the local content store and
     * silently does nothing when it is not found.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI,
                    groupNumber, getCurrentUserId());
            if (groupInfo == null) {
                return;
            }

            LaunchParams.SearchParams params = new LaunchParams.SearchParams(groupInfo.getGroupId(),
                    groupInfo.getNumber(), groupInfo.getType(), groupInfo.getName(), contactId);
            // The search is limited to this contact's messages, using search type 2 and message
            // type "1005".
            params.setSearchType(2);
            params.setMessageType("1005");
            params.setContactName(contactName);
            startActivity(SearchMessage.createIntent(getActivity(), params));
        }
    }

    /**
     * Blanks the page body when loading fails, and loads followed links in this same WebView
     * before returning the parent's decision.
     */
    private class MedalWebViewClient extends MGWebView.PageWebViewClient {
        public MedalWebViewClient() {}

        @Override
        public void handleReceivedError(MGWebView view, int errorCode, String description, String failingUrl) {
            super.handleReceivedError(view, errorCode, description, failingUrl);
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }

        @Override
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            view.loadUrl(url);
            return super.shouldOverrideUrl(view, url);
        }

        @Override
        public void handlePageFinished(MGWebView view, String url) {
            super.handlePageFinished(view, url);
        }
    }

}
