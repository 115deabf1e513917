/*
 * Publishes an enrollment message that requires a title on top of the parent publish screen.
 * buildMessage checks the title first, then lets the parent build the message and sets the title
 * on it; hasContent also counts a typed title.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 发布报名
 */
@FragmentName("PublishEnterFragment")
public class PublishEnterFragment extends PublishMessageFragment {
    
    private EditText titleEdit;

    @Override
    protected Message buildMessage(boolean normal) {
        if (titleEdit == null) {
            return null;
        }

        String noticeTitle = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(noticeTitle)) {
            showToastText(R.string.please_enroll_title_toast);
            return null;
        }

        // A null from the parent means its own validation failed, so no title is set.
        Message message = super.buildMessage(normal);
        if (message == null) {
            return null;
        }

        // 设置标题
        message.setTitle(noticeTitle);

        return message;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setBackground(view.findViewById(R.id.input_line), R.drawable.bg_input_line_divider);
        titleEdit = (EditText)view.findViewById(R.id.notice_title);
        titleEdit.setHint(R.string.enroll_title_hint);
    }

    @Override
    protected int getInputHintResId() {
        return R.string.enroll_content_hint;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_enroll;
    }

    @Override
    protected int getTitleResId() {
        return R.string.new_enroll_title;
    }

    @Override
    protected boolean hasContent() {
        return !StringUtils.isEmpty(titleEdit.getText().toString().trim())
                || super.hasContent();
    }

    @Override
    protected  int getEmptyContentError() {
        return R.string.please_enroll_content_toast;
    }
}
