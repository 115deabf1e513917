/*
 * Shows the contact list for the current group session, under a title bar with a left menu button
 * and an unread badge. Group values are copied from GroupSession in onCreate, and copied again
 * whenever an Observable notifies with a non-Integer argument, after which the list is
 * reconfigured. An Integer argument only updates the badge. onDestroyView releases the list view.
 */
package cn.soldalix.oem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.acvtivity.CMCCNewStyleActivity;

import java.util.Observable;
import java.util.Observer;

@FragmentName("GroupContactListFragment")
public class GroupContactListFragment extends BaseFragment implements Observer {

    private NotifyNumberView titleLeftBadge;
    private ContactListView contactList;
    private String classId;
    private String schoolId;
    private String groupId;
    private String memberType;
    private String groupType;

    /**
     * Copies session values into the fields that setTitle and reconfigure read, so it must run
     * before either of them.
     */
    private void loadArgs() {
        groupId = GroupSession.getGroupNumber();
        schoolId = GroupSession.getGroupType();
        GroupSession.isManager();
        GroupSession.getOrgType();
        classId = GroupSession.getGroupId2();
        memberType = GroupSession.getGroupName();
        groupType = GroupSession.getParentId();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_mem_layout;
    }

    /**
     * Refreshes the fields and the title, then skips reconfiguring when the view is gone;
     * onDestroyView sets contactList to null.
     */
    private void reloadContacts() {
        loadArgs();
        setTitle(memberType);
        if (ViewUtil.isNull(contactList)) {
            return;
        }
        contactList.reconfigure(this, classId, schoolId, memberType, groupId,
                getCurrentUserId(), ContentUris2.GroupUris.uri,groupType);
    }

    /**
     * Attaches an empty arguments bundle; all the data comes from GroupSession.
     */
    public static GroupContactListFragment newInstance() {
        Bundle localBundle = new Bundle();
        GroupContactListFragment fragment = new GroupContactListFragment();
        fragment.setArguments(localBundle);
        return fragment;
    }
    @Override
    protected void onLeftButtonClick(View view, int id) {
        FragmentActivity activity = getActivity();
        if (activity instanceof CMCCNewStyleActivity) {
            ((CMCCNewStyleActivity) activity).openGroupMenu();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Relies on onCreate having filled the fields and on onViewCreated, which runs earlier,
        // having found contactList.
        super.onActivityCreated(savedInstanceState);
        contactList.reconfigure(this, classId, schoolId, memberType, groupId,
                getCurrentUserId(), ContentUris2.GroupUris.uri, groupType);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArgs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contactList != null) {
            contactList.release();
            contactList = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (CommUtils.isAtLeastPie()) {
            adjustTitleBarForNotch();
        }
        setTitle(memberType);
        titleLeftBadge = (NotifyNumberView) view.findViewById(R.id.title_left_notify_num);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_main_left_menu_black, this);
        contactList  = (ContactListView) view.findViewById(R.id.contact_list);
        // The badge's top margin is the status bar height plus 10dp on notched screens. For
        // example, with a 72px status bar and density 3, the margin is 72 + 30 = 102px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLeftBadge.getLayoutParams();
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
        if(arg instanceof  Integer){
            int unread = (int) arg;
            titleLeftBadge.setNumber(NullDefaults.integerOrZero(unread));

        }else {
            reloadContacts();
        }

    }
}
