/*
 * Adds a required title field to CreateTemplateFragment: its label depends on messageType,
 * bindTemplate fills it from the template message, and buildMessage rejects an empty title.
 */
package cn.soldalix.architecture.comm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 *  加入标题的创建基类
 *
 */
@FragmentName("CreateTemplateWithTitleFragment")
public class CreateTemplateTitleFragment  extends CreateTemplateFragment{
    /**
     * Filled from the template in bindTemplate and read in buildMessage, so both rely on
     * onViewCreated having run first.
     */
    private EditText titleEditText;

    @Override
    protected void bindTemplate() {
        super.bindTemplate();
        // A null template or message leaves the field unchanged.
        if (template != null) {
            Message message = template.message;
            if (message != null) {
                String title = message.getTitle();
                titleEditText.setText(title);
            }
        }
    }

    @Override
    protected Message buildMessage(boolean forSync) {
        // A null from the parent means its own checks failed, so the title is not read.
        Message body = super.buildMessage(forSync);
        if (body == null) {
            return null;
        }

        //标题
        String title = titleEditText.getText().toString().trim();
        // Text is trimmed first, so whitespace alone counts as empty: a toast is shown and null
        // returned, which also stops CreateTemplateCoverFragment because it checks for null.
        if (StringUtils.isEmpty(title)) {
            showToastText(R.string.input_title_hint);
            return null;
        }
        body.setTitle(title);
        return body;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //标题
        View titleView = view.findViewById(R.id.title);
        //标题
        TextView titleText = (TextView) titleView.findViewById(R.id.key);
        // Label follows messageType: "1006" and "1016" have their own strings, and any other type
        // gets the questionnaire title.
        if ("1006".equals(messageType)) {
            titleText.setText(R.string.notice_title);
        } else if ("1016".equals(messageType)) {
            titleText.setText(R.string.publish_school_notice_hint_title);
        } else {
            titleText.setText(R.string.questionnaire_title);
        }
        // The field's hint is the questionnaire title for every message type.
        titleEditText = (EditText) titleView.findViewById(R.id.value);
        //输入框提示信息
        titleEditText.setHint(R.string.questionnaire_title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.create_school_notice_template_layout;
    }
}
