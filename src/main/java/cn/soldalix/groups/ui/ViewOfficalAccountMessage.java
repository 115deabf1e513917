/*
 * Opens an official-account message in a ViewOfficalAccountMessageFragment built from the
 * launching intent, and skips authentication only in visitor mode. createIntent writes every extra
 * in one call: the group fields, message id, content_uri and the groupOperate flag. newIntent is
 * the same call under another name.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewOfficalAccountMessageFragment;

/**
 * 查看公众号消息
 */
public class ViewOfficalAccountMessage extends MGBaseFragmentActivity {

    @Override
    protected boolean isSkipAuth() {
        return UserInfo.isVisitorEnabled();
    }

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    public static ViewOfficalAccountMessageFragment getFragment(Intent intent) {
        return createFragment(ViewOfficalAccountMessageFragment.class, intent);
    }

    /**
     * The keys match those that ViewMessage writes, so groupOperate is stored under group_online,
     * the key that its setGroupOnline uses.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber,
                                      String groupType, String groupName, String msgId, Uri uri,boolean groupOperate) {
        return new Intent(context, ViewOfficalAccountMessage.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("group_name", groupName)
                .putExtra("msg_id", msgId)
                .putExtra("content_uri", uri)
                .putExtra("group_online",groupOperate);
    }
    // The names below are the ones the callers use; each writes the extras of the helper it calls.

    public static Intent newIntent(Context context, String groupId, String groupNumber,
                                   String groupType, String groupName, String msgId, Uri uri, boolean groupOperate) {
        return createIntent(context, groupId, groupNumber, groupType, groupName, msgId, uri, groupOperate);
    }
}
