/*
 * Builds a key label and a value label in code: the key takes the width the value leaves, and
 * bindData shows null as empty text.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row that shows an approval step's signing setting: its name and its value.
 */
public class ApprovalSignSettingView extends LinearLayout {

    private final TextView keyView;
    private final TextView valueView;

    public ApprovalSignSettingView(Context context) {
        this(context, null);
    }

    public ApprovalSignSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        keyView = new TextView(context);
        valueView = new TextView(context);
        // Zero width with weight 1 makes the key fill whatever space the wrapped value does not
        // use.
        addView(keyView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindData(String key, String value) {
        keyView.setText(key == null ? "" : key);
        valueView.setText(value == null ? "" : value);
    }
}
