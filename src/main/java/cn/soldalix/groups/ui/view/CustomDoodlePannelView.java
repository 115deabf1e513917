/*
 * Builds a two-row panel in code and keeps the chosen colour and pen size in one DoodleParams.
 * getDoodleParams hands out that object, and onToolChanged passes it along. Every button is a
 * TextView whose plain tag says what it is: "color", "size", or a tool number from "1" to "6"
 * taken from its position in TOOL_NAMES. Colour and size buttons carry their value under a second
 * tag, R.id.tag_position. onClick dispatches on the plain tag, updates params, highlights sticky
 * tools and tells the listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.doodle.DoodleParams;

/**
 * The tool panel of a doodle page: tools ("1" brush, "2" text, "3" rotate, "4" stamp, "5" undo,
 * "6" restore the original), pen colours and pen sizes. It keeps the chosen values in its
 * DoodleParams and reports each choice to its listener.
 */
public class CustomDoodlePannelView extends LinearLayout implements View.OnClickListener {

    public interface OnDoodleActionListener {
        void onColorChanged(int color);

        void onToolChanged(DoodleParams params, String tool);

        void onSizeChanged(float v);
    }

    /**
     * Order matters: entry i gets the tag String.valueOf(i + 1), which selectTool,
     * setRestoreOriginalEnable and onClick match against.
     */
    private static final int[] TOOL_NAMES = {R.string.doodle_tool_brush, R.string.doodle_tool_text,
            R.string.doodle_tool_rotate, R.string.doodle_tool_stamp, R.string.doodle_tool_undo,
            R.string.doodle_tool_restore};
    private static final int[] COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFF212121};
    private static final int[] SIZE_NAMES = {R.string.doodle_size_small, R.string.doodle_size_medium,
            R.string.doodle_size_large};
    /**
     * Parallel to SIZE_NAMES: index i of each array makes one size button.
     */
    private static final float[] SIZE_UNITS = {2f, 4f, 8f};

    private final DoodleParams params = new DoodleParams();
    private final LinearLayout toolRow;
    private final LinearLayout optionRow;
    private OnDoodleActionListener listener;

    public CustomDoodlePannelView(Context context) {
        this(context, null);
    }

    public CustomDoodlePannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);
        // The first colour and the middle size are set before any tap, so the params hold usable
        // values even if the user never chooses.
        params.colorValue = COLORS[0];
        params.sizeUnits = SIZE_UNITS[1];
        // The option row is added first, so it sits above the tool row in this vertical layout.
        optionRow = addRow();
        for (int color : COLORS) {
            TextView swatch = addButton(optionRow, "", "color");
            swatch.setBackgroundColor(color);
            // The colour is stored as a boxed Integer, which onClick casts back; the size tags
            // below are stored as boxed Floats the same way.
            swatch.setTag(R.id.tag_position, color);
        }
        for (int i = 0; i < SIZE_NAMES.length; i++) {
            TextView size = addButton(optionRow, context.getString(SIZE_NAMES[i]), "size");
            size.setTag(R.id.tag_position, SIZE_UNITS[i]);
        }
        toolRow = addRow();
        for (int i = 0; i < TOOL_NAMES.length; i++) {
            addButton(toolRow, context.getString(TOOL_NAMES[i]), String.valueOf(i + 1));
        }
        // Called after the tool row is built so findViewWithTag("6") can reach the restore button;
        // the button starts disabled.
        setRestoreOriginalEnable(false);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addButton(LinearLayout row, String text, String tag) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // pad is 8dp truncated to whole pixels, and margins are a quarter of it: at density 2.75,
        // pad is 22 and integer division gives margins of 5.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(this);
        // Zero width with weight 1 gives each button an equal share of its row's width.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(pad / 4, pad / 4, pad / 4, pad / 4);
        row.addView(button, lp);
        return button;
    }

    /**
     * Returns the live object that later taps keep changing, not a snapshot.
     */
    public DoodleParams getDoodleParams() {
        return params;
    }

    public void setOnDoodleActionListener(OnDoodleActionListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the tool as chosen, without telling the listener.
     */
    public void selectTool(String tool) {
        for (int i = 0; i < toolRow.getChildCount(); i++) {
            View child = toolRow.getChildAt(i);
            // Only tool-row children are visited, so colour and size buttons keep their own
            // backgrounds.
            child.setSelected(child.getTag().equals(tool));
            child.setBackgroundColor(child.isSelected() ? 0xFF616161 : Color.TRANSPARENT);
        }
    }

    /**
     * The restore tool works only while the picture has been marked before.
     */
    public void setRestoreOriginalEnable(boolean enable) {
        // findViewWithTag compares tags with equals, so the literal "6" matches the tag built by
        // String.valueOf(6).
        View restore = toolRow.findViewWithTag("6");
        if (restore != null) {
            restore.setEnabled(enable);
            restore.setAlpha(enable ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if ("color".equals(tag)) {
            // The plain tags "color" and "size" are checked first, so any other String tag is read
            // as a tool number.
            params.colorValue = (Integer) v.getTag(R.id.tag_position);
            if (listener != null) {
                listener.onColorChanged(params.colorValue);
            }
        } else if ("size".equals(tag)) {
            params.sizeUnits = (Float) v.getTag(R.id.tag_position);
            if (listener != null) {
                listener.onSizeChanged(params.sizeUnits);
            }
        } else if (tag instanceof String) {
            String tool = (String) tag;
            // Brush, text and stamp stay chosen; rotate, undo and restore act once.
            if ("1".equals(tool) || "2".equals(tool) || "4".equals(tool)) {
                selectTool(tool);
            }
            if (listener != null) {
                // Every tool tap reaches the listener, one-shot tools included; since selectTool
                // is skipped for those, the last sticky tool stays highlighted.
                listener.onToolChanged(params, tool);
            }
        }
    }
}
