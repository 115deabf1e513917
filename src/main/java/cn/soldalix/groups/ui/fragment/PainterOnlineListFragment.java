/*
 * Shows the group members who are currently online in a member grid and, when the arguments allow
 * it, lets the user pick one of them to answer. Member details come from a cached group response
 * and then from a fresh load that arrives in handleResponse. The list of online accounts comes
 * from a local broadcast, which OnlinePersonReceiver forwards through the UI handler to
 * handleUiMessage. Both paths store their data in fields and call refreshOnlineMembers, which
 * intersects the two lists, feeds the adapter and updates the title. Choosing the answer option in
 * the dialog sends the answer list as a PainterManager task and, on success, finishes with the
 * chosen member as JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.transport.data.ClassroomMessage;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PainterOnlineListFragment")
public class PainterOnlineListFragment extends BaseFragment2 implements View.OnClickListener, MemberGrid.OnGridItemClickListener, OptionsDialog.OnItemSelectedListener {

    /**
     * Message id and role are read from the arguments in onCreate and passed on to PainterManager,
     * both when sending the online status and when sending the answer list.
     */
    private String msgId;
    private String role;
    private String groupNumber;

    private OnlinePersonReceiver onlineReceiver;
    /**
     * Account ids last reported online; refreshOnlineMembers reorders this list in place each time
     * it runs.
     */
    private List<String> onlineAccounts;
    /**
     * Group member details, taken from the cache in onActivityCreated and replaced by a
     * successful, non-empty load in handleResponse.
     */
    private List<GroupRelationInfo> onlineMembers;
    private GroupMemberAdapter memberAdapter;
    private MembersGridView gridView;
    /**
     * Set from the "allow_answer" argument; only when it is true does the grid get a click
     * listener, so the answer dialog can only be opened then.
     */
    private boolean allowAnswer;
    /**
     * Member tapped in the grid, read later by the answer task in onItemSelected.
     */
    private GroupRelationInfo selectedMember;
    private OptionsDialog answerDialog;

    public PainterOnlineListFragment() {
        this.allowAnswer = false;
    }

    /**
     * Builds the shown list from the members whose user id appears in onlineAccounts, with the
     * current user moved to the front. Example: members [A, B, C], accounts [C, X, A], current
     * user A gives infos [A, C], reorders the accounts to [X, A, C] and builds the title from 2
     * online out of 3.
     */
    private synchronized void refreshOnlineMembers() {
        //组装数据
        if (onlineMembers == null || onlineMembers.isEmpty() || onlineAccounts == null || onlineAccounts.isEmpty()) {
            UIAction.setTitle(this, R.string.online_person_title);
            return;
        }
        List<GroupRelationInfo> infos = new ArrayList<GroupRelationInfo>();
        List<String> lastOrder = null;
        for (GroupRelationInfo info : onlineMembers) {
            for (String account : onlineAccounts) {
                if (StringUtils.isEqual(info.getUserId(), account)) {
                    // The current user's own entry is inserted at index 0 so it leads the grid;
                    // every other match keeps the order of onlineMembers.
                    if (StringUtils.isEqual(account, getUserId())) {
                        infos.add(0, info);
                    } else {
                        infos.add(info);
                    }
                    if (lastOrder == null) {
                        lastOrder = new ArrayList<String>();
                    }
                    // The contains check stops an account from being queued twice when several
                    // members share the same user id.
                    if (!lastOrder.contains(account)) {
                        lastOrder.add(account);
                    }
                    // Removing from onlineAccounts inside its own for-each works only because the
                    // loop breaks right after; remove drops just the first copy of a duplicated
                    // account.
                    onlineAccounts.remove(account);
                    break;
                }
            }
        }

        // Matched accounts are appended again in member order, so accounts with no matching member
        // end up at the front of onlineAccounts.
        if (lastOrder != null && !lastOrder.isEmpty()) {
            onlineAccounts.addAll(lastOrder);
        }

        // The adapter exists only after onViewCreated; before that the list is built but not
        // handed to the grid.
        if (memberAdapter != null) {
            memberAdapter.setMembers(infos);
            gridView.refresh();
        }
        // With no overlap the title stays plain; otherwise it shows the online count against the
        // size of the whole member list.
        if (infos.isEmpty()) {
            UIAction.setTitle(this, R.string.online_person_title);
        } else {
            UIAction.setTitle(this, getString(R.string.online_person_fmt_title, infos.size(), onlineMembers.size()));
        }
    }

    /**
     * Registers at most one receiver for the online-person action on the local broadcast manager;
     * onDestroyView undoes this through unregisterOnlineReceiver.
     */
    private void registerOnlineReceiver() {
        if (null == onlineReceiver) {
            onlineReceiver = new OnlinePersonReceiver(getUiHandler());
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.VC_ONLINE_PERSON");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(onlineReceiver, filter);
        }
    }

    private void unregisterOnlineReceiver() {
        if (null == onlineReceiver) {
            return;
        }
        // Clearing the field after unregistering lets onViewCreated register a fresh receiver when
        // the view is created again.
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(onlineReceiver);
        onlineReceiver = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        // Cache key for this group's member list; the same key is used to read the cached
        // GroupResp just below.
        String key = GroupManager.buildGroupFileKey(userId, "account", groupNumber, null);
        long startTime = 0;
        GroupResp resp = Utility.readCachedResponse(getActivity(), userId, key, GroupResp.class);
        // Only a cached response with code 1 is used. Its update time becomes the start time of
        // the load, and its members are kept until the load answers. Without one, the start time
        // stays 0.
        if (null != resp && resp.getCode() == 1) {
            startTime = Utility.parseDateTime(resp.getUpdateTime());
            onlineMembers = resp.getGroupRelationInfos();
        }
        showLoading();
        GroupManager manager = new GroupManager(getActivity().getApplicationContext());
        // The load's result comes back through handleResponse, which picks it out by request id.
        manager.loadGroupRelations(userId, groupNumber, startTime, "account", true, new WeakRefResponseListener(this));

        final Context appContext = getActivity().getApplicationContext();
        // The online status is sent on a new thread, so the call does not run on the thread that
        // runs onActivityCreated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PainterManager.getInstance(appContext).sendOnlineStatus(msgId, role);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    protected boolean handleUiMessage(Message message) {
        // Messages that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return false;
        }

        // OnlinePersonReceiver posts what 1 with the broadcast's JSON text as obj.
        if (message.what == 1) {
            ClassroomMessage classroomMessage = ClassroomMessage.parseClassroomMessage((String) message.obj);
            if (classroomMessage == null) {
                return false;
            }
            List<String> temp = classroomMessage.getOnlineUsers();
            // A missing or empty online list keeps the previous onlineAccounts instead of emptying
            // the grid.
            if (temp == null || temp.isEmpty()) {
                return false;
            }
            this.onlineAccounts = temp;
            refreshOnlineMembers();
        }
        return super.handleUiMessage(message);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Only request 282 is handled here; every other response goes to the base class.
        if (response.getRequestInfo().getRequestId() != 282) {
            super.handleResponse(response);
            return;
        }
        GroupResp resp = (GroupResp) response.getData();

        if (null == resp || resp.getCode() != 1) {
            return;
        }

        List<GroupRelationInfo> infos = resp.getGroupRelationInfos();
        // A failed or empty load keeps the members that were already taken from the cache.
        if (infos == null || infos.isEmpty()) {
            return;
        }

        onlineMembers = infos;
        refreshOnlineMembers();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is required: a null bundle would throw on the first getString.
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        role = bundle.getString("role");
        groupNumber = bundle.getString("group_number");
        allowAnswer = bundle.getBoolean("allow_answer", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops online broadcasts while there is no view; onViewCreated registers again.
        unregisterOnlineReceiver();

        if (answerDialog != null) {
            // The dialog's items are cleared only when it is showing, but the reference is dropped
            // either way, so showAnswerDialog builds a new dialog next time.
            if (answerDialog.isShowing()) {
                answerDialog.clearItems();
            }
            answerDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.online_person_title);
        gridView = (MembersGridView) view.findViewById(R.id.grid);
        // The adapter outlives the view, so a recreated view reuses the members already set on it.
        if (memberAdapter == null) {

            memberAdapter = new GroupMemberAdapter(getActivity());
        }
        gridView.setMembers(memberAdapter);
        if (allowAnswer) {
            gridView.setOnGridItemClickListener(this);
        }
        registerOnlineReceiver();
    }

    private void showAnswerDialog(GroupRelationInfo info) {
        if (info == null) {
            return;
        }

        // Tapping one's own entry does nothing.
        if (StringUtils.isEqual(info.getUserId(), getUserId())) {
            return;
        }

        // A tap while the dialog is already open is ignored, so selectedMember is not replaced
        // under it.
        if (answerDialog != null && answerDialog.isShowing()) {
            return;
        }
        selectedMember = info;

        if (answerDialog == null) {
            answerDialog = new OptionsDialog(getActivity());
            answerDialog.setOnItemSelectedListener(this);
        }
        // Items are rebuilt on every show: id 1 answers, and id 2 cancels, which onItemSelected
        // handles by doing nothing.
        answerDialog.resetItems();
        answerDialog.addItem(1, R.string.vc_answer_painter);
        answerDialog.addItem(2, R.string.cancel);
        answerDialog.show();
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_member_grid, container, false);
    }

    @Override
    public boolean onGridItemClick(MemberGrid memberGrid, int position, int lastVisibleItem, View view, Object tag) {
        if (tag instanceof GroupRelationInfo) {
            showAnswerDialog((GroupRelationInfo) tag);
        }
        return false;
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (!isAdded()) {
            return;
        }

        if (dialog == answerDialog) {
            int id = item.getId();
            // Only id 1 acts; ids 0 and 2 pass through with no effect.
            if (id != 0) {
                switch (id) {
                    case 1:
                        if (selectedMember == null) {
                            return;
                        }
                        final PainterManager painterManager = PainterManager.getInstance(getActivity().getApplicationContext());
                        // The send runs as a task submitted to PainterManager. Only a true result
                        // finishes the page, handing back the selected member's JSON under "text".
                        painterManager.submitTask(new Runnable() {
                            @Override
                            public void run() {
                                if (painterManager.sendAnswerList(msgId, role, selectedMember)) {
                                    Intent intent = new Intent();
                                    intent.putExtra("text", selectedMember.toJsonString());
                                    finishWithResult(intent);
                                }
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Grid adapter over the list given by refreshOnlineMembers; until a list is set it counts as
     * empty and returns null items.
     */
    public class GroupMemberAdapter extends FlaggedBaseAdapter {
        private LayoutInflater inflater;
        private View.OnClickListener itemClickListener;
        private List<GroupRelationInfo> members;

        public GroupMemberAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setMembers(List<GroupRelationInfo> infos) {
            this.members = infos;
        }

        @Override
        public int getCount() {
            return members == null ? 0 : members.size();
        }

        @Override
        public Object getItem(int position) {
            return members == null ? null : members.get(position);
        }

        @Override
        public View getItemView(View view, LayoutInflater inflater, ViewGroup parent, int position) {
            GridItemViews.MemberViewHolder holder;
            // New item views are inflated from the layout that has a delete icon, and the icon is
            // hidden so that only the avatar and name show.
            if (null == view) {
                view = this.inflater.inflate(R.layout.members_grid_item_del, parent, false);
                holder = new GridItemViews.MemberViewHolder();
                view.setTag(holder);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.deleteView = (ImageView) view.findViewById(R.id.delete);
                if (holder.deleteView != null) {
                    holder.deleteView.setVisibility(View.GONE);
                }
            } else {
                holder = (GridItemViews.MemberViewHolder) view.getTag();
            }


            Object item = getItem(position);
            // A non-member item, including the null from an unset list, resets a recycled view to
            // an empty name and the default avatar, and cancels any pending avatar load.
            if (item instanceof GroupRelationInfo) {
                GroupRelationInfo menber = (GroupRelationInfo) item;
                holder.nameView.setText(StringUtils.toDisplayText(menber.getName()));
                ImageLoaderUtils.loadAvatar(holder.iconView, menber.getAvatar());
                if (null != holder.deleteView && itemClickListener != null) {
                    holder.deleteView.setTag(menber);
                }
            } else {
                holder.nameView.setText("");
                ImageLoaderUtils.cancelLoad(holder.iconView);
                holder.iconView.setImageResource(R.drawable.ic_avatar_def_2);
                if (null != holder.deleteView) {
                    holder.deleteView.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }

    /**
     * Forwards the JSON "text" extra of the online-person broadcast to the given handler as
     * message what 1, so parsing and refreshing happen in handleUiMessage.
     */
    private class OnlinePersonReceiver extends BroadcastReceiver {
        public Handler handler;

        public OnlinePersonReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            String action = intent.getAction();
            if ("cn.soldalix.school.action.VC_ONLINE_PERSON".equals(action)) {
                String json = intent.getStringExtra("text");
                // Empty payloads are dropped before they reach the handler.
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = json;
                handler.sendMessage(message);
            }
        }
    }

}
