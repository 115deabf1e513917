/*
 * Builds the intent for the detail page of a teacher appraisal that a parent sees. The message is
 * shown through ViewMessageFragment.
 */
package app.core.module.teacherappraisal;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A teacher appraisal (type 1178) seen by a parent: its detail, as ViewMessageFragment shows messages.
 */
@FragmentName("PublishAssetsTransferFragment")
public class PublishAssetsTransferFragment extends ViewMessageFragment {

    /**
     * The record text goes under text and the group number under group_id, while extension keeps
     * its own key.
     */
    public static Intent newIntent(Context context, String msgId, String record, String extension, String groupNumber) {
        return NormalActivity.createIntent(context, PublishAssetsTransferFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("text", record)
                .putExtra("extension", extension)
                .putExtra("group_id", groupNumber);
    }
}
