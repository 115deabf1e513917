/*
 * Builds StateListDrawables that show one drawable for a given view state and a normal drawable
 * otherwise. Each method adds its state entry before the StateSet.WILD_CARD entry, because a
 * StateListDrawable uses the first matching entry and the wildcard matches every state.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import cn.soldalix.groups.R;

public class StateDrawableFactory {
    /**
     * selectedColor is a colour resource id. While the view is selected it shows a plain
     * ColorDrawable of that colour.
     */
    public static StateListDrawable createSelectedStateDrawable(Context context, Drawable normalDrawable, int selectedColor) {
        StateListDrawable selectedStateDrawable = new StateListDrawable();
        ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(selectedColor));
        selectedStateDrawable.addState(new int[]{android.R.attr.state_selected}, colorDrawable);
        selectedStateDrawable.addState(StateSet.WILD_CARD, normalDrawable);
        return selectedStateDrawable;
    }

	/**
	 * When pressed, the view shows a rounded bubble. The bubble is filled with the colour
	 * resource, has a half-dp white stroke, takes its corner radius from a dimension resource and
	 * is drawn at alpha 180 of 255, so what lies behind partly shows through.
	 */
	public static StateListDrawable createPressedBubbleDrawable(Context context, Drawable normalDrawable, int selectedColor) {
        StateListDrawable selectedStateDrawable = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.chat_bubble_left_margin_left));
		gradientDrawable.setStroke(UiUtils.dp2px(context, 0.5f), context.getResources().getColor(R.color.white));
		gradientDrawable.setColor(context.getResources().getColor(selectedColor));
		gradientDrawable.setAlpha(180);

        selectedStateDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable);
        selectedStateDrawable.addState(StateSet.WILD_CARD, normalDrawable);
        return selectedStateDrawable;
    }

    /**
     * Both arguments are drawable resource ids, loaded through Resources.getDrawable when this is
     * called.
     */
    public static StateListDrawable createPressedStateDrawable(Context context, int normalDrawable, int selectedDrawable) {
        StateListDrawable selectedStateDrawable = new StateListDrawable();
        selectedStateDrawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(selectedDrawable));
        selectedStateDrawable.addState(StateSet.WILD_CARD, context.getResources().getDrawable(normalDrawable));
        return selectedStateDrawable;
    }

}
