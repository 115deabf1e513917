/*
 * Shows the message list of one subscriber group, with pull-to-refresh and paging switched off.
 * onCreate reads the group fields from the arguments. onActivityCreated then sets the title,
 * starts local loader 1 and loads the latest messages. It also registers an observer on the group
 * table. On message 4097 the group row is queried again to update the title and cover, and the
 * observer is removed in onDestroyView. The right title button opens the subscriber info screen
 * for a result, and an OK result with data closes this screen with that data.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.LoadImage;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 公众号消息列表
 */
@FragmentName("SubscriberMessageListFragment")
public class SubscriberMessageListFragment extends CardMessageListFragment {

    /**
     * Non-null only between registerGroupObserver and unregisterGroupObserver; the null checks
     * there make repeated calls do nothing.
     */
    private cn.soldalix.groups.utils.ContentChangeObserver contentObserver3;
    /**
     * Bound in onViewCreated, which runs before onActivityCreated and onHandleMessage write to it.
     */
    private TextView titleText;

    /**
     * Pull-to-refresh and paging are both off; onRefreshData reloads the latest messages instead.
     */
    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isLoadingEnabled() {
        return false;
    }

    @Override
    protected void onRefreshData() {
        loadLatestMessages();
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // A detached fragment has no activity to query with, so the message is dropped without
        // reaching super.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            // 4097 is also the code given to the observer in registerGroupObserver; here it
            // re-reads this group's row for the current user.
            case 4097:
                cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 g2 = cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2.findGroupById(getActivity(), cn.soldalix.groups.logic.content.ContentUris2.GroupUris.uri, groupId, getCurrentUserId());
                if (g2 == null) {
                    // No row for this group and user: stop here and do not pass the message to
                    // super.
                    return false;
                }
                // The title and the cover are taken from the freshly queried row.
                titleText.setText(cn.soldalix.groups.utils.StringUtils.nullToEmpty(g2.getName()));
                LoadImage loadImage = this.mLoadImage;
                if (loadImage != null) {
                    loadImage.loadGroupCover(g2.getLogo(), g2.getType());
                }
                break;
        }

        // Every other code, and 4097 after a successful update, is passed on to the parent.
        return super.onHandleMessage(msg);
    }

    @Override
    protected Uri getContentUri() {
        return cn.soldalix.groups.logic.MessageManager.buildGroupUri(groupNumber);
    }

    @Override
    protected int getLayoutId() {
        return cn.soldalix.groups.R.layout.person_space;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super, so the observer registered in onActivityCreated does not outlive the
        // view.
        unregisterGroupObserver();
    }

    @Override
    public boolean isInteractive() {
        cn.soldalix.groups.utils.InputPanelController ds = getFooterPanel();
        // Interactive only when a footer panel exists and is shown.
        return ds != null && ds.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // groupName from the arguments gives a first title; a later group change replaces it with
        // the queried name.
        titleText.setText(cn.soldalix.groups.utils.StringUtils.nullToEmpty(groupName));
        updateNotifyCounts();
        tryShowNewMsg();
        reloadLoader();

        // 本地数据的异步加载器
        Bundle args = new Bundle(2);
        args.putString("group_id", groupId);
        args.putString("group_number", groupNumber);
        // Loader 1 is started with this fragment as callbacks and with the group id and number as
        // its arguments.
        getLoaderManager().initLoader(1, args, SubscriberMessageListFragment.this);
        loadLatestMessages();

        // Registered after the first load, so later group changes refresh the title and cover.
        registerGroupObserver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, cn.soldalix.groups.R.drawable.ic_back, this);
        titleText = (TextView) view.findViewById(cn.soldalix.groups.R.id.title_text_1);
        UIAction.setRightTitleImageButton(view, cn.soldalix.groups.R.drawable.ic_title_bar_contact, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == cn.soldalix.groups.R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == cn.soldalix.groups.R.id.title_right_img_btn) {
            // Request code 28672 is matched again in onActivityResult.
            startActivityForResult(NormalActivity.createSubscriberInfoIntent(getActivity(), groupId, groupNumber), 28672);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must be present; these keys fill the inherited group fields used by
        // getContentUri, the loader arguments and the info screen.
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled results, or results without data, go to the parent whatever the request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 28672:
                // An OK result from the info screen closes this screen and passes its data on.
                finishWithResult(data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void registerGroupObserver() {
        // 监听工作组信息变化
        if (contentObserver3 != null) {
            return;
        }
        contentObserver3 = new cn.soldalix.groups.utils.ContentChangeObserver(getUiHandler(), 4097);
        // true also reports changes to URIs below the group URI.
        getActivity().getContentResolver().registerContentObserver(cn.soldalix.groups.logic.content.ContentUris2.GroupUris.uri, true, contentObserver3);
    }

    private void unregisterGroupObserver() {
        if (contentObserver3 == null) {
            return;
        }
        getActivity().getContentResolver().unregisterContentObserver(contentObserver3);
        // Cleared so a later registerGroupObserver builds and registers a fresh observer.
        contentObserver3 = null;
    }
}
