/*
 * Exam-results variant of the homework summary pager. It adds version, level and parentId to the
 * summary request, builds a web chart page for tabs whose report type is "3" and the inherited
 * page for any other, and gives each detail view an ExamResultsReportPage. When opened with
 * select_tab_id, which ExamResultsReportPage.attachExtras sets to its tab's name, the matching tab
 * is selected once the tab list is bound.
 */
package app.examreport;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import app.homework.HomeworkSummaryPageFragment;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

@FragmentName("ExamResultsReportFragment")
public class ExamResultsReportFragment extends HomeworkSummaryPageFragment {

    /**
     * Optional level and parent id from the arguments; each is sent only when non-empty.
     */
    String level;
    private String parentId;
    /**
     * Name of the tab to preselect; it is compared with tab names, not ids.
     */
    private String selectTabId;

    @NonNull
    @Override
    public HashMap<String, String> buildRequestParams() {
        HashMap<String, String> superMap = super.buildRequestParams();
        // "version" is always "2", replacing any value the superclass put under that key.
        superMap.put("version", "2");

        if (StringUtils.isNotEmpty(level)) {
            superMap.put("level", level);
        }

        if (StringUtils.isNotEmpty(parentId)) {
            superMap.put("parentId", parentId);
        }
        return superMap;
    }

    @Override
    protected Fragment createPage(Bundle args, ReportTemplate.ReportTab ta) {
        Fragment baseFragment = null;
        switch (ta.getParams().getReportType()) {
            case "3": {
                    // need_header is set only when args exist; with null args the web page is
                    // created without it.
                    if(args != null) {
                        args.putBoolean("need_header", false);
                    }
                baseFragment = FragmentFactory.create(WebPageFragment.class, args);
                ((WebPageFragment) baseFragment).setSwitchData(ta);
                String url = H5PageUrls.getInstance().buildReportChartUrl(groupNumber, ta.getParams().getReportType(),
                        ta.getParams().getQueryType(), ta.getParams().startDate, ta.getParams().endDate,
                        ta.getParams().level, messageType, UserInfo.getInstance().getToken(), MGApp.getClientId(getActivity()));
                // For a built url U and userId 42 the result is U followed by "&userId=42"; with
                // no userId the url is used as built.
                if (ta.getParams().userId != null) {
                    url = StringUtils.concat(url, "&userId=", String.valueOf(ta.getParams().userId));
                }
                // The finished URL is stored on the tab's params rather than handed to the
                // fragment directly.
                ta.getParams().setUrl(url);
            }
            break;
            default: {
                baseFragment = super.createPage(args, ta);
            }
        }
        return baseFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        level = args.getString("level");
        parentId = args.getString("parent_id");
        selectTabId = args.getString("select_tab_id");
    }

    @NonNull
    @Override
    public Fragment createDetailFragment(Bundle args, ReportTemplate.ReportTab tab) {
        ExamResultsReportPage page = new ExamResultsReportPage();
        // The arguments carry only group, message type and user; the tab itself reaches the page
        // through setSummary.
        Bundle bundle = new Bundle();
        bundle.putString("group_number", groupNumber);
        bundle.putString("message_type", messageType);
        bundle.putString("userId", userId);
        page.setArguments(bundle);
        page.setSummary(tab);
        return page;
    }

    @Override
    protected void bindSummaryList(List<ReportTemplate.ReportTab> list) {
        super.bindSummaryList(list);
        // Runs after super has bound the list. The first tab whose name equals selectTabId wins:
        // tabs "A", "B", "C" with selectTabId "B" give index 1. With no match, nothing changes.
        if (Utility.isNotEmpty((Collection<?>) list) && StringUtils.isNotEmpty(selectTabId)) {
            for (int i = 0; i < list.size(); i++) {
                if (StringUtils.isEqual(list.get(i).getName(), selectTabId)) {
                    int tabIndex = i;
                    // Posted so the pager and tab adapter switch after the current pass, once the
                    // freshly bound pages are in place; tabIndex is a final copy for the Runnable.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(tabIndex);
                            switchTabAdapter.selectTab(tabIndex);
                        }
                    });
                    break;
                }
            }
        }
    }
}
