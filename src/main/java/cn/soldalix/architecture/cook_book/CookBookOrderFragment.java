/*
 * Builds the intent that opens one cook book message's detail in NormalActivity; the screen itself
 * is the inherited message view.
 */
package cn.soldalix.architecture.cook_book;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A cook book message ordered by several: its detail, as ViewMessageFragment shows messages.
 */
@FragmentName("CookBookOrderFragment")
public class CookBookOrderFragment extends ViewMessageFragment {

    public static Intent newIntent(Context context, Message bean, String groupId, String groupNumber, String groupName, String groupType) {
        // bean must be non-null. Its id is sent as a string (id 42 becomes "42"), together with
        // the group fields the detail reads.
        return NormalActivity.createIntent(context, CookBookOrderFragment.class)
                .putExtra("msg_id", String.valueOf(bean.getId()))
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("group_name", groupName);
    }
}
