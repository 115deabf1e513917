package display.adapt.app.auto.base;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the screen the context shows on.
 */
public final class DensityConverter {

    private DensityConverter() {
    }

    /** dp to whole pixels, rounded to the nearest: 258 dp at density 3 is 774 px. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
