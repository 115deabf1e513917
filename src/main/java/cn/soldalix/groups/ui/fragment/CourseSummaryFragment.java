/*
 * Shows one course group's title, description and managers, and lets a non-manager leave the
 * course. onActivityCreated reads the group and the cached manager list from local storage, then
 * asks the server for managers and group info; the replies come back in handleResponse. Two
 * content observers registered with the view post messages 1 and 2, which handleUiMessage turns
 * into a header refresh or a membership check. The membership check hides the exit button for
 * managers; the button opens a dialog whose first item sends the exit request, and a successful
 * reply closes the fragment. setHeader must be called before group data arrives, since the header
 * is used without a null check.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ScrollChecker;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("CourseSummaryFragment")
public class CourseSummaryFragment extends BaseFragment2 implements ScrollChecker.ScrollableViewProvider,
        View.OnClickListener, OptionsDialog.OnItemSelectedListener,AdapterView.OnItemClickListener {

    private String groupNumber;
    private TextView courseSummaryText;
    private MembersAdapter membersAdapter;
    private MembersGridView membersGrid;
    private ScrollView scrollView;

    /**
     * 群组基本信息的观察者
     */
    private ContentChangeObserver groupObserver;
    /**
     * 成员和班级关系信息的观察者
     */
    private ContentChangeObserver relationObserver;
    /**
     * The current user's membership row, refreshed by updateGroupState. Its record id is what the
     * exit request sends.
     */
    private boolean isManager;
    private Button exitButton;
    private OptionsDialog exitPicker;
    private GroupHeaderView groupHeader;
    private ContentQueries.Member currentGroup;

    private MembersAdapter getMembersAdapter() {
        if (membersAdapter == null) {
            membersAdapter = new MembersAdapter(getActivity());
        }
        return membersAdapter;
    }

    /**
     * The null checks keep each observer registered once per view. unregisterObservers nulls them
     * in onDestroyView, so the next view registers again. The numbers 1 and 2 match the cases in
     * handleUiMessage.
     */
    private void registerObservers() {
        ContentResolver cr = getActivity().getContentResolver();
        if (groupObserver == null) {
            groupObserver = new ContentChangeObserver(getUiHandler(), 1);
            cr.registerContentObserver(ContentUris2.GroupUris.CONTENT_URI, true, groupObserver);
        }

        if (relationObserver == null) {
            relationObserver = new ContentChangeObserver(getUiHandler(), 2);
            cr.registerContentObserver(ContentUris2.ClientInfoUri.CONTENT_URI, true, relationObserver);
        }
    }

    private void updateGroupState() {
        // A membership row whose type is "1" sets isManager and hides the exit button; no row, or
        // another type, shows it. This needs exitButton, so it only works after onViewCreated.
        currentGroup = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        isManager = currentGroup != null && "1".equals(currentGroup.getType());
        if (isManager) {
            exitButton.setVisibility(View.GONE);
        } else {
            exitButton.setVisibility(View.VISIBLE);
        }
    }

    private void showExitDialog() {
        if (exitPicker != null && exitPicker.isShowing()) {
            return;
        }

        // Built once with items 0 and 1. Only item 0 has an action in onItemSelected.
        if (exitPicker == null) {
            exitPicker = new OptionsDialog(getActivity());
            exitPicker.setOnItemSelectedListener(this);
            exitPicker.addItem(0, R.string.exit_course);
            exitPicker.addItem(1, R.string.cancel);
        }
        exitPicker.show();
    }

    private void unregisterObservers() {
        ContentResolver cr = getActivity().getContentResolver();
        if (groupObserver != null) {
            cr.unregisterContentObserver(groupObserver);
            groupObserver = null;
        }
        if (relationObserver != null) {
            cr.unregisterContentObserver(relationObserver);
            relationObserver = null;
        }
    }

    @Override
    protected boolean handleUiMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }

        // Case 1 rereads the group from the provider and updates the title and description; a
        // missing group leaves them unchanged. Case 2 re-checks membership. Every path returns
        // false.
        switch (msg.what) {
            case 1:
                ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                        ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
                if (group == null) {
                    return false;
                }
                groupHeader.setTitle(StringUtils.safeString(group.getName()));
                courseSummaryText.setText(StringUtils.safeString(group.getDesc()));
                break;
            case 2:
                updateGroupState();
                break;
        }
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // The first group in the info reply supplies the title and description. A failed
            // reply, an empty list or a null first entry changes nothing.
            case 265:
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                List<GroupInfo> list = resp.getGroups();
                if (list == null || list.isEmpty()) {
                    return;
                }
                GroupInfo info = list.get(0);
                if(info==null){
                    return;
                }
                groupHeader.setTitle(StringUtils.safeString(info.getName()));
                courseSummaryText.setText(StringUtils.safeString(info.getDescription()));
                break;
            case 264://对管理员查询成员
                resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                // Replaces the manager grid with the reply's relations.
                updateMembers(resp.getRelations());
                break;
            case 260://退出课程
                resp = (GroupResp) response.getData();
                // The loading indicator is dismissed in both outcomes. On failure the response's
                // message is shown and the fragment stays open.
                dismissLoading();
                if (resp != null && resp.getCode() == 1) {
                    finishSelf();
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // Without a local group row, the method returns before the handler is set up and before
        // any query is sent, and the exit button stays hidden.
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                ContentUris2.GroupUris.CONTENT_URI, groupNumber, userId);
        if (group == null) {
            return;
        }
        updateGroupState();
        courseSummaryText.setText(StringUtils.safeString(group.getDesc()));
        // The cached manager list is shown before the network reply arrives.
        String memberKey = GroupManager.buildGroupFileKey(userId, "managers", groupNumber, (String)null);
        GroupResp memberResp = Utility.getContentFromCache(getActivity(), userId, memberKey, GroupResp.class);
        if (memberResp != null && memberResp.getCode() == 1) {
            updateMembers(memberResp.getRelations());
        }
        initHandler();
        GroupManager app = new GroupManager(getActivity().getApplicationContext());
        // Both replies return through handleResponse; the info query uses request id 265.
        app.queryGroupMembers(userId, groupNumber, "managers", true, 0, new WeakRefResponseListener(this));
        app.queryGroupInfo(265,groupNumber,userId,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_course://退出
                // The dialog opens only once the user's membership row is known.
                if (currentGroup != null) {
                    showExitDialog();
                }
                break;
        }
    }

	/**
	 * getArguments must not be null. Only group_number is kept.
	 */
	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        bundle.getString("group_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterObservers();
        if (exitPicker != null) {
            exitPicker.clearItems();
            exitPicker = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with an empty getUserId are ignored. Otherwise the member screen opens with
        // getUserId2 and the row's name.
        GroupRelationInfo info = (GroupRelationInfo) parent.getItemAtPosition(position);
        if (info != null && !StringUtils.isEmpty(info.getUserId())) {
            startActivity(NormalActivity.newMemberInfoIntent(getActivity(), info.getUserId2(), groupNumber, info.getName(), false));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        courseSummaryText = (TextView) view.findViewById(R.id.course_summary);
        membersGrid = (MembersGridView) view.findViewById(R.id.grid);
        // The adapter is attached while still empty. The exit button starts hidden until
        // updateGroupState decides.
        membersGrid.setInScrollContainer(true);
        membersGrid.setOnItemClickListener(this);
        membersGrid.setMembers(getMembersAdapter());
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        exitButton = (Button) view.findViewById(R.id.exit_course);
        exitButton.setVisibility(View.GONE);
        exitButton.setOnClickListener(this);
        registerObservers();
    }

    @Override
    public View getScrollableView() {
        return scrollView;
    }

    public void setHeader(GroupHeaderView header) {
        this.groupHeader = header;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_sumamry, container, false);
    }

    private void updateMembers(List<GroupRelationInfo> members) {
        // The list is stored by reference. The adapter is reattached before refresh, so the grid
        // redraws with the new count.
        MembersAdapter adapter = getMembersAdapter();
        adapter.setMembers(members);
        membersGrid.setMembers(adapter);
        membersGrid.refresh();
    }

    @Override
    public void onItemSelected(OptionsDialog dlg, OptionsDialog.OptionItem item) {
        if (dlg == exitPicker) {
            switch (item.getId()) {
                case 0:
                    initHandler();
                    // recordId is parsed as a long. A non-numeric id is caught and printed, and
                    // then no request is sent and no loading is shown. The reply comes back under
                    // request id 260.
                    String recordId = currentGroup.getRecordId();
                    if (recordId != null) {
                        try {
                            initHandler();
                            Long id = Long.parseLong(recordId);
                            GroupManager app = new GroupManager(getActivity().getApplicationContext());
                            app.exitGroup(new long[]{id}, groupNumber, 260, new WeakRefResponseListener(this));
                            showLoadingRes(R.string.group_info_exiting, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Grid adapter over the manager relations. A null list counts as empty.
     */
    public class MembersAdapter extends FlaggedBaseAdapter {
        private LayoutInflater inflater;
        private List<GroupRelationInfo> members;

        public MembersAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setMembers(List<GroupRelationInfo> members) {
            this.members = members;
        }

        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Returns null when no list is set. An index beyond the list throws from List.get.
            return members == null ? null : members.get(i);
        }

        @Override
        public View getItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ViewHolder holder;
            // Each new view gets a ViewHolder stored as its tag, and recycled views reuse it. The
            // adapter's own inflater is used, not the argument.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.course_manager_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupRelationInfo groupRelationInfo = (GroupRelationInfo) getItem(position);
            if (groupRelationInfo != null) {
                holder.nameText.setText(StringUtils.safeString(groupRelationInfo.getName()));
                ImageLoaderUtils.displayMemberAvatar(holder.icon, groupRelationInfo.getAvatar());
            } else {
                holder.nameText.setText("");
                ImageLoaderUtils.cancelDisplayTask(holder.icon);
                holder.icon.setImageResource(R.drawable.ic_avatar_def_2);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView nameText;
        }
    }
}
