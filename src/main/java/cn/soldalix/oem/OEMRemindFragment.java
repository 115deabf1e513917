/*
 * Shows a notification list for the current group session, using the parent list behaviour with
 * its own layout, a group-name title, a left menu button and an unread badge. Inherited session
 * fields are refreshed from GroupSession in onCreate, and again whenever an Observable notifies
 * with a non-Integer argument. That path also clears the items, unregisters the action sheet and
 * reloads. An Integer argument only updates the badge.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.fragment.NotifyListFragment;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.oem.acvtivity.CMCCNewStyleActivity;

import java.util.Observable;
import java.util.Observer;

@FragmentName("OEMRemindFragment")
public class OEMRemindFragment extends NotifyListFragment implements Observer {

    private NotifyNumberView unreadBadge;

    /**
     * The fields are refreshed first so that the title and loadData use the new group. The old
     * items are cleared so that entries from the previous group do not remain while reloading.
     */
    private void getWaitTodoTimestamp() {
        refreshList();
        UIAction.setTitleText(this, StringUtils.nullToEmpty(groupName));
        if (items != null) {
            items.clear();
        }
        if (actionSheet != null) {
            actionSheet.unregister();
        }

        getLayoutId();
        loadData(getActivity());
    }

    /**
     * Overwrites the inherited groupNumber, groupType, groupId and groupName from the session, and
     * turns the title on.
     */
    private void refreshList() {
        groupNumber = GroupSession.getGroupNumber();
        groupType = GroupSession.getGroupType();
        GroupSession.isManager();
        GroupSession.getOrgType();
        groupId = GroupSession.getGroupId2();
        groupName = GroupSession.getGroupName();
        GroupSession.getParentId();
        showTitle = true;
    }

    /**
     * Attaches an empty arguments bundle; the group data comes from GroupSession instead.
     */
    public static OEMRemindFragment newInstance() {
        Bundle localBundle = new Bundle();
        OEMRemindFragment fragment = new OEMRemindFragment();
        fragment.setArguments(localBundle);
        return fragment;
    }

    @Override
    protected void goBack() {
        FragmentActivity activity = getActivity();
        if (activity instanceof CMCCNewStyleActivity) {
            ((CMCCNewStyleActivity) activity).openGroupMenu();
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notify_list_frag_new, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshList();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (CommUtils.isAtLeastPie()) {
            adjustTitleBarForNotch();
        }
        UIAction.setTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_main_left_menu_black, this);
        unreadBadge = (NotifyNumberView) view.findViewById(R.id.title_left_notify_num);
        // The badge's top margin is the status bar height plus 10dp on notched screens. For
        // example, a 72px bar at density 3 gives 102px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) unreadBadge.getLayoutParams();
        int top = 0;
        boolean hasNotch = com.smarx.notchlib.NotchScreenManager.getInstance().hasNotch(getActivity());
        if (hasNotch) top += UiUtils.dp2px(getActivity(), 10);
        top+= UiUtils.getStatusBarHeight(getActivity());
        layoutParams.topMargin = top;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (!isAdded()) {
            return;
        }
        if (arg instanceof Integer) {
            int unread = (int) arg;
            unreadBadge.setNumber(NullDefaults.integerOrZero(unread));

        } else {
            getWaitTodoTimestamp();
        }
    }

    @Override
    protected void loadData(Context context) {
        showProgress(R.string.please_wait);
        super.loadData(context);
    }
}
