/*
 * Shows a four-column grid of the group members for one clock message on a start date, and lets
 * the user send them a reminder. onCreate reads the message id, start date and group number from
 * the arguments. onActivityCreated then requests the member list and, under conditions, adds a
 * right title button. Replies come through handleResponse: request 359 fills groupMembers and the
 * adapter, and request 1097 reports the reminder result. The title button opens a confirm dialog
 * whose OK button calls submitClock, which does nothing until a 359 reply has loaded the members.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GridSpaceDecoration;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 考勤信息
 */
@FragmentName("ClockInfoFragment")
public class ClockInfoFragment extends SimpleAdapterFragment<GroupRelationInfo>{


    /**
     * submitClock parses this with Long.parseLong, so it must hold a decimal long.
     */
    public String messageId;
    /**
     * Compared as a string with today's DateUtils.formatDate output, so it must use that same
     * format for the title button to appear.
     */
    public String startDate;
    private String groupNumber;

    /**
     * Set only from a 359 reply and null until then.
     */
    private List<GroupRelationInfo> groupMembers;
    private ContentQueries.Message2 clockCache;

    private AlertDialogExt confirmDialog;

    /**
     * Sends one MessageListResp holding a single Message with this messageId and one PraiseInfo
     * for each member whose user id is non-null. Members without an id are skipped. If no members
     * are loaded, nothing is sent and no progress is shown.
     */
    private void submitClock() {
        initHandler();
        if (groupMembers != null && !groupMembers.isEmpty()) {
            MessageListResp resp = new MessageListResp();
            List<Message> messages = new ArrayList<>();
            resp.setMessages(messages);
            Message message = new Message();
            message.setId(Long.valueOf(Long.parseLong(messageId)));
            ArrayList<PraiseInfo> toUsers = new ArrayList<>();
            message.setToUsers(toUsers);
            for (GroupRelationInfo info: groupMembers) {
                if (info.getUserIdLong() == null) {
                    continue;
                }
                PraiseInfo user = new PraiseInfo();
                user.setUserId(info.getUserIdLong());
                toUsers.add(user);
            }
            messages.add(message);
            showProgress(R.string.submitting_data);
            MessageManager.getInstance(getAppContext()).requestPushUncommittedTip(resp, new WeakRefResponseListener(this));
        }
    }

    private void showConfirmDialog() {
        // The dialog is built once and reused. The isShowing check keeps repeated clicks from
        // opening it twice.
        if (null == confirmDialog) {
            confirmDialog = UIAction.createCustomDialog(getActivity());
            confirmDialog.setMessageResId(R.string.confirm_remind_dialog_title);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitClock();
                }
            });
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);

            confirmDialog.setDialogType(-1);
            confirmDialog.setGravity(Gravity.CENTER);
        }
        if (confirmDialog.isShowing()) {
            return;
        }
        confirmDialog.show();
    }

    /**{@inheritDoc}*/
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 359:
                GroupResp resp = (GroupResp) response.getData();
                // A null body or null relations leaves the earlier member list and adapter data
                // unchanged.
                List<GroupRelationInfo> relations = null == resp ? null : resp.getRelations();
                if (null != relations) {
                    groupMembers = relations;
                    adapter.setNewData(relations);
                }
                break;
            case 1097:
                dismissLoading();
                MessageListResp data = (MessageListResp) response.getData();
                // Only code 1 counts as success. A null body or any other code shows the failure
                // toast, and the loading indicator is dismissed in both cases.
                if (null != data && data.getCode() == 1) {
                    showToastText(R.string.action_successful);
                } else {
                    showToastText(R.string.action_failed);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    /**{@inheritDoc}*/
    @Override
    protected void onRightButtonClick(View view, int position) {
        super.onRightButtonClick(view, position);
        showConfirmDialog();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Four member cells per row.
        return new GridLayoutManager(getActivity(), 4);
    }

    /**{@inheritDoc}*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        GroupManager.getInstance(getAppContext()).requestClockMembers(messageId,startDate,new WeakRefResponseListener(this));

        recyclerView.addItemDecoration(new GridSpaceDecoration(UiUtils.dp2px(getActivity(), 5.0F), 0));

        // For example, when startDate equals today's formatted date, the cached message is looked
        // up by group URI, message id and current user. The button appears only if that message
        // exists and its read value is 2. Any other date, or an empty startDate, adds no button.
        String date = DateUtils.formatDate(new Date());
        if (!StringUtils.isEmpty(startDate) && startDate.equals(date)) {
            clockCache = ContentQueries.Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(groupNumber), messageId, getCurrentUserId());
            if (null != clockCache && 2 == clockCache.getReaded()) {
                UIAction.setRightTitleButton(getView(), R.string.read_un_remind_title, this);
            }
        }
    }

    /**{@inheritDoc}*/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        messageId = args.getString("msg_id");
        startDate = args.getString("startDate");
        groupNumber = args.getString("group_number");
    }

    /**{@inheritDoc}*/
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.clock_detail_title);
    }

    /**
     * Stores the three values under the same keys onCreate reads back: msg_id, startDate and
     * group_number.
     */
    public static Intent newIntent(Context context, String messageId, String startDate, String groupNumber) {
        Intent intent = BaseFragment.createIntent(context, ClockInfoFragment.class);
        intent.putExtra("msg_id",messageId);
        intent.putExtra("startDate",startDate);
        intent.putExtra("group_number",groupNumber);
        return intent;
    }


    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupRelationInfo item) {
        super.bindItem(holder, item);
        ImageLoader.loadAvatar(getActivity(), item.avatar, (ImageView) holder.getView(R.id.avatar));
        holder.setText(R.id.name, item.getName());
        // setGone gets true only when the remark is exactly "1"; a null or any other remark gives
        // false.
        holder.setGone(R.id.remark,"1".equals(item.getRemark()));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.clock_info_item;
    }
}
