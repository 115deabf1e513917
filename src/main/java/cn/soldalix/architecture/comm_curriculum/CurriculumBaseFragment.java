package cn.soldalix.architecture.comm_curriculum;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ThirdPartAppManager;
import cn.soldalix.groups.logic.transport.data.AppResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * The entry page of a curriculum app (its message type) in a group: the app's description in a
 * page, a row that enters the course (the search of the app's messages) and the teaching time.
 * The app's detail (request 16129) fills the page through showCourseEntry.
 */
public abstract class CurriculumBaseFragment extends BaseFragment2 implements View.OnClickListener {
    protected MGWebView webView;
    /** The app, as the message type of its messages. */
    protected String messageType;
    /** The group's number. */
    protected String groupNumber;
    protected String groupName;
    /** The group's id and type, and its name as handed to the search of its messages. */
    protected String groupId;
    protected String groupType;
    protected String searchGroupName;
    /** The value of the row that enters the course. */
    protected TextView sortValueView;
    protected TextView teachingTimeValue;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.curriculum_entry, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupType = args.getString("group_type");
        groupName = args.getString("group_name");
        searchGroupName = groupName;
        messageType = args.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /** Finds the page's views and sets up its web view. */
    protected void initViews(View view) {
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        webView = (MGWebView) view.findViewById(R.id.webview);
        configureWebView(webView);
        webView.setWebViewClient(createWebViewClient());
        View sortView = view.findViewById(R.id.sort_item);
        sortValueView = (TextView) sortView.findViewById(R.id.value);
        sortView.setOnClickListener(this);
        teachingTimeValue = (TextView) view.findViewById(R.id.teaching_time_item).findViewById(R.id.value);
    }

    protected void configureWebView(MGWebView webView) {
        Utility.setupWebView(webView, getActivity());
    }

    @NonNull
    protected MGWebView.PageWebViewClient createWebViewClient() {
        return new MGWebView.PageWebViewClient();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        new ThirdPartAppManager(getActivity()).fetchAppDetail(messageType, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 16129) {
            super.handleResponse(response);
            return;
        }
        AppResp resp = (AppResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        showCourseEntry(resp);
    }

    /** Shows the app: its description in the page, and the row that enters the course. */
    protected void showCourseEntry(AppResp appResp) {
        AppResp.AppInfo2 app = appResp.getApp();
        if (app == null) {
            return;
        }
        Utility.loadHtmlContent(webView, app.getDescription());
        sortValueView.setText(R.string.enter_course);
    }

    protected void launchIntent(Intent intent) {
        startActivity(intent);
    }

    /** The row that enters the course was tapped; subclasses open the course's search. */
    protected void onSearchClick(View view) {
        UiUtils.hideSoftInput(getActivity(), view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sort_item) {
            onSearchClick(v);
        } else if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
