package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A freshman's arrival report (type 1355) while it is still open: the record as
 * StudentReportTrafficDetailFragment shows it.
 */
@FragmentName("StudentReportTrafficFragment")
public class StudentReportTrafficFragment extends StudentReportTrafficDetailFragment {

    public static Intent newIntent(Context context, String json) {
        return BaseFragment.createIntent(context, StudentReportTrafficFragment.class).putExtra("text", json);
    }
}
