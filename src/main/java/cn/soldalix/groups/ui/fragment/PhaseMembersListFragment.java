/*
 * Lists the groups of one school phase and opens a group's details when one is tapped. onCreate
 * reads the school id, phase type and title from the arguments. onViewCreated builds an empty
 * adapter, and onActivityCreated, which runs after it, sets the title and sends the request, so
 * the adapter exists before any reply can arrive. handleResponse fills two parallel lists, the
 * GroupInfo list and the adapter's names, in the same order. A tapped position can therefore be
 * mapped straight back to its group.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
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
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The groups of one school phase (a contact-list entry with no group of its own): the school id
 * and the phase type select them on the server (GroupManager.getPhaseMembersList, request 378).
 * Tapping a group opens its details.
 */
@FragmentName("PhaseMembersListFragment")
public class PhaseMembersListFragment extends BaseFragment2 implements AdapterView.OnItemClickListener {

    /**
     * The request id the phase-list reply must carry; any other id goes to the base class
     * unchanged.
     */
    private static final int REQUEST_PHASE_MEMBERS = 378;

    private String schoolId;
    private String type;
    private String name;
    /**
     * Kept index-for-index with the adapter's names: entry i is the group shown in row i, which
     * onItemClick relies on.
     */
    private final List<GroupInfo> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * The name goes under "title", which onCreate reads back as the screen title.
     */
    public static Intent createIntent(Context context, String schoolId, String type, String name, String groupName) {
        Intent intent = NormalActivity.createIntent(context, PhaseMembersListFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("type", type);
        intent.putExtra("title", name);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null: the title shows empty through nullToEmpty,
        // and the request is still sent with null ids.
        Bundle args = getArguments();
        if (args != null) {
            schoolId = args.getString("school_id");
            type = args.getString("type");
            name = args.getString("title");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phase_members_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter starts empty on its own list, so the empty view shows until handleResponse
        // adds names.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitle(this, StringUtils.nullToEmpty(name));
        // The reply is handled in handleResponse and matched there by REQUEST_PHASE_MEMBERS.
        new GroupManager(getAppContext()).getPhaseMembersList(getCurrentUserId(), schoolId, type, null, 1,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies to other requests, and failed ones (null data or a code other than 1), are left
        // to the base class.
        if (response.getRequestInfo().getRequestId() != REQUEST_PHASE_MEMBERS) {
            super.handleResponse(response);
            return;
        }
        GroupResp resp = (GroupResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            super.handleResponse(response);
            return;
        }
        // Both lists are cleared together, so a second reply replaces the rows instead of
        // appending to them, and the indices stay aligned; a null group list leaves the empty view
        // showing.
        groups.clear();
        adapter.clear();
        if (resp.getMemberGroups() != null) {
            for (GroupInfo g : resp.getMemberGroups()) {
                groups.add(g);
                // A group with a null name still gets a row (shown empty), so positions keep
                // matching the groups list.
                adapter.add(StringUtils.nullToEmpty(g.getName()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes groups directly; this holds because the list has no header rows.
        GroupInfo g = groups.get(position);
        startActivity(NormalActivity.createGroupDetailIntent(getActivity(), g.getGroupId(), g.getName()));
    }
}
