/*
 * Shows a homework or activity summary as tabs, one page per usable tab definition returned by the
 * server. onCreate reads the optional "msg_id", "userId" and "id" arguments. onViewCreated calls
 * loadSummary, which sends them through SummaryLogic.getTabInfo with the inherited date range. On
 * a successful 10508 reply, handleResponse passes the tabs to bindSummaryList, which sets the
 * titles, fills the switch adapter and calls setupPages. createPage picks a web page or a
 * HomeWorkSummaryFragment for each tab, and a failed reply shows the empty view instead.
 */
package app.homework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.FragmentTabAdapter;
import cn.soldalix.groups.ui.fragment.EvaluationViewPageFragment;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("HomeWorkSummaryPageFragment")
public class HomeworkSummaryPageFragment extends EvaluationViewPageFragment {
    /**
     * Created on first use by getSummaryLogic with the application context.
     */
    private SummaryLogic summaryLogic;
    private View rootView;
    private View emptyView;
    private FragmentTabAdapter adapter;
    /**
     * 作业或活动id
     */
    private String msgId;
    protected String userId;
    protected List<ReportTemplate.ReportTab> summaryList; // 汇总详情对象集合
    private String itemId;


    private SummaryLogic getSummaryLogic() {
        if (summaryLogic == null) {
            summaryLogic = new SummaryLogic(getActivity().getApplicationContext());
        }
        return summaryLogic;
    }

    /**
     * 获取各tab的信息
     */
    private void loadSummary() {
        HashMap<String, String> vars = buildRequestParams();
        initHandler();
        getSummaryLogic().getTabInfo(getCurrentUserId() , messageType, groupNumber, vars, new WeakRefResponseListener(this));
    }

    /**
     * 获取接口需要的参数列表
     */
    @NonNull
    public HashMap<String, String> buildRequestParams() {
        // Only non-empty values are included: with just msgId set the map is {"msgId": msgId}, and
        // itemId is sent under the key "id".
        HashMap<String, String> vars = new HashMap<>();
        if (!StringUtils.isEmpty(startTime)) {
            vars.put("startDate", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            vars.put("endDate", endTime);
        }
        if (!StringUtils.isEmpty(msgId)) {
            vars.put("msgId", msgId);
        }
        if (!StringUtils.isEmpty(userId)) {
            vars.put("userId", userId);
        }

        if (!StringUtils.isEmpty(itemId)) {
            vars.put("id", itemId);
        }
        return vars;
    }

    /**
     * 显示统计信息
     */
    protected void bindSummaryList(List<ReportTemplate.ReportTab> list) {
        this.summaryList = list;
        // Titles skip the same tabs as setupPages (null or without params), so each page has a
        // title. The full list still goes to the switch adapter.
        List<String> rankTitleList = new ArrayList<>();
        for (ReportTemplate.ReportTab summary : list) {
            if (summary != null&&summary.getParams()!=null) {
                rankTitleList.add(StringUtils.nullToEmpty(summary.getName()));
            }

        }
        // rankTitles must be set before setupPages, because it hands these titles to
        // FragmentTabAdapter.
        rankTitles = rankTitleList.toArray(new String[0]);
        rootView.getWidth();
        // The switch adapter receives the full list, including null tabs and tabs without params
        // that get no page.
        switchTabAdapter.setNewData(list);
        setupPages(getArguments());
        setBackPressEnabled(false);

    }

    /**
     * Does nothing here; the pages are built by setupPages once the tab reply arrives.
     */
    @Override
    protected void initContent(View view) {

    }


    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() == 10508) {
            ReportTemplate r = (ReportTemplate) response.getData();
            if ((r != null) && (r.getCode() == 1)) {
                List<ReportTemplate.ReportTab> list = r.getTabs();
                // An empty tab list returns without showing the empty view, leaving the page as it
                // is.
                if (list == null || list.isEmpty()) {
                    return;
                }
                // A single tab hides the tab switcher but is still bound and shown as a page.
                if (list.size() <= 1) {
                    switchList.setVisibility(View.GONE);
                }

                bindSummaryList(list);
            }else {
                emptyView.setVisibility(View.VISIBLE);
                switchList.setVisibility(View.GONE);
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        }else {
            super.handleResponse(response);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each argument is optional, and a missing key leaves its field null, so
        // buildRequestParams omits it.
        if (args.containsKey("msg_id")) {
            msgId = args.getString("msg_id");
        }
        if (args.containsKey("userId")) {
            userId = getArguments().getString("userId");
        }

        if (args.containsKey("id")) {
            itemId = getArguments().getString("id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView=view;
        emptyView = view.findViewById(R.id.empty_view);
        // Requested only after the views are found, so the reply can use emptyView and rootView.
        loadSummary();

    }

    @Override
    protected void setupPages(Bundle bundle) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        List<ReportTemplate.ReportTab> list = summaryList;
        // Returns early when called before the tab reply has set summaryList.
        if (list == null || list.isEmpty()) {
            return;
        }
       for (ReportTemplate.ReportTab summary : list) {
            if(summary != null){
                if(summary.getParams()!=null){
                    Fragment page = createPage(bundle, summary);
                    // Tabs for which createPage returns null get no page.
                    if (page != null) {
                        fragments.add(page);
                    }
                }


            }


        }
        adapter = new FragmentTabAdapter(getChildFragmentManager(),fragments , rankTitles);
        viewPager.setAdapter(adapter);
        // Always opens on the first page.
        viewPager.setCurrentItem(0);
    }

    /**
     * A non-empty url always gives a WebPageFragment. Without one, type "2" gives a detail page
     * and type "4" a WebPageFragment. Any other type returns null, so setupPages skips that tab.
     */
    protected Fragment createPage(Bundle bundle, ReportTemplate.ReportTab summary) {
        Fragment fragment = null;
        if(!StringUtils.isEmpty(summary.getParams().getUrl())){
            WebPageFragment webPageFragment = FragmentFactory.newFragment(WebPageFragment.class, bundle);
            webPageFragment.needHeader = false;
            fragment = webPageFragment;
            webPageFragment.setSwitchData(summary);
        }else {
            if("2".equals(summary.getParams().getType())){
                fragment = createDetailFragment(bundle, summary);
            }else if("4".equals(summary.getParams().getType())){
                WebPageFragment webPageFragment = FragmentFactory.newFragment(WebPageFragment.class, bundle);
                webPageFragment.needHeader = false;
                fragment = webPageFragment;
                webPageFragment.setSwitchData(summary);
            }
        }
        return fragment;
    }

    @NonNull
    public Fragment createDetailFragment(Bundle bundle, ReportTemplate.ReportTab summary) {
        Fragment fragment;
        // Each detail page gets the same argument bundle plus its own tab through setSummary.
        HomeWorkSummaryFragment homeWorkSummaryFragment = FragmentFactory.newFragment(HomeWorkSummaryFragment.class, bundle);
        homeWorkSummaryFragment.setSummary(summary);
        fragment = homeWorkSummaryFragment;
        return fragment;
    }
}
