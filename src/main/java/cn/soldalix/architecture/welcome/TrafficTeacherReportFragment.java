/*
 * Opens a two-tab report summary for one group message passed in as JSON. setupTabs parses the
 * message and builds tabs with query types "1" and "3". It then creates one
 * ReportTableDetailFragment per tab from the message id, the group number and the tab name. The
 * screen closes itself when the JSON is missing or cannot be parsed.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.data.TabsResp;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 交通老师填报数据汇总
 */
@FragmentName("TrafficTeacherReportFragment")
public class TrafficTeacherReportFragment extends AbstractMutilTabVpFragment  {

    /**
     * Taken from the message id in setupTabs and passed to every tab page as its report id.
     */
    private String reportId;

    /**
     * newIntent hands the JSON to AutowireUtils with this class, whose only autowired field is
     * this one.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    public static Intent newIntent(Context context,String json) {
        Intent localIntent = BaseFragment.createIntent(context, TrafficTeacherReportFragment.class);
         AutowireUtils.injectIntentExtras(localIntent,TrafficTeacherReportFragment.class,json);
        return localIntent;
    }

    private void setupTabs() {
        // Both early exits call finishSelf and return before any tab is shown.
        if (StringUtils.isEmpty(mJsonInfo)) {
            finishSelf();
            return;
        }
        GroupMessage groupMessage = Utility.fromJsonString(mJsonInfo,GroupMessage.class);
        if (groupMessage == null) {
            finishSelf();
            return;
        }
        List<TabsResp.TabInfo.TempletInfo> tabList = new ArrayList<>();
        reportId = groupMessage.getMsgId();
        tabList.add(createTab(getString(R.string.report_traffic_statistics),"1"));
        tabList.add(createTab(getString(R.string.report_traffic_station_detail),"3"));
        showTabs(tabList);
        // Pages are built in tabList order, so page i queries with the type of tab i. The last two
        // page arguments are fixed at null and false for both pages.
        List<Fragment> fragments = CollectionUtils.newList(tabList.size());
        for (TabsResp.TabInfo.TempletInfo info : tabList) {
            fragments.add(ReportTableDetailFragment.newFragment(info.params.queryType, reportId, groupMessage.getGroupNumber(), info.name,null,false));
        }
        showFragments(fragments);
    }

    /**
     * Wraps a display name and a query type string into a tab entry; the query type later reaches
     * its page through info.params.queryType.
     */
    private TabsResp.TabInfo.TempletInfo createTab(String name, String statisticsType) {
        TabsResp.TabInfo.TempletInfo templetInfo = new TabsResp.TabInfo.TempletInfo();
        templetInfo.name = name;
        ReportTemplate.ReportTab.ReportParams reportParams= new ReportTemplate.ReportTab.ReportParams();
        reportParams.queryType = statisticsType;
        templetInfo.params = reportParams;
        return templetInfo;
    }

    @Override
    protected void setupViews() {
        // The date line of the inherited header is hidden for this screen.
        titleDateView.setVisibility(View.GONE);
        showTitle(R.string.traffic_teacher_report_title);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs();
    }
}
