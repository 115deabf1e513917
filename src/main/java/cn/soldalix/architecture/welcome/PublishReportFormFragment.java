package cn.soldalix.architecture.welcome;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a form notice to freshmen (type 1359).
 */
@FragmentName("PublishReportFormFragment")
public class PublishReportFormFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_report_form_title;
    }

    /**
     * The type from the intent, or 1359 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1359";
    }
}
