package app.module.ui.meeting;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.comm.MessageEditFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Edits a published meeting invitation (type 1040): its text is loaded by id and sent back updated.
 */
@FragmentName("InvitationEditFragment")
public class InvitationEditFragment extends MessageEditFragment {

    public static Intent newIntent(Context context, String groupNumber, String groupId, String classId, String groupType, String msgId) {
        return putArgs(createIntent(context, InvitationEditFragment.class), groupNumber, groupId, classId, groupType, msgId);
    }

    @Override
    protected int getTitleResId() {
        return R.string.edit_invitation_title;
    }
}
