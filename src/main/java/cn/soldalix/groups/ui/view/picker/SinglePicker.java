/*
 * Single-wheel picker: every constructor inflates wheel_single, moves its header and wheel group
 * into this view, wires the one wheel and the buttons. It installs no adapter and ignores wheel
 * changes, leaving both to subclasses.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

/**
 * 单个控件基类
 */
public class SinglePicker extends PickerBase implements OnWheelChangedListener {

    /**
     * Created in initViews; subclasses set its adapter.
     */
    protected WheelNumTextView wheel;

    public SinglePicker(Context context) {
        super(context);
        initViews();
    }

    @Override
    public void onValueChanged(WheelNumTextView wheel, int oldValue, int newValue) {

    }

    /**
     * Called from every constructor, so the wheel and buttons exist as soon as construction ends.
     */
    protected void initViews() {
        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.wheel_single, null);

        View headerBar = root.findViewById(R.id.header);
        ((ViewGroup) headerBar.getParent()).removeView(headerBar);
        addView(headerBar);

        View wheelGroup = root.findViewById(R.id.widget_wheel_group);
        ((ViewGroup) wheelGroup.getParent()).removeView(wheelGroup);
        addView(wheelGroup);

        wheel = createWheel(this, R.id.widget_wheel_1, this, getResources());

        initButtons();
    }

    public SinglePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SinglePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SinglePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }
}
