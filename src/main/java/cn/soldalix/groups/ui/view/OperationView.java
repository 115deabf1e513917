/*
 * Plain LinearLayout for a message's operations that adds no behaviour of its own. Its nested
 * Item.Callback interface declares no methods.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The operations offered under a message, one item each.
 */
public class OperationView extends LinearLayout {

    public OperationView(Context context) {
        super(context);
    }

    public OperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Item {
        interface Callback {
        }
    }
}
