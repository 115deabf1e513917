package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Questionnaire survey: the publish screen of message type 1158 (PublishMessage.newFragment),
 * also opened from a survey message card with its msg_id and group_number.
 */
@FragmentName("SurveyFragment")
public class SurveyFragment extends SurveyEditFragment {

    @Override
    protected int getTitleResId() {
        return R.string.survey_title;
    }
}
