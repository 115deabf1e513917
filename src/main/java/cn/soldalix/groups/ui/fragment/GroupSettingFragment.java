/*
 * Lists the members of one school that wait for authentication and lets the user authenticate them
 * one at a time. onActivityCreated fetches the waiting members into members, showMembers mirrors
 * their names into the adapter, a tapped row opens a one-item menu, and choosing it sends that
 * member to the server. handleResponse tells the two answers apart by request id and, on success,
 * removes the member from the list. The member picked for the menu is held in selected between the
 * tap and the answer.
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
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The member authentication of a school group (the "un_auth" row of the contacts, the "10009"
 * entry): the members that wait to be authenticated (GroupManager.getWaitAuthList, request 315);
 * a member is authenticated from its menu (GroupManager.applyAuth, request 290) and leaves the
 * list.
 */
@FragmentName("GroupSettingFragment")
public class GroupSettingFragment extends BaseFragment2 implements AdapterView.OnItemClickListener,
        OptionsDialog.OnItemSelectedListener, View.OnClickListener {

    /**
     * The request ids that the two GroupManager answers carry; handleResponse compares against
     * them, so they must match the ids those calls use.
     */
    private static final int REQUEST_WAIT_AUTH = 315;
    private static final int REQUEST_APPLY_AUTH = 290;
    /**
     * Id of the only menu item; onItemSelected ignores any other id.
     */
    private static final int MENU_AUTH = 1;

    private String schoolId;
    /**
     * Row i of the list shows members.get(i); showMembers rebuilds the adapter from this list so
     * onItemClick can map a position straight to a member.
     */
    private final List<GroupRelationInfo> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private OptionsDialog menu;
    /**
     * Set on a row tap and cleared after a successful authentication; onItemSelected does nothing
     * while it is null.
     */
    private GroupRelationInfo selected;

    public static Intent createIntent(Context context, String schoolId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, GroupSettingFragment.class);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    /**
     * Returns the same intent as createIntent.
     */
    public static Intent newIntent(Context context, String schoolId) {
        return createIntent(context, schoolId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schoolId = getArguments() != null ? getArguments().getString("school_id") : null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.group_auth);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a school id nothing is requested, and the list stays on its empty view.
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }
        showLoadingRes(R.string.loading_data, true);
        initHandler();
        new GroupManager(getAppContext()).getWaitAuthList(getCurrentUserId(), "un_auth", schoolId, true,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            finishSelf();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position outside the loaded members is ignored.
        if (position < 0 || position >= members.size()) {
            return;
        }
        selected = members.get(position);
        // The menu is built once, on the first tap, and reused; selected tells it which member the
        // next choice applies to.
        if (menu == null) {
            menu = OptionsDialog.create(getActivity());
            menu.addItem(MENU_AUTH, R.string.group_setting_authenticate);
            menu.setOnItemSelectedListener(this);
        }
        menu.show();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        GroupRelationInfo member = selected;
        if (item.getId() != MENU_AUTH || member == null) {
            return;
        }
        // applyAuth takes a GroupResp, so the single member is wrapped as its only relation.
        GroupResp resp = new GroupResp();
        ArrayList<GroupRelationInfo> relations = new ArrayList<>();
        relations.add(member);
        resp.setRelations(relations);
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        new GroupManager(getAppContext()).applyAuth(resp, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    private void showMembers() {
        // Clearing first keeps the adapter the same length and order as members.
        adapter.clear();
        for (GroupRelationInfo m : members) {
            adapter.add(StringUtils.nullToEmpty(m.getName()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == REQUEST_WAIT_AUTH) {
            dismissLoading();
            GroupResp resp = (GroupResp) response.getData();
            // A missing or failed answer shows the server's message and keeps the rows already
            // shown.
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            members.clear();
            // A success without relations empties the list.
            if (resp.getRelations() != null) {
                members.addAll(resp.getRelations());
            }
            showMembers();
        } else if (requestId == REQUEST_APPLY_AUTH) {
            dismissLoading();
            BaseResp2 resp = (BaseResp2) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            // Only the authenticated member leaves the list; the others stay without a new fetch.
            members.remove(selected);
            selected = null;
            showMembers();
        } else {
            super.handleResponse(response);
        }
    }
}
