/*
 * Reuses MessageEditFragment's loading, editing and saving, changing only the intent and the
 * title. The notice comes whole as "json", so no load by id is needed.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Edits a notice of an official account; the notice comes whole as JSON.
 */
@FragmentName("EditNoticeFragment")
public class EditNoticeFragment extends MessageEditFragment {

    public static Intent createIntent(Context context, String groupType, String groupId, String groupName, String json) {
        // The group number and message id are passed as null; showMessage fills them from the
        // notice's group id and its id.
        return putArgs(createIntent(context, EditNoticeFragment.class), null, groupId, null, groupType, null)
                .putExtra("group_name", groupName)
                .putExtra("json", json);
    }

    @Override
    protected int getTitleResId() {
        return R.string.edit_notice_title;
    }
}
