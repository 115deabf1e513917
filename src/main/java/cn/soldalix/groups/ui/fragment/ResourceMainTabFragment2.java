/*
 * Shows a course's chapters as a plain text list, routes a tap on a chapter to a picker and passes
 * the picker's result back. onCreate reads the arguments into fields, and onViewCreated builds the
 * list, inside the pull-to-refresh view when the layout has one and in the plain android list
 * otherwise. onActivityCreated and each pull ask for the catalogue, and handleResponse replaces
 * the rows with the reply's categories. Both pickers are started under one request code, so
 * onActivityResult treats their results the same way.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ResourceLibMessage;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The chapters of a course (ResourceMainTab): the course's catalogue, read from the server by
 * its number ("course_number", else "group_number"; CourseManager.requestCourseGroupCatalog,
 * request 2828). Tapping a chapter opens its resources (ResourceLibMessage) and hands what is
 * picked there back to the screen that opened the picker; when questions are being chosen
 * ("is_selected" with the praxis type 1047) it opens the chapter's questions (SelectPraxisList)
 * and hands their "selected_ids_out" back instead.
 * Subclasses change the layout, the refresh and the tap.
 */
@FragmentName("ResourceMainTabFragment2")
public class ResourceMainTabFragment2 extends BaseFragment2 implements AdapterView.OnItemClickListener,
        MGSwipeRefreshListView.OnRefreshListener {

    /**
     * Compared with the reply's request id, since the catalogue reply is expected to come back
     * under this id.
     */
    protected static final int REQUEST_CATALOG = 2828;
    /**
     * Shared by both pickers that a tap opens, so any OK result with data that comes back under it
     * is handed on.
     */
    private static final int REQUEST_PICK = 40961;

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    protected String messageType;
    protected String title;
    protected String courseNumber;
    /**
     * True when questions are being chosen; together with message type 1047 it makes a tap open
     * the question list.
     */
    protected boolean isSelected;
    protected ArrayList<String> selectedIds;

    private MGSwipeRefreshListView pullListView;
    private ArrayAdapter<CategoryResp.Category> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            messageType = args.getString("message_type");
            title = args.getString("title");
            // An empty or missing title falls back to the course name.
            if (StringUtils.isEmpty(title)) {
                title = args.getString("course_name");
            }
            courseNumber = args.getString("course_number");
            isSelected = args.getBoolean("is_selected", false);
            selectedIds = args.getStringArrayList("selected_ids_in");
        }
        // With no course number, as when there were no arguments, the group number is used
        // instead. If both are empty, requestCatalog sends nothing.
        if (StringUtils.isEmpty(courseNumber)) {
            courseNumber = groupNumber;
        }
    }

    /**
     * A subclass may give another layout, but it must hold refresh_list_view or android's list id
     * for the rows to be shown.
     */
    protected int getLayoutId() {
        return R.layout.resource_main_tab;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!StringUtils.isEmpty(title)) {
            UIAction.setTitle(this, title);
        }
        pullListView = (MGSwipeRefreshListView) view.findViewById(R.id.refresh_list_view);
        adapter = new ArrayAdapter<CategoryResp.Category>(getActivity(), android.R.layout.simple_list_item_1,
                new ArrayList<CategoryResp.Category>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base ArrayAdapter would show each Category's toString, so the row's text is
                // replaced with the chapter name, empty when the name is null.
                View v = super.getView(position, convertView, parent);
                ((android.widget.TextView) v).setText(StringUtils.nullToEmpty(getItem(position).getName()));
                return v;
            }
        };
        ListView list;
        // When the layout has no refresh view, refresh and load-more never fire, and the catalogue
        // is asked for only when the activity is created.
        if (pullListView != null) {
            pullListView.setCanRefresh(isRefreshEnabled());
            pullListView.setOnRefreshListener(this);
            list = pullListView.getRefreshableView();
        } else {
            list = (ListView) view.findViewById(android.R.id.list);
        }
        if (list != null) {
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }
    }

    protected MGSwipeRefreshListView getPullListView() {
        return pullListView;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestCatalog();
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView refreshListView) {
        requestCatalog();
    }

    /** The catalogue comes whole in one reply, so there is no more to load. */
    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshListView) {
        refreshListView.onLoadComplete();
    }

    protected void requestCatalog() {
        if (StringUtils.isEmpty(courseNumber)) {
            return;
        }
        new CourseManager(getAppContext()).requestCourseGroupCatalog(null, getCurrentUserId(), courseNumber,
                groupId, false, false, false, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_CATALOG) {
            super.handleResponse(response);
            return;
        }
        // The refresh spinner is stopped before the reply is checked, so a failed reply still ends
        // the pull.
        if (pullListView != null) {
            pullListView.completeRefresh();
        }
        CategoryResp resp = (CategoryResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            // A failed catalogue reply goes to the base handling and leaves the old rows in place.
            super.handleResponse(response);
            return;
        }
        // The rows are replaced rather than appended, so a pull shows only the latest catalogue. A
        // null category list leaves the list empty.
        adapter.clear();
        if (resp.getCategorys() != null) {
            adapter.addAll(resp.getCategorys());
        }
        adapter.notifyDataSetChanged();
    }

    /** Opens the tapped chapter's questions (praxis) or its resources (ResourceLibMessage, with this picker's arguments). */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Header rows, footer rows and any other non-chapter item are ignored.
        if (!(item instanceof CategoryResp.Category)) {
            return;
        }
        CategoryResp.Category chapter = (CategoryResp.Category) item;
        // Both conditions are needed here: choosing mode alone, or type 1047 alone, still opens
        // the resources.
        if (isSelected && "1047".equals(messageType)) {
            startActivityForResult(SelectPraxisList.createIntent(getActivity(), String.valueOf(chapter.getId()),
                    chapter.getName(), groupNumber, selectedIds), REQUEST_PICK);
            return;
        }
        Intent intent = new Intent(getActivity(), ResourceLibMessage.class);
        if (getArguments() != null) {
            // All of this screen's arguments go in first. The extras from
            // ResourceLibMessage.createIntent are copied after them, so they win for any key that
            // both carry.
            intent.putExtras(getArguments());
        }
        intent.putExtras(ResourceLibMessage.createIntent(getActivity(), String.valueOf(chapter.getId()),
                chapter.getName(), getArguments() == null ? null : getArguments().getString("course_type")));
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, or an OK with no data, keeps this screen open, and other request codes go to
        // the base.
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null) {
            // The picker's whole result intent is passed to finishWithResult as this screen's
            // result.
            finishWithResult(data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
