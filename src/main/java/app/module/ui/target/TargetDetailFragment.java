/*
 * Loads one group message by its id and shows its title, sender and text. Callers build the launch
 * intent through newIntent or putArgs, and onCreate reads those extras back from the arguments.
 * onViewCreated finds the three text views and starts the request, and handleResponse fills the
 * views from the first message returned. The request is sent only when a message id is present, so
 * without one the screen stays empty. Subclasses change the title through getTitleResId and may
 * add their own extras on top of putArgs.
 */
package app.module.ui.target;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * Shows a task message (a target): its title, sender and text, loaded by id.
 */
@FragmentName("TargetDetailFragment")
public class TargetDetailFragment extends BaseFragment {

    protected String msgId;
    protected String groupNumber;
    protected String fromUserId;
    protected String userType;
    /**
     * The message last shown, kept for subclasses; it stays null until a successful response
     * arrives.
     */
    protected Message message;

    private TextView titleText;
    private TextView senderText;
    private TextView contentText;

    public static Intent newIntent(Context context, String groupNumber, String msgId, String fromUserId, String userType) {
        return putArgs(createIntent(context, TargetDetailFragment.class), groupNumber, msgId)
                .putExtra("messaeg_from_user_id", fromUserId)
                .putExtra("user_type", userType);
    }

    /**
     * Subclasses use this so that the group number and message id go under the same keys that
     * onCreate reads.
     */
    protected static Intent putArgs(Intent intent, String groupNumber, String msgId) {
        return intent.putExtra("group_number", groupNumber).putExtra("msg_id", msgId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field stays null, and onViewCreated then skips the load because
        // msgId is empty.
        if (args != null) {
            msgId = args.getString("msg_id");
            groupNumber = args.getString("group_number");
            fromUserId = args.getString("messaeg_from_user_id");
            userType = args.getString("user_type");
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.target_detail;
    }

    protected int getTitleResId() {
        return R.string.target_detail_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(getTitleResId());
        titleText = view.findViewById(R.id.title);
        senderText = view.findViewById(R.id.sender);
        contentText = view.findViewById(R.id.content);
        // The loading indicator is shown only when a request is actually sent, which pairs it with
        // the dismissLoading call in handleResponse.
        if (!StringUtils.isEmpty(msgId)) {
            showLoadingRes(R.string.loading_data, true);
            // The response comes back to this fragment through the weak-reference listener and is
            // handled in handleResponse.
            MessageManager.getInstance(getAppContext()).loadGroupMessageById(msgId, groupNumber, getCurrentUserId(),
                    new WeakRefResponseListener(this));
        }
    }

    protected void showMessage(Message m) {
        message = m;
        titleText.setText(StringUtils.nullToEmpty(m.getTitle()));
        senderText.setText(StringUtils.nullToEmpty(m.getFromUserName()));
        contentText.setText(StringUtils.nullToEmpty(m.getContent()));
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses to any other request go to the base class unchanged.
        if (response.getRequestInfo().getRequestId() != MessageManager.REQUEST_GROUP_MESSAGE) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        MessageListResp resp = (MessageListResp) response.getData();
        // A missing body and a code other than 1 are both treated like an empty list; for example,
        // code 0 with messages still ends in showResponseError.
        List<Message> list = resp != null && resp.getCode() == 1 ? resp.getMessages() : null;
        if (Utility.isCollectionNotEmpty(list)) {
            // Only the first message is shown, even when several come back.
            showMessage(list.get(0));
        } else {
            showResponseError(response);
        }
    }
}
