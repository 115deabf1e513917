/*
 * Abstract item-click listener base; its perform method always ends by throwing a
 * NullPointerException.
 */
package cn.soldalix.groups.ui.view;

import android.widget.AdapterView;

public abstract class ItemClickStub implements AdapterView.OnItemClickListener {

    public void perform() {
        throw null;
    }

    public interface ClickCallback {
    }
}
