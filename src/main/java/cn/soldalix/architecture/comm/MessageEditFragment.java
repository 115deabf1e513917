/*
 * onCreate reads the ids and the optional JSON. onViewCreated then either shows the parsed message
 * or, when it has only an id, shows a loading state and requests the message. handleResponse sends
 * the load result to showMessage and the save result to finishing the screen. Saving builds a new
 * Message with the id, group, type and trimmed text. showMessage can fill msgId and groupNumber,
 * and the save depends on them.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * Edits the text of a published message and sends the update. The message comes either whole as
 * JSON ("json") or by its id ("msg_id"), in which case it is loaded from the server first.
 */
@FragmentName("MessageEditFragment")
public class MessageEditFragment extends BaseFragment {

    /**
     * These fields are read from the arguments in onCreate; msgId and groupNumber may also be
     * filled by showMessage.
     */
    protected String groupId;
    protected String groupNumber;
    protected String classId;
    protected String groupType;
    protected String msgId;
    /**
     * Null until it is parsed from "json" or loaded; its type is copied into the update.
     */
    protected Message message;
    protected EditText contentEdit;

    /**
     * No message id is passed, so the message comes only from the JSON, and showMessage takes the
     * id from it.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String classId, String json) {
        return putArgs(createIntent(context, MessageEditFragment.class), groupNumber, groupId, classId, null, null)
                .putExtra("json", json);
    }

    /**
     * Fills the extras read in onCreate; the edit screens of the other modules share them.
     */
    public static Intent putArgs(Intent intent, String groupNumber, String groupId, String classId, String groupType,
                                 String msgId) {
        return intent.putExtra("group_number", groupNumber)
                .putExtra("group_id", groupId)
                .putExtra("class_id", classId)
                .putExtra("group_type", groupType)
                .putExtra("msg_id", msgId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field stays null, and onViewCreated neither shows nor loads a
        // message.
        if (args == null) {
            return;
        }
        groupNumber = args.getString("group_number");
        groupId = args.getString("group_id");
        classId = args.getString("class_id");
        groupType = args.getString("group_type");
        msgId = args.getString("msg_id");
        String json = args.getString("json");
        // When both "json" and "msg_id" are given, the JSON wins: onViewCreated shows the parsed
        // message and makes no request.
        if (!StringUtils.isEmpty(json)) {
            message = JsonUtils.getGson().fromJson(json, Message.class);
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.message_edit;
    }

    /**
     * Subclasses override this for their own title, as EditNoticeFragment does.
     */
    protected int getTitleResId() {
        return R.string.edit_message_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(getTitleResId());
        UIAction.setRightTitleButton(view, R.string.save, this);
        contentEdit = view.findViewById(R.id.content_edit);
        if (message != null) {
            showMessage(message);
        } else if (!StringUtils.isEmpty(msgId)) {
            showLoadingRes(R.string.loading_data, true);
            // The result comes back through handleResponse under REQUEST_GROUP_MESSAGE, which
            // dismisses the loading state.
            MessageManager.getInstance(getAppContext()).loadGroupMessageById(msgId, groupNumber, getCurrentUserId(),
                    new WeakRefResponseListener(this));
        }
    }

    protected void showMessage(Message m) {
        message = m;
        // An id passed in is kept; otherwise the message's numeric id is stored as text, e.g. 123
        // becomes "123", and the save parses it back.
        if (msgId == null && m.getId() != null) {
            msgId = String.valueOf(m.getId());
        }
        // A message given only as JSON brings its group id as the group number.
        if (StringUtils.isEmpty(groupNumber)) {
            groupNumber = m.getGroupId();
        }
        contentEdit.setText(StringUtils.nullToEmpty(m.getContent()));
        // Puts the cursor after the last character.
        contentEdit.setSelection(contentEdit.length());
    }

    /**
     * An empty text is refused; otherwise only the id, group and new content are sent.
     */
    @Override
    protected void onRightButtonClick(View view, int id) {
        // The text is trimmed, so whitespace-only text counts as empty and is refused.
        String content = contentEdit.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            ToastUtil.showShort(getActivity(), R.string.edit_message_empty_tip);
            return;
        }
        // With no id, whether passed in or taken from the message, the save does nothing and shows
        // nothing.
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        // A new Message is built rather than the loaded one, so only these four fields are set;
        // the type is null if no message was ever shown.
        Message update = new Message();
        update.setId(Long.valueOf(msgId));
        update.setGroupId(groupNumber);
        update.setType(message != null ? message.getType() : null);
        update.setContent(content);
        // The loading state stays until the REQUEST_SEND branch of handleResponse dismisses it.
        showLoadingRes(R.string.submitting_data, false);
        MessageManager.getInstance(getAppContext()).updateMessage(update, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Both the load and the save answer here and are told apart by request id.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == MessageManager.REQUEST_GROUP_MESSAGE) {
            dismissLoading();
            MessageListResp resp = (MessageListResp) response.getData();
            // Only code 1 counts as success, and only the first message is used. A failed load or
            // an empty list shows the error and leaves the field empty.
            List<Message> list = resp != null && resp.getCode() == 1 ? resp.getMessages() : null;
            if (Utility.isCollectionNotEmpty(list)) {
                showMessage(list.get(0));
            } else {
                showResponseError(response);
            }
        } else if (requestId == MessageManager.REQUEST_SEND) {
            dismissLoading();
            MessageListResp resp = (MessageListResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                // On success the screen closes with the base class's result intent; a failure
                // keeps it open with the text as typed.
                finishWithResult(createResultIntent());
            } else {
                showResponseError(response);
            }
        } else {
            // Any other request id goes to the base handler.
            super.handleResponse(response);
        }
    }
}
