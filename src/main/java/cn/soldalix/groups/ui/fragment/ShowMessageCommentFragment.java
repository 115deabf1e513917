/*
 * Reads the message id once in onCreate and builds a list adapter of plain strings. It loads the
 * replies when the activity is created and again each time onReplySent is called. Each successful
 * answer clears the list and refills it with one "name: content" string per reply. The list view
 * is also handed to the scrolling host through getScrollableView.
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
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ScrollChecker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The comments tab of a shown message (ShowMessageDetailFragment): the replies to "msg_id", newest
 * first (MessageManager.loadReplies, request 1046). Sending a reply reloads the list.
 */
@FragmentName("ShowMessageCommentFragment")
public class ShowMessageCommentFragment extends BaseFragment2 implements ScrollChecker.ScrollableViewProvider {

    /**
     * Request id of MessageManager.loadReplies; responses with any other id go to the base
     * handler.
     */
    private static final int REQUEST_REPLIES = 1046;

    private String msgId;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // The layout is simple_list_item_2 with text1 as the target, so each string fills only the
        // first of the two lines.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        // The empty view shows until a load returns replies, and again after any load that returns
        // none.
        listView.setEmptyView(view.findViewById(android.R.id.empty));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadReplies();
    }

    /** Called by the detail page once its reply was sent. */
    public void onReplySent() {
        loadReplies();
    }

    private void loadReplies() {
        // With no message id nothing is requested, and the list keeps showing its empty view.
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        // initHandler runs before every load, reloads from onReplySent included.
        initHandler();
        MessageManager.getInstance(getAppContext()).loadReplies(msgId, getCurrentUserId(), 1, null,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_REPLIES) {
            super.handleResponse(response);
            return;
        }
        ReplyResp resp = (ReplyResp) response.getData();
        // A failed or empty answer goes to the base handler and leaves the current rows as they
        // were.
        if (resp == null || resp.getCode() != 1) {
            super.handleResponse(response);
            return;
        }
        // Clearing first keeps a reload from doubling the rows. Example: replies from A saying
        // "hi" and from B with no content give "A: hi" and "B: ".
        adapter.clear();
        if (resp.getReplies() != null) {
            for (Reply r : resp.getReplies()) {
                adapter.add(StringUtils.nullToEmpty(r.getFromUserName()) + ": " + StringUtils.nullToEmpty(r.getContent()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getScrollableView() {
        return listView;
    }
}
