/*
 * Shows a meeting's report as a row of tabbed pages. The caller builds the launch intent with
 * createIntent, and onCreate copies its extras into fields. onActivityCreated then asks
 * SummaryLogic for the tab list, sending the current user, message type, group number and msgId.
 * When the reply succeeds, handleResponse stores the tabs and builds one CommonTableFragment page
 * for each tab that carries params; otherwise it shows the empty view and hides the tab switcher.
 * The view pager, switch list and tab adapter come from the EvaluationViewPageFragment base class.
 */
package app.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.FragmentTabAdapter;
import cn.soldalix.groups.ui.fragment.EvaluationViewPageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("MeetingReportFragment")
public class MeetingReportFragment extends EvaluationViewPageFragment {

    public String messageType;
    public String groupNumber;
    public String msgId;
    public String groupName;
    public String groupType;

    private View emptyView;
    private String groupId;
    private FragmentTabAdapter pagerAdapter;
    private List<ReportData.ReportTab> evaluations;
    private SummaryLogic service;

    /**
     * Creates the SummaryLogic on first use with the application context, so the cached instance
     * does not hold the activity; later calls return the same object.
     */
    private SummaryLogic getSummaryLogic() {
        return service == null ? (service = new SummaryLogic(getActivity().getApplicationContext())) : service;
    }

    /**
     * Runs from onActivityCreated, which comes after onViewCreated, so emptyView is already set
     * when the reply reaches handleResponse through the WeakRefResponseListener.
     */
    private void loadReportTabs() {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("msgId", msgId);
        initHandler();
        getSummaryLogic().getTabInfo(this.getCurrentUserId(), messageType, groupNumber, params, new WeakRefResponseListener(this));
    }

    /**
     * Each extra key here is read back under the same name in onCreate; renaming only one side
     * leaves that field null.
     */
    public static Intent createIntent(Context context, String messageType, String groupNumber, String groupName, String groupType, String groupId, String msgId) {
        Intent intent = NormalActivity.createIntent(context, MeetingReportFragment.class);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_id", groupId);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since the code below
        // touches views and the activity.
        if (!isAdded()) return;
        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 10508 is handled here; every other reply goes to the base class.
        if (10508 != requestId) {
            super.handleResponse(response);
        } else {
            ReportData resp = (ReportData) response.getData();
            if (resp != null && resp.getCode() == 1) {
                List<ReportData.ReportTab> reportTabs = resp.getTabs();
                if (reportTabs != null && !reportTabs.isEmpty()) {
                    // With exactly one tab the switcher is hidden, as there is nothing to switch
                    // between; with two or more it stays as the base class left it.
                    if (reportTabs.size() <= 1) {
                        switchList.setVisibility(View.GONE);
                    }

                    showEvaluations(reportTabs);
                    return;
                }
                // A successful reply with a null or empty tab list ends here, the same way as a
                // failed reply but without a message.
                emptyView.setVisibility(View.VISIBLE);
                switchList.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                switchList.setVisibility(View.GONE);
                UIAction.showResponseMessage(this, this.getActivity(), response, 0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadReportTabs();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        msgId = arguments.getString("msg_id");
        messageType = arguments.getString("message_type");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        groupType = arguments.getString("group_type");
        groupId = arguments.getString("group_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.empty_view);
    }

    /**
     * Keeps the full tab list for setupPages, builds the titles, hands the list to the switch
     * adapter, then builds and refreshes the pages; rankTitles must be set first because
     * setupPages passes it to the pager adapter.
     */
    private void showEvaluations(List<ReportData.ReportTab> evaluations) {
        this.evaluations = evaluations;
        List<String> titles = new ArrayList<>();
        for (ReportData.ReportTab eval : evaluations) {
            // Titles skip the same tabs as setupPages (those without params), so each page has a
            // title.
            if (eval == null || eval.getParams() == null) continue;
            titles.add(StringUtils.isEmpty(eval.getName()) ? "" : eval.getName());
        }
        rankTitles = titles.toArray(new String[0]);
        switchTabAdapter.setNewData(evaluations);
        setupPages(getArguments());
        updatePages(false);
    }

    @Override
    protected void setupPages(@Nullable Bundle bundle) {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        Fragment fragment;
        if (evaluations != null && !evaluations.isEmpty()) {
            for (ReportData.ReportTab evaluation : evaluations) {
                if (evaluation != null && evaluation.getParams() != null){
                    // Each tab's params object is serialised to JSON with Gson and handed to the
                    // table page as a string.
                    String params = JsonUtils.getGson().toJson(evaluation.getParams());
                    fragment = CommonTableFragment.newInstance(messageType, groupNumber, params,
                            Boolean.valueOf(false), null, groupType, groupId, "", groupName, null);
                    fragment.getArguments().putBoolean("school_has_bind_course", true);
                    fragments.add(fragment);

                }
            }

            this.pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, rankTitles);
            viewPager.setAdapter(pagerAdapter);
            // The first page is selected after each rebuild.
            viewPager.setCurrentItem(0);
        }
    }
}
