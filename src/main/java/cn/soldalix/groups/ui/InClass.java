/*
 * Hosts the in-class screen. createIntent packs the group number, message id, cache file name,
 * message type, user type and challenger flag, and adds FLAG_ACTIVITY_CLEAR_TOP. When a new intent
 * is delivered to the running activity, onNewIntent hands it to the InClassFragment in
 * content_frame instead of building another fragment. A back press is held while UIAction reports
 * the fragment dirty.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.InClassFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 课堂
 *
 */
public class InClass extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupNumber, String msgId, String cacheName, boolean isChallengerMode,String messageType,String userType) {
        Intent intent = new Intent(context, InClass.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("cache_file_name",cacheName);
        // 顶到最上面
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message_type",messageType);
        intent.putExtra("user_type",userType);
        intent.putExtra("isChallengerMode",isChallengerMode);
        return intent;
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // super.onNewIntent does not replace getIntent(), so the new extras reach the fragment
        // only through handleNewIntent. The cast relies on content_frame holding an
        // InClassFragment.
        InClassFragment fragment = (InClassFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null && fragment.isAdded()) {
            fragment.handleNewIntent(intent);
        }
    }

    public static InClassFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(InClassFragment.class, intent);
    }
}
