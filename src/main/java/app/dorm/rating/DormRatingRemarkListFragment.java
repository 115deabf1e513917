/*
 * Shows the remark messages of message type 128501 for a group, or for one category of it, on top
 * of the search message list base class. The launch arguments read in onCreate decide the filter.
 * ratingBy 2 filters by category id, ratingBy 1 tags list queries and outgoing messages with the
 * category extension, and parentGroupNumber decides whether the user sees everything as a manager.
 * Tapping a remark opens the evaluate screen for that message's group. The list reloads after a
 * successful publish, and also whenever the refresh-message-list broadcast arrives while the
 * receiver is registered.
 */
package app.dorm.rating;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.MessageListLoader;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.CategoryTreeResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

@FragmentName("DormRatingRemrakListFragment")
public class DormRatingRemarkListFragment extends SearchMessageFragment {
    /**
     * Filter mode from the rating_by argument: 1 means by group and 2 by category. 0, the default,
     * applies neither branch.
     */
    private int ratingBy;
    private   String groupNumber;
    private   String groupName;
    private String categoryId;
    private String categoryName;
    /**
     * The group whose managers decide mIsManager; when it is empty the user is never treated as a
     * manager.
     */
    private String parentGroupNumber;

    /**
     * Child categories from the reply with request id 1317. It stays null until that reply arrives
     * and is only used to flag hasChildren.
     */
    private List<CategoryTreeResp.CategoryItem> children;
    private GroupMessage selectedItem;
    private RefreshReceiver refreshReceiver;

    /**
     * Each argument goes in as an extra whose key onCreate reads back. from_where is fixed to "1"
     * and is not read in this class.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupName, String categoryId,
                                   String categoryName, String parentGroupNumber, int ratingBy){
        Intent intent = NormalActivity.createIntent(context, DormRatingRemarkListFragment.class);
        intent.putExtra("rating_by", ratingBy);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("from_where", "1");
        return intent;
    }


    /**
     * Registers RefreshReceiver at most once. It is called from onStart and stays registered until
     * unregisterRefreshReceiver runs in onDestroy.
     */
    private void registerRefreshReceiver() {
        if(refreshReceiver == null){
            refreshReceiver = new RefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.school.action.REFRESH_MESSAGE_LIST");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(refreshReceiver, intentFilter);
        }
    }

