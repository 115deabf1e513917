/*
 * Summary-publishing screen that runs PublishMessageFragment's flow unchanged and only supplies
 * its own title, input-hint and empty-content toast strings.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 发布总结
 */
@FragmentName("PublishSummaryMessageFragment")
public class SignUpFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_track_summary_title;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.summary_content_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.summary_content_empty_toast;
    }
}
