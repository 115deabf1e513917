/*
 * Report fragment whose charts are web pages under /html5/pages/1302. Both loadChart and a clicked
 * report item choose between a pieChart page and a Detail page. Both links are filled from the
 * same seven report values in the same order, and neither adds a token or a client id.
 */
package cn.soldalix.groups.logic;

import android.content.Intent;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.reports.ReportFragment;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("MaintenWorkSheetChartFragment")
public class MaintenWorkSheetChartFragment extends ReportFragment {
    @Override
    protected void onReportItemClick(PushMessage pushMessage) {
        // The inherited handling runs first; the extra handling applies only to fixOrderReport
        // items, and other items get nothing more here.
        super.onReportItemClick(pushMessage);
        if ("fixOrderReport".equals(pushMessage.getReportType())) {
            String url;
            // Level 2 opens the pie chart page, and any other level opens the Detail page.
            if (pushMessage.level == 2) {
                url = ApiUrls.buildApiUrl(String.format(
                        "/html5/pages/1302/pieChart?groupId=%1$s&fromUserId=%2$s&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s",
                        pushMessage.getGroupId(),
                        getFromUserId(), getStartDate(),
                        getEndDate(), getTimeType(),
                        getTempletId(), getAppType()));
            } else {
                url = ApiUrls.buildApiUrl(String.format(
                        "/html5/pages/1302/Detail?groupId=%1$s&fromUserId=%2$s&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s",
                        pushMessage.getGroupId(),
                        getFromUserId(), getStartDate(),
                        getEndDate(), getTimeType(),
                        getTempletId(), getAppType()));
            }

            // Along with the link, the web page receives the group number, the date range, the
            // time type, the message type and the template id as extras.
            Intent intent = ViewWebPage.createIntent(getActivity(), null, url);
            intent.putExtra("group_number", groupNumber);
            intent.putExtra("start_time", getStartDate());
            intent.putExtra("end_time", getEndDate());
            intent.putExtra("time", getTimeType());
            intent.putExtra("message_type", messageType);
            intent.putExtra("template_id", getTempletId());
            startActivity(intent);
        }
    }

    @Override
    public void loadChart() {
        String groupId = getGroupId();
        boolean specialNumber = CommUtils.isSpecialNumber(GroupSession.getOrgType());
        String url;
        // The org type from GroupSession decides the page: a special number per CommUtils gets the
        // pie chart, and every other org type gets the Detail page.
        if (specialNumber) {
            url = ApiUrls.buildApiUrl(String.format(
                    "/html5/pages/1302/pieChart?groupId=%1$s&fromUserId=%2$s&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s",
                    groupId, getFromUserId(), getStartDate(),
                    getEndDate(), getTimeType(), getTempletId(), getAppType()));
        } else {
            url = ApiUrls.buildApiUrl(String.format(
                    "/html5/pages/1302/Detail?groupId=%1$s&fromUserId=%2$s&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s",
                    groupId, getFromUserId(), getStartDate(),
                    getEndDate(), getTimeType(), getTempletId(), getAppType()));
        }
        loadUrl(url);
    }

}
