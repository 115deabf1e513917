/*
 * Looks up one group by the id or number passed in the arguments and shows it as a single tappable
 * row of its name and description, handing a tapped row to the subclass. onCreate reads the id.
 * onViewCreated wires the title, the back button and the list. onActivityCreated starts the
 * lookup, and its reply comes back through handleResponse under request id 258. The rows the
 * adapter shows are built from groups in the same order, so a row position indexes groups
 * directly.
 */
package cn.soldalix.groups.extend.school.ui.applyjoin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The info of a group that asks to join ("group_id", else "group_number"): the group is looked up
 * on the server (request 258) and listed with its description; tapping it hands it to
 * onGroupSelected. Subclasses give the title and the layout (a title bar and the list "list").
 */
public abstract class BaseGroupInfoFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Null when there are no arguments or neither key holds a value; in that case no lookup is
     * made.
     */
    protected String groupId;
    /**
     * Holds the groups behind the list rows, in row order, so onItemClick can map a position back
     * to a GroupInfo; each good reply replaces its content with the one group found.
     */
    protected final List<GroupInfo> groups = new ArrayList<>();
    private ListView listView;

    protected abstract int getTitleResId();

    protected abstract void onGroupSelected(GroupInfo group);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            // "group_id" wins; an empty or missing one falls back to "group_number", so the page
            // can be opened with either key.
            if (StringUtils.isEmpty(groupId)) {
                groupId = args.getString("group_number");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, getTitleResId());
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        // The list must exist before the lookup's reply arrives, because handleResponse sets its
        // adapter.
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an id the page stays empty: no handler, no loading indicator and no request.
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        initHandler();
        // The loading indicator stays up until handleResponse sees reply 258, whether it succeeded
        // or not.
        showLoadingRes(R.string.loading_data, true);
        new GroupManager(getAppContext()).findGroupByGroupId(groupId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Only the group lookup is handled here; replies to any other request go to the base
        // class.
        if (response.getRequestInfo().getRequestId() != 258) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        GroupResp resp = (GroupResp) response.getData();
        // A missing body, a code other than 1 or a missing group count as failure: the message for
        // the response is shown and the list keeps whatever rows it had.
        if (resp == null || resp.getCode() != 1 || resp.getGroup() == null) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        groups.clear();
        groups.add(resp.getGroup());
        List<String> rows = new ArrayList<>();
        for (GroupInfo g : groups) {
            String name = StringUtils.nullToEmpty(g.getName());
            // A row is the name alone, with null shown as empty, or the name, two spaces and the
            // description; e.g. name "Class 3" with description "Math" gives "Class 3  Math".
            rows.add(StringUtils.isEmpty(g.getDesc()) ? name : name + "  " + g.getDesc());
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position outside groups is ignored rather than indexing past the list.
        if (position >= 0 && position < groups.size()) {
            onGroupSelected(groups.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled; it acts like the system back key.
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
