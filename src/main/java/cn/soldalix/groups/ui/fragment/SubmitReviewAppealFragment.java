/*
 * Text-input screen, built on InputTextFragment, for sending a grade appeal about a message.
 * createIntent packs the display settings and the appeal's message type, message id and group name
 * into a fragment intent. onCreate reads the three appeal values back, and onActivityCreated gets
 * the shared MessageManager. onSubmit checks the text, sends the appeal and closes the screen. The
 * message type decides which send method is used and which appeal field holds the text.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ReviewAppeal;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 成绩申诉
 */
@FragmentName("SubmitReviewAppealFragment")
public class SubmitReviewAppealFragment extends InputTextFragment {
    private MessageManager reviewService;
    private String messageType;
    private String msgId;
    private String groupName;

    /**
     * Only "msg_id", "group_name" and "message_type" are read back by this class; the other extras
     * are not read here.
     */
    public static Intent createIntent(Context context, String messageType, String title, String hint,
                                 String text, int toast, boolean detail,
                                 String msgId, String groupName) {
        return NormalActivityUtil.createFragmentIntent(context,
                SubmitReviewAppealFragment.class)
                .putExtra("hint", hint)
                .putExtra("detail", detail)
                .putExtra("toast", toast)
                .putExtra("text", text)
                .putExtra("message_type", messageType)
                .putExtra("title", title)
                .putExtra("msg_id", msgId)
                .putExtra("group_name", groupName);
    }

    @Override
    protected void onSubmit(View view, int id) {
        String text = inputEdit.getText().toString();
        // Empty input shows the emptyToastRes message and keeps the screen open.
        if (StringUtils.isEmpty(text)) {
            showToastText(emptyToastRes);
            return;
        }
        hideKeyboard(inputEdit);
        submitAppeal(text);
        // The screen closes as soon as submitAppeal returns, even though the fragment itself is
        // passed in as the listener.
        finishSelf();
    }

    /**
     * 提交成绩申诉
     * @param text 内容
     */
    private void submitAppeal(String text) {
        ReviewAppeal appeal = new ReviewAppeal();
        appeal.setMsgId(msgId);
        String currentUserId = getCurrentUserId();
        Message message = new Message();
        message.setMessageType(messageType);
        // For "1005", the current user is set as the student and the text goes into content. For
        // "1190", the text goes into appealContent and no student is set. Any other type sends
        // nothing, but the screen still closes.
        if ("1005".equals(messageType)) {
            appeal.setStudentId(currentUserId);
            appeal.setContent(text);
            // The target URI is built from the group name given in the arguments.
            reviewService.sendStudentReviewAppeal(message, appeal, currentUserId, MessageManager.buildGroupUri(groupName), this);
        } else if ("1190".equals(messageType)) {
            appeal.setAppealContent(text);
            reviewService.sendReviewAppeal(message, appeal, currentUserId, MessageManager.buildGroupUri(groupName), this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // reviewService is only set here, so a submit depends on onActivityCreated having run.
        reviewService = MessageManager.getInstance(getAppContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            msgId = bundle.getString("msg_id");
            groupName = bundle.getString("group_name");
            messageType = bundle.getString("message_type");
        }
    }
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the left image button and the right text button are handled; clicks on other views
        // do nothing.
        switch (id) {
            case R.id.title_left_img_btn:
                onTitleLeftClick(v, id);
                break;
            case R.id.title_right_btn:
                onTitleRightClick(v, id);
                break;
        }
    }

}
