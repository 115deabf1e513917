package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;

import java.util.ArrayList;

/**
 * The title bar of a screen. It shows a progress bar while something loads, and on a page that
 * scrolls under it, it fades from its transparent colour to the title colour as the page scrolls.
 */
public class TitleBar extends RelativeLayout {

    private ArrayList<ProgressBar> progressBars;
    private int transparentColor = Color.TRANSPARENT;
    private int titleColor;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleColor = getResources().getColor(R.color.title_bar_bg);
    }

    /**
     * Finds the progress bars among the children, once.
     */
    public ArrayList<ProgressBar> getProgressBars() {
        if (progressBars == null) {
            progressBars = new ArrayList<>();
            collect(this, progressBars);
        }
        return progressBars;
    }

    private static void collect(ViewGroup group, ArrayList<ProgressBar> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ProgressBar) {
                out.add((ProgressBar) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, out);
            }
        }
    }

    /**
     * Hides the right text button of the bar; the right image button, a page's send button, stays
     * (PublishEvaluateContentFragment hides the actions and sends with it).
     */
    public void hideRightActions() {
        View button = findViewById(R.id.title_right_btn);
        if (button != null) {
            button.setVisibility(GONE);
        }
    }

    public void setProgressBarVisible(boolean visible) {
        for (ProgressBar bar : getProgressBars()) {
            bar.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * The colour the bar has while the page is not scrolled.
     */
    public void setColorTransparent(int color) {
        this.transparentColor = color;
        setBackgroundColor(color);
    }

    /**
     * Blends from the transparent colour to the title colour by |offset| / range.
     */
    public void setScrollOffset(int range, int offset) {
        setBackgroundColor(computeBackgroundColor(range, offset));
    }

    /** The bar's colour at an offset of a scroll range, as setScrollOffset gives it. */
    public int computeBackgroundColor(int range, int offset) {
        float f = range <= 0 ? 1f : Math.min(1f, Math.abs(offset) / (float) range);
        return blend(transparentColor, titleColor, f);
    }

    private static int blend(int from, int to, float f) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }
}
