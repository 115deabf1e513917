package cn.soldalix.architecture.crm.purchase;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.comm.MessageEditFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Edits a published purchase message (type 1238): its text is loaded by id and sent back updated.
 */
@FragmentName("PurchaseEditFragment")
public class PurchaseEditFragment extends MessageEditFragment {

    public static Intent newIntent(Context context, String groupNumber, String groupId, String classId, String groupType, String msgId) {
        return putArgs(createIntent(context, PurchaseEditFragment.class), groupNumber, groupId, classId, groupType, msgId);
    }

    @Override
    protected int getTitleResId() {
        return R.string.edit_purchase_title;
    }
}
