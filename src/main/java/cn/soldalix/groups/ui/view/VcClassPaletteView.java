/*
 * A palette strip that inflates its own layout in the constructor and forwards clicks on its
 * open-doodle, paint and clear buttons to an OnPaletteClickListener. Because inflation happens in
 * the constructor, the getters return live views as soon as the object exists. The open-doodle
 * callback is given the doodle bar's current visibility, so the listener can decide whether to
 * show it or hide it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

public class VcClassPaletteView extends LinearLayout implements View.OnClickListener {

    private View doodleBarView;

    private View openDoodleView;

    private View paintView;

    private View clearView;

    private OnPaletteClickListener listener;
    private Context context;

    public VcClassPaletteView(Context context) {
        // Both shorter constructors chain down to the three-argument one, so every creation path
        // inflates the layout.
        this(context, null);
    }

    public VcClassPaletteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcClassPaletteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromContext(context, attrs);
    }

    /**
     * Inflates in_class_palette_view into this layout and then wires the buttons; initViews
     * depends on the inflated children being present.
     */
    private void initFromContext(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.in_class_palette_view, this);
        initViews();
    }

    public View getDoodleBarView() {
        return doodleBarView;
    }

    public View getOpenDoodleView() {
        return openDoodleView;
    }

    public View getPaintView() {
        return paintView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.open_doodle) {
            // Passes the visibility the doodle bar has before any change, for example View.GONE,
            // so the listener can choose to show it.
            listener.onOpenDoodleClick(doodleBarView.getVisibility());
        } else if (id == R.id.paint) {
            listener.onPaintClick();
        } else if (id == R.id.clear) {
            listener.onClearClick();
        }
    }

    public void setOnVcClassPaletteViewClick(OnPaletteClickListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        openDoodleView = findViewById(R.id.open_doodle);
        doodleBarView = findViewById(R.id.doodle_bar);
        paintView = findViewById(R.id.paint);
        clearView = findViewById(R.id.clear);

        openDoodleView.setOnClickListener(this);
        paintView.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    public static interface OnPaletteClickListener {
        void onOpenDoodleClick(int visibility);

        void onPaintClick();

        void onClearClick();

    }
}
