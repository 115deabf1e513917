package cn.soldalix.oem.ly_fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;

/**
 * A class's message cards under a title of its own: the group's name (with an arrow when there are
 * several groups to switch between), its reminders and its apps. The group shown is kept as the
 * user's last viewed one; a variant adds its headers and switches groups through its hooks.
 */
public class ClassMessageListFragment extends CardMessageListFragment {

    /** The title's group name (the list keeps the name's text in the parent's field). */
    protected TextView groupName;
    protected ImageView arrowImage;
    protected ImageView remindImage;
    protected ImageView aboutImage;
    protected View titleBar;
    /** Dims the page under the title while a picker shows. */
    protected View statusHolder;
    /** Set when the unread counts are to be read again as the page shows. */
    protected boolean unreadRefreshNeeded;
    protected String currentGroupNumber;
    protected final GroupSwitcher groupSwitcher = new GroupSwitcher();

    @Override
    protected int getLayoutId() {
        return R.layout.class_message_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = view.findViewById(R.id.class_title_bar);
        statusHolder = view.findViewById(R.id.status_holder);
        groupName = (TextView) view.findViewById(R.id.group_name);
        arrowImage = (ImageView) view.findViewById(R.id.arrow);
        remindImage = (ImageView) view.findViewById(R.id.remind);
        aboutImage = (ImageView) view.findViewById(R.id.about);
        remindImage.setOnClickListener(this);
        aboutImage.setOnClickListener(this);
        setupViews();
        alignHeaderToBottom(titleBar);
    }

    /** The title's own views, once found: the arrow shows once there are groups to switch between. */
    protected void setupViews() {
        arrowImage.setVisibility(View.GONE);
    }

    /** Puts the list below the title, which lies over the top of the page. */
    protected void alignHeaderToBottom(View header) {
        header.measure(0, 0);
        getListView().setPadding(0, header.getMeasuredHeight() + UiUtils.getStatusBarHeight(getActivity()), 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.remind) {
            startActivity(cn.soldalix.groups.ui.NormalActivity.createRemindIntent(getActivity(), null, currentGroupNumber));
        } else if (id == R.id.about) {
            openGroupDetail();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onBackPressed() {
        return handleBack();
    }

    /** Back on the page: the list's own handling unless a variant takes it first. */
    public boolean handleBack() {
        return super.onBackPressed();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        updateScrollState(view, scrollState);
    }

    /** The title turns opaque once the list has scrolled from its top, and clear at the top. */
    protected void updateScrollState(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            titleBar.setBackgroundColor(absListView.getFirstVisiblePosition() > 0
                    ? getResources().getColor(R.color.white) : getResources().getColor(R.color.transparent));
        }
    }

    @Override
    protected void showEmptyState(ArrayList<GroupMessage> data, View emptyView) {
        if (shouldShowEmptyView()) {
            super.showEmptyState(data, emptyView);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /** Whether an empty group shows the empty view; the title's headers fill the page otherwise. */
    protected boolean shouldShowEmptyView() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUnreadBadge();
    }

    /** Reads the unread counts again when a new group asked for it. */
    protected void refreshUnreadBadge() {
        if (unreadRefreshNeeded) {
            unreadRefreshNeeded = false;
            super.onRefreshEvent(null);
        }
    }

    @Override
    public void setGroupInfo(String groupId, String groupNumber, String groupName, String groupType, String classId,
                             boolean commend, ArrayList<ContentQueries.GroupAppRecord> apps, String chatType) {
        onGroupInfoLoaded(groupId, groupNumber, groupName, groupType, classId, commend, apps, chatType);
    }

    /** Shows a group: its name in the title and its messages in the list. */
    public void onGroupInfoLoaded(String groupId, String groupNumber, String groupName, String groupType, String parentId,
                                  boolean updateSession, ArrayList<ContentQueries.GroupAppRecord> records, String orgType) {
        currentGroupNumber = groupNumber;
        if (this.groupName != null) {
            this.groupName.setText(StringUtils.nullToEmpty(groupName));
        }
        trackGroupView(groupNumber, groupName);
        unreadRefreshNeeded = true;
        super.setGroupInfo(groupId, groupNumber, groupName, groupType, parentId, updateSession, records, orgType);
    }

    /** Counts a view of the group for the user's recent groups. */
    protected void trackGroupView(String groupNumber, String groupName) {
        UserPreferences.setLastViewGroupNumber(getAppContext(), getCurrentUserId(), groupNumber);
    }

    /** The host's session moved to another group; the group itself comes through setGroupInfo. */
    public void onSessionUpdated(AbstractItemLoader.ChatCallback session) {
    }

    /** Keeps the group chosen as the session's group and the user's last viewed one. */
    protected void saveSelection(AbstractItemLoader.ChatCallback group) {
        GroupSession.updateGroup(group.getParentId(), group.getGroupNumber(), group.getGroupType(), group.getGroupName(),
                group.getGroupId(), group.getConfigType(), null, group.getType(), false);
        UserPreferences.setLastViewGroupId(getAppContext(), getCurrentUserId(), group.getGroupId());
    }

    /** Shows another group on a class message page. */
    public static class GroupSwitcher {

        public void switchGroup(Fragment page, AbstractItemLoader.ChatCallback session, String groupId, String groupNumber,
                                String groupName, String groupType, boolean dualPanel, String userId) {
            if (!(page instanceof ClassMessageListFragment) || !page.isAdded()) {
                return;
            }
            ((ClassMessageListFragment) page).onGroupInfoLoaded(groupId, groupNumber, groupName, groupType,
                    session != null ? session.getParentId() : null, true, null, null);
        }
    }
}
