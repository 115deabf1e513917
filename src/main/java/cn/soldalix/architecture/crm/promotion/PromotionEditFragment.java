package cn.soldalix.architecture.crm.promotion;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.comm.MessageEditFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Edits a published promotion message: its text is loaded by id and sent back updated.
 */
@FragmentName("PromotionEditFragment")
public class PromotionEditFragment extends MessageEditFragment {

    public static Intent newIntent(Context context, String groupNumber, String groupId, String classId, String msgId) {
        return putArgs(createIntent(context, PromotionEditFragment.class), groupNumber, groupId, classId, null, msgId);
    }

    @Override
    protected int getTitleResId() {
        return R.string.edit_promotion_title;
    }
}
