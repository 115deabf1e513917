/*
 * Shows one CRM project's details and links from it to related screens. onCreate reads the group
 * number, message id and name from the arguments, and onViewCreated finds the rows and wires their
 * clicks. onActivityCreated binds any cached project reply at once, then asks the server for a
 * fresh one, keyed by the name when present and by the message id otherwise. Both the cached and
 * the network reply go through bindProjectInfo, which fills the rows and stores the first project.
 * onClick relies on that stored project, so the progress and client rows do nothing until some
 * reply has been bound.
 */
package cn.soldalix.architecture.crm.project;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.ProjectList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;
import java.util.List;

@FragmentName("CrmProjectDetailFragment")
public class CrmProjectDetailFragment extends BaseFragment2 implements View.OnClickListener {

    private TextView mMoneyText;
    private TextView mProcessText;
    private TextView mDateText;
    private TextView mClientText;
    /**
     * Group number from the arguments; it is passed to every group screen opened here and used to
     * find the local group for the progress search.
     */
    private String mGroupNumber;
    /**
     * Message id from the arguments; it identifies the project for the by-id request and the money
     * screen, and becomes the message id of the progress search.
     */
    private String mId;
    /**
     * Read from the from_view_id argument; when null or empty, mId is used for both the cache key
     * and the request.
     */
    private String mName;
    private TextView stateView;
    /**
     * First project of the last bound reply; it stays null until bindProjectInfo succeeds, and
     * until then the progress and client clicks return early.
     */
    private ProjectList.Project project;

    private View mBossItem;
    private TextView bossName;

