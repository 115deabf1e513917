package cn.soldalix.architecture.maintenance_worksheet;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The quote of a maintenance work order waiting for approval: the order's detail, as ViewMessageFragment shows messages.
 */
@FragmentName("ApprovalQuoteFragment")
public class ApprovalQuoteFragment extends ViewMessageFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber) {
        return NormalActivity.createIntent(context, ApprovalQuoteFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_id", groupNumber);
    }
}
