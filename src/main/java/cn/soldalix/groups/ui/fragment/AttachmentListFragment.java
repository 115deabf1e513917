/*
 * Builds the intent that opens a message's attachment list inside NormalActivity. It reuses
 * ViewMessageFragment's detail screen, which reads the extras set here.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The attachments of a message: the message's detail, which lists them, as ViewMessageFragment shows messages.
 */
@FragmentName("AttachmentListFragment")
public class AttachmentListFragment extends ViewMessageFragment {

    /**
     * Note the keys: groupNumber is stored under "group_id". Of the arguments, the groupId
     * parameter alone is not put into the intent, and "editable" passes through as a boolean.
     */
    public static Intent newIntent(Context context, String categoryId, String msgId, String groupNumber, String groupId, String groupName, boolean editable) {
        return NormalActivity.createIntent(context, AttachmentListFragment.class)
                .putExtra("category_id", categoryId)
                .putExtra("msg_id", msgId)
                .putExtra("group_id", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("editable", editable);
    }
}
