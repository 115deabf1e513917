/*
 * Shows the groups of one school as a checkable list and returns the ones picked. onCreate reads
 * the arguments, onViewCreated builds the header box and the multiple-choice list, and
 * onActivityCreated sends the group request. handleResponse fills the groups list and the adapter
 * row by row in the same order. onClick then reads each row's check state back by its index. The
 * fragment finishes with a result only when at least one group is chosen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Picks the groups a notice or a filter covers (SelectNoticeGroup): the groups of the school
 * "group_id" of the type passed under "group_name" (GroupManager.getGroupInfoByType, request
 * 357), those in "selected_ids_in" checked. With "header_view" an "all groups" box heads the
 * list. OK returns the chosen groups as GroupResp JSON under "text" and "select_all"; choosing
 * nothing shows "ex_toast".
 */
@FragmentName("SelectNoticeGroupFragment")
public class SelectNoticeGroupFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Only responses with this request id are read as the group list; every other response goes to
     * the base class.
     */
    private static final int REQUEST_GROUPS = 357;

    private String schoolId;
    private String type;
    private String title;
    private String exToast;
    private boolean headerView;
    private boolean selectAll;
    private ArrayList<String> selectedIds;
    /**
     * Kept in step with the adapter rows, so list position i is groups.get(i) both when checks are
     * set and when they are read on OK.
     */
    private final List<GroupInfo> groups = new ArrayList<>();
    private ListView listView;
    private CheckBox allBox;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            schoolId = args.getString("group_id");
            type = args.getString("group_name");
            title = args.getString("title");
            exToast = args.getString("ex_toast");
            headerView = args.getBoolean("header_view", false);
            selectAll = args.getBoolean("select_all", false);
            // Stays null when the caller passes no ids; handleResponse checks for null before
            // calling contains.
            selectedIds = args.getStringArrayList("selected_ids_in");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_notice_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allBox = (CheckBox) view.findViewById(R.id.select_all);
        // The box is always given its starting state, but onClick counts it only when headerView
        // is true, so a hidden box can never select everything.
        allBox.setVisibility(headerView ? View.VISIBLE : View.GONE);
        allBox.setChecked(selectAll);
        listView = (ListView) view.findViewById(android.R.id.list);
        // Multiple-choice mode makes the ListView keep a check state per position, which onClick
        // reads with isItemChecked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        view.findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitle(this, StringUtils.isEmpty(title) ? getString(R.string.select_notice_group_title) : title);
        Map<String, String> params = new HashMap<String, String>();
        params.put("schoolId", schoolId);
        // The type filter goes into the request only when one was given, so an empty type asks for
        // the school's groups with no type filter.
        if (!StringUtils.isEmpty(type)) {
            params.put("type", type);
        }
        initHandler();
        new GroupManager(getAppContext()).getGroupInfoByType(params, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_GROUPS) {
            super.handleResponse(response);
            return;
        }
        GroupResp resp = (GroupResp) response.getData();
        // A null body or a code other than 1 is left to the base class, and the list keeps
        // whatever it showed before.
        if (resp == null || resp.getCode() != 1) {
            super.handleResponse(response);
            return;
        }
        // Both collections are cleared before refilling, so a repeated response replaces the rows
        // instead of appending to them.
        groups.clear();
        adapter.clear();
        if (resp.getGroups() != null) {
            groups.addAll(resp.getGroups());
        }
        for (int i = 0; i < groups.size(); i++) {
            GroupInfo g = groups.get(i);
            adapter.add(StringUtils.nullToEmpty(g.getName()));
        }
        adapter.notifyDataSetChanged();
        // Every row's check is set explicitly after the adapter is refreshed. For example, with
        // groups A, B, C and selectedIds holding only C's id, rows 0 and 1 end up unchecked and
        // row 2 checked.
        for (int i = 0; i < groups.size(); i++) {
            listView.setItemChecked(i, selectedIds != null && selectedIds.contains(groups.get(i).getGroupId()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.ok) {
            return;
        }
        // For example, with the header box shown and checked, all three of A, B, C are returned
        // even if only B's row is ticked.
        boolean all = headerView && allBox.isChecked();
        ArrayList<GroupInfo> chosen = new ArrayList<GroupInfo>();
        for (int i = 0; i < groups.size(); i++) {
            if (all || listView.isItemChecked(i)) {
                chosen.add(groups.get(i));
            }
        }
        // With nothing chosen the fragment stays open, and it shows the caller's toast only if one
        // was passed.
        if (chosen.isEmpty()) {
            if (!StringUtils.isEmpty(exToast)) {
                showToast(exToast);
            }
            return;
        }
        GroupResp result = new GroupResp();
        result.setGroups(chosen);
        Intent intent = new Intent();
        intent.putExtra("text", result.toJsonString());
        // When this is true, the "text" list holds every loaded group.
        intent.putExtra("select_all", all);
        finishWithResult(intent);
    }
}
