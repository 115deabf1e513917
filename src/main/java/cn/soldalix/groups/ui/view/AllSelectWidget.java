/*
 * A row with a checkbox and a select-all or unselect-all title, inflated into itself by every
 * constructor. A click only flips an internal flag and reports it to the listener. The checkbox
 * and title change only through setAllSelected, so the owner must call it to keep the display in
 * step.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.UIAction;

public class AllSelectWidget extends LinearLayout implements View.OnClickListener{

    private View groupView;
    private CheckBox checkBox;
    private TextView titleText;
    private boolean selected = false;

    public AllSelectWidget(Context context) {
        super(context);
        initView(context);
    }

    public AllSelectWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AllSelectWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * attachToRoot is true, so the layout's views become children of this widget and findViewById
     * finds them here.
     */
    private void initView(Context context) {
        LayoutInflater
                .from(context)
                .inflate(R.layout.select_all_members_view, this, true);

        groupView = findViewById(R.id.group);
        groupView.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        titleText = (TextView) findViewById(R.id.text);
        titleText.setText(R.string.select_all);

        UIAction.setBackgroundResourceKeepPadding(groupView, R.drawable.bg_input_line_divider_none);
    }

    private AllSelectStateListener listener;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.group) {
            // Flips the flag without touching the checkbox or the title.
            selected = !selected;
            if (listener != null) {
                listener.onAllSelectChanged(selected);
            }
        }
    }

    /**
     * Also resets the flag, so the next click toggles from this state.
     */
    public void setAllSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            titleText.setText(R.string.un_select_all);
            checkBox.setChecked(true);
        } else {
            titleText.setText(R.string.select_all);
            checkBox.setChecked(false);
        }
    }

    public void setAllSelectStateListener(AllSelectStateListener listener) {
        this.listener = listener;
    }

    public interface AllSelectStateListener {
        void onAllSelectChanged(boolean selected);
    }
}
