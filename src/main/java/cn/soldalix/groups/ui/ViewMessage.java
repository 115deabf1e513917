/*
 * Opens a single group message in a ViewMessageFragment created from the launching intent, and
 * skips authentication only in visitor mode. createIntent writes the group id, number, type and
 * name and the message id. The setters add group_online, force_reload and content_uri, with
 * setGroupUri and setShowSource delegating to them. The back press reaches the base class only
 * while UIAction reports the fragment not dirty.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 查看消息
 */
public class ViewMessage extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    public static ViewMessageFragment getFragment(Intent intent) {
        return createFragment(ViewMessageFragment.class, intent);
    }

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId) {
        return new Intent(context, ViewMessage.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("group_name", groupName)
                .putExtra("msg_id", msgId);
    }

   /**
    * Returns nothing, unlike the other setters, so it ends a chain.
    */
   public static void setGroupOnline(Intent intent, boolean online) {
        intent.putExtra("group_online", online);
   }

    /**
     * 是否强制重新获取数据源
     * @param intent 传入的 {@link Intent}
     * @param reload 是否重新加载
     * @return a {@link Intent}
     */
    public static Intent setForceReload(Intent intent, boolean reload) {
        return intent.putExtra("force_reload", reload);
    }

    /**
     * 设置内容资源标识符
     * @param intent 传入的 {@link Intent}
     * @return a {@link Intent}
     */
    public static Intent setContentUri(Intent intent, Uri contentUri) {
        return intent.putExtra("content_uri", contentUri);
    }

    @Override
    protected boolean isSkipAuth() {
        return UserInfo.isVisitorEnabled();
    }
    // The names below are the ones the callers use; each writes the extras of the helper it calls.

    public static Intent setGroupUri(Intent intent, Uri contentUri) {
        // setGroupUri writes content_uri, the same key as setContentUri.
        return setContentUri(intent, contentUri);
    }

    public static void setShowSource(Intent intent, boolean online) {
        // setShowSource writes group_online, the same key as setGroupOnline.
        setGroupOnline(intent, online);
    }
}
