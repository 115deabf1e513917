/*
 * Opens video playback in a VideoPlayerFragment built from the launching intent, and skips the
 * base class's authentication because isSkipAuth returns true. The static helpers write the extras
 * that the fragment reads: path, title, attachment id and uri, app type, file id and several
 * flags. The alias methods at the end only delegate, so several names write the same key.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.VideoPlayerFragment;

public class VideoPlayer extends MGBaseFragmentActivity {
    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    @Override
    protected boolean isSkipAuth() {
        return true;
    }

    public static VideoPlayerFragment getFragment(Intent intent) {
        return createFragment(VideoPlayerFragment.class, intent);
    }

    /**
     * NEW_TASK lets this intent start from a context that is not an activity; the attachment
     * variants do not add it.
     */
    public static Intent createIntent(Context context, String path, String title) {
        Intent intent = new Intent(context, VideoPlayer.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * Writes path, title, attachment id, attachment uri and app type, and stores fix under
     * sync_play_time.
     */
    public static Intent createIntentWithAttachment(Context context, Uri attachmentUri,
                                                    String appType, String path, String title, String attachmentTmpId, boolean fix) {
        Intent intent = new Intent(context, VideoPlayer.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        intent.putExtra("attachment_id", attachmentTmpId);
        setSyncPlayTime(intent, fix);
        intent.putExtra("attachment_uri", attachmentUri);
        intent.putExtra("appType", appType);
        return intent;
    }

    public static Intent createIntentWithFileId(Context context, Uri attachmentUri, String appType,
                                                String path, String title, String attachmentTmpId, boolean fix, String fileId) {
        // Adds file_id to the attachment intent.
        Intent intent = createIntentWithAttachment(context, attachmentUri, appType, path, title, attachmentTmpId, fix);
        intent.putExtra("file_id", fileId);
        return intent;
    }

    public static Intent setLandscape(Intent intent, boolean landscape) {
        return intent.putExtra("landscape", landscape);
    }

    public static Intent setSyncPlayTime(Intent intent, boolean sync) {
        return intent.putExtra("sync_play_time", sync);
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be chained.
     */
    public static void setExtraUrl(Intent intent, String attachmentUrl) {
        intent.putExtra("extra_url", attachmentUrl);
    }

    public static Intent setLive(Intent intent, boolean live) {
        return intent.putExtra("is_live", live);
    }

    // The names below are the ones the callers use; each writes the extras VideoPlayerFragment reads.

    public static Intent newIntent(Context context, Uri attachmentUri, String appType, String path, String title,
                                   String attachmentTmpId, boolean fix) {
        return createIntentWithAttachment(context, attachmentUri, appType, path, title, attachmentTmpId, fix);
    }

    public static Intent createIntent(Context context, Uri attachmentUri, String appType, String path, String title,
                                      String attachmentTmpId, boolean fix) {
        return createIntentWithAttachment(context, attachmentUri, appType, path, title, attachmentTmpId, fix);
    }

    /** The URL that the watched time is reported to ("extra_url"). */
    public static void setWatchTimeUrl(Intent intent, String url) {
        setExtraUrl(intent, url);
    }

    /**
     * setRotatable, setMenuEnabled and setShowDownload all write sync_play_time, so whichever is
     * called last wins; setSeekLocked and setLocked likewise both write landscape.
     */
    public static Intent setRotatable(Intent intent, boolean sync) {
        return setSyncPlayTime(intent, sync);
    }

    public static Intent setMenuEnabled(Intent intent, boolean sync) {
        return setSyncPlayTime(intent, sync);
    }

    public static Intent setShowDownload(Intent intent, boolean sync) {
        return setSyncPlayTime(intent, sync);
    }

    public static Intent setSeekLocked(Intent intent, boolean landscape) {
        return setLandscape(intent, landscape);
    }

    public static Intent setLocked(Intent intent, boolean landscape) {
        return setLandscape(intent, landscape);
    }
}
