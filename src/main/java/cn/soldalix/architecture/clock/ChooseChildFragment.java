/*
 * Lists the children returned for a clock-in message and opens the clock-in page for the child who
 * is tapped. onCreate reads the message id, sender and message type. onViewCreated asks
 * GroupManager for the children, using today's date. handleResponse fills the list from a
 * GroupResp. onItemClick builds the clock intent for that child, passes the same sender and type
 * along, and then closes this picker.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Date;

/**
 * A parent with several children picks the one who clocks in to a task; the task then opens for
 * that child, as it opens directly for a parent with one child.
 */
@FragmentName("ChooseChildFragment")
public class ChooseChildFragment extends WithKVRecycleViewFragment<GroupRelationInfo> {

    /**
     * Read in onCreate and carried unchanged into the clock intent.
     */
    private String msgId;
    private String fromUserId;
    private String messageType;

    public static Intent newIntent(Context context, String msgId, String fromUserId, String messageType) {
        // The sender key is spelled "messaeg_from_user_id" here, in onCreate and in onItemClick;
        // all three must match.
        return createIntent(context, ChooseChildFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("messaeg_from_user_id", fromUserId)
                .putExtra("message_type", messageType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            fromUserId = args.getString("messaeg_from_user_id");
            messageType = args.getString("message_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.choose_child_title);
        showLoadingRes(R.string.loading_data, true);
        // Today's date, formatted by DateUtils.toDateString, is sent together with the message id
        // and the sender.
        new GroupManager(getAppContext()).queryClockChildren(msgId, DateUtils.toDateString(new Date()), fromUserId,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies are told apart by data type, not by request id: any reply that is not a
        // GroupResp goes to the superclass.
        if (!(response.getData() instanceof GroupResp)) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        GroupResp resp = (GroupResp) response.getData();
        // An empty child list counts as a failure, as does any code other than 1, so the error is
        // shown instead of an empty list.
        if (resp.getCode() == 1 && Utility.isCollectionNotEmpty(resp.getRelationInfos())) {
            adapter.setNewData(resp.getRelationInfos());
        } else {
            showResponseError(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupRelationInfo item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GroupRelationInfo child = (GroupRelationInfo) adapter.getItem(position);
        if (child == null) {
            return;
        }
        // The child's userId2 is passed as a string, and the whole child object is added under
        // "json" as well.
        Intent intent = ClockIntents.newClockIntent(getActivity(), msgId, GroupSession.getGroupId2(),
                GroupSession.getGroupNumber(), null, String.valueOf(child.getUserId2()));
        intent.putExtra("messaeg_from_user_id", fromUserId);
        intent.putExtra("json", Utility.toJson(child));
        intent.putExtra("message_type", messageType);
        startActivity(intent);
        // The picker is closed once the clock page has been started.
        finishSelf();
    }
}
