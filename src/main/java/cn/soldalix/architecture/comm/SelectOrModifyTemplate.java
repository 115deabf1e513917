/*
 * Loads the saved templates of one message type for the current group from the server, lists them,
 * and finishes with the template the user taps. newIntent puts the type in the extras, and
 * onCreate reads it back from the fragment arguments. onViewCreated sends the list request, tagged
 * 20901, with the school id found for the current user and group. handleResponse fills the adapter
 * from a successful reply, bindItem labels each row, and onItemClick returns the tapped template.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.api.MessageServer;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Lists the saved templates of a message type in the current group; the one picked goes back as
 * JSON under "json_string".
 */
@FragmentName("SelectOrModifyTemplate")
public class SelectOrModifyTemplate extends WithKVRecycleViewFragment<Message> {

    /**
     * Tags the template-list reply so that handleResponse can tell it apart from the replies the
     * base class handles.
     */
    static final int REQUEST_TEMPLATES = 20901;

    /**
     * Stays null when there are no arguments, and is then sent as null in the request.
     */
    private String messageType;

    public static Intent newIntent(Context context, String messageType) {
        return createIntent(context, SelectOrModifyTemplate.class).putExtra("message_type", messageType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            messageType = getArguments().getString("message_type");
        }
    }

    /**
     * The request is sent each time the view is created, so a recreated view loads the list again.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.select_template_title);
        String groupNumber = GroupSession.getGroupNumber();
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
        MessageManager manager = MessageManager.getInstance(getAppContext());
        manager.enqueueRequest(manager.createServer(MessageServer.class)
                        .getMessageTemplateList(schoolId, messageType, GroupSession.getGroupId2()),
                REQUEST_TEMPLATES, null, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies with any other request id go to the base class unchanged.
        if (response.getRequestInfo().getRequestId() != REQUEST_TEMPLATES) {
            super.handleResponse(response);
            return;
        }
        MessageListResp resp = (MessageListResp) response.getData();
        // Code 1 means success. A null body or any other code shows the error and leaves the
        // current rows as they are.
        if (resp != null && resp.getCode() == 1) {
            // setNewData replaces every row; it does not append.
            adapter.setNewData(resp.getMessages());
        } else {
            showResponseError(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, Message item) {
        super.bindItem(holder, item);
        String title = item.getTitle();
        // The title is used when present, and the content otherwise. For example, an empty title
        // with content "Hello" shows "Hello".
        holder.setText(R.id.key, StringUtils.isEmpty(title) ? StringUtils.nullToEmpty(item.getContent()) : title);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem gives null for a position outside the data, and then nothing happens.
        Message message = (Message) adapter.getItem(position);
        if (message != null) {
            // The template travels as the Message's own toJson output, so the caller must parse it
            // back as a Message.
            finishWithResult(createResultIntent().putExtra("json_string", message.toJson()));
        }
    }
}
