/*
 * Session list that shows the sessions the parent loads plus a placeholder row for each group from
 * the host activity that has no session. filterSessions lets the parent filter first, then splits
 * the groups into those with a session, or of type "5" or "23", and the rest, and appends
 * synthetic items for the rest. The parent's search bar is turned off; a tap on the container view
 * opens a separate search screen and passes it the current sessions as JSON. The left title image
 * button asks for camera permission, and the grant opens one of two scan screens. The host must be
 * MainActivity, because getGroupList casts to it.
 */
package cn.soldalix.oem;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.scan.SmartScanTabFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.loader.SessionListLoader;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.IMSessionListFragment;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.acvtivity.MainActivity;

import java.util.ArrayList;
import java.util.List;

@FragmentName("YDIMSessionListFragment")
public class SessionListFragment extends IMSessionListFragment {

    public static SessionListFragment newInstance() {
        Bundle args = new Bundle();
        SessionListFragment fragment = new SessionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left empty so the parent never builds its search bar; search opens from the container click
     * in onClick.
     */
    @Override
    protected void setupSearchBar() {
    }

    @Override
    protected void filterSessions(ArrayList<SessionListLoader.SessionItem> sessionItems) {
        super.filterSessions(sessionItems);
        List<AbstractItemLoader.ChatCallback> allGroups = getGroupList();
        if (Utility.isCollectionNotEmpty(allGroups)) {
            ArrayList<AbstractItemLoader.ChatCallback> groupsWithSession = new ArrayList<>();
            List<AbstractItemLoader.ChatCallback> groups = filterGroups(sessionItems, allGroups, groupsWithSession);
            addMissingGroups(sessionItems, groupsWithSession, groups);
        }
    }

    /**
     * Returns a copy of allGroups, so later removals leave the host activity's list alone, and
     * fills groupsWithSession. With no session items, groupsWithSession stays empty, so every
     * group counts as missing later, types "5" and "23" included.
     */
    private List<AbstractItemLoader.ChatCallback> filterGroups(ArrayList<SessionListLoader.SessionItem> sessionItems, List<AbstractItemLoader.ChatCallback> allGroups, List<AbstractItemLoader.ChatCallback> groupsWithSession) {
        List<AbstractItemLoader.ChatCallback> list = new ArrayList<>(allGroups);
        if (Utility.isCollectionNotEmpty(sessionItems)) {
            for (AbstractItemLoader.ChatCallback group : list) {
                String groupId = group.getGroupId();
                // Types "5" and "23" count as having a session whether or not a session item names
                // them.
                if ("5".equals(group.getType()) || "23".equals(group.getType())) {
                    groupsWithSession.add(group);
                } else {
                    for (SessionListLoader.SessionItem sessionItem : sessionItems) {
                        if (StringUtils.isSame(groupId, sessionItem.getGroupId())) {
                            groupsWithSession.add(group);
                            // The break adds a group at most once even when several sessions share
                            // its id.
                            break;
                        }
                    }
                }
            }
        }
        return list;
    }

    protected void initViews(View view) {
        // Runs from onViewCreated after the parent's setup; it wires the container as the search
        // entry and builds the hint from a format string and an argument string resource.
        UIAction.setRightTitleImageButton(view, R.drawable.ic_home_page_add, this);
        // 开启点击事件
        view.findViewById(R.id.container).setOnClickListener(this);
        view.findViewById(R.id.img_btn_container).setVisibility(View.VISIBLE);
        TextView hint = (TextView) view.findViewById(R.id.hint);
        hint.setText(getFormattedString(R.string.search_message_hint, R.string.main_left_menu_act_private_msg));
    }

    @Override
    protected void initLoaders() {
        super.initLoaders();
    }

    /**
     * Casts the host to MainActivity; any other host activity throws ClassCastException here.
     */
    protected List<AbstractItemLoader.ChatCallback> getGroupList() {
        return ((MainActivity) getActivity()).getGroups();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
                ArrayList<SessionListLoader.SessionItem> sessionItems = getSessions();
                // With no sessions, null is passed to the search screen rather than an empty JSON
                // array.
                String sessionItemsString = null;
                if (Utility.isCollectionNotEmpty(sessionItems)) {
                    sessionItemsString = JsonUtils.getGson().toJson(sessionItems);
                }
                startActivity(SearchIntents.createIntent(getActivity(), sessionItemsString));
                return;
            // Asks for camera permission only; scanning itself starts in onPermissionsGranted once
            // access is granted.
            case R.id.title_left_img_btn:
                PermissionManager requestPermissions = PermissionManager.getInstance();
                requestPermissions.setFinishOnCancel(false);
                requestPermissions.requestPermissionsFromFragment(this, "android.permission.CAMERA");
                return;
        }
        super.onClick(v);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.im_list_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * allGroups is the copy from filterGroups, so removeAll (which matches by equals) trims only
     * that copy. Example: for groups A, B and C with a session for B, placeholders are added for A
     * and C. Any group whose id is in excludedIds, or whose type is "25", is skipped.
     */
    private void addMissingGroups(ArrayList<SessionListLoader.SessionItem> sessionItems, List<AbstractItemLoader.ChatCallback> groupsWithSession, List<AbstractItemLoader.ChatCallback> allGroups) {
        // 去除有会话的所有群
        if (Utility.isCollectionNotEmpty(groupsWithSession)) {
            allGroups.removeAll(groupsWithSession);
        }

        // 把没有会话的所有群添加到界面
        if (Utility.isCollectionNotEmpty(allGroups)) {
            for (AbstractItemLoader.ChatCallback group : allGroups) {
                if (Utility.isCollectionNotEmpty(excludedIds)) {
                    if (excludedIds.contains(group.getGroupId())) {
                        continue;
                    }
                }
                if ("25".equals(group.getType())) {
                    continue;
                }
                // Placeholder item: both targetId and groupNumber hold the group id, timestamp is
                // 0, there is no message type, and the content comes from chat_group_title_fmt
                // with the group name. The session type is "1008", last status -15 and the flag
                // ToggleState.off.
                SessionListLoader.SessionItem sessionItem = new SessionListLoader.SessionItem();
                sessionItem.setTargetId(group.getGroupId());
                sessionItem.setName(group.getName());
                sessionItem.setAvatar(group.getAvatar());
                sessionItem.setMessageType(null);
                sessionItem.setContent(getString(R.string.chat_group_title_fmt, group.getName()));
                sessionItem.setTimestamp(0L);
                sessionItem.setGroupNumber(group.getGroupId());
                sessionItem.setLastStatus(-15);
                sessionItem.setSessionType("1008");
                sessionItem.setFlag(Constants.ToggleState.off.intValue());
                sessionItems.add(sessionItem);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The current user type, checked through ConfigUtils.ConfigChecker, chooses between
        // SmartScanTabFragment and the generic scan screen, which gets "scan_result" set to true.
        String type = UserInfo.getInstance().getType();
        if (ConfigUtils.ConfigChecker.matches(type, "")
                || ConfigUtils.ConfigChecker.matches(type, "")) {
            SmartScanTabFragment.start(getActivity(), null);
        } else {
            Intent scanIntent = NormalActivity.createScanIntent(getActivity());
            scanIntent.putExtra("scan_result", true);
            startActivity(scanIntent);
        }
    }

    @Override
    protected boolean isSearchVisible() {
        // Reports no search to the parent, in line with the empty setupSearchBar.
        return false;
    }

}
