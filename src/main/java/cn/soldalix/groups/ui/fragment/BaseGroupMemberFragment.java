package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;

import java.util.ArrayList;

/**
 * The member list of GroupMembersFragment as a picker: subclasses mark members, show the
 * selection and hand it back through finishSelection. The adapters and grid items are those of
 * the member list.
 */
public abstract class BaseGroupMemberFragment extends GroupMembersFragment {

    /** The member grid's adapter, for pickers that draw their own cells. */
    public class BaseGridAdapter extends GroupMembersGridAdapter {

        public BaseGridAdapter(Context context, String selfNumber) {
            super(context, selfNumber);
        }
    }

    /** Views of a grid cell: the avatar and the name. */
    public class BaseGridViewHolder {
        public ImageView iconView;
        public TextView nameView;
    }

    /** The member list's adapter, with its section rows and select mode. */
    public static class BaseListAdapter extends GroupMembersListAdapter {

        public BaseListAdapter(Context context) {
            super(context);
        }
    }

    /** An action cell below the members, such as "select all". */
    protected class FooterItem extends GridItem {
    }

    /** Hands the chosen members back; selectAll tells that every member was chosen. */
    protected abstract void finishSelection(ArrayList<GroupRelationInfo> selection, boolean selectAll);

    /** Called after each change of the selection. */
    protected void onSelectionChanged() {
    }

    /** Tells the user what to select, when a confirm came with nothing selected. */
    protected void showSelectTip() {
    }

    protected void onMemberClick(int position, GroupRelationInfo member, View view) {
    }

    /** A tap on a member cell of the grid. */
    public void onSelectItemClick(View view, int position, GroupRelationInfo member) {
        onMemberClick(position, member, view);
    }

    /** A tap on an action cell of the grid. */
    public void onItemClick(View view, int position) {
    }
}
