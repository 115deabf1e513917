/*
 * A bottom action bar that opens and closes a range-select panel, forwards screen, person and
 * praxis taps to an ActionListener, and toggles two checkboxes from their surrounding rows. Views
 * are looked up only in onFinishInflate, so the bar must come from a layout before clicks or
 * setActionPraxis can reach them. The praxis flag may be set before or after inflation, since both
 * paths apply it. Whenever the select panel is shown or hidden, the tool strip's background image
 * is swapped to match.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;

public class VcActionBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Drop-down panel shown by the range-select button; its visibility decides which background
     * toolView gets (pic_grounding1 while open, pic_grounding3 while closed).
     */
    private View selectView;

    private View toolView;

    private View praxisView;

    private CheckBox pcCheckBox;

    private CheckBox studentCheckBox;

    private ActionListener actionListener;

    /**
     * Kept so that a value set before inflation can still be applied to praxisView in
     * onFinishInflate.
     */
    private boolean praxisEnabled;

    public VcActionBar(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Range-select toggles the panel; the background is switched together with it so the strip
        // always matches the panel's state.
        if (id == R.id.action_rang_select) {
            if (selectView.getVisibility() == View.VISIBLE) {
                selectView.setVisibility(View.GONE);
                toolView.setBackgroundResource(R.drawable.pic_grounding3);
            } else {
                selectView.setVisibility(View.VISIBLE);
                toolView.setBackgroundResource(R.drawable.pic_grounding1);
            }
        } else if (id == R.id.action_screen) {
            selectView.setVisibility(View.GONE);
            toolView.setBackgroundResource(R.drawable.pic_grounding3);
            if (actionListener != null) {
                actionListener.onScreen();
            }
        } else if (id == R.id.action_person) {
            selectView.setVisibility(View.GONE);
            toolView.setBackgroundResource(R.drawable.pic_grounding3);
            if (actionListener != null) {
                actionListener.onPerson();
            }
        } else if (id == R.id.action_praxis) {
            selectView.setVisibility(View.GONE);
            toolView.setBackgroundResource(R.drawable.pic_grounding3);
            if (actionListener != null) {
                actionListener.onPraxis();
            }
        } else if (id == R.id.my_pc) {
            pcCheckBox.setChecked(!pcCheckBox.isChecked());
        } else if (id == R.id.student) {
            studentCheckBox.setChecked(!studentCheckBox.isChecked());
        }
    }

    @Override
    protected void onFinishInflate() {
        // Every view field is null until this runs, so onClick and the panel logic depend on
        // inflation having finished.
        super.onFinishInflate();
        selectView = findViewById(R.id.select_view);
        View pcBtn = findViewById(R.id.my_pc);
        pcBtn.setOnClickListener(this);
        pcCheckBox = (CheckBox) findViewById(R.id.pc_checkbox);
        // Clears any change or click listener on the PC checkbox at inflation; its state is
        // flipped from the my_pc row in onClick.
        pcCheckBox.setOnCheckedChangeListener(null);
        pcCheckBox.setOnClickListener(null);
        studentCheckBox = (CheckBox) findViewById(R.id.student_checkbox);
        View studentBtn = findViewById(R.id.student);
        studentBtn.setOnClickListener(this);

        findViewById(R.id.action_screen).setOnClickListener(this);
        findViewById(R.id.action_rang_select).setOnClickListener(this);
        findViewById(R.id.action_person).setOnClickListener(this);
        findViewById(R.id.action_praxis).setOnClickListener(this);

        praxisView = findViewById(R.id.action_praxis);
        // Applies a praxis flag that setActionPraxis stored before the view existed.
        if (praxisEnabled) {
            praxisView.setVisibility(View.VISIBLE);
        } else {
            praxisView.setVisibility(View.GONE);
        }

        toolView = findViewById(R.id.vc_tool);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setActionPraxis(boolean enabled) {
        praxisEnabled = enabled;

        // Before inflation praxisView is null, so only the flag is stored and onFinishInflate
        // applies it later.
        if (praxisView != null) {
            praxisView.setVisibility(praxisEnabled ? View.VISIBLE : View.GONE);
        }
    }

    public VcActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VcActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VcActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static interface ActionListener {

        void onScreen();

        void onPerson();

        void onPraxis();
    }
}
