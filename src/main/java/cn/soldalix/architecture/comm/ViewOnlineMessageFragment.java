/*
 * Shows one online message and its replies by reusing the official-account message screen with
 * online-message URIs. onCreate swaps in the content, reply and relation URIs; onActivityCreated
 * deletes the local online-message rows; loadData then fetches the message by id and the first
 * page of replies. The fetch response updates the group id and reloads the message from the local
 * store, matched by msgId.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.fragment.ViewOfficalAccountMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;

@FragmentName("ViewOnlineMessageFragment")
public class ViewOnlineMessageFragment extends ViewOfficalAccountMessageFragment {

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupType,
                                      String groupName, String appEntryContainer) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context,
                ViewOnlineMessageFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        // The appEntryContainer value is stored as the message id, which loadData later parses as
        // a long.
        intent.putExtra("msg_id", appEntryContainer);
        return intent;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so these URIs replace whatever the parent assigned there.
        contentUri = ContentUris2.OnlineMsgs.CONTENT_URI;
        replyUri = ContentUris2.ColumnReply.CONTENT_URI;
        relationUri = ContentUris2.LatestOnlineMsgReply.CONTENT_URI;
        extensionUri = ContentUris2.LatestOnlineMsgReply.ROW_ID_URI;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the stored online messages before loadData fetches the message again.
        getActivity().getContentResolver()
                .delete(getMessageUri(), null, null);
    }

    @Override
    public void loadData() {
        // 读取消息接口
        MessageManager.getInstance(getAppContext()).loadMessageById(
                Long.parseLong(msgId), createWeakResponseListener());
        // Replies are loaded from page 1 alongside the message request.
        loadReplies(1);
    }

    @Override
    protected Uri getMessageUri() {
        return ContentUris2.OnlineMsgs.CONTENT_URI;
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{msgId};
    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        // Runs for every response, including those passed to the parent.
        hideProgressDialog();
        switch (request.getRequestId()) {
            case 1086:
                MessageListResp resp = (MessageListResp) response.getData();
                // Only code 1 updates the group id; any other code, or a null body, still reloads
                // the message from the local store.
                if (resp != null && resp.getCode() == 1) {
                    Message msg = resp.getLatestMessage();
                    if (msg == null) {
                        // A successful reply with no latest message returns without reloading.
                        return;
                    }
                    groupId = msg.getGroupId();
                }
                reloadMessage();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onMessageNotFound() {
        // 不做finish 操作
    }

    @Override
    protected String getSelection() {
        // Paired with getSelectionArgs, this matches rows whose msgId equals the stored message
        // id.
        return "msgId=? ";
    }

    @Override
    protected int getMessageCategory() {
        // Category 3 is handed to the parent as this screen's message category.
        return 3;
    }
}
