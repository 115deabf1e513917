/*
 * Callback interfaces for item views: clicks and value input, and a child reporting its selected
 * value.
 */
package cn.soldalix.groups.ui.view;

import android.view.View;

public interface ItemCallbacks {
    interface ViewEventListener {
        void onViewClicked(View view);
        void onViewInput(View view, int data, char value);
    }

    interface ChildSelectionListener {
        void onChildSelected(ItemCallbacks itemView, int selectedValue);
    }
}
