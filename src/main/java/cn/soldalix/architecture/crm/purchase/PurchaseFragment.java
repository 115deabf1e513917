/*
 * Builds the intent that publishes a purchase request, carrying the group's info and message type
 * 1238, and supplies the page title; the publishing itself is done by PublishMessageFragment.
 */
package cn.soldalix.architecture.crm.purchase;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a purchase request (type 1238) to the group.
 */
@FragmentName("PurchaseFragment")
public class PurchaseFragment extends PublishMessageFragment {

    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName,
                                   String groupType) {
        Intent intent = NormalActivity.createIntent(context, PurchaseFragment.class);
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        // getMessageType also falls back to 1238, so an intent built elsewhere without this extra
        // publishes the same type.
        return intent.putExtra("message_type", "1238");
    }

    @Override
    protected int getTitleResId() {
        return R.string.purchase_title;
    }

    /**
     * The type from the intent, or 1238 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1238";
    }
}
