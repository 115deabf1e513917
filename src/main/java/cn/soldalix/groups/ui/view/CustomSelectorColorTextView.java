/*
 * Text view whose colour changes when it is selected or pressed. Those states use the colour from
 * UserInfo getColor2, or the text_pressed resource when there is no instance or no value, and
 * every other state uses first_text_color. Every constructor applies this colour list.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

public class CustomSelectorColorTextView extends TextView {
    public CustomSelectorColorTextView(Context context) {
        super(context);
        applyTextColor();
    }

    private android.content.res.ColorStateList createColorStateList(int normal, int pressed, int selected) {
        // The colours follow the order of the states, and ColorStateList picks the first matching
        // state set, so selected takes precedence over pressed.
        final int[] colors = new int[]{selected, pressed, normal};
        final int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_selected, android.R.attr.state_selected};
        // Pressed applies only while the view is enabled; a disabled view that is pressed gets the
        // normal colour.
        states[1] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        // The empty state set catches every state not matched above.
        states[2] = new int[]{};
        return new android.content.res.ColorStateList(states, colors);
    }

    public CustomSelectorColorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyTextColor();
    }

    private void applyTextColor() {
        final Resources resources = getContext().getResources();
        int color = resources.getColor(R.color.first_text_color);
        UserInfo userInfo = UserInfo.getInstance();
        int selectColor = resources.getColor(R.color.text_pressed);
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getColor2())) {
            // Color.parseColor throws IllegalArgumentException if the stored string is not a
            // colour it can parse.
            selectColor = Color.parseColor(userInfo.getColor2());
        }
        setTextColor(createColorStateList(color, selectColor, selectColor));
    }

    public CustomSelectorColorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTextColor();
    }

    public CustomSelectorColorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTextColor();
    }
}
