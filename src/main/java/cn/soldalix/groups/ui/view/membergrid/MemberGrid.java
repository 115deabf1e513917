package cn.soldalix.groups.ui.view.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of members with up to two extra slot cells after them (flag bit 1: first slot, bit 2:
 * last slot, bit 4: slots hidden). The members come from a Members source; the slot cells are
 * built by an OtherItemViewFactory.
 */
public interface MemberGrid {

    int getFlags();

    void setFlags(int flags);

    Members getMembers();

    void setMembers(Members members);

    void setOnFlagChangeListener(FlagChangeListener listener);

    void setOnGridItemClickListener(OnGridItemClickListener listener);

    void setOtherItemViewFactory(OtherItemViewFactory factory);

    /**
     * Shows the current members and flags again.
     */
    void refresh();

    interface FlagChangeListener {
        void onFlagChanged(MemberGrid grid, int flags);
    }

    interface OnGridItemClickListener {
        /**
         * type is 0 or 1 for the slot cells, else the member's item type; data is the member, or
         * null for a slot.
         */
        boolean onGridItemClick(MemberGrid grid, int position, int type, View view, Object data);
    }

    interface OtherItemViewFactory {
        View getItemView(int position, int itemType, View convertView, LayoutInflater inflater, ViewGroup parent);
    }
}
