package cn.soldalix.groups.ui.view.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The members a MemberGrid shows, with their cell views.
 */
public interface Members {

    int getCount();

    Object getItem(int position);

    /**
     * Item types must stay below 3; 0 and 1 are the grid's slot cells.
     */
    int getItemViewType(int position);

    View getItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position);

    /**
     * The item types that this source draws itself.
     */
    int[] getVisibleTypes();
}
