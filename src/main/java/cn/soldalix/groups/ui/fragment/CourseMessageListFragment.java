/*
 * Shows card-style messages for one course group, on top of CardMessageListFragment. onCreate
 * reads the group id, number, name, type, avatar and online flag from the arguments, and the list
 * content comes from the group's URI built from the group number. When the online flag is true,
 * replies and long presses show a no-permission toast instead. The new-count header views are
 * supplied from outside through setHeaderViews and copied into mNewCountView and mNewCountText in
 * onViewCreated, so they are null there unless setHeaderViews ran first.
 */
package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.ui.view.ScrollChecker;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 课程的消息列表
 *
 */
@FragmentName("CourseMessageListFragment")
public class CourseMessageListFragment extends CardMessageListFragment implements ScrollChecker.ScrollableViewProvider {


    private View headerView;
    private TextView headerTitleView;


    /**
     * Copies the externally supplied views into the parent's new-count fields; these stay null if
     * setHeaderViews has not been called.
     */
    protected void addNotifyEntryHeader() {
        mNewCountView = headerView;
        mNewCountText = headerTitleView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Uri getContentUri() {
        // Depends on groupNumber having been read in onCreate.
        return MessageManager.buildGroupUri(groupNumber);
    }

    public void setHeaderViews(View noticeView, TextView newCountText) {
        this.headerView = noticeView;
        this.headerTitleView = newCountText;
    }

    @Override
    protected void loadData() {
        // Only adds the header entries here; messages are loaded in onActivityCreated.
        addNotifyEntry();
        addSysMessageHeader();
    }

    @Override
    protected void onReplyClick(View v) {
        if (groupOnline) { //不允许回复
            showToastRes(R.string.no_permission);
        } else {
            super.onReplyClick(v);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHandler();
        setupListAdapter();

        // The adapter is set up before the loader is reloaded, and loader 1 is then started with
        // the group id and number as arguments.
        reloadLoader();

        updateNotifyCounts();

        initHandler();

        Bundle loaderArgs = new Bundle(2);
        loaderArgs.putString("group_id", groupId);
        loaderArgs.putString("group_number", groupNumber);
        getLoaderManager().initLoader(1, loaderArgs, this);

        loadLatestMessages();

        // Shows the list refreshing; this also calls the list's refresh listener.
        getRefreshView().setRefreshing(false);

        handler.sendEmptyMessage(4);

        // The footer is bound last, once the group fields from onCreate and the current user are
        // known.
        getPublishFooter().bind(this, "", groupId, groupNumber, groupName, groupType, getCurrentUserName(), getCurrentUserId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // getArguments is used without a null check; group_online defaults to false when it is
        // missing.
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        groupAvatar = bundle.getString("group_avatar");
        groupOnline = bundle.getBoolean("group_online",false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addNotifyEntryHeader();

    }

    @Override
    public View getScrollableView() {
        return getListView();
    }

    @Override
    protected boolean isViewAttached() {
        // Counts as attached only while the fragment is added to its activity.
        return isAdded();
    }
    @Override
    protected void onItemLongClick(View view, GroupMessage item) {
        if(groupOnline){
            showToastRes(R.string.no_permission);
            return;
        }
        super.onItemLongClick(view, item);
    }

    @Override
    protected boolean isCardListFragment() {
        return true;
    }
}
