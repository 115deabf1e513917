/*
 * Collects one field of text and sends it as a reply message. The arguments give the title, the
 * hint, the starting text and the rules for an empty reply. The ok button builds a Message tied to
 * the replied message through its relation id and sends it under the current user. Whatever reply
 * the send gets closes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * A one-field reply to a message (the appeal of an evaluation, BaseMessageFragment): the typed
 * text is sent as a message of "msg_type" whose relation is the replied message.
 */
@FragmentName("ReplyInputFragment")
public class ReplyInputFragment extends BaseFragment2 implements View.OnClickListener {

    private EditText input;

    public static Intent newIntent(Context context, String msgType, String title, String hint, String text,
                                   int emptyTipRes, boolean allowEmpty, String msgId, String groupNumber) {
        // The appeal the message cards open is SubmitReviewAppealFragment's, which sends it by type.
        return SubmitReviewAppealFragment.createIntent(context, msgType, title, hint, text, emptyTipRes,
                allowEmpty, msgId, groupNumber);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole content is a single EditText built in code, with no layout file, and
        // onViewCreated and onClick both read it through this field.
        input = new EditText(inflater.getContext());
        return input;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments are read from an empty Bundle, so the title becomes empty and the hint
        // and text are null, rather than anything failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, StringUtils.nullToEmpty(args.getString("title")));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        input.setHint(args.getString("hint"));
        input.setText(args.getString("text"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            finishSelf();
        } else if (v.getId() == R.id.title_right_img_btn) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            String text = input.getText().toString().trim();
            // The text is trimmed before the check, so a reply of only spaces counts as empty. An
            // empty reply is refused with the empty_tip string unless allow_empty is set.
            if (StringUtils.isEmpty(text) && !args.getBoolean("allow_empty")) {
                ToastUtil.showToast(getActivity(), args.getInt("empty_tip"));
                return;
            }
            Message message = new Message();
            message.setType(args.getString("msg_type"));
            message.setGroupNumber(args.getString("group_number"));
            message.setRelationId(args.getString("msg_id"));
            message.setContent(text);
            // The sender fields are filled before the id is set and the loading box is shown.
            Utility.fillMessageSender(message);
            message.setMsgId(Long.valueOf(MessageManager.getMessage()));
            showLoading(R.string.loading_data);
            MessageManager.getInstance(MGApp.getInstance()).sendMessage(message, getUserId(), getResponseListener());
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Any reply, whatever its code, closes both the loading box and the screen.
        dismissLoading();
        finishSelf();
    }
}