    private View mRemarkItem;
    private TextView mRemarkText;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_project_detail, container, false);
    }

    @Override
    protected void handleResponse(Response response) {

        // Replies can arrive after the fragment is detached, when getActivity() is null and the
        // rows should not be touched.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Project detail reply: a missing body or a code other than 1 shows the server message
            // and leaves the rows as they are.
            case 3857: {
                ProjectList g = (ProjectList) response.getData();
                if (g == null || g.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    break;
                }
                bindProjectInfo(g);
            }
            break;
            case 3847: {
                // The loading dialog is dismissed before any check, so it closes on failure and on
                // an empty group list too.
                dismissLoading();
                GroupDetailResp g = (GroupDetailResp) response.getData();
                if (g == null || g.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    break;
                }
                List<GroupInfo> groups = g.getGroups();
                // An empty group list returns without opening anything; otherwise only the first
                // group is opened.
                if (Utility.isCollectionEmpty(groups)) {
                    return;
                }
                GroupInfo info = groups.get(0);
                startActivity(NormalActivity.newGroupIntent(getActivity(), String.valueOf(info.getId()), info.getGroupId(), info.getName(), mGroupNumber));
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache key and the request both use mName when it is non-empty and mId otherwise, so
        // the cached entry matches the request. Example: mName empty and mId "42" give a key built
        // from "42" and the by-message-id request.
        String userId = getCurrentUserId();
        String fileName = CRMRequestSender.buildCacheFileName(userId, null, "project_detail", null, null, StringUtils.isEmpty(mName) ? mId : mName, null);
        ProjectList s = Utility.getContentFromCache(getActivity(), userId, fileName, ProjectList.class);
        // Only a cached reply with code 1 is shown; the network reply later binds over it through
        // handleResponse.
        if (s != null && s.getCode() == 1) {
            bindProjectInfo(s);
        }

        initHandler();
        if (StringUtils.isEmpty(mName)) {
            CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
            sender.requestProjectDetailByMsgId(userId, mId, "project_detail", true, new WeakRefResponseListener(this));
        } else {
            CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
            sender.requestProjectDetail(userId, mName, "project_detail", true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_project_money_item) {
            // The money screen needs only the message id, so it opens even before any project is
            // loaded.
            startActivity(NormalActivity.createMoneyIntent(getActivity(), mId));
        } else if (id == R.id.crm_project_process_item) {
            if (project == null) {
                return;
            }
            // The search needs the group's id, type and name, which come from the local group
            // table; an unknown group number does nothing. The loaded project's name becomes the
            // search keyword.
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, mGroupNumber, getCurrentUserId());
            if (group == null) {
                return;
            }
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(group.getGroupId(), mGroupNumber, group.getType(), group.getName());
            options.setType(7);
            options.setMsgId(mId);
            options.setKeyword(project.getName());
            startActivity(SearchMessage.createIntent(getActivity(), options));
        } else if (id == R.id.crm_contract_client_item) {
            if (project == null) {
                return;
            }
            // A null client id becomes the empty string and returns here, so a project without a
            // client triggers no lookup.
            String clientId = project.getClientId() == null ? "" : String.valueOf(project.getClientId());
            if (StringUtils.isEmpty(clientId)) {
                return;
            }
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupById(getActivity(), ContentUris2.GroupUris.CONTENT_URI, clientId, getCurrentUserId());
            // A client group already stored locally opens straight away; otherwise a loading
            // dialog is shown and the client info is fetched, and the reply is handled in
            // handleResponse.
            if (groupInfo != null) {
                startActivity(NormalActivity.newGroupIntent(getActivity(), clientId, groupInfo.getNumber(), groupInfo.getName(), mGroupNumber));
            } else {
                showLoadingRes(R.string.loading_data, false);
                initHandler();
                CRMRequestSender sender = new CRMRequestSender(getActivity().getApplication());
                sender.getClientInfo(clientId, getCurrentUserId(), 0L, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments all three fields stay null; a null mName counts as empty, so mId is
        // used later.
        if (bundle != null) {
            mGroupNumber = bundle.getString("group_number");
            mId = bundle.getString("msg_id");
            bundle.getString("text");
            mName = bundle.getString("from_view_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(CrmProjectDetailFragment.this, R.string.crm_project_detail_title);

        mClientText = (TextView) view.findViewById(R.id.crm_client_value);
        mProjectNameText = (TextView) view.findViewById(R.id.crm_project_name);
        mMoneyText = (TextView) view.findViewById(R.id.crm_project_money);
        View item = view.findViewById(R.id.crm_project_money_item);
        item.setOnClickListener(this);

        mDateText = (TextView) view.findViewById(R.id.crm_project_date);


        mRemarkText = (TextView) view.findViewById(R.id.crm_project_remark);
        mRemarkItem = view.findViewById(R.id.crm_project_remark_item);
        mProcessText = (TextView) view.findViewById(R.id.crm_project_process);
        item = view.findViewById(R.id.crm_project_process_item);
        item.setOnClickListener(this);

        mBossItem = view.findViewById(R.id.crm_project_power_item);
        bossName = (TextView) view.findViewById(R.id.crm_project_power);

        item = view.findViewById(R.id.crm_contract_client_item);
        item.setOnClickListener(this);

        // The helper builds the state row and returns its value text view, which bindProjectInfo
        // later shows or hides.
        stateView = UIAction.setHintItem(view, R.id.crm_project_state_item, R.string.crm_project_state, false);

    }

    /**
     * Only the first project of the reply is shown; an empty list or a null first element leaves
     * the rows and the project field untouched.
     */
    private void bindProjectInfo(ProjectList g) {
        List<ProjectList.Project> projects = g.getProjects();
        if (projects == null || projects.isEmpty()) {
            return;
        }
        ProjectList.Project projectData = projects.get(0);
        if (projectData == null) {
            return;
        }
        mClientText.setText(StringUtils.nullToEmpty(projectData.getClientName()));
        mProjectNameText.setText(StringUtils.nullToEmpty(projectData.getName()));
        mMoneyText.setText(StringUtils.nullToEmpty(projectData.getExpectTotalAmountText()));
        // The sign date is reformatted for display when it parses; a date that does not parse is
        // shown as received.
        String val = projectData.getExpectSignDate();
        if (!StringUtils.isEmpty(val)) {
            final Date date = DateUtils.parseDate(getActivity(), val);
            if (date != null) {
                val = DateUtils.formatDateString(getActivity(), date);
            }
        }
        mDateText.setText(StringUtils.nullToEmpty(val));

        // The power, state and remark rows each collapse when their text is empty, so a later
        // reply can hide a row that an earlier one showed.
        if (StringUtils.isEmpty(projectData.powerDesc)) {
            mBossItem.setVisibility(View.GONE);
        } else {
            mBossItem.setVisibility(View.VISIBLE);
            bossName.setText(StringUtils.nullToEmpty(projectData.powerDesc));
        }

        if (StringUtils.isEmpty(projectData.progressDesc)) {
            stateView.setVisibility(View.GONE);
        } else {
            stateView.setVisibility(View.VISIBLE);
            stateView.setText(projectData.progressDesc);
            stateView.setGravity(Gravity.RIGHT);
        }

        String remark = projectData.getRemark();
        if (StringUtils.isEmpty(remark)) {
            mRemarkItem.setVisibility(View.GONE);
            // With the remark row gone, the power row gets a background without a divider, while
            // its padding is kept.
            UIAction.setBackgroundResourceKeepPadding(mBossItem, R.drawable.bg_pref_item_divider_none);
        } else {
            mRemarkItem.setVisibility(View.VISIBLE);
            mRemarkText.setText(remark);
        }

        mProcessText.setText(StringUtils.nullToEmpty(projectData.getLatestAppName()));
        // Stored only after every row is filled; the click handlers read it.
        project = projectData;
    }

    private TextView mProjectNameText;

}
