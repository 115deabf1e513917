/*
 * Radar chart screen whose page URL is filled from the chart's group, user, date range, time type,
 * template id and message type, plus the user token and the client id. A pushed message can
 * replace the second title text.
 */
package cn.soldalix.groups.ui;

import app.evaluate.student.RadarChartFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("WorkChartFragment")
public class WorkChartFragment extends RadarChartFragment {

    /**
     * Fills the template from getUrlFormat() by position. The nine values after it map to %1$s
     * through %9$s in order, so reordering them changes the URL.
     */
    @Override
    public String buildChartUrl() {
        return H5PageUrls.getInstance().formatH5UrlWithParams(getActivity(), getUrlFormat(), getChartGroupNumber(), getChartUserId(),
                getChartStartDate(), getChartEndDate(), getChartTime(), getChartTemplateId(), getChartMessageType(),
                UserInfo.getInstance().getToken(), MGApp.getClientId(getActivity()));
    }

    @Override
    protected void onExtraAction(PushMessage message) {
        super.onExtraAction(message);
        // Only messages of this type, compared without regard to case, set titleText2 from the
        // message content; every message still reaches the parent handler first.
        if ("attandance_chart_title".equalsIgnoreCase(message.getType())) {
            String title = message.getContent();
            titleText2.setText(title);
        }
    }

    @Override
    public String getUrlFormat() {
        // Index 1, the group number, fills both the path and groupId, and index 7, the message
        // type, fills both a path segment and appType.
        return "/html5/pages/%7$s/chart/%1$s?groupId=%1$s&fromUserId=%2$s&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s&tokenId=%8$s&clientId=%9$s";
    }
}
