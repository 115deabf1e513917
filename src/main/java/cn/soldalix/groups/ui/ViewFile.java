/*
 * Shows a file attachment in a ViewFileFragment created from the launching intent, and skips
 * authentication only when visitor mode is on. createIntent and createIntentWithDownload add only
 * the identifiers that are non-null, so the fragment finds missing keys rather than null values;
 * length is always written. The small setters add boolean flags and the app type, each returning
 * the intent for chaining.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewFileFragment;
import cn.soldalix.groups.utils.UIAction;

public class ViewFile extends MGBaseFragmentActivity {
    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    @Override
    protected boolean isSkipAuth() {
        // Authentication is skipped in visitor mode.
        return UserInfo.isVisitorEnabled();
    }

    public static ViewFileFragment getFragment(Intent intent) {
        return createFragment(ViewFileFragment.class, intent);
    }

    public static Intent createIntent(Context context, Uri attachmentUri, String attachmentTmpId) {
        Intent intent = new Intent(context, ViewFile.class);
        // CLEAR_TOP brings an existing viewer in the task back to the top instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (attachmentUri != null) {
            intent.putExtra("attachment_uri", attachmentUri);
        }
        if (attachmentTmpId != null) {
            intent.putExtra("attachment_id", attachmentTmpId);
        }
        return intent;
    }

    /**
     * Builds on createIntent and then adds the download uri, local uri, file name and length. For
     * example, a null localUri leaves local_uri absent while length is still stored.
     */
    public static Intent createIntentWithDownload(Context context, Uri uri,
                                                  String attachmentId, String downloadUri, String localUri,
                                                  String filename, long length) {
        Intent intent = createIntent(context, uri, attachmentId);
        if (downloadUri != null) {
            intent.putExtra("download_uri", downloadUri);
        }
        if (localUri != null) {
            intent.putExtra("local_uri", localUri);
        }
        if (filename != null) {
            intent.putExtra("filename", filename);
        }
        intent.putExtra("length", length);
        return intent;
    }

    public static Intent setFromVs(Intent intent, boolean fromVs) {
        return intent.putExtra("from_vs", fromVs);
    }

    public static Intent setFixLocalStatus(Intent intent, boolean fix) {
        return intent.putExtra("fix_local_status", fix);
    }

    public static Intent setSyncPlayTime(Intent intent, boolean sync) {
        return intent.putExtra("sync_play_time", sync);
    }

    public static Intent setAppType(Intent intent, String appType) {
        return intent.putExtra("appType", appType);
    }

    /**
     * While UIAction.isActivityFragmentDirty returns true, the back press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }
}
