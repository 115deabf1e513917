/*
 * Shows a message loaded by id and lets the user mark it executed. onCreate reads msg_id and
 * group_number and sets the default type. onViewCreated wires the button and requests the message
 * when there is an id. handleResponse serves both requests: the load fills the text and may
 * replace the type, and any other reply counts as the submit's result. So the submit sends the
 * loaded type if the load finished first, else the default. Subclasses change the default type,
 * the title and the intent through the protected hooks.
 */
package app.module.ui.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;


/**
 * Executes an approved item: shows the message that asks for it and, on confirm, submits the
 * approval status "8" (executed) for it, as the card's own approve button does for other types.
 */
@FragmentName("ApprovalExecuteFragment")
public class ApprovalExecuteFragment extends BaseFragment {

    /** The status an execution submits. */
    protected static final String STATUS_EXECUTED = "8";

    protected String msgId;
    protected String groupNumber;
    /**
     * Starts as getDefaultMessageType() and is replaced only by a loaded message's non-empty type.
     */
    protected String msgType;
    private TextView contentText;
    private View executeButton;

    public static Intent newIntent(Context context, String msgId, String groupNumber) {
        // putArgs is separate so that a subclass can build its own intent with the same two
        // extras.
        return putArgs(createIntent(context, ApprovalExecuteFragment.class), msgId, groupNumber);
    }

    protected static Intent putArgs(Intent intent, String msgId, String groupNumber) {
        return intent.putExtra("msg_id", msgId).putExtra("group_number", groupNumber);
    }

    /** The message type submitted when the loaded message carries none. */
    protected String getDefaultMessageType() {
        // Read once, in onCreate, before any message is loaded.
        return "128901";
    }

    protected int getTitleResId() {
        return R.string.approval_execute_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            groupNumber = args.getString("group_number");
        }
        msgType = getDefaultMessageType();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.approval_execute;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(getTitleResId());
        contentText = view.findViewById(R.id.content);
        executeButton = view.findViewById(R.id.execute_btn);
        executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execute();
            }
        });
        // With no id nothing is loaded, the text stays empty and execute() returns at once.
        if (!StringUtils.isEmpty(msgId)) {
            MessageManager.getInstance(getAppContext()).loadGroupMessageById(msgId, groupNumber, getCurrentUserId(),
                    new WeakRefResponseListener(this));
        }
    }

    /**
     * Without a message id there is nothing to execute.
     */
    protected void execute() {
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        // Stays disabled while the submit is pending, so a second tap cannot send it twice; only a
        // failed reply enables it again.
        executeButton.setEnabled(false);
        showLoadingRes(R.string.submitting_data, false);
        MessageManager.getInstance(getAppContext()).submitApproval(groupNumber, msgId, getCurrentUserId(),
                STATUS_EXECUTED, msgType, 0, new WeakRefResponseListener(this), null);
    }

    @Override
    protected void handleResponse(Response response) {
        // Only the message load is matched by request id, so every other reply is handled as the
        // submit's.
        if (response.getRequestInfo().getRequestId() == MessageManager.REQUEST_GROUP_MESSAGE) {
            // The message by id comes as the reply's message, as MessageManager keeps it.
            MessageListResp resp = (MessageListResp) response.getData();
            // A null body or a code other than 1 leaves the text and type as they were, and no
            // error is shown for a failed load.
            Message message = resp != null && resp.getCode() == 1 ? resp.getMessage() : null;
            if (message != null) {
                contentText.setText(StringUtils.nullToEmpty(message.getContent()));
                if (!StringUtils.isEmpty(message.getType())) {
                    msgType = message.getType();
                }
            }
            return;
        }
        // Closes the loading dialog that execute() opened.
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        if (resp != null && resp.getCode() == 1) {
            // Success closes the page with createResultIntent(), and nothing is added to it here.
            finishWithResult(createResultIntent());
        } else {
            executeButton.setEnabled(true);
            showResponseError(response);
        }
    }
}
