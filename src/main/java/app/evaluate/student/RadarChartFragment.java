/*
 * Shows an evaluation radar chart as a web page. Its URL is built from the inherited message type,
 * group number and date range, plus the user token and the client id. onCreate reads the time,
 * template id and source user from the arguments, and onViewCreated wires the picker row and the
 * loading indicator. onActivityCreated builds the URL, appends the group type or the user id, and
 * loads it. Picking a student reloads the page with that student's id, and a push message of type
 * "evaluate_chart_title" replaces the text shown in the picker row.
 */
package app.evaluate.student;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.ui.userselect.fragment.UserSelectWithOptionLauncher;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

@FragmentName("EvaluateRadarFragment")
public class RadarChartFragment extends WebPageFragment {


    /**
     * Made visible when a page starts loading and hidden when it finishes.
     */
    private View loadingView;

    private String fromUserName;
    /**
     * Source user id from the arguments; when empty, onClick opens the general picker and
     * getChartUserId falls back to the current user.
     */
    private String fromUserId;

    private LinearLayout selectItemView;
    public String getUrlFormat() {
        // Has six positional placeholders, filled by buildChartUrl in order: message type and
        // group number in the path; start date, end date, token and client id in the query.
        // timeType is fixed at 3.
        return "/html5/pages/%1$s/chart/%2$s?startDate=%3$s&endDate=%4$s&timeType=3&tokenId=%5$s&clientId=%6$s";
    }

    public String buildChartUrl() {
        // messageType, groupNumber, startDate and endDate are not declared in this class, so they
        // come from WebPageFragment.
        return ApiUrls.formatApiUrl(getUrlFormat(),
                messageType,
                groupNumber,
                startDate,
                endDate,
                UserInfo.getInstance().getToken(),
                MGApp.getClientId(getActivity())
        );
    }

    public String getChartMessageType() {
        return messageType;
    }

    public String getChartEndDate() {
        return endDate;
    }

    public String getChartUserId() {
        // Falls back to the current user when no source user id came in the arguments.
        return StringUtils.isEmpty(fromUserId) ? getCurrentUserId() : fromUserId;
    }

    public String getChartGroupNumber() {
        return groupNumber;
    }

    private String chartTime;

    private String templateId;


    @Override
    protected int getLayoutId() {
        return R.layout.evaluate_radar_fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item) {
            Intent intent;
            // Without a source user id, the filtered general user picker titled with the query
            // string is opened; with one, the children picker for the group is opened. Both use
            // request code 0, which onActivityResult handles.
            if (StringUtils.isEmpty(fromUserId)) {
                UserSelectOption.Builder builder = UserSelectOption.Builder.create();
                builder.
                        setTarget(groupNumber, groupType, groupName, null, getString(R.string.title_query), groupName).
                        addUserTypeFilter().addGroupTypeFilter().addSubjectFilter();
                intent = UserSelectWithOptionLauncher.createIntent(getActivity(), builder.build());
            } else {
                intent = cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment.newIntent(getActivity(), groupNumber, groupName);
            }

            startActivityForResult(intent, 0);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onExtraAction(PushMessage message) {
        super.onExtraAction(message);
        String action = message.getType();
        // The type is compared ignoring case, and the message content replaces the text of the
        // picker row's value view.
        if ("evaluate_chart_title".equalsIgnoreCase(action)) {
            String title = message.getContent();
            titleText2.setText(title);
        }
    }

    public String getChartTime() {
        return chartTime;
    }

    public String getChartTemplateId() {
        return templateId;
    }

    @Override
    public void onPageStarted(MGWebView v, String url, Bitmap favicon) {
        super.onPageStarted(v, url, favicon);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPageFinished(MGWebView v, String url) {
        super.onPageFinished(v, url);
        loadingView.setVisibility(View.GONE);
    }

    public String getChartStartDate() {
        return startDate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        // Loading indicator toggled by onPageStarted and onPageFinished.
        loadingView = view.findViewById(R.id.loading_view);

        selectItemView = (LinearLayout) view.findViewById(R.id.item);
        selectItemView.setOnClickListener(this);
        TextView textView = (TextView) view.findViewById(R.id.key);
        textView.setText(R.string.student_name);
        // The picker row's value view is kept in titleText2, which shows the chosen student and
        // any pushed title.
        titleText2 = (TextView) view.findViewById(R.id.value);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        chartTime = arguments.getString("time");
        fromUserName = arguments.getString("messaeg_from_user_name");
        fromUserId = arguments.getString("messaeg_from_user_id");
        templateId = arguments.getString("template_id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        String url = buildChartUrl();
        // Group type "5" adds "&groupType=5" and leaves the picker row's visibility as the layout
        // sets it. Any other type shows the picker row, appends "&userId=" plus the source user id
        // when one was passed, and shows the source user's name.
        if ("5".equals(groupType)) {
            url = url + "&groupType=5";
        } else {
            selectItemView.setVisibility(View.VISIBLE);
            titleText2.setHint(R.string.select_evaluate_student_title);
            if (StringUtils.isNotEmpty(fromUserId)) {
                url = url + "&userId=" + fromUserId;
            }
            titleText2.setText(StringUtils.nullToEmpty(fromUserName));
        }

        webView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            // A result that arrives after the fragment has been detached is dropped.
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 0:
                String json = data.getStringExtra("json");
                if (StringUtils.isNotEmpty(json)) {
                    // The person picker hands back a list (the children picker one person): its first.
                    List<GroupRelationInfo> picked = json.startsWith("[") ? GroupRelationInfo.parseJsonList(json) : null;
                    GroupRelationInfo groupRelationInfo = picked == null ? GroupRelationInfo.parseJson(json)
                            : picked.isEmpty() ? null : picked.get(0);
                    // When no person can be taken from the result, the page and the shown name
                    // stay as they were.
                    if (groupRelationInfo == null) {
                        break;
                    }
                    titleText2.setText(groupRelationInfo.getName());


                    // The URL is rebuilt from scratch, so a parameter appended in
                    // onActivityCreated is not carried over; the picked person's getUserId2
                    // supplies the user id.
                    String url = buildChartUrl() + "&userId=" + groupRelationInfo.getUserId2();
                    webView.loadUrl(url);
                }
                break;
        }
    }

    /**
     * Assigned in onViewCreated to the picker row's value view.
     */
    public TextView titleText2;

}
