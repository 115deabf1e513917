/*
 * Lets the user choose a device contact group and then opens the local-contacts screen for it. The
 * group number, name and type from the arguments are passed through unchanged. The order of steps
 * is: onCreate reads the arguments, onViewCreated sets up the list and a spacer header,
 * onActivityCreated requests the accounts and contacts permissions, and onPermissionsGranted reads
 * the groups and fills the adapter. A synthetic "all contacts" row with id -1 is put first. When
 * the device has no groups, the list is skipped and the all-contacts screen opens directly. A
 * result from that screen under request code 0 is passed back as this fragment's own result.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.DividerListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 选择本地分组
 */
@FragmentName("SelectLocalContactsGroupFragment")
public class SelectLocalContactsGroupFragment extends BaseListFragment3<LocalContactsManager.GroupSummary> {

    /**
     * These three fields are copied from the arguments and passed into every local-contacts
     * intent. They stay null when no arguments were given.
     */
    private String groupType;
    private String groupNumber;
    private String groupName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Contacts and accounts access is requested here. The list itself is filled in
        // onPermissionsGranted, not in onViewCreated.
        String[] permissions = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS};
        // The request goes through the shared PermissionManager, and the finish-on-cancel flag is
        // set before the request is made.
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.setFinishOnCancel(true);
        permissionManager.requestPermissionsFromFragment(this, permissions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // An OK result for request 0 comes from the local-contacts screen started here, and its
        // data is returned unchanged. All other codes and non-OK results go to the parent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    finishWithResult(data);
                    return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the spacer header added in onViewCreated, so positions below the header
        // count are ignored. With one header, position 1 is the "all contacts" row.
        if (!(parent instanceof ListView)) {
            return;
        }
        int offset = ((ListView) parent).getHeaderViewsCount();
        if(position - offset < 0) {
            return;
        }

        LocalContactsManager.GroupSummary groupSummary = (LocalContactsManager.GroupSummary) parent.getItemAtPosition(position);
        if (groupSummary != null) {
            // The title is formatted with the tapped group's name, and the group id picks which
            // contacts are shown (-1 for the synthetic "all contacts" row). Request code 0 routes
            // the result back to onActivityResult.
            startActivityForResult(NormalActivity.createLocalContactsIntent(getActivity(), groupNumber, groupName, groupType,getString(R.string.import_from_local_groups_contacts_fmt_title, groupSummary.getGroupName()), groupSummary.getGroupId()), 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.select_local_contacts_group_title);
        if (groupName != null) {
            UIAction.setSubtitle(this, groupName);
        }
        // The header is added here, before onPermissionsGranted attaches the adapter, so the
        // header is in place when the list is filled.
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // An empty view with a minimum height of page_padding_top works as top spacing. Because it
        // counts as a list header, onItemClick has to subtract the header count.
        View header = new View(getActivity());
        Resources res = getResources();
        header.setMinimumHeight(res.getDimensionPixelSize(R.dimen.page_padding_top));
        listView.addHeaderView(header);
    }

    @Override
    protected CharSequence getItemTitle(LocalContactsManager.GroupSummary item) {
        return item.getGroupName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onPermissionsGranted(int loadId, List<String> list) {
        super.onPermissionsGranted(loadId, list);
        LocalContactsManager localContactsManager = new LocalContactsManager(getActivity());
        // The groups are read on the calling thread, inside the permission callback.
        List<LocalContactsManager.GroupSummary> items = localContactsManager.getAllGroups();
        if (items == null || items.isEmpty()) {
            final Fragment targetFragment = getTargetFragment();
            // In a dual panel with a target fragment, the work is posted so it runs after the
            // current callback. It then checks isAdded again, closes this panel, and has the
            // target start the all-contacts screen with the target's own request code, so the
            // result goes to the target and not here.
            if (isInDualPanel() && targetFragment != null) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        finishSelf();
                        if (targetFragment.isAdded()) {
                            targetFragment.startActivityForResult(NormalActivity.createLocalContactsIntent(
                                    getActivity(), groupNumber, groupName, groupType, getString(R.string.import_from_local_contacts_title), -1), getTargetRequestCode());
                        }
                    }
                });
            } else {
                // Otherwise this fragment opens the all-contacts screen itself under request 0,
                // and onActivityResult passes the result back.
                startActivityForResult(NormalActivity.createLocalContactsIntent(
                        getActivity(), groupNumber, groupName, groupType, getString(R.string.import_from_local_contacts_title), -1), 0);
            }
        } else {
            // The "all contacts" row uses group id -1, the same id used when the device has no
            // groups, so both paths open the same screen.
            LocalContactsManager.GroupSummary all = new LocalContactsManager.GroupSummary();
            all.setGroupName(getString(R.string.all_contacts));
            all.setGroupId(-1);
            items.add(0, all);

            // The adapter from BaseListFragment3 gets the list with the synthetic row first and is
            // then attached to the list view.
            DividerListAdapter adapter = getItemAdapter();
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }
    }
}
