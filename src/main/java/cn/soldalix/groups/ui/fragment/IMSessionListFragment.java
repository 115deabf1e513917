/*
 * Shows the current user's chat sessions from a SessionListLoader and opens the chosen chat. Each
 * load is copied, passed through filterSessions, which by default drops sessions of groups in
 * excludedIds, and then replaces sessions. The search keyword is applied at display time: the
 * adapter asks shown() for every count and item, so the rows and the item a tap opens agree.
 * Subclasses can hide the search bar through isSearchVisible.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.SessionListLoader;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;

/**
 * The user's chat sessions, newest first: one row a chat with its name, last message and time.
 * A page may add sessions of its own in filterSessions; a tapped row opens the chat.
 */
@FragmentName("IMSessionListFragment")
public class IMSessionListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<ArrayList<SessionListLoader.SessionItem>>, AdapterView.OnItemClickListener,
        SearchBar.OnSearchListener {

    /** Groups whose chats the list leaves out. */
    protected ArrayList<String> excludedIds = new ArrayList<String>();

    /**
     * Replaced by a new list on every load rather than changed in place, so a list taken from
     * getSessions earlier does not see later loads.
     */
    private ArrayList<SessionListLoader.SessionItem> sessions = new ArrayList<SessionListLoader.SessionItem>();
    /**
     * Null or empty shows every session.
     */
    private String keyword;
    private final SessionAdapter adapter = new SessionAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.im_list_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        View searchBar = view.findViewById(R.id.search_bar);
        // When the bar is hidden no search listener is set, so keyword stays null and all sessions
        // show.
        searchBar.setVisibility(isSearchVisible() ? View.VISIBLE : View.GONE);
        if (isSearchVisible()) {
            setupSearchBar();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLoaders();
    }

    /** Whether the list has a search bar that narrows the rows by name. */
    protected boolean isSearchVisible() {
        return true;
    }

    /**
     * Looks the bar up through getView, so it only works once the view exists, as in
     * onViewCreated.
     */
    protected void setupSearchBar() {
        ((SearchBar) getView().findViewById(R.id.search_bar)).setOnSearchListener(this);
    }

    protected void initLoaders() {
        // Loader id 0 with no arguments; initLoader reuses an existing loader of that id, for
        // example after a configuration change, instead of starting a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    /** The loaded sessions before they show: those of excluded groups go. */
    protected void filterSessions(ArrayList<SessionListLoader.SessionItem> sessionItems) {
        // Walking from the end lets remove(i) run without shifting the items still to be checked;
        // for [a, b, c] with b excluded, c is kept, b removed, then a kept.
        for (int i = sessionItems.size() - 1; i >= 0; i--) {
            String groupId = sessionItems.get(i).getGroupId();
            // Sessions without a group id are never excluded.
            if (groupId != null && excludedIds.contains(groupId)) {
                sessionItems.remove(i);
            }
        }
    }

    /** The sessions the list shows. */
    public ArrayList<SessionListLoader.SessionItem> getSessions() {
        return sessions;
    }

    @Override
    public Loader<ArrayList<SessionListLoader.SessionItem>> onCreateLoader(int id, Bundle args) {
        return new SessionListLoader(getActivity(), getCurrentUserId());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<SessionListLoader.SessionItem>> loader,
                               ArrayList<SessionListLoader.SessionItem> data) {
        // The loader's list is copied so filterSessions can remove items without changing the
        // loader's data; a null result yields an empty list.
        ArrayList<SessionListLoader.SessionItem> items = new ArrayList<SessionListLoader.SessionItem>();
        if (data != null) {
            items.addAll(data);
        }
        filterSessions(items);
        sessions = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * The last sessions stay shown when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<SessionListLoader.SessionItem>> loader) {
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        keyword = text;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        keyword = null;
        adapter.notifyDataSetChanged();
    }

    /** A group's chat opens the group chat; a person's opens the chat with that person. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SessionListLoader.SessionItem item = (SessionListLoader.SessionItem) parent.getItemAtPosition(position);
        // Group chats open by group number with "2"; person chats open by target id with "1"
        // together with the name, avatar and group number.
        if (item.isGroupSession()) {
            startActivity(Chat.newIntent(getActivity(), item.getGroupNumber(), "2", item.getName()));
        } else {
            startActivity(Chat.newSessionIntent(getActivity(), item.getTargetId(), "1", item.getName(),
                    item.getAvatar(), item.getGroupNumber(), null, false));
        }
    }

    /** The sessions whose names hold the search keyword. */
    private ArrayList<SessionListLoader.SessionItem> shown() {
        // Matching is a case-sensitive substring test on the name, and a session with no name
        // never matches; for example keyword "ab" keeps "Lab" but not "AB".
        if (TextUtils.isEmpty(keyword)) {
            return sessions;
        }
        ArrayList<SessionListLoader.SessionItem> list = new ArrayList<SessionListLoader.SessionItem>();
        for (SessionListLoader.SessionItem item : sessions) {
            if (item.getName() != null && item.getName().contains(keyword)) {
                list.add(item);
            }
        }
        return list;
    }

    private class SessionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count and item both call shown(), which builds a new filtered list each time, so
            // they agree as long as sessions and keyword do not change between calls.
            return shown().size();
        }

        @Override
        public Object getItem(int position) {
            return shown().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_session_item, parent, false);
            }
            SessionListLoader.SessionItem item = (SessionListLoader.SessionItem) getItem(position);
            // Every field is set on each call so a recycled row keeps nothing of its old session;
            // a timestamp of zero or below leaves the time blank.
            ImageLoaderUtils.displayAvatar((ImageView) convertView.findViewById(R.id.avatar), item.getAvatar());
            ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.content)).setText(item.getContent());
            ((TextView) convertView.findViewById(R.id.time)).setText(item.getTimestamp() > 0
                    ? DateUtils.formatDisplayTime(parent.getContext(), item.getTimestamp()) : null);
            return convertView;
        }
    }
}
