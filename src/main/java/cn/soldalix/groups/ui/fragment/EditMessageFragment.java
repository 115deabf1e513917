/*
 * Shows an empty EditText and, on confirm, sends a type 121601 Message. The message carries the
 * text as content, along with the group, the optional category and the original message id.
 * newIntent packs the ids into extras, and onClick reads them back as arguments. Any response
 * closes the screen.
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
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * Edits the text of a sent message of a category (type 121601, BaseMessageFragment's edit menu):
 * the message is sent again under its own id with the new text.
 */
@FragmentName("EditMessageFragment")
public class EditMessageFragment extends BaseFragment2 implements View.OnClickListener {

    private EditText input;

    /**
     * msgId must be a decimal long string. categoryId may be null or empty.
     */
    public static Intent newIntent(Context context, String categoryId, String msgId, String groupNumber,
                                   String groupId, String classId, boolean edit) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, EditMessageFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("class_id", classId);
        intent.putExtra("edit", edit);
        return intent;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field starts empty; the old text is not copied in.
        input = new EditText(inflater.getContext());
        return input;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.edit);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            finishSelf();
        } else if (v.getId() == R.id.title_right_img_btn) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            // Input of only spaces is empty after trimming, so nothing is sent and the screen
            // stays open.
            String text = input.getText().toString().trim();
            if (StringUtils.isEmpty(text)) {
                return;
            }
            Message message = new Message();
            message.setType("121601");
            message.setGroupNumber(args.getString("group_number"));
            message.setGroupId(args.getString("group_id"));
            String categoryId = args.getString("category_id");
            // A missing or empty category_id leaves the category id unset. Otherwise it must parse
            // as a long.
            if (!StringUtils.isEmpty(categoryId)) {
                message.setCategoryId(Long.valueOf(categoryId));
            }
            // The text goes into content, whereas DeadlineEditFragment puts its text into data.
            message.setContent(text);
            Utility.fillMessageSender(message);
            // Reusing msg_id ties the send to the existing message. A missing or non-numeric id
            // throws NumberFormatException.
            message.setMsgId(Long.valueOf(args.getString("msg_id")));
            showLoading(R.string.loading_data);
            MessageManager.getInstance(MGApp.getInstance()).sendMessage(message, getUserId(), getResponseListener());
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Any reply, success or failure, ends the loading indicator and closes the screen without
        // a result.
        dismissLoading();
        finishSelf();
    }
}
