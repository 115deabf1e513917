/*
 * Builds the intent that opens an already joined relay in NormalActivity. It copies the message id
 * and the group fields of a ParameterEntity into extras, and the inherited ViewMessageFragment
 * does all of the display.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A relay (type 1257) already joined: its detail, as ViewMessageFragment shows messages.
 */
@FragmentName("RelayTypeFragment")
public class RelayTypeFragment extends ViewMessageFragment {

    /**
     * The parameter must not be null, because every extra is read straight from its fields, and
     * mParentId is the field stored under "group_id".
     */
    public static Intent newIntent(Context context, ParameterEntity parameter) {
        return NormalActivity.createIntent(context, RelayTypeFragment.class)
                .putExtra("msg_id", parameter.messageId)
                .putExtra("group_id", parameter.mParentId)
                .putExtra("group_number", parameter.groupNumber)
                .putExtra("group_name", parameter.groupName)
                .putExtra("group_type", parameter.groupType);
    }
}
