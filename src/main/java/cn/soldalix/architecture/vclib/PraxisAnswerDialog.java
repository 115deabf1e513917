/*
 * Keeps the text and mode set by setContent, and builds a fresh AlertDialog with a single OK
 * button on each show, titled according to the mode.
 */
package cn.soldalix.architecture.vclib;

import android.app.AlertDialog;
import android.content.Context;

import cn.soldalix.groups.R;

/**
 * Shows a question's right answer (mode 1) or its explanation (mode 2) during in-class practice.
 */
public class PraxisAnswerDialog {

    public static final int MODE_ANSWER = 1;
    public static final int MODE_EXPLAIN = 2;

    private final Context context;
    private String content;
    /**
     * show gives the answer title if it runs before setContent, and for any mode other than
     * MODE_EXPLAIN.
     */
    private int mode = MODE_ANSWER;
    private AlertDialog dialog;

    public PraxisAnswerDialog(Context context) {
        this.context = context;
    }

    public void setContent(String content, int mode) {
        this.content = content;
        this.mode = mode;
    }

    public void show() {
        // A dialog still on screen from an earlier show is dismissed first, so only one stays
        // visible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(mode == MODE_EXPLAIN ? R.string.praxis_explain_title : R.string.praxis_answer_title)
                .setMessage(content)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
