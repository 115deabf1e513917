/*
 * Sends a "confirm" message action for one student on one publication, and closes with a result
 * once the server answers with code 1. putArgs writes four extras that onCreate reads back into
 * the protected fields. onViewCreated shows the student and wires the button to confirm, which
 * builds the Message and disables the button. handleResponse then either finishes or enables the
 * button again. Subclasses override only getMessageType and getTitleResId, so other publication
 * types reuse the same flow.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * A teacher confirms, after scanning a freshman's code, that the freshman got the school clothing
 * of a publication (type 1358). The confirmation is the message action "confirm" on the
 * publication, naming the student and the confirming teacher.
 */
@FragmentName("ClothingConfirmFragment")
public class ClothingConfirmFragment extends BaseFragment {

    /**
     * publishId and studentId are required by confirm; teacherId and studentName may be empty.
     */
    protected String publishId;
    protected String studentId;
    protected String teacherId;
    protected String studentName;
    private View confirmButton;

    /**
     * Passes null as the name, so this page shows the student id; a subclass factory can pass a
     * name instead.
     */
    public static Intent createIntent(Context context, String publishId, String studentId, String teacherId) {
        return putArgs(NormalActivity.createIntent(context, ClothingConfirmFragment.class), publishId, studentId,
                teacherId, null);
    }

    /**
     * These keys must match the ones onCreate reads back. A missing key leaves its field null, and
     * for the two required ids confirm then stops with a tip.
     */
    protected static Intent putArgs(Intent intent, String publishId, String studentId, String teacherId,
                                    String studentName) {
        return intent.putExtra("publish_id", publishId)
                .putExtra("student_id", studentId)
                .putExtra("teacher_id", teacherId)
                .putExtra("student_name", studentName);
    }

    /** The type of the publication confirmed. */
    protected String getMessageType() {
        return "1358";
    }

    protected int getTitleResId() {
        return R.string.clothing_confirm_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            publishId = args.getString("publish_id");
            studentId = args.getString("student_id");
            teacherId = args.getString("teacher_id");
            studentName = args.getString("student_name");
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.welcome_confirm;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(getTitleResId());
        TextView studentText = view.findViewById(R.id.student);
        // An empty name falls back to the id, and a null id shows as empty text.
        studentText.setText(StringUtils.isEmpty(studentName) ? StringUtils.nullToEmpty(studentId) : studentName);
        confirmButton = view.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * A code without a publication or student confirms nothing.
     */
    protected void confirm() {
        if (StringUtils.isEmpty(publishId) || StringUtils.isEmpty(studentId)) {
            showToastText(R.string.scan_code_review_tip);
            return;
        }
        Message msg = new Message();
        msg.setType(getMessageType());
        // Long.valueOf throws NumberFormatException when publishId is not a plain number; the
        // teacher id below behaves the same way.
        msg.setId(Long.valueOf(publishId));
        msg.setSubType("confirm");
        // The student id travels as the message content, not as a separate field.
        msg.setContent(studentId);
        // Without a teacher id the sender is left unset on the message.
        if (!StringUtils.isEmpty(teacherId)) {
            msg.setFromUserId(Long.valueOf(teacherId));
        }
        // Stops a second tap from sending a second action while the first is pending; only the
        // failure branch of handleResponse enables it again.
        confirmButton.setEnabled(false);
        showLoadingRes(R.string.submitting_data, false);
        MessageManager.getInstance(getAppContext()).sendAction(msg, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        dismissLoading();
        // Only code 1 counts as success; a null body or any other code keeps the page open with
        // the error shown.
        BaseResp2 resp = (BaseResp2) response.getData();
        if (resp != null && resp.getCode() == 1) {
            showToastText(R.string.welcome_confirmed);
            finishWithResult(createResultIntent());
        } else {
            confirmButton.setEnabled(true);
            showResponseError(response);
        }
    }
}
