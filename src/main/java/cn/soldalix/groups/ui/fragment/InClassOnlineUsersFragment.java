/*
 * Shows who is present in a live class session and runs the teacher's in-class tools. Members
 * appear in two grids: entries built from groups, and class members. The tools are attendance,
 * screen-push selection, single-student push, random roll call and a quality report. Local
 * broadcasts for the same session (matched on msgId) become Handler messages, so every reaction
 * runs on the main thread. While the progress dialog is showing, an online-list broadcast drives
 * the roll call; at other times it reloads the grids. The two selection modes change the title
 * buttons, grid checkboxes and item taps, and their results return to the caller as JSON in a
 * "text" extra.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ClassroomMessage;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.GroupRelationPickerAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fragment that lists session members and acts on them. It is its own click, grid-item, wheel,
 * options-dialog and app-pager listener, and the Handler callback for work posted by its broadcast
 * receiver.
 */
@FragmentName("InClassOnlineUsersFragment")
public class InClassOnlineUsersFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, BackPressListener, Handler.Callback, OnWheelChangedListener, OptionsDialog.OnItemSelectedListener, AppsEntryViewPager.AppClickListener, AppsEntryViewPager.ValueGetter<InClassOnlineUsersFragment.AppEntry> {


    private View titleView;
    protected MembersGridView groupGrid;
    protected MembersGridView classGrid;
    private View emptyView;
    private View rootView;

    private View spaceView;
    protected TextView sectionText;

    /**
     * Ids, as strings, of users reported online; checkboxes and selection only apply to users in
     * this list, and message 6 replaces it.
     */
    private ArrayList<String> onlineUserIds;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String groupId;
    /**
     * Session id; broadcasts whose canvas differs from it are ignored, and it is sent with every
     * online-status and roll-call task.
     */
    protected String msgId;
    private String role;
    protected String messageType;

    private OnlineUsersReceiver onlineReceiver;
    private VcManager groupRequester;
    private List<GroupRelationInfo> relationInfos;
    /**
     * Class members shown in classGrid, rebuilt from the relations of each 322 response; entries
     * with an empty extension are left out.
     */
    protected ArrayList<User> classUsers;

    private PainterManager controller;
    private Handler handler;

    private ProgressDialog progressDialog;
    private MgAlertDialog rollCallDialog;
    private WheelNumTextView rollCallWheel;
    /**
     * Wheel position of the person currently called in the roll-call dialog; submitRollCall reads
     * it and re-roll keeps the new pick different from it.
     */
    private int selectedIndex;

    private GroupManager memberRequester;

    /**
     * Set from the "vc_is_can_push_screen" argument; decides whether the push-screen entry is
     * added and gates evaluation taps in onItemClick.
     */
    private boolean canPushScreen;
    /**
     * True only when app "1005" is present and enabled for this group and user.
     */
    private boolean canEvaluate;
    /**
     * Multi-select mode for screen push, limited to maxSelect users; left through
     * resetSelectionMode.
     */
    private boolean pushScreenMode;
    /**
     * Single-select mode for pushing to one student; toggleUserSelection is called with
     * singleSelect true while it is on.
     */
    private boolean selectStudentMode;
    /**
     * String ids kept in step with selectedUsers, so that reloaded User objects can be marked
     * selected again in showMembers.
     */
    private List<String> selectedUserIds;
    private List<User> selectedUsers;

    private View moreSelectView;
    private AppsEntryViewPager appsPager;
    private ArrayList<AppEntry> appEntries;
    private OptionsDialog actionDialog;
    /**
     * Upper bound for push-screen selection; a fifth tap with 4 selected is undone and a toast
     * shows the limit.
     */
    private int maxSelect = 4;

    @Override
    protected boolean shouldApplyNotch() {
        return false;
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * Subclass hook; when false, bindView hides the avatar mask for every member.
     */
    protected boolean isAvatarMaskShown() {
        return true;
    }

    /**
     * Subclass hook; team icons are drawn only when this returns true and the user has a team
     * type.
     */
    protected boolean isTeamIconShown() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All fields below stay null or false when no arguments are given.
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            groupId = args.getString("group_id");
            onlineUserIds = args.getStringArrayList("user_ids");
            canPushScreen = args.getBoolean("vc_is_can_push_screen", false);
            msgId = args.getString("msg_id");
            role = args.getString("role");
            messageType = args.getString("message_type");
        }

        // Both checks must pass before taps can open the evaluation screen.
        if (ContentQueries.GroupAppRecord.hasApp(getActivity(), groupNumber, "1005", getCurrentUserId())
                && ContentQueries.GroupAppRecord.isAppEnabled(getActivity(), groupNumber, "1005", getCurrentUserId(), "1")) {
            canEvaluate = true;
        }

