/*
 * Shows one conversation's stored messages through a CursorLoader over its IM table, and sends
 * typed text as a new message. onCreate settles the conversation key from the arguments.
 * onActivityCreated starts the loader and asks LiveManager for the latest messages. send builds a
 * Message with its sender and, for a person chat, one addressee before publishing it.
 * handleResponse tells the two replies apart by request id: a fetch reply or a successful send
 * restarts loader 0, and a send first clears the field and stores the returned messages. Both the
 * loader and the requests need a non-empty conversation.
 */
package cn.soldalix.groups.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FaqManager;
import cn.soldalix.groups.logic.LiveManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * A chat with one user (Chat): the conversation's messages from its IM table (the table that
 * FaqManager.saveMessages fills, under the conversation's group number, else its session, else
 * the other user), oldest first, and a text field that sends a message to that user. A sent
 * message goes through the IM route (FaqManager.publishChat, IMServer.publish) and is stored in the
 * conversation once the server took it; the other members' messages are fetched into the same
 * table (LiveManager.fetchChatMessages) when the chat opens. A chat of type "2" is its group's:
 * its messages address no person.
 */
@FragmentName("ChatFragment")
public class ChatFragment extends BaseFragment2 implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Request id passed to publishChat; handleResponse matches the send's reply by it.
     */
    private static final int REQUEST_SEND = 1026;
    /** LiveManager's request of a conversation's messages, which it stores in the IM table. */
    private static final int REQUEST_FETCH = 5378;
    /**
     * CursorAdapter needs the _id column; fun and content are the columns the list rows show.
     */
    private static final String[] COLUMNS = {"_id", "fun", "content", "rTime"};

    private String chatUserId;
    private String chatUserName;
    private String chatType;
    /**
     * The key that both the loader and the send use: the group number, else the session id, else
     * the other user's id; when all three are null or empty it stays so, and nothing loads or
     * sends.
     */
    private String conversation;

    private EditText inputEdit;
    private SimpleCursorAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            chatUserId = args.getString("chat_user_id");
            chatUserName = args.getString("chat_user_name");
            chatType = args.getString("chat_type");
            conversation = args.getString("group_number");
            if (StringUtils.isEmpty(conversation)) {
                conversation = args.getString("session_id");
            }
            if (StringUtils.isEmpty(conversation)) {
                conversation = chatUserId;
            }
        }
    }

    /** The IM table of the conversation. */
    static Uri conversationUri(String conversation) {
        // Uri.encode keeps a key that contains a slash or a space as one path segment under
        // im/gno/.
        return Uri.withAppendedPath(ContentUris2.baseUri, "im/gno/" + Uri.encode(conversation));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, StringUtils.nullToEmpty(chatUserName));
        inputEdit = (EditText) view.findViewById(R.id.chat_input);
        view.findViewById(R.id.chat_send).setOnClickListener(this);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Starts with no cursor, which onLoadFinished supplies later. Flags 0 means the adapter
        // watches no content changes itself.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{"fun", "content"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!StringUtils.isEmpty(conversation)) {
            // Loader id 0 is the one handleResponse restarts after a fetch or a send.
            getLoaderManager().initLoader(0, null, this);
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", conversation);
            initHandler();
            // The conversation key goes out as groupId; the reply is matched in handleResponse by
            // REQUEST_FETCH.
            new LiveManager(getAppContext()).fetchChatMessages(params, chatType, new WeakRefResponseListener(this));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection pairs the signed-in user with the conversation, so rows of other accounts
        // stored in the same table are left out.
        return new CursorLoader(getActivity(), conversationUri(conversation), COLUMNS,
                "userId=? AND gno=?", new String[]{getCurrentUserId(), conversation}, "rTime ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open; the loader owns it and closes it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            finishSelf();
        } else if (id == R.id.chat_send) {
            send();
        }
    }

    private void send() {
        // Trimming makes text of only spaces count as empty, which shows a hint instead of
        // sending.
        String text = inputEdit.getText().toString().trim();
        if (text.isEmpty()) {
            showToastText(R.string.chat_empty_text);
            return;
        }
        if (StringUtils.isEmpty(conversation)) {
            return;
        }
        Message message = new Message();
        message.setGroupId(conversation);
        message.setContent(text);
        UserInfo user = UserInfo.getInstance();
        message.setFromUserName(user.getName());
        message.setFromUserAvatar(user.getAvatar());
        // Long.valueOf throws on a null or non-numeric id, and the sender id is then left unset.
        try {
            message.setFromUserId(Long.valueOf(getCurrentUserId()));
        } catch (NumberFormatException e) {
            // A user id that is not a number is left to the server.
        }
        // A group chat (type "2"), or a chat without a user id, gets no addressee; otherwise the
        // message gets exactly one person contact with send type "to".
        if (!StringUtils.isEmpty(chatUserId) && !"2".equals(chatType)) {
            ContactData to = new ContactData();
            to.setName(chatUserName);
            to.setSendType("to");
            to.setObjectType("person");
            try {
                to.setId(Long.valueOf(chatUserId));
            } catch (NumberFormatException e) {
                // Not a server user id: the conversation alone addresses the message.
            }
            List<ContactData> toUsers = new ArrayList<>();
            toUsers.add(to);
            message.setToUsers(toUsers);
        }
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        // The reply comes back to handleResponse under REQUEST_SEND.
        FaqManager.getInstance(getAppContext()).publishChat(message, REQUEST_SEND, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // A fetch reply only reloads the list; it opened no loading dialog, so nothing is
        // dismissed.
        if (response.getRequestInfo().getRequestId() == REQUEST_FETCH) {
            // LiveManager stored the fetched messages before handing the reply on.
            getLoaderManager().restartLoader(0, null, this);
            return;
        }
        if (response.getRequestInfo().getRequestId() != REQUEST_SEND) {
            super.handleResponse(response);
            return;
        }
        // The dialog closes before the result is checked, so it also closes on failure.
        dismissLoading();
        MessageListResp resp = (MessageListResp) response.getData();
        // On failure the typed text stays in the field, because it is cleared only after success.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        inputEdit.setText("");
        List<Message> sent = resp.getMessages();
        // A reply that holds one message instead of a list is wrapped, so both shapes are stored
        // the same way.
        if (sent == null && resp.getMessage() != null) {
            sent = Collections.singletonList(resp.getMessage());
        }
        if (sent != null) {
            for (Message m : sent) {
                // Messages without a group id get this conversation, which is the gno that the
                // loader's selection asks for.
                if (StringUtils.isEmpty(m.getGroupId())) {
                    m.setGroupId(conversation);
                }
            }
            FaqManager.getInstance(getAppContext()).saveMessages(sent, chatType, null, null);
            // The provider's cursors carry no change notice, so the list is loaded again.
            getLoaderManager().restartLoader(0, null, this);
        }
    }
}