    /**
     * Unregisters the receiver and clears the field, so a later call to registerRefreshReceiver can
     * register it again.
     */
    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }


    @Override
    protected SearchOptions addNotifyEntryHeader() {
        // With ratingBy 2 the list is narrowed to categoryId and subtitled with the category name;
        // with ratingBy 1 only the group name is shown as the subtitle. The group number applies
        // in every case.
        SearchOptions options = new SearchOptions();
        options.setTitle(getString(R.string.message_type_group_evaluate_remark));
        options.setMessageType("128501");
        options.setLoadType(5);
        options.setExtension("category");
        if(ratingBy == 2){
            options.setCategoryId(categoryId);
            options.setSubtitle(categoryName);
        }else if(ratingBy == 1){
            options.setSubtitle(groupName);
        }
        options.setGroupNumber(groupNumber);
        return options;
    }

    @Override
    protected void refreshGroupState() {
        // Without a parent group, the adapter's show-all flag is left untouched.
        if(StringUtils.isEmpty(parentGroupNumber)){
            mIsManager = false;
            return;
        }

        String userId = getUserId();
        // The current user id is passed for both user arguments.
        mIsManager = ContentQueries.Member.isManager(getActivity(), parentGroupNumber, userId, userId);
        if(messageAdapter!=null){
            messageAdapter.setShowAll(mIsManager);
        }
    }

    @Override
    protected void prepareListOptions(GetMessageListOptions build) {
        super.prepareListOptions(build);
        // The same extension and sub-type rules are repeated in onPrepareMessage and
        // applyQueryOptions, so queries and sent messages match. The sub-type is cleared in every
        // mode.
        if (ratingBy == 1) {
            build.setExtension("category");
        }
        // The cast selects the String overload of setSubType for the null argument.
        build.setSubType((String) null);
    }

    @Override
    protected void onPrepareMessage(Message message) {
        if (ratingBy == 1) {
            message.setExtension("category");
        }
        message.setSubType((String) null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading state is shown as soon as the activity exists.
        showLoading();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the base class whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // 100 is the request code of the publish screen opened in onClick, and a successful
            // publish reloads the list.
            case 100:
                reloadList();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // Opens the publish screen for a 128501 message in this group, passing the category id
            // along with it.
            final Intent intent = PublishMessage.createIntentWithType(getActivity(),
                    getCurrentUserId(), groupNumber, groupName, groupType, "128501");
            intent.putExtra("category_id", categoryId);
            startActivityForResult(intent, 100);
        } else if(id == R.id.business_name || id == R.id.name || id == R.id.avatar){
           return;
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so the fields are already set if anything
        // reached from the base class's onCreate reads them.
        Bundle args = getArguments();
        if (args != null) {
            ratingBy = args.getInt("rating_by", 0);
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            categoryId = args.getString("category_id");
            categoryName = args.getString("category_name");
            parentGroupNumber = args.getString("parent_group_number");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void enableRefresh() {
        super.enableRefresh();
        // Assumes messageAdapter exists by the time refresh is enabled.
        messageAdapter.setEvaluateMode(true);
    }

    @Override
    protected void applyQueryOptions(GetMessageListOptions options) {
        super.applyQueryOptions(options);
        if (ratingBy == 1) {
            options.setExtension("category");
        }
        options.setSubType((String) null);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        MessageListLoader loader = (MessageListLoader) super.onCreateLoader(id, args);
        loader.setGroupMode(false);
        return loader;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerRefreshReceiver in onStart. The receiver stays registered across
        // onStop, and later onStart calls find it still set.
        unregisterRefreshReceiver();
    }

    @Override
    protected boolean filterMessage(String userId, String message) {
      // No message is filtered out, whatever the user or text.
      return false;
    }

    @Override
    protected void showMessageOptions(View view, boolean isLongClick) {
        selectedItem = (GroupMessage) view.getTag();

        // The evaluate screen opens for the tapped message's group; groupNumber itself is kept.
        if (selectedItem != null && "128501".equals(selectedItem.getMessageType())) {
            String msgGroupNumber = selectedItem.getGroupNumber();
            // The message's group number is passed for both group arguments, while the title uses
            // this fragment's groupName.
            Intent messageIntent = GroupMembers.createEvaluateIntent(getActivity(), msgGroupNumber,
                    msgGroupNumber, groupName, true);
            messageIntent.putExtra("message_type", "128501");
            messageIntent.putExtra("msg_id", selectedItem.getMsgId());
            messageIntent.putExtra("content_text", selectedItem.getContent());
            messageIntent.putExtra("status", selectedItem.getStatus());

            // hasChildren is added only after the 1317 reply has supplied a non-empty child list;
            // otherwise the extra is absent.
            if(children != null && children.size()>0){
                messageIntent.putExtra("hasChildren", true);
            }
            startActivity(messageIntent);

            return;
        }

        // Messages of other types, and views whose tag holds no GroupMessage, get the base class's
        // options.
        super.showMessageOptions(view, isLongClick);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerRefreshReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title's right text button is hidden; publishing goes through title_right_img_btn in
        // onClick.
        view.findViewById(R.id.title_right_btn).setVisibility(View.GONE);

    }

    @Override
    protected void handleResponse(Response response) {
        // The category-tree reply is consumed here and not passed to the base class; every other
        // reply is.
        if (response.getRequestInfo().getRequestId() == 1317) {
            CategoryTreeResp data = (CategoryTreeResp) response.getData();
            // A failed reply or a missing category keeps the previous children value.
            if (data != null && 1 == data.getCode()) {
                if(data.getCategory() != null){
                    children =  data.getCategory().getChilds();
                }
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void initEmptyView(View view){
        // A null view is ignored.
        if(view == null){
            return;
        }

        UIAction.setEmptyIcon(view, R.drawable.ico_share);
        UIAction.setEmptyText(view, R.string.empty_group_evaluate_remark);
    }
    /**
     * Reloads the list for every intent it receives. The filter it is registered with admits only
     * the refresh-message-list action.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           reloadList();
        }
    }
}
