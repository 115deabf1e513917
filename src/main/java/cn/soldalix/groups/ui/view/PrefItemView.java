package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * A settings row: the key on the left, the value on the right and an arrow when the row opens
 * something. The value can be a view of the page, which then moves into the row.
 */
public class PrefItemView extends LinearLayout {

    private final TextView keyView;
    private final LinearLayout valueContainer;
    private final TextView valueView;
    private final ImageView arrowView;

    public PrefItemView(Context context) {
        this(context, null);
    }

    public PrefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        keyView = new TextView(context);
        keyView.setId(R.id.key);
        keyView.setTextColor(getResources().getColor(R.color.first_text_color));
        addView(keyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        valueContainer = new LinearLayout(context);
        valueContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addView(valueContainer, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new TextView(context);
        valueView.setId(R.id.value);
        valueView.setTextColor(0xFF999999);
        valueContainer.addView(valueView);
        arrowView = new ImageView(context);
        arrowView.setId(R.id.arrow);
        arrowView.setImageResource(R.drawable.ic_pref_arrow);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setKey(CharSequence key) {
        keyView.setText(key);
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }

    /**
     * Puts a view of the page in the value place of the row, instead of the value text.
     */
    public void setValueView(View view) {
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        valueContainer.removeAllViews();
        valueContainer.addView(view);
    }

    public void setArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? VISIBLE : GONE);
    }
}
