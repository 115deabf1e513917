package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The voice input panel: what is recognised goes into the edit box at its cursor. The control
 * view (the bar's voice button) shows whether the panel is open.
 */
public class VoiceInputLayout extends LinearLayout {

    private EditText editText;
    private View controlView;

    public VoiceInputLayout(Context context) {
        this(context, null);
    }

    public VoiceInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setControllView(View view) {
        this.controlView = view;
        if (view != null) {
            view.setSelected(getVisibility() == VISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (controlView != null) {
            controlView.setSelected(visibility == VISIBLE);
        }
    }

    /**
     * Puts recognised text into the edit box at its cursor.
     */
    public void insertText(CharSequence text) {
        if (editText == null || text == null) {
            return;
        }
        int start = Math.max(0, editText.getSelectionStart());
        editText.getText().insert(start, text);
    }
}
