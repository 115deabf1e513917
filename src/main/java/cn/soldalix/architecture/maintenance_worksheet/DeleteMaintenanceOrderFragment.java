/*
 * Withdraws one maintenance order with a reason. The order id and group number come in through
 * newIntent and are read from the arguments in onCreate. The right title button checks the typed
 * reason and then sends a close action that carries the reason as its content. On success the
 * order's local copy is deleted from its group's message store and the screen ends with a result.
 * On failure the error is shown and the typed reason stays for another try.
 */
package cn.soldalix.architecture.maintenance_worksheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;

/**
 * Withdraws a maintenance order (type 130201) with a reason: the order is closed through the
 * message action "close", as the cards close other messages.
 */
@FragmentName("DeleteMaintenanceOrderFragment")
public class DeleteMaintenanceOrderFragment extends BaseFragment {

    private String groupNumber;
    private String msgId;
    private EditText reasonEdit;

    public static Intent newIntent(Context context, String groupNumber, String msgId) {
        return createIntent(context, DeleteMaintenanceOrderFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("msg_id", msgId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            msgId = args.getString("msg_id");
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.message_edit;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.delete_maintenance_order_title);
        UIAction.setRightTitleButton(view, R.string.ok, this);
        // The layout is the shared message editor, and only its content field is used here, as the
        // reason box.
        reasonEdit = view.findViewById(R.id.content_edit);
        reasonEdit.setHint(R.string.delete_maintenance_order_hint);
    }

    /**
     * A reason is required.
     */
    @Override
    protected void onRightButtonClick(View view, int id) {
        // The reason is trimmed, so one made only of spaces counts as empty and the hint is shown
        // as a toast instead.
        String reason = reasonEdit.getText().toString().trim();
        if (StringUtils.isEmpty(reason)) {
            ToastUtil.showShort(getActivity(), R.string.delete_maintenance_order_hint);
            return;
        }
        // With no order id the click does nothing: no request is sent and no message is shown.
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        Message msg = new Message();
        msg.setSubType("close");
        msg.setType("130201");
        // Long.valueOf throws on an id that is not numeric. The same string is used later to
        // delete the local copy.
        msg.setId(Long.valueOf(msgId));
        msg.setGroupNumber(groupNumber);
        msg.setContent(reason);
        showLoadingRes(R.string.submitting_data, false);
        MessageManager.getInstance(getAppContext()).sendAction(msg, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        if (resp != null && resp.getCode() == 1) {
            // The withdrawn order leaves its group's list, as a deleted message's local copy does.
            ContentQueries.Message2.deleteMessage(getActivity(), MessageManager.buildGroupUri(groupNumber), msgId, getCurrentUserId());
            // The local copy is removed before the screen finishes, so the order is already gone
            // from its group's local list when the caller gets the result.
            finishWithResult(createResultIntent());
        } else {
            showResponseError(response);
        }
    }
}
