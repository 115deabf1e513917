/*
 * Edits an existing visit or service note on top of the publishing screen: it loads the stored
 * message by msg_id, puts the editable part of its text into the input, and sends the edit as an
 * update of that same message. The message_type argument chooses the hint and title, with "1119"
 * giving the service wording, and decides how the stored text is trimmed.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 修改拜访内容或服务内容
 */
@FragmentName("EditVisitContentFragment")
public class EditVisitContentFragment extends PublishMessageFragment {
    /**
     * Id of the message being edited; it is required and must parse as a long in buildMessage.
     */
    private String messageId;
    private String messageType13;

    @Override
    protected int getInputHintResId() {
        return StringUtils.equalsNullSafe(messageType13, "1119") ? R.string.server_content_hint : R.string.visit_content_hint;
    }

    @Override
    protected String getTitle() {
        return StringUtils.equalsNullSafe(messageType13, "1119") ? getString(R.string.edit_server_content) : getString(R.string.edit_visit_content);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks the message up in this group's content by id for the current user; a missing
        // message or empty content leaves the input as it is.
        ContentQueries.Message2 message = ContentQueries.Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(groupNumber), messageId, getCurrentUserId());
        if (message == null) {
            return;
        }
        String txt = message.getContent();
        if (StringUtils.isEmpty(txt)) {
            return;
        }
        // For type "1083" the text is split into lines: exactly three lines keep the middle one
        // ("a\nb\nc" gives "b"), and any other count keeps the first. Other types drop everything
        // up to and including the first newline, so "t\nx\ny" gives "x\ny".
        if ("1083".equals(messageType13)) {
            String[] arr = txt.split("\n");
            if (arr.length == 3) {
                txt = StringUtils.normalize(arr[1]);
            } else if (arr.length > 0) {
                txt = StringUtils.normalize(arr[0]);
            }
        } else {
            if (txt.contains("\n")) {
                txt = txt.substring(txt.indexOf("\n") + 1);
            }
        }
        if (StringUtils.isEmpty(txt)) {
            return;
        }
        getEditText().setText(StringUtils.normalize(txt));
        // Puts the cursor at the end of the inserted text.
        getEditText().setSelection(StringUtils.normalize(txt).length());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        messageId = bundle.getString("msg_id");
        if (StringUtils.isEmpty(messageId)) {
            finishSelf();
            return;
        }
        messageType13 = bundle.getString("message_type");
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    protected Message buildMessage(boolean setData) {
        final Message msg = super.buildMessage(setData);
        if (msg == null) {
            return null;
        }
        // Sets the original id and type on the base message so the send targets the existing
        // message.
        msg.setMsgId(Long.parseLong(messageId));
        msg.setMessageType(messageType13);
        return msg;
    }

    @Override
    protected void sendPendingMessage() {
        // Sends pendingMessage through updateGroupMessageWithUri for this group's URI, with this
        // fragment wrapped in a WeakRefResponseListener.
        initHandler();
        MessageManager.getInstance(getAppContext()).updateGroupMessageWithUri(pendingMessage, getCurrentUserId(),
                1, new WeakRefResponseListener(this), MessageManager.buildGroupUri(groupNumber));
    }
}