        if (ContentQueries.GroupAppRecord.hasApp(getActivity(), groupNumber, "1197", getCurrentUserId())) {
            ContentQueries.GroupAppRecord.isAppEnabled(getActivity(), groupNumber, "1197", getCurrentUserId(), "1");
        }
        // Action codes: 1 attendance, 2 push screen, 3 roll call, 4 select student, 5 quality
        // report. The list order differs from the codes, so dispatch goes by action and not by
        // position.
        appEntries = new ArrayList<>(5);
        appEntries.add(new AppEntry(getString(R.string.attendance), 1, R.drawable.btn_vc_work));
        // The push-screen entry exists only for sessions that allow it, so the pager has four or
        // five entries.
        if (canPushScreen) {
            appEntries.add(new AppEntry(getString(R.string.vc_push_screen), 2, R.drawable.btn_vc_push_screen));
        }
        appEntries.add(new AppEntry(getString(R.string.select_student_push), 4, R.drawable.btn_vc_push_photo));
        appEntries.add(new AppEntry(getString(R.string.in_class_roll_call), 3, R.drawable.btn_vc_random_call));
        appEntries.add(new AppEntry(getString(R.string.vc_quality_report), 5, R.drawable.btn_vc_report));
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.online_users_sub_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated root doubles as the title bar container handed to UIAction.
        titleView = view;
        UIAction.setTitleLeftImageButton(titleView, R.drawable.ic_back, this);
        UIAction.setTitleRightTextButton(titleView, R.string.more_operations, this);
        rootView = view.findViewById(R.id.root_view);
        sectionText = (TextView) view.findViewById(R.id.section_view);
        emptyView = view.findViewById(R.id.empty_view);
        spaceView = view.findViewById(R.id.space_view);
        //选择显示"更多"的集合view
        moreSelectView = view.findViewById(R.id.more_select);
        view.findViewById(R.id.select_close).setOnClickListener(this);

        appsPager = (AppsEntryViewPager) view.findViewById(R.id.view_pager);
        appsPager.setValueGetter(this);
        appsPager.setOnAppClickListener(this);
        // The pager reads titles, icons and match keys through this fragment's ValueGetter
        // methods.
        appsPager.setList(appEntries);

        groupGrid = (MembersGridView) view.findViewById(R.id.group_grid);
        classGrid = (MembersGridView) view.findViewById(R.id.class_grid);
        // Both grids sit inside a scroll container, so each is told to size itself rather than
        // scroll.
        classGrid.setInScrollContainer(true);
        groupGrid.setInScrollContainer(true);
        classGrid.setOnItemClickListener(this);
        groupGrid.setOnItemClickListener(this);

