package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The input of a fill-in-the-blank answer.
 */
public class CompletionInputView extends EditText {

    public CompletionInputView(Context context) {
        super(context);
    }

    public CompletionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told when the typed answer changes.
     */
    public interface OnCompletionValueChangeListener {
        /** The typed answer of the question is now value. */
        default void onValueChanged(String questionId, String value) {
        }
    }
}
