package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Survey: the publish screen of message type 1035, opened by PublishMessage.newFragment.
 * Subclasses (the meeting note) change the title, the input hint and the empty-content toast
 * through the three resource hooks.
 */
@FragmentName("SurveyEditFragment")
public class SurveyEditFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.survey_edit_title;
    }

    protected String getTitleText() {
        return getString(getTitleResId());
    }

    @Override
    protected String getTitle() {
        return getTitleText();
    }

    protected int getContentEmptyToastResId() {
        return R.string.publish_message_err_empty_content;
    }

    protected int getContentHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected int getEmptyContentError() {
        return getContentEmptyToastResId();
    }

    @Override
    protected int getInputHintResId() {
        return getContentHintResId();
    }
}