        // The section line doubles as a hint and, in selection modes, as a "selected / limit"
        // counter.
        sectionText.setText(canEvaluate ? getString(R.string.publish_student_evaluate_click) : "");
    }

    public void setMoreSelectVisible(boolean visable) {
        moreSelectView.setVisibility(visable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A recreated fragment closes itself at once instead of restoring; receiver, managers and
        // handler are set up only on a fresh start.
        if (savedInstanceState != null) {
            finishSelf();
            return;
        }

        UiUtils.setFullScreen(getActivity().getWindow());
        // The receiver is registered before the handler exists, which is why it checks handler for
        // null before posting.
        registerOnlineReceiver();
        groupRequester = new VcManager(getActivity().getApplicationContext());
        controller = PainterManager.getInstance(getActivity().getApplicationContext());
        memberRequester = new GroupManager(getActivity().getApplicationContext());
        // Handler messages: 1 resend online status, 2 nobody online, 3 make sure members are
        // loaded, 4 start roll call, 6 reload with a new online list.
        handler = new Handler(this);
        loadOnlineUsers();
    }

    private void registerOnlineReceiver() {
        // The receiver is reused across registrations and dropped on unregister so that a later
        // register builds a new one.
        if (onlineReceiver == null) {
            onlineReceiver = new OnlineUsersReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.soldalix.school.action.VC_ONLINE_PERSON");
        intentFilter.addAction("cn.soldalix.school.action.ACTION_EVALUATION_OF_THE_MEDAL");
        intentFilter.addAction("cn.soldalix.school.action.ACTION_CONTROL_SCREEN");
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(onlineReceiver, intentFilter);
    }

    private void unregisterOnlineReceiver() {
        if (onlineReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(onlineReceiver);
            // Clearing the field makes a second unregister call a no-op.
            onlineReceiver = null;
        }
    }

    /**
     * Turns session broadcasts into Handler messages. Only the VC_ONLINE_PERSON action has a
     * branch here, so the other two registered actions pass the filters and then do nothing.
     */
    private class OnlineUsersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment is detached; no UI work is done then.
            if (!isAdded()) {
                return;
            }
            ClassroomMessage msg = ClassroomMessage.parseClassroomMessage(intent.getStringExtra("text"));
            // The payload is JSON in the "text" extra; unparsable messages and messages for
            // another session are dropped.
            if (msg == null || !StringUtils.isEqual(msgId, msg.getCanvas())) {
                return;
            }
            if ("cn.soldalix.school.action.VC_ONLINE_PERSON".equals(intent.getAction())) {
                // A message carrying a status asks this page to report its own online status again
                // (message 1) rather than listing users.
                Integer value = msg.getStatus();
                if (value != null) {
                    if (handler != null) {
                        handler.obtainMessage(1, value).sendToTarget();
                    }
                    return;
                }

                List<String> userIds = msg.getUserIds();
                // A showing progress dialog means a roll call is waiting for this list; otherwise
                // the list only refreshes the grids.
                if (progressDialog != null && progressDialog.isShowing()) {
                    // nobody online except the current user
                    if (userIds == null || userIds.isEmpty() || (userIds.size() == 1
                            && StringUtils.isEqual(userIds.get(0), getCurrentUserId()))) {
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }
                        return;
                    }

                    // Message 3 makes sure member relations are loaded before the roll call picks
                    // from them.
                    if (handler != null) {
                        handler.obtainMessage(3, msg).sendToTarget();
                    }
                } else {
                    // Outside a roll call an empty list is ignored, so the grids keep the last
                    // known online users.
                    if (userIds != null && !userIds.isEmpty()) {
                        if (handler != null) {
                            handler.obtainMessage(6, msg).sendToTarget();
                        }
                    }
                }
            }
        }
    }

    private void fetchOnlineUsers() {
        // The dialog is created once and reused; its showing state is what the receiver and
        // handleResponse read to tell a pending roll call.
        if (progressDialog == null) {
            progressDialog = UIAction.createProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
        }
        progressDialog.show();

        // Sending runs on the controller's task queue rather than on the main thread; the reply
        // comes back as a VC_ONLINE_PERSON broadcast.
        controller.submitTask(new Runnable() {
            @Override
            public void run() {
                controller.sendOnlineStatus(msgId, role);
            }
        });
    }

    /**
     * Reloads the member grids for the current onlineUserIds; the 322 response arrives in
     * handleResponse.
     */
    private void loadOnlineUsers() {

        initHandler();
        memberRequester.requestOnlineMembers(getCurrentUserId(), groupNumber, msgId, onlineUserIds, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // The request id picks the branch: 7431 carries member relations for roll call, 322
        // carries groups and relations for the grids, and any other id goes to the base class.
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        if (requestId == 7431) {
            GroupResp resp = (GroupResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                relationInfos = resp.getMembers();
                // A success with no members still leaves a non-null empty list, so startRollCall
                // reports "no members" instead of fetching again.
                if (relationInfos == null) {
                    relationInfos = new ArrayList<GroupRelationInfo>();
                }

                // A roll call continues from here only when the request carried the waiting
                // ClassroomMessage as its extra; requests sent with a null extra just store the
                // members.
                if (progressDialog != null && progressDialog.isShowing()) {
                    VcManager.VcMembersRequest data = (VcManager.VcMembersRequest) requestInfo.getData();
                    if (data.getExtra() instanceof ClassroomMessage) {
                        startRollCall((ClassroomMessage) data.getExtra());
                    }
                }
            } else {
                // On failure a waiting roll call is abandoned by closing the progress dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } else if (requestId == 322) {
            // Loading is dismissed for success and failure alike; only success hides the empty
            // view and fills the grids.
            dismissLoading();
            GroupResp groupResp = (GroupResp) response.getData();
            if (groupResp != null && groupResp.getCode() == 1) {
                emptyView.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);
                showMembers(groupResp);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                UIAction.handleErrorResponse(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Fills groupGrid from groups and classGrid from relations; a part that is null or empty
     * leaves its grid as it was.
     */
    private void showMembers(GroupResp groupResp) {
        List<GroupInfo> groupInfos = groupResp.getGroups();
        if (groupInfos != null && !groupInfos.isEmpty()) {
            ArrayList<User> staffs = null;
            for (GroupInfo info : groupInfos) {
                User u = new User();
                u.setName(info.getName());
                u.setAvatar(info.getAvatar());
                // The group id is parsed as a long and stored as the user id, so a non-numeric
                // group id throws NumberFormatException here.
                u.setUserId(Long.valueOf(info.getGroupId()));
                u.setExtension(info.getExtension());
                u.setType(info.getUserType());
                u.setId(info.getId());
                if (staffs == null) {
                    staffs = new ArrayList<User>();
                }
                staffs.add(u);
            }

            MemberGridAdapter adapter = new MemberGridAdapter(getActivity());
            adapter.setUsers(staffs);
            groupGrid.setMembers(adapter);

            spaceView.setVisibility(View.VISIBLE);
        }

        // This local list shadows the field of the same name; the roll-call member list is not
        // touched by grid reloads.
        List<GroupRelationInfo> relationInfos = groupResp.getRelations();
        if (relationInfos != null && !relationInfos.isEmpty()) {
            // Reset so the list is rebuilt each time; if every relation is skipped it stays null
            // and the grid shows no items.
            classUsers = null;
            for (GroupRelationInfo info : relationInfos) {
                // Relations without an extension are not shown as class members.
                if (info == null || StringUtils.isEmpty(info.getExtension())) {
                    continue;
                }

                User u = new User();
                u.setName(info.getName());
                u.setAvatar(info.getAvatar());
                u.setUserId(info.getUserIdLong());
                u.setExtension(info.getExtension());
                u.setType(info.getUserType());
                if (classUsers == null) {
                    classUsers = new ArrayList<User>();
                }
                // Users chosen before a reload are marked again by id, since the User objects are
                // new on every reload.
                if(selectedUserIds != null && !selectedUserIds.isEmpty() && selectedUserIds.contains(String.valueOf(u.getUserId()))){
                    u.setSelect(true);
                }
                classUsers.add(u);
            }

            // The title shows online count against class size, e.g. 12 online ids and 30 members
            // give the format values (12, 30); it is set only when both are non-empty.
            if (classUsers != null && !classUsers.isEmpty() && Utility.isNotEmpty((Collection) onlineUserIds)) {
                UIAction.setTitleText(this, getString(R.string.in_class_members_count_format,
                        onlineUserIds.size(), classUsers.size()));
            }

            MemberGridAdapter adapter = new MemberGridAdapter(getActivity());
            adapter.setUsers(classUsers);
            classGrid.setMembers(adapter);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps from both grids come here; users without a type or a user id are ignored.
        User u = (User) parent.getItemAtPosition(position);
        if (u == null) {
            return;
        }
        String type = u.getType();
        if (StringUtils.isEmpty(type)) {
            return;
        }

        if (u.getUserId() == null) {
            return;
        }


        // With push screen allowed but evaluation off, a tap outside push-screen mode only shows a
        // toast, and this also applies in select-student mode.
        if (canPushScreen && !canEvaluate && !pushScreenMode) {
            showToast(R.string.vc_evaluation_no_busines_type);
            return;
        }
        // Type "18" users are never selectable; in both modes a tap on one does nothing.
        if (pushScreenMode && !"18".equals(type)) {
            toggleUserSelection(u, false);
        } else if (selectStudentMode && !"18".equals(type)) {
            toggleUserSelection(u, selectStudentMode);
        } else if (!pushScreenMode && !selectStudentMode) {
            openEvaluation(type, u);
        }

    }

    /**
     * Adds or removes a user from the selection, then undoes the change if it breaks the limit (1
     * when singleSelect, otherwise maxSelect).
     */
    private void toggleUserSelection(User u, boolean singleSelect) {
        // Only online users other than the current user may be selected; this mirrors the checkbox
        // rule in bindView.
        if (!onlineUserIds.contains(String.valueOf(u.getUserId())) || StringUtils.isSame(getCurrentUserId(), String.valueOf(u.getUserId()))) {
            return;
        }


        if (selectedUserIds == null) {
            selectedUserIds = new ArrayList<String>();
        }

        if (selectedUsers == null) {
            selectedUsers = new ArrayList<User>();
        }
        // Membership is tested on the id list; the User object is removed by reference, which
        // matches only while the same grid object is tapped.
        if (!selectedUserIds.contains(String.valueOf(u.getUserId()))) {
            selectedUserIds.add(String.valueOf(u.getUserId()));
            selectedUsers.add(u);
            u.setSelect(true);
        } else {
            selectedUsers.remove(u);
            selectedUserIds.remove(String.valueOf(u.getUserId()));
            u.setSelect(false);
        }
        // In single mode, tapping a second user with one already chosen adds and then removes it,
        // so the first choice must be cleared before another can be made.
        if (singleSelect) {
            if (selectedUserIds.size() > 1) {

                selectedUserIds.remove(String.valueOf(u.getUserId()));
                selectedUsers.remove(u);
                u.setSelect(false);
                showToast(getString(R.string.push_screen_select_limt, 1));
            }
        } else {
            // Going past maxSelect returns before the counter and grid refresh, because the state
            // is already back to what was shown.
            if (selectedUserIds.size() > maxSelect) {
                selectedUserIds.remove(String.valueOf(u.getUserId()));
                selectedUsers.remove(u);
                u.setSelect(false);
                showToast(getString(R.string.push_screen_select_limt, maxSelect));
                return;
            }
        }
        // Shows count against limit, e.g. 3 chosen in push-screen mode reads (3, 4).
        sectionText.setText(getString(R.string.push_screen_select_memebers, selectedUserIds.size(), singleSelect ? 1 : maxSelect));
        classGrid.refresh();
    }

    @Override
    public String getString(AppEntry appEntry) {
        return appEntry.title;
    }

    @Override
    public int getIconRes(AppEntry appEntry) {
        return appEntry.iconRes;
    }

    @Override
    public String getImageUrl(AppEntry appEntry) {
        return null;
    }

    @Override
    public String getSelectedImageUrl(AppEntry appEntry) {
        return null;
    }

    /**
     * The pager matches entries by action code as a string, e.g. "3" for roll call.
     */
    @Override
    public String getMatchKey(AppEntry appEntry) {
        return String.valueOf(appEntry.action);
    }

    /**
     * Opens evaluation for one member and forwards its result through onActivityResult request 1.
     */
    private void openEvaluation(String type, User u) {
        if (!canEvaluate) {
            return;
        }

        // Only types "18" and "4" can be evaluated; other types get a limit toast.
        if (!"18".equals(type) && !"4".equals(type)) {
            showToast(R.string.vc_evaluation_limit);
            return;
        }
        // App "1005" is the same app whose presence set canEvaluate in onCreate.
        Intent intent = NormalActivity.createEvaluationIntent(getActivity(), "", groupName, groupNumber, "1005", null, null);
        intent.putExtra("data", u);
        intent.putExtra("vc_online_users", onlineUserIds);
        intent.putExtra("from_vc", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Builds the candidate list from the online ids and the member relations, shows the roll-call
     * dialog and calls a random first person. The progress dialog must exist, because every path
     * dismisses it.
     */
    private void startRollCall(ClassroomMessage msg) {
        if (relationInfos == null || relationInfos.isEmpty()) {
            showToast(R.string.in_class_empty_members);
            progressDialog.dismiss();
            return;
        }

        // The user id list must be non-null here; both callers only post after checking that it is
        // non-empty.
        List<String> userIds = msg.getUserIds();
        String currentUserId = getCurrentUserId();
        List<GroupRelationInfo> infos = null;
        // Each online id other than the current user is matched against every relation, so a
        // relation listed twice appears twice on the wheel.
        for (String userId : userIds) {
            if (currentUserId.equals(userId)) {
                continue;
            }
            for (GroupRelationInfo info : relationInfos) {
                if (info == null) {
                    continue;
                }

                if (StringUtils.isEqual(userId, info.getUserId())) {
                    if (infos == null) {
                        infos = new ArrayList<GroupRelationInfo>();
                    }
                    infos.add(info);
                }
            }
        }
        // No matches, for example when only offline members are in the relations, ends with the
        // same toast as an empty member list.
        if (infos != null && !infos.isEmpty()) {
            // Dialog and wheel are built once and reused; onDestroyView nulls the dialog, so the
            // next roll call builds both again.
            if (rollCallDialog == null) {
                rollCallDialog = new MgAlertDialog(getActivity(), R.layout.in_class_roll_call_dialog);
                View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.in_class_roll_call_content, null);
                rollCallWheel = PickerBase.createWheel(contentView, R.id.wheel, this, getResources());
                rollCallWheel.addChangedListener(this);
                rollCallWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_36));
                rollCallWheel.setItemTextColor(getResources().getColor(R.color.wheel_item_text));
                rollCallWheel.setValueTextColor(getResources().getColor(R.color.first_text_color));

                rollCallDialog.setTitle(R.string.in_class_roll_call);
                rollCallDialog.setView(contentView);
                // The dialog cannot be dismissed by back or outside taps; only its two buttons
                // close or re-roll it.
                rollCallDialog.setCancelableFlag(false);
                rollCallDialog.setLayoutWidth(-1);
                UIAction.applyDialogStyle(rollCallDialog);

                // Cancel sends a roll call with no person before closing, which ends the call for
                // the session.
                rollCallDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controller.submitTask(new Runnable() {
                            @Override
                            public void run() {
                                controller.sendRollCall(msgId, role, (ClassroomMessage.PersonInfo) null);
                            }
                        });
                        rollCallDialog.dismiss();
                    }
                });

                // Re-roll picks another random person and sends it; with fewer than 2 entries the
                // tap does nothing and the dialog stays open.
                rollCallDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.in_class_re_roll_call), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Count comes from the wheel's adapter, which startRollCall replaces on
                        // every new roll call.
                        int count = rollCallWheel.getAdapter().getItemsCount();
                        if (count < 2) {
                            return;
                        }
                        // pick a random index that differs from the current one
                        int rand = (int) (Math.random() * count);
                        // Math.random is below 1, so rand falls in 0..count-1; the check keeps
                        // that bound explicit.
                        if (rand >= count) {
                            rand = count - 1;
                        }
                        // A repeat is moved to a neighbour: with count 3, a repeat of 2 becomes 1,
                        // and a repeat of 0 becomes 1, so the same person is never called twice in
                        // a row.
                        if (selectedIndex == rand) {
                            if (rand == count - 1) {
                                rand = count - 2;
                            } else {
                                rand += 1;
                            }
                        }

                        rollCallWheel.setCurrentItem(rand);
                        selectedIndex = rand;
                        submitRollCall();
                    }
                });
            }

            // The adapter holds a copy of the matched relations as an array, and submitRollCall
            // reads the called person back from it by index.
            rollCallWheel.setAdapter(new GroupRelationPickerAdapter(infos
                    .toArray(new GroupRelationInfo[infos.size()])));
            // A single candidate is always called; with more, the first pick is random across all
            // of them.
            if (infos.size() < 2) {
                rollCallWheel.setCurrentItem(0);
                selectedIndex = 0;
            } else {
                // E.g. 5 candidates and a random value of 0.63 give rand 3, the fourth person.
                int count = infos.size();
                int rand = (int) (Math.random() * count);
                if (rand >= count) {
                    rand = count - 1;
                }
                rollCallWheel.setCurrentItem(rand);
                selectedIndex = rand;
            }
            // The progress dialog is closed before the roll-call dialog appears, and the first
            // pick is sent right away.
            progressDialog.dismiss();
            rollCallDialog.show();
            submitRollCall();
        } else {
            showToast(R.string.in_class_empty_members);
            progressDialog.dismiss();
        }
    }

    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
    }

    /**
     * Sends the person at selectedIndex. Their person id must parse as a long, or Long.valueOf
     * throws before anything is sent.
     */
    private void submitRollCall() {
        GroupRelationInfo info = ((GroupRelationPickerAdapter) rollCallWheel.getAdapter()).getRelation(selectedIndex);
        final ClassroomMessage.PersonInfo personInfo = new ClassroomMessage.PersonInfo();
        // The person id is sent, not the user id that was matched against the online list.
        personInfo.setUserId(Long.valueOf(info.getPersonId()));
        personInfo.setName(info.getName());
        controller.submitTask(new Runnable() {
            @Override
            public void run() {
                controller.sendRollCall(msgId, role, personInfo);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The title's left button can be the back image or the cancel text, depending on the mode.
        int id = v.getId();
        if (id == R.id.title_left_img_btn || id == R.id.title_left_btn) {
            // Back first leaves a selection mode and only then leaves the page. onBackPressed
            // applies the same rule to the system back key.
            if (pushScreenMode || selectStudentMode) {
                resetSelectionMode();
            } else {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.title_right_btn) {
            // In a selection mode the right button submits: with nothing chosen it does nothing,
            // otherwise the chosen users go back to the caller as JSON.
            if (pushScreenMode) {
                if (selectedUsers == null || selectedUsers.isEmpty()) {
                    return;
                }
                showLoadingRes(R.string.loading_more, true);
                Intent intent = new Intent();
                // The whole User list is serialised, so the caller receives names, avatars and
                // ids, not just ids.
                intent.putExtra("text", JsonUtils.getGson().toJson(selectedUsers));
                intent.putExtra("submit_enable", true);
                finishWithResult(intent);

            } else if (selectStudentMode) {
                if (selectedUsers == null || selectedUsers.isEmpty()) {
                    return;
                }
                showLoadingRes(R.string.loading_more, true);
                Intent intent = new Intent();
                intent.putExtra("text", JsonUtils.getGson().toJson(selectedUsers));
                // The extra key ends in a space, so the receiving side must read it with that
                // exact key.
                intent.putExtra("in_class_select_stu_push ", selectStudentMode);
                finishWithResult(intent);
            } else {
                // Outside both modes the right button opens the app pager panel.
                setMoreSelectVisible(true);
            }

        } else if (id == R.id.select_close) {
           setMoreSelectVisible(false);
        }
    }

    /**
     * Leaves either selection mode and restores the normal title and hint. The chosen ids and User
     * flags are kept, so they show again the next time a mode is entered.
     */
    private void resetSelectionMode() {
        if (selectStudentMode) {
            selectStudentMode = false;
        }
        if (pushScreenMode) {
            pushScreenMode = false;
        }
        if (classGrid != null) {
            classGrid.refresh();
        }
        // Left text button hidden, right button back to "more", back image shown again.
        UIAction.setTitleLeftTextButton(titleView, R.string.cancel, this).setVisibility(View.GONE);
        UIAction.setTitleRightTextButton(titleView, R.string.more_operations, this);
        UIAction.setTitleLeftImageButton(titleView, R.drawable.ic_back, this).setVisibility(View.VISIBLE);
        sectionText.setText(canEvaluate ? getString(R.string.publish_student_evaluate_click) : "");
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Same dispatch as onGridItemClick, keyed by option id; only options from actionDialog are
        // handled.
        int id = item.getId();
        // The option ids use the same codes as the AppEntry actions.
        if (dialog == actionDialog) {
            if (id == 1) {
                // Attendance opens app "123701", and its result comes back through
                // onActivityResult request 2.
                Intent intent = NormalActivity.createGroupAppIntent(getActivity(), groupId, groupNumber, groupName, groupType, "123701");
                intent.putExtra("from_vc", true);
                startActivityForResult(intent, 2);
            } else if (id == 2) {
                // Unlike mode 4, push-screen mode also swaps the back image for a cancel text
                // button.
                pushScreenMode = true;

                UIAction.setTitleLeftImageButton(titleView, R.drawable.ic_back, this).setVisibility(View.GONE);
                UIAction.setTitleLeftTextButton(titleView, R.string.cancel, this).setVisibility(View.VISIBLE);
                UIAction.setTitleRightTextButton(titleView, R.string.vc_push_screen, this);
                classGrid.refresh();
                sectionText.setText(R.string.select_avatar_push_screen);
            } else if (id == 3) {
                // The member request carries a null extra, so its response only stores members;
                // the roll call starts once the online-status broadcast arrives.
                groupRequester.getMembers(getCurrentUserId(), groupNumber, null, new WeakRefResponseListener(this));
                fetchOnlineUsers();
            } else if (id == 4) {
                // Select-student mode keeps the back image; back and the image button both leave
                // the mode through resetSelectionMode.
                selectStudentMode = true;
                UIAction.setTitleRightTextButton(titleView, R.string.vc_push_photo, this);
                classGrid.refresh();
                sectionText.setText(R.string.select_student_push_tip);
            } else if (id == 5) {
                // The report URL carries the current user id and the session id as query
                // parameters.
                String url = ApiUrls.buildUrl(String.format("/papers/qualityReport/index?userId=%1$s&msgId=%2$s", getCurrentUserId(), msgId));
                Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.vc_teaching_quality_report), url);
                ViewWebPage.applyWebSettings(intent);
                ViewWebPage.putGroupNumber(intent, groupNumber);
                ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, messageType);
                startActivity(intent);
            }
        }
    }

    /**
     * Consumes the back key only to leave a selection mode; otherwise returns false so the host
     * handles it.
     */
    @Override
    public boolean onBackPressed() {
        // Same rule as the title's back button in onClick.
        if (pushScreenMode || selectStudentMode) {
            resetSelectionMode();
            return true;
        }
        return false;
    }

    /**
     * Forwards results from evaluation (request 1) and attendance (request 2) to this page's
     * caller, and then this page finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // An OK result with no data is dropped, and the page stays open.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Evaluation: a non-empty "text" is passed on unchanged.
            case 1:
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    Intent intent = new Intent();
                    intent.putExtra("text", text);
                    finishWithResult(intent);
                }
                break;
            // Attendance: the same text, flagged so the caller can tell it from an evaluation
            // result.
            case 2: {
                String str = data.getStringExtra("text");
                if (!StringUtils.isEmpty(str)) {
                    Intent intent = new Intent();
                    intent.putExtra("text", str);
                    intent.putExtra("is_in_class_attendance", true);
                    finishWithResult(intent);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Runs the broadcast-driven work on the main thread. Message 6 leads to false, while the cases
     * that act on a roll call return true.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            // Resends this user's online status on the controller's task queue.
            case 1:
                if (controller != null) {
                    controller.submitTask(new Runnable() {
                        public void run() {
                            controller.sendOnlineStatus(msgId, role);
                        }
                    });
                }
                break;
            // Nobody besides the current user is online: the waiting roll call is abandoned with a
            // toast.
            case 2:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showToast(R.string.in_class_empty_members);
                return true;
            // The online list is ready and members are needed. The cache is tried first, and if it
            // holds no members they are fetched with the message attached, so the response
            // continues the roll call.
            case 3:
                // Members loaded earlier, even as an empty list, are reused without a cache read.
                if (relationInfos == null) {
                    String groupIdKey = VcManager.getMembersCacheKey(groupNumber);
                    GroupResp groupResp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), groupIdKey, GroupResp.class);
                    if (groupResp != null && groupResp.getCode() == 1) {
                        List<GroupRelationInfo> temp = groupResp.getMembers();
                        if (temp != null && !temp.isEmpty()) {
                            relationInfos = temp;
                        } else {
                            // Passing msg.obj as the request extra is what lets handleResponse
                            // call startRollCall once members arrive.
                            groupRequester.getMembers(getCurrentUserId(), groupNumber, msg.obj, new WeakRefResponseListener(this));
                        }
                    }
                }
                // Posting message 4 rather than calling directly lets the current message finish
                // first; without members nothing is posted here.
                if (relationInfos != null) {
                    handler.obtainMessage(4, msg.obj).sendToTarget();
                }
                return true;
            case 4:
                startRollCall((ClassroomMessage) msg.obj);
                return true;
            // A new online list outside a roll call replaces onlineUserIds and reloads both grids.
            case 6:
                ClassroomMessage classroomMessage = (ClassroomMessage) msg.obj;
                if (classroomMessage == null) {
                    return false;
                }
                ArrayList<String> userIds = classroomMessage.getUserIds();
                if (userIds == null || userIds.isEmpty()) {
                    return false;
                }
                // The list is replaced, not merged, so users missing from this message lose their
                // checkboxes after the reload.
                onlineUserIds = userIds;
                loadOnlineUsers();
            // Message 6 runs on into this branch, which only breaks, so it also returns false.
            default:
                break;
        }
        return false;
    }

    /**
     * Releases what is tied to the view: the receiver and every dialog. Nulling the dialogs forces
     * them to be rebuilt for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops broadcasts from posting work after the view is gone.
        unregisterOnlineReceiver();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Nulled so fetchOnlineUsers makes a new dialog bound to the current activity.
            progressDialog = null;
        }
        if (actionDialog != null) {
            if (actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
            actionDialog = null;
        }
        if (rollCallDialog != null) {
            if (rollCallDialog.isShowing()) {
                rollCallDialog.dismiss();
            }
            rollCallDialog = null;
        }
        // Also closes the loading shown by a pending submit or member load.
        dismissLoading();
    }

    /**
     * Pager clicks run the same actions as onItemSelected, keyed by AppEntry.action, and then
     * close the panel.
     */
    @Override
    public void onGridItemClick(AppsEntryViewPager pager, GridView gridView, View view, int position, Object item) {
        AppEntry appEntry = (AppEntry) item;
        int action = appEntry.action;
        if (action == 1) {
            Intent intent = NormalActivity.createGroupAppIntent(getActivity(), groupId, groupNumber, groupName, groupType, "123701");
            intent.putExtra("from_vc", true);
            startActivityForResult(intent, 2);
        } else if (action == 2) {
            pushScreenMode = true;

            UIAction.setTitleLeftImageButton(titleView, R.drawable.ic_back, this).setVisibility(View.GONE);
            UIAction.setTitleLeftTextButton(titleView, R.string.cancel, this).setVisibility(View.VISIBLE);
            UIAction.setTitleRightTextButton(titleView, R.string.vc_push_screen, this);
            classGrid.refresh();
            sectionText.setText(R.string.select_avatar_push_screen);
        } else if (action == 3) {
            groupRequester.getMembers(getCurrentUserId(), groupNumber, null, new WeakRefResponseListener(this));
            fetchOnlineUsers();
        } else if (action == 4) {
            selectStudentMode = true;
            UIAction.setTitleRightTextButton(titleView, R.string.vc_push_photo, this);
            classGrid.refresh();
            sectionText.setText(R.string.select_student_push_tip);
        } else if (action == 5) {
            String url = ApiUrls.buildUrl(String.format("/papers/qualityReport/index?userId=%1$s&msgId=%2$s", getCurrentUserId(), msgId));
            Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.vc_teaching_quality_report), url);
            ViewWebPage.applyWebSettings(intent);
            ViewWebPage.putGroupNumber(intent, groupNumber);
            ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, messageType);
            startActivity(intent);
        }
        // The panel closes for every action, including ones that only change mode.
        setMoreSelectVisible(false);
    }


    /**
     * Adapter for both grids. Checkbox and mask visibility are worked out on each bind from the
     * fragment's current mode and online list, so refresh() is enough to update them.
     */
    private class MemberGridAdapter extends FlaggedBaseAdapter {

        private List<User> users;
        private LayoutInflater inflater;

        public MemberGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setUsers(List<User> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            // A missing list counts as empty, so getItem is never called on it.
            return users != null ? users.size() : 0;
        }

        @Override
        public User getItem(int position) {
            return users.get(position);
        }

        /**
         * Reuses the view and holder when given one; otherwise it inflates grid_item and stores a
         * new holder in the tag.
         */
        @Override
        public View bindView(View view, LayoutInflater inflater, ViewGroup parent, int position) {
            GridItemViews.MemberViewHolder2 holder;
            // The view and holder are created together, so a reused view always carries a
            // MemberViewHolder2.
            if (view == null) {
                view = this.inflater.inflate(R.layout.grid_item, parent, false);
                holder = new GridItemViews.MemberViewHolder2();
                view.setTag(holder);

                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.iconMask = (ImageView) view.findViewById(R.id.icon_mask);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.checkbox = (ImageView) view.findViewById(R.id.checkbox);
                holder.teamIcon = (ImageView) view.findViewById(R.id.team_icon);
            } else {
                holder = (GridItemViews.MemberViewHolder2) view.getTag();
            }

            User u = getItem(position);
            holder.name.setText(StringUtils.nullToEmpty(u.getName()));
            ImageLoaderUtils.displayAvatar(holder.icon, u.getAvatar());

            // The mask is hidden only for extension "1", unless a subclass returns false from
            // isAvatarMaskShown.
            if (StringUtils.isEqual(u.getExtension(), "1") || !isAvatarMaskShown()) {
                holder.iconMask.setVisibility(View.GONE);
            } else {
                holder.iconMask.setVisibility(View.VISIBLE);
            }

            // The checkbox appears only when the user could be toggled: selection mode on, type
            // not "18", user online and not the current user.
            if ((pushScreenMode || selectStudentMode) && !"18".equals(u.getType()) && onlineUserIds.contains(String.valueOf(u.getUserId())) && !StringUtils.isSame(getCurrentUserId(), String.valueOf(u.getUserId()))) {
                holder.checkbox.setVisibility(View.VISIBLE);
                if(u.isSelect()){
                    holder.checkbox.setImageResource(R.drawable.vc_online_members_choose_ico);
                }else{
                    holder.checkbox.setImageResource(R.drawable.vc_online_members_initial_ico);
                }
            } else {
                holder.checkbox.setVisibility(View.GONE);
            }

            // Team type equal to the single selection mode gets the red icon, any other value gets
            // the green one.
            Integer type = u.getTeamType();
            if (type != null && isTeamIconShown()) {
                int ico = Constants.SelectionMode.single.equals(type) ?
                        R.drawable.ico_vc_lib_group_red : R.drawable.ico_vc_lib_group_greed;
                holder.teamIcon.setImageResource(ico);
                holder.teamIcon.setVisibility(View.VISIBLE);
            } else {
                holder.teamIcon.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * One pager entry. action picks the handler in onGridItemClick and, as a string, is the
     * pager's match key.
     */
    public static class AppEntry {
        public String title;
        public int action;
        public int iconRes;

        public AppEntry(String title, int action, int iconRes) {
            this.title = title;
            this.action = action;
            this.iconRes = iconRes;
        }
    }
}
