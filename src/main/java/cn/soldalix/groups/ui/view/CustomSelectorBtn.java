/*
 * Button whose background reacts to presses. It uses theme colours from UserInfo when both the
 * pressed colour and getColor2 are set, and the footer button drawables otherwise. Every
 * constructor calls applyBackground, which reads the shared UserInfo instance, so that instance
 * must exist when the button is built. Both paths build a StateListDrawable with a pressed entry
 * first, then an enabled entry, then an empty fallback.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

public class CustomSelectorBtn extends Button {
    public CustomSelectorBtn(Context context) {
        super(context);
        applyBackground();
    }

    public void applyBackground() {
        UserInfo userInfo = UserInfo.getInstance();
        String pressedColor = userInfo.getPressColor();
        String normalColor = userInfo.getColor2();
        if (StringUtils.isEmpty(pressedColor) || StringUtils.isEmpty(normalColor)) {
            setBackgroundDrawable(createStateDrawable(getContext(), R.drawable.bg_footer_btn_normal, R.drawable.bg_footer_btn_pressed));

        } else {
            setBackgroundColors(pressedColor, normalColor);
        }
    }

    public CustomSelectorBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public CustomSelectorBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();
    }

    public CustomSelectorBtn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyBackground();
    }

    public void setBackgroundColors(String pressedColor, String normalColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
        // values must be colour strings such as #RRGGBB.
        ColorDrawable colorPressedDrawable = new ColorDrawable(Color.parseColor(pressedColor));
        ColorDrawable colorNormalDrawable = new ColorDrawable(Color.parseColor(normalColor));

        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match, so pressed must come
        // before enabled, which matches almost all the time.
        bg.addState(new int[]{android.R.attr.state_pressed}, colorPressedDrawable);
        bg.addState(new int[]{android.R.attr.state_enabled}, colorNormalDrawable);
        // The empty state set matches any remaining case, such as a disabled button.
        bg.addState(new int[]{}, colorNormalDrawable);
        setBackgroundDrawable(bg);
    }

    /**
     * Takes the normal id before the pressed id, and orders the entries the same way as
     * setBackgroundColors.
     */
    public static StateListDrawable createStateDrawable(Context context, int normalId, int pressedId) {
        StateListDrawable bg = new StateListDrawable();

        // Pressed state
        Drawable pressed = context.getResources().getDrawable(pressedId);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);

        bg.addState(new int[]{android.R.attr.state_enabled}, context.getResources().getDrawable(normalId));

        // Normal state
        bg.addState(new int[]{}, context.getResources().getDrawable(normalId));

        return bg;
    }
}
