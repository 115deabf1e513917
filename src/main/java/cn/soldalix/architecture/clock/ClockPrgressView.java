/*
 * Builds its own children in code: a vertical stack of the name, an 8 dp bar holding three
 * coloured parts, and a row of three count labels whose text colours match the parts. setProgress
 * changes only the layout weights of the bar's parts, so the bar's LinearLayout shares its width
 * among them in proportion. setUserName and setCountTexts only fill labels. Parts and labels use
 * the indexes 0 to 2 in the order of COLORS.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A person's clock-in progress: the name, a bar split in three parts by share, and the three
 * counts under it. The parts are drawn green, amber and grey, in the order given.
 */
public class ClockPrgressView extends LinearLayout {

    /**
     * Index i colours both bar part i and count label i.
     */
    private static final int[] COLORS = {Color.rgb(0x2E, 0x9E, 0x5B), Color.rgb(0xF0, 0xA0, 0x20), Color.rgb(0xB0, 0xB0, 0xB0)};

    private final TextView nameText;
    private final LinearLayout bar;
    private final TextView[] countTexts = new TextView[3];

    public ClockPrgressView(Context context) {
        this(context, null);
    }

    public ClockPrgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameText = new TextView(context);
        nameText.setTextColor(Color.rgb(0x22, 0x22, 0x22));
        addView(nameText);
        bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        // Converts 8 dp to pixels and truncates, e.g. a density of 2.0 gives 16 px.
        int barHeight = (int) (8 * getResources().getDisplayMetrics().density);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        LinearLayout counts = new LinearLayout(context);
        counts.setOrientation(HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            android.view.View part = new android.view.View(context);
            part.setBackgroundColor(COLORS[i]);
            // With width 0 and weight 0, a part takes no space until setProgress gives it a
            // weight.
            bar.addView(part, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0f));
            TextView count = new TextView(context);
            count.setTextColor(COLORS[i]);
            count.setGravity(Gravity.CENTER);
            // Each label has weight 1, so each takes a third of the row whatever the shares.
            counts.addView(count, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            countTexts[i] = count;
        }
        addView(counts);
    }

    public void setUserName(String name) {
        nameText.setText(name);
    }

    /**
     * Each part takes its share of the bar's width; the shares normally sum to 1.
     */
    public void setProgress(float first, float second, float third) {
        float[] shares = {first, second, third};
        for (int i = 0; i < 3; i++) {
            // Relies on the bar's children being exactly the three parts added in the constructor,
            // in the same order.
            android.view.View part = bar.getChildAt(i);
            LayoutParams lp = (LayoutParams) part.getLayoutParams();
            // A NaN share, such as 0/0 from a zero total, becomes 0. The weights act as ratios:
            // shares 0.5, 0.25 and 0.25 on a 400 px bar give parts of 200, 100 and 100 px.
            lp.weight = Float.isNaN(shares[i]) ? 0f : shares[i];
            part.setLayoutParams(lp);
        }
    }

    public void setCountTexts(String first, String second, String third) {
        countTexts[0].setText(first);
        countTexts[1].setText(second);
        countTexts[2].setText(third);
    }
}
