/*
 * Edits meeting notes by reusing the survey editor. It only supplies the meeting-note title, the
 * toast shown for empty content and the input hint, and builds the title text from the title
 * resource.
 */
package app.meeting;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.SurveyEditFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 会议纪要
 */
@FragmentName("PublishMeetingNoteFragment")
public class PublishMeetingNoteFragment extends SurveyEditFragment {

    @Override
    protected String getTitleText() {
        return getString(getTitleResId());
    }

    @Override
    protected int getTitleResId() {
        return R.string.meeting_note_title;
    }

    @Override
    protected int getContentEmptyToastResId() {
        return R.string.summary_content_empty_toast;
    }

    @Override
    protected int getContentHintResId() {
        return R.string.summary_content_hint;
    }
}
