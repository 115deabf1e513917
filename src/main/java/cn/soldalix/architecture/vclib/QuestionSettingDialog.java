/*
 * showFor parses the question from the message's extension, keeps both, and fills the views. The
 * OK click writes the fields back into the message and calls the listener. The views exist only
 * after onCreate, which Dialog runs on the first show, so showFor calls show() before touching
 * them. The checkbox enables the points and countdown boxes while it is checked and disables them
 * otherwise.
 */
package cn.soldalix.architecture.vclib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;

/**
 * Sets a lesson question's challenger mode, points and countdown. Saving writes them into the
 * question message's extension and tells the listener, which hands the mode on to the other
 * questions of the lesson.
 */
public class QuestionSettingDialog extends Dialog implements View.OnClickListener {

    public interface OnSettingChangedListener {
        void onSettingChanged(Message target, Question question, boolean challengerMode);
    }

    /**
     * Optional; when it is null, saving still updates the message but tells no one.
     */
    private OnSettingChangedListener listener;
    /**
     * Set by showFor and cleared by reset; onClick saves only while question is set.
     */
    private Message target;
    private Question question;
    private CheckBox modeCheck;
    private EditText pointsEdit;
    private EditText countdownEdit;

    public QuestionSettingDialog(Context context) {
        super(context);
    }

    public void setOnSettingChangedListener(OnSettingChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vc_question_setting_dialog);
        modeCheck = (CheckBox) findViewById(R.id.challenger_mode);
        pointsEdit = (EditText) findViewById(R.id.points);
        countdownEdit = (EditText) findViewById(R.id.countdown_time);
        findViewById(R.id.ok).setOnClickListener(this);
        // Points and countdown can be edited only in challenger mode.
        modeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pointsEdit.setEnabled(isChecked);
                countdownEdit.setEnabled(isChecked);
            }
        });
    }

    /** Shows the settings of the question that the message holds. */
    public void showFor(Message data, boolean challengerMode) {
        // An empty extension, or one that yields no question, ends here with a toast and the
        // dialog does not open.
        Question q = StringUtils.isEmpty(data.getExtension()) ? null : Question.fromJson(data.getExtension());
        if (q == null) {
            ToastUtil.showToast(getContext(), R.string.praxis_info_error);
            return;
        }
        target = data;
        question = q;
        // show() must come first, because on the first call it runs onCreate, which finds the
        // views used below.
        show();
        modeCheck.setChecked(challengerMode);
        pointsEdit.setText(StringUtils.nullToEmpty(q.points));
        countdownEdit.setText(StringUtils.nullToEmpty(q.countdownTime));
        // Set directly as well, since setChecked fires the listener only when the checked state
        // actually changes.
        pointsEdit.setEnabled(challengerMode);
        countdownEdit.setEnabled(challengerMode);
    }

    /** Forgets the question shown, so the next showFor starts clean. */
    public void reset() {
        target = null;
        question = null;
    }

    @Override
    public void onClick(View v) {
        // With no question set, for example after reset, OK just closes the dialog.
        if (question == null) {
            dismiss();
            return;
        }
        boolean mode = modeCheck.isChecked();
        // Turning challenger mode off clears points and countdown to null instead of keeping the
        // typed values.
        question.points = mode ? pointsEdit.getText().toString().trim() : null;
        question.countdownTime = mode ? countdownEdit.getText().toString().trim() : null;
        // The extension is replaced with the updated question's JSON before the listener runs, so
        // the listener sees the saved form.
        target.setExtension(question.toJson());
        if (listener != null) {
            listener.onSettingChanged(target, question, mode);
        }
        dismiss();
    }
}
