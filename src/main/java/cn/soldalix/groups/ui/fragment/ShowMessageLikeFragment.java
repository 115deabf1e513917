/*
 * Loads the whole message by id once, when the activity is created, and lists the user name of
 * each entry in its praise list, one line per person. The id argument must parse as a long;
 * otherwise no request is sent and the list stays on its empty view. The list view is handed to
 * the scrolling host through getScrollableView.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ScrollChecker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The likes tab of a shown message (ShowMessageDetailFragment): the people who liked "msg_id",
 * from the message itself (MessageManager.loadMessageById, request 1086).
 */
@FragmentName("ShowMessageLikeFragment")
public class ShowMessageLikeFragment extends BaseFragment2 implements ScrollChecker.ScrollableViewProvider {

    /**
     * Request id of loadMessageById; responses with any other id go to the base handler.
     */
    private static final int REQUEST_MESSAGE = 1086;

    private String msgId;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the raw string; it is parsed only when the request is sent.
        msgId = getArguments() != null ? getArguments().getString("msg_id") : null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_message_tab_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        // One line per person who liked the message, showing the user name alone.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty id sends nothing, and the empty view stays.
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        // Long.valueOf throws NumberFormatException for an id such as "abc", or for a value above
        // Long.MAX_VALUE. In that case no request is sent and the list stays empty.
        try {
            initHandler();
            MessageManager.getInstance(getAppContext()).loadMessageById(Long.valueOf(msgId),
                    new WeakRefResponseListener(this));
        } catch (NumberFormatException e) {
            // Not a server message id: there is nothing to load.
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_MESSAGE) {
            super.handleResponse(response);
            return;
        }
        MessageListResp resp = (MessageListResp) response.getData();
        // Only a code 1 answer that carries a message is used. A null body, any other code or a
        // missing message goes to the base handler and leaves the list unchanged.
        Message message = resp != null && resp.getCode() == 1 ? resp.getMessage() : null;
        if (message == null) {
            super.handleResponse(response);
            return;
        }
        // Cleared before refilling so a second load does not repeat names; a null userName shows
        // as an empty line.
        adapter.clear();
        if (message.getPraises() != null) {
            for (ContactData c : message.getPraises()) {
                adapter.add(StringUtils.nullToEmpty(c.userName));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getScrollableView() {
        return listView;
    }
}
