package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.QrCodeDetailFragment;
import cn.soldalix.groups.utils.NormalActivityUtil;

/**
 * 邀请加入群组
 * <p>
 * The group's invitation page, opened from the add-members and add-parent screens and the group
 * and school info pages: the group's QR code card, shared (WeChat, QQ) as an invitation to join.
 */
public class GroupInvitationFragment extends QrCodeDetailFragment {

    public static Intent newIntent(Context context, String groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, GroupInvitationFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createIntent(Context context, String groupNumber) {
        return newIntent(context, groupNumber);
    }
}
