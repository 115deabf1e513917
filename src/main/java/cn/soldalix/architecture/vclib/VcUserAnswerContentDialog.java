/*
 * showAnswer builds the message with describe and shows it in a new AlertDialog titled with the
 * student's name, first closing any dialog it showed before. A null item shows nothing.
 */
package cn.soldalix.architecture.vclib;

import android.app.AlertDialog;
import android.content.Context;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AnswerStats;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Shows what one student answered to an in-class question: the options or text given, the time
 * taken and whether it was right.
 */
public class VcUserAnswerContentDialog {

    private final Context context;
    private AlertDialog dialog;

    public VcUserAnswerContentDialog(Context context) {
        this.context = context;
    }

    public void showAnswer(AnswerStats.AnswerItem item) {
        if (item == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(StringUtils.nullToEmpty(item.userName))
                .setMessage(describe(context, item))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Builds the lines in order: one per option, then the time taken if there is one, then right
     * or wrong. For example, an option with no answer content, serial "A" and content "Red" gives
     * "A Red". A spendTime of "12" adds the formatted time line, and isCorrent 1 adds the
     * right-answer text while any other value adds the wrong one.
     */
    static String describe(Context context, AnswerStats.AnswerItem item) {
        StringBuilder sb = new StringBuilder();
        if (item.options != null) {
            for (QuestionOption option : item.options) {
                // Typed answer text wins over the option's serial number and content; trim drops
                // the space left over when either part is empty.
                String text = !StringUtils.isEmpty(option.getAnswerContent()) ? option.getAnswerContent()
                        : StringUtils.nullToEmpty(option.getSerialNumber()) + " " + StringUtils.nullToEmpty(option.getContent());
                sb.append(text.trim()).append('\n');
            }
        }
        if (!StringUtils.isEmpty(item.spendTime)) {
            sb.append(context.getString(R.string.praxis_spend_time_fmt, item.spendTime)).append('\n');
        }
        sb.append(context.getString(item.getIsCorrent() == 1 ? R.string.praxis_answer_right : R.string.praxis_answer_wrong));
        return sb.toString();
    }
}
