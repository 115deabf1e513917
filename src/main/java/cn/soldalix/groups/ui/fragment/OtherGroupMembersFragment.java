/*
 * Lists the user's groups, minus the target group, by name and passes on the member picker's
 * result. onCreate reads the target and the filter ids from the arguments. onActivityCreated fills
 * groups and a name list in the same order. onItemClick maps a tapped row back to its group and
 * starts the picker for it. onActivityResult returns a successful pick as this page's own result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's other groups, to add members from one of them to the target group ("group_number",
 * "group_name"; AddMembersFragment's "other groups" row). A tapped group opens its member picker
 * (SelectOtherGroupMembersFragment) with the target as "to_group_number"; what that picker adds
 * comes back here through 4107 and is handed on.
 */
@FragmentName("OtherGroupMembersFragment")
public class OtherGroupMembersFragment extends BaseListFragment4 {

    /**
     * Target group's number: loadGroups compares against it, and it is passed to the picker as
     * to_group_number.
     */
    protected String groupNumber;
    protected String groupName;
    /**
     * Passed to the picker as is; null when the argument is absent.
     */
    protected ArrayList<String> filterIds;
    /**
     * Kept in the same order as the adapter's names, so a row index selects its group.
     */
    protected final List<ContentQueries.GroupInfo2> groups = new ArrayList<>();

    public static Intent newIntent(Context context, String groupNumber, String groupName, ArrayList<String> filterIds) {
        return newIntent(context, OtherGroupMembersFragment.class, groupNumber, groupName, filterIds);
    }

    /**
     * Takes the page class as a parameter so subclasses can launch themselves with the same
     * extras.
     */
    static Intent newIntent(Context context, Class<? extends OtherGroupMembersFragment> page, String groupNumber,
                            String groupName, ArrayList<String> filterIds) {
        return NormalActivity.createFragmentIntent(context, page)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putStringArrayListExtra("filter_ids", filterIds);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            filterIds = args.getStringArrayList("filter_ids");
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.add_group_member_from_other_group;
    }

    /** The groups to pick from: every group of the user but the target. */
    protected List<ContentQueries.GroupInfo2> loadGroups() {
        List<ContentQueries.GroupInfo2> list = new ArrayList<>();
        // Queried for the current user; a null result gives an empty list.
        List<ContentQueries.GroupInfo2> all = ContentQueries.GroupInfo2.listGroups(getActivity(),
                ContentUris2.GroupUris.CONTENT_URI, getCurrentUserId());
        if (all != null) {
            for (ContentQueries.GroupInfo2 g : all) {
                // Groups are compared by number, so only the group whose number equals the
                // target's is left out.
                if (!StringUtils.isEqual(g.getNumber(), groupNumber)) {
                    list.add(g);
                }
            }
        }
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared before refilling, so a repeated onActivityCreated does not list the groups
        // twice.
        groups.clear();
        groups.addAll(loadGroups());
        List<String> names = new ArrayList<>();
        for (ContentQueries.GroupInfo2 g : groups) {
            names.add(StringUtils.nullToEmpty(g.getName()));
        }
        // Names were added in the same order as groups, so an adapter position, once header rows
        // are subtracted, indexes groups.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows; with one header, position 3 maps to index 2.
        int index = position - listView.getHeaderViewsCount();
        // Taps on header or footer rows, or outside the list, are ignored.
        if (index < 0 || index >= groups.size()) {
            return;
        }
        ContentQueries.GroupInfo2 from = groups.get(index);
        Intent intent = NormalActivity.createFragmentIntent(getActivity(), SelectOtherGroupMembersFragment.class)
                .putExtra("group_id", from.getGroupId())
                .putExtra("group_number", from.getNumber())
                .putExtra("group_name", from.getName())
                .putExtra("group_type", from.getType())
                .putExtra("to_group_number", groupNumber)
                .putExtra("to_group_name", groupName)
                .putExtra("multi_select", true)
                .putStringArrayListExtra("filter_ids", filterIds);
        // The same request code is matched in onActivityResult to recognise the picker's reply.
        startActivityForResult(intent, 4107);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4107 && resultCode == Activity.RESULT_OK) {
            // A successful pick is handed on as is, and a missing data intent is replaced by an
            // empty one.
            finishWithResult(data != null ? data : new Intent());
            return;
        }
        // Cancelled picks and other request codes go to the base class, and this page stays open.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
