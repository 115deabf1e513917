/*
 * Drives a group's message screen on top of CourseMessageListFragment. onCreate copies the group's
 * identity from the arguments into inherited fields, and the later callbacks rely on those fields:
 * loader id 2 feeds MessageSummaryResult into onRefreshEvent, and the tab bar decides which
 * content container is visible. Each tab carries an int tag, which the shared tabSelectedListener
 * switches on to show the newest list, apps, column list, members or notifications. An
 * AppBarStateListener recolours the title bar as the app bar collapses and records its state, and
 * handleAppBarScroll reads that state to expand or collapse the bar.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.entity.GroupRecord;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.BaseMessageLoader;
import cn.soldalix.groups.logic.loader.GroupMessageLoader;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.UnreadStatistics.MessageSummaryResult;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.MGRelativeLayout;
import cn.soldalix.groups.ui.view.TitleBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.ViewUtil;
import common.android.app.widget.AppBarStateListener;

@FragmentName("GroupMessageListFragment")
public class GroupMessageListFragment extends CourseMessageListFragment {

    /**
     * Kept in a field so that onDestroyView can remove this listener from appBar.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

    private AppBarLayout appBar;

    /**
     * Last state reported by the AppBarStateListener; handleAppBarScroll compares it with 1, 2 and
     * 4.
     */
    private int appBarState;

    private TitleBar titleBar;

    /**
     * Both colours are resolved once in onViewCreated, and updateTitleStyle picks between them by
     * scroll percentage.
     */
    private int lightTextColor;
    private int darkTextColor;

    private TextView titleText;
    private ImageButton backButton;
    private ImageButton addButton;
    /**
     * Receives the background colour that titleBar computes from the current app bar offset.
     */
    private View titleBarHolderView;

    /**
     * Cached so that onCreateLoader hands back the same loader instance on later calls instead of
     * building a new one.
     */
    private GroupMessageLoader groupMessageLoader;

    private TabLayout tabLayout;

    /**
     * Child fragment shown in notify_list_container, created the first time tab 4 is selected with
     * a known group number and only shown after that.
     */
    private NotifyListFragment notifyListFragment;

    /**
     * The tag set by addTab picks the branch: -1 column list, 1 newest list, 2 apps, 3 members, 4
     * notifications; any other tag changes nothing.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            ViewGroup tabView = (ViewGroup) tab.getCustomView();
            // The tab_view layout is expected to hold the icon as its second child; its selected
            // state follows the tab.
            View icon = tabView.getChildAt(1);
            icon.setSelected(tab.isSelected());
            int tag = (int) tab.getTag();
            // The title returned by toggleAppTabMode is stored on the tab view and cleared again
            // by onTabUnselected.
            String title = toggleAppTabMode(tabView, tag, null);
            tabView.setTag(title);

            // Only tags 1 and 2 are saved as the card show type for this group number, so choosing
            // the column, members or notification tab leaves the saved choice alone.
            if (tag == 1 || tag == 2) {
                AppPreferences.saveCardShowType(groupNumber, tag);
            }

            switch (tag) {
                // Hides the contact, recycle and notification containers before showing the column
                // list.
                case -1:
                    ViewUtil.setShown(mContactListView, false);
                    ViewUtil.setShown(mRecycleContainer, false);
                    ViewUtil.setShown(mNotifyListContainer, false);
                    showColumnList();

                    break;

                case 1:
                    showListView();

                    break;

                case 2:
                    showAppTab(title);
                    break;
                case 3:
                    // Inflates the members stub before mContactListView is used, rebinds the list
                    // to this group and user, and leaves it the only visible container among those
                    // switched here.
                    inflateMembersStub();

                    mContactListView.reconfigure(GroupMessageListFragment.this, groupId, groupType, groupName, groupNumber,
                            getCurrentUserId(), getContentUri(), parentId);
                    ViewUtil.setShown(mRefreshListView, false);
                    ViewUtil.setShown(mRecycleContainer, false);
                    ViewUtil.setShown(mContactListView, true);
                    ViewUtil.setShown(mNotifyListContainer, false);
                    break;

                // Without a group number no notification fragment is added, but the container is
                // still made visible.
                case 4:
                    //消息通知
                    if (groupNumber != null) {
                        FragmentTransaction t = getChildFragmentManager().beginTransaction();
                        if (notifyListFragment == null) {
                            // A fragment already attached to the container, for example after the
                            // view was rebuilt, is reused so a second copy is not added.
                            notifyListFragment = (NotifyListFragment) getChildFragmentManager().findFragmentById(R.id.notify_list_container);
                        }
                        if (notifyListFragment == null) {
                            notifyListFragment = NotifyListFragment.newInstance2(groupId, groupNumber, groupName, groupType, true, false);
                            t.add(R.id.notify_list_container, notifyListFragment);

                        } else if (notifyListFragment != null) {
                            t.show(notifyListFragment);
                        }
                        // commitNow applies the add or show at once, so the fragment is attached
                        // before its container becomes visible.
                        t.commitNow();
                    }
                    ViewUtil.setShown(mNotifyListContainer, true);
                    ViewUtil.setShown(mContactListView, false);
                    ViewUtil.setShown(mRecycleContainer, false);

                    break;

                default:
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Clears the title stored by onTabSelected, so only the selected tab's view carries
            // one.
            ViewGroup v = (ViewGroup) tab.getCustomView();
            if (v.getTag() != null) {
                v.setTag(null);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Only the apps tab reacts to a second tap: it toggles the app mode again and shows
            // the apps under the new title.
            switch ((Integer) tab.getTag()) {
                case 2:
                    ViewGroup tabView = (ViewGroup) tab.getCustomView();
                    View icon = tabView.getChildAt(1);
                    icon.setSelected(tab.isSelected());
                    int tag = (int) tab.getTag();
                    String title = toggleAppTabMode(tabView, tag, null);
                    tabView.setTag(title);
                    showAppTab(title);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every group field keeps its default, and later calls run with null
        // group values.
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }

        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        groupAvatar = bundle.getString("group_avatar");
        isOnline = bundle.getBoolean("group_online", false);
        fromViewId = bundle.getString("from_view_id");
        parentId = bundle.getString("parent_id");
        gradeName = bundle.getString("grade_name");
        isOnline = bundle.getBoolean("group_online");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 2 is handled in onCreateLoader and onLoadFinished below; other ids go to the
        // superclass.
        getLoaderManager().initLoader(2, null, this);

        sendGroupRequest(getCurrentUserId(), groupNumber);
        // Groups whose type is "5" also get the share group header and its info request.
        if ("5".equals(groupType)) {
            addShareGroupHeader();
            loadShareGroupInfo(getCurrentUserId(), groupNumber);
        }

    }

    /**
     * Left empty so that this subclass adds no notification entry header.
     */
    @Override
    protected void addNotifyEntryHeader() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.group_message;
    }

    /**
     * The first call builds the loader for the current user and group number; later calls clear
     * its filter and call onContentChanged so it loads again.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id != 2) {
            return super.onCreateLoader(id, args);
        }
        BaseMessageLoader loader = groupMessageLoader;
        if (loader == null) {
            groupMessageLoader = new GroupMessageLoader(getActivity(), getCurrentUserId(), groupNumber);
            groupMessageLoader.setFilter(null);
        } else {
            loader.setFilter(null);
            groupMessageLoader.onContentChanged();
        }
        return groupMessageLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        if (id != 2) {
            super.onLoadFinished(loader, data);
        } else {
            handleLoadResult((MessageSummaryResult) data);
        }
    }

    /**
     * The int tag stored on the tab is what tabSelectedListener switches on.
     */
    private void addTab(int tag, int stringId) {
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.tab_view);
        View tabView = tab.getCustomView();
        tab.setTag(tag);

        ((TextView) tabView.findViewById(R.id.text)).setText(stringId);

        tabLayout.addTab(tab);
    }


    @Override
    protected void loadData() {
        reloadLoader();
        updateNotifyCounts();
        loadGroupApps();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (offsetChangedListener != null) {
            appBar.removeOnOffsetChangedListener(offsetChangedListener);
        }
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setStatusBarStyle(getActivity(), false, R.color.transparent, true);

        titleBar = (TitleBar) view.findViewById(R.id.title_bar);

        titleText = (TextView) view.findViewById(R.id.title_text_1);
        titleText.setText(StringUtils.nullToEmpty(groupName));

        Resources res = getResources();
        lightTextColor = res.getColor(R.color.white);
        darkTextColor = res.getColor(R.color.first_text_color);

        backButton = UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        addButton = UIAction.setRightTitleImageButton(view, R.drawable.btn_footer_add, this);
        titleBarHolderView = view.findViewById(R.id.title_bar_holder_view);

        // 0.4 is below the 0.5 threshold, so the bar starts with white icons and light title text.
        updateTitleStyle(0.4f);

        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        // On each offset change this records the state, recolours the holder view and restyles the
        // title. Pull-to-refresh is enabled in state 1 and disabled in states 2 and 4; other
        // states leave it unchanged.
        offsetChangedListener = new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int state, int offset) {
                appBarState = state;
                if (ViewUtil.isNotNull(titleBar)) {
                    int color = titleBar.computeBackgroundColor(appBarLayout.getTotalScrollRange(), offset);
                    if (titleBarHolderView != null) {
                        titleBarHolderView.setBackgroundColor(color);
                    }
                }

                // Share of the scroll range already collapsed: an offset of -150 with a range of
                // 300 gives 0.5, which still keeps the light style.
                float percent = Math.abs(offset * 1.0f) / appBarLayout.getTotalScrollRange();
                updateTitleStyle(percent);

                if (state == 4) {
                    mRefreshListView.setCanRefresh(false);
                } else if (state == 1) {
                    mRefreshListView.setCanRefresh(true);
                } else if (state == 2) {
                    mRefreshListView.setCanRefresh(false);
                }

            }
        };
        mMembersStub = (ViewStub) view.findViewById(R.id.members_stub);
        appBar.addOnOffsetChangedListener(offsetChangedListener);

        mRecycleStub = (ViewStub) view.findViewById(R.id.recycle_view_stub);

        tabLayout = (TabLayout) view.findViewById(R.id.tab);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // The listener is attached before the tabs are built, so TabLayout's automatic selection
        // of the first added tab runs onTabSelected for tag 1.
        rebuildTabs(groupType, fromViewId, null);

        // The grid used for the group's content has five columns.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 5);

        View vt = view.findViewById(R.id.toolbar);
        vt.setVisibility(View.VISIBLE);
    }


    /**
     * The root view must be an MGRelativeLayout; returning true reports that the translucent
     * status colour was applied here.
     */
    @Override
    protected boolean applyNotchPadding(View view, int color) {
        ((MGRelativeLayout) view).setTranslucentStatus(color);
        return true;
    }


    /**
     * Above 0.5 the bar uses dark icons and text; at 0.5 or below it switches to white icons and
     * light text. For example, 0.6 gives dark and 0.3 gives light.
     */
    public void updateTitleStyle(float percent) {
        if (percent > 0.5f) {
            backButton.setImageResource(R.drawable.ic_back);
            addButton.setImageResource(R.drawable.ic_about_black);
            titleText.setTextColor(darkTextColor);
        } else {
            backButton.setImageResource(R.drawable.ic_back_normal_white);
            addButton.setImageResource(R.drawable.ic_about_white);
            titleText.setTextColor(lightTextColor);
        }
    }


    /**
     * Hands the loader result to the inherited refresh handling.
     */
    public void handleLoadResult(MessageSummaryResult result) {
        onRefreshEvent(result);
    }

    /**
     * The left button goes back, the right button opens group details only when the group number
     * is known, and all other clicks go to the superclass.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            if (groupNumber != null) {
                openGroupDetail();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Type-five groups open a detail screen keyed by id and name; every other type opens a group
     * info screen with a GroupInfo passed as JSON under "group_info_string".
     */
    @Override
    public void openGroupDetail() {
        if (CommUtils.isTypeFive(groupType)) {
            Intent i = NormalActivity.createGroupDetailIntent(getActivity(), groupId, groupName);
            i.putExtra("group_online", isOnline);
            startActivity(i);
        } else {
            // parentId is parsed with Long.valueOf, so it must hold a numeric string whenever it
            // is not empty.
            Intent i = NormalActivity.createGroupInfoIntent(getActivity(), groupId, groupNumber);
            GroupInfo groupInfo = new GroupInfo();
            if (!StringUtils.isEmpty(parentId)) {
                groupInfo.setParentId(Long.valueOf(parentId));
            }
            groupInfo.setName(groupName);
            groupInfo.setGroupId(groupId);
            groupInfo.setGroupIdFromText(groupNumber);
            groupInfo.setType(groupType);
            groupInfo.setLogo(groupAvatar);
            groupInfo.setOrgType(gradeName);
            i.putExtra("group_info_string", groupInfo.toJsonString());
            i.putExtra("group_online", isOnline);
            startActivity(i);
        }
    }

    /**
     * At position 0 with no panel open, state 2 expands the bar and state 4 collapses it; in state
     * 1 any position above 0 collapses it. Every change is animated.
     */
    @Override
    protected void handleAppBarScroll(int position, boolean toRefresh) {
        if (position == 0 && ViewUtil.isNotNull(appBar) && !mPanelShown) {
            if (appBarState == 2) {
                appBar.setExpanded(true, true);
            } else if (appBarState == 4) {
                appBar.setExpanded(false, true);
            }
        }
        if (appBarState == 1 && position > 0) {
            if (appBar != null) {
                appBar.setExpanded(false, true);
            }
        }
    }

    /**
     * Tabs are added in a fixed order: newest, apps (not for visitors), column (only with a parent
     * id, for group or share types that are not type five), members and notifications.
     */
    @Override
    protected void rebuildTabs(final String type, final String fromId, final GroupRecord e) {
        if (ViewUtil.isNull(tabLayout)) {
            return;
        }
        tabLayout.removeAllTabs();

        addTab(1, R.string.newest);
        if (!UserInfo.getInstance().visitor) {
            addTab(2, R.string.apps);
        }

        if (!StringUtils.isEmpty(parentId)) {
            if (CommUtils.isGroupOrShareType(type, fromId)
                    && !CommUtils.isTypeFive(type)) {
                addTab(-1, R.string.course_group_add_column);
            }
        }
        addTab(3, R.string.members);
        addTab(4, R.string.main_right_menu_filter_notification);
        UIAction.adjustTabLayoutPadding(tabLayout);
    }

    /**
     * gid and msg are not used; every message maps to this fragment's own group fields.
     */
    @Override
    protected ContentQueries.GroupInfo2 createGroupInfo(String gid, Message msg) {
        ContentQueries.GroupInfo2 groupInfo = new ContentQueries.GroupInfo2();
        groupInfo.setLogo(groupAvatar);
        groupInfo.setGroupId(groupId);
        groupInfo.setNumber(groupNumber);
        groupInfo.setName(groupName);
        return groupInfo;
    }

    /**
     * Same as createGroupInfo, for model messages; the arguments are ignored.
     */
    @Override
    protected ContentQueries.GroupInfo2 createModelGroupInfo(String gid, GroupMessage msg) {
        ContentQueries.GroupInfo2 groupInfo = new ContentQueries.GroupInfo2();
        groupInfo.setLogo(groupAvatar);
        groupInfo.setGroupId(groupId);
        groupInfo.setNumber(groupNumber);
        groupInfo.setName(groupName);
        return groupInfo;
    }

    /**
     * The group's online flag picks the content URI that the member list and queries use.
     */
    @Override
    protected Uri getContentUri() {
        if (!isOnline) {
            return ContentUris2.GroupUris.CONTENT_URI;
        }
        return ContentUris2.GroupUris.ONLINE_CONTENT_URI;
    }

}
