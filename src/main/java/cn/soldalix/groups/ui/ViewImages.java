/*
 * Opens an image viewer whose fragment is chosen from the intent: a MediaViewFragment when
 * deleted_enabled is set, otherwise a ViewImagesFragment. The factories build intents from a
 * message id, a list of ViewImage items, a media id or an IM session, and each one sets
 * title_bar_strategy 9. The setters write flags that the fragment reads, and the later aliases
 * delegate to them. Authentication is skipped only in visitor mode, and finish plays the viewer's
 * close animation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MediaViewFragment;
import cn.soldalix.groups.ui.fragment.ViewImagesFragment;

import java.util.ArrayList;

public class ViewImages extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    /**
     * The media path rewrites the intent before creating the fragment. For example,
     * deleted_enabled true yields a MediaViewFragment that receives deleted_enabled false and
     * save_enabled true.
     */
    public static ViewImagesFragment getFragment(Intent intent) {
        if (intent.getBooleanExtra("deleted_enabled", false)) {
            setDeletedEnabled(intent, false);
            setSaveEnabled(intent, true);
            return createFragment(MediaViewFragment.class, intent);
        } else {
            return createFragment(ViewImagesFragment.class, intent);
        }
    }

    public static Intent createIntent(Context context, String msgId, int idx) {
        // type 1 makes the viewer load by message id, while createSessionIntent uses type 2; the
        // list-based factories set no type.
        return setTitleBarStrategy(new Intent(context, ViewImages.class)
                .putExtra("type", 1)
                .putExtra("msg_id", msgId)
                .putExtra("curr_index", idx), 9);
    }

    public static Intent createIntentFromList(Context context,
                                              ArrayList<ViewImage> viewImages, int idx) {
        return setTitleBarStrategy(new Intent(context, ViewImages.class)
                .putParcelableArrayListExtra("images", viewImages)
                .putExtra("curr_index", idx), 9);
    }

    public static Intent createMediaIntent(Context context,
                                              ArrayList<ViewImage> viewImages, int idx,String mediaId,String msgId) {
        return setTitleBarStrategy(new Intent(context, ViewImages.class)
                .putParcelableArrayListExtra("images", viewImages)
                .putExtra("curr_index", idx).putExtra("mediaId",mediaId).putExtra("msg_id", msgId), 9);
    }

    /**
     * 创建个人会话View Image
     * @param context a {@link Context}
     * @param sessionType 个人会话类型
     * @param userId 会话人
     * @param sessionId 会话id
     * @param msgId 当前消息
     * @return a {@link Intent}
     */
    public static Intent createSessionIntent(Context context, String sessionType, String userId, String sessionId, String msgId) {
        return setTitleBarStrategy(new Intent(context, ViewImages.class)
                .putExtra("type", 2)
                .putExtra("im_session_type", sessionType)
                .putExtra("with_user_id", userId)
                .putExtra("im_session_id", sessionId)
                .putExtra("im_curr_msg_id", msgId), 9);
    }

    public static Intent setShowIndexBar(Intent intent, boolean display) {
        return intent.putExtra("show_index_bar", display);
    }

    public static Intent setDeletedEnabled(Intent intent, boolean enabled) {
        return intent.putExtra("deleted_enabled", enabled);
    }

    public static Intent setSaveEnabled(Intent intent, boolean enabled) {
        return intent.putExtra("save_enabled", enabled);
    }

    public static Intent setTitleBarStrategy(Intent intent, int strategy) {
        return intent.putExtra("title_bar_strategy", strategy);
    }

    /**
     * Follows the sensor orientation when system auto-rotation is on.
     * @param savedInstanceState a {@link Bundle}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation check runs only when MGApp reports the network enabled; if the setting
        // cannot be read, the orientation is left unchanged.
        if (MGApp.getInstance().isNetworkEnabled()) {
            try {
                int rotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                // A value of 1 means system auto-rotation is on.
                if (rotation == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition override follows super.finish so that it replaces the default closing
        // animation.
        overridePendingTransition(R.anim.view_images_open_exit, R.anim.view_images_close_exit);
    }

    @Override
    protected boolean isSkipAuth() {
        return UserInfo.isVisitorEnabled();
    }

    // The names below are the ones the callers use; each writes the extras ViewImagesFragment reads.

    public static Intent newIntent(Context context, ArrayList<ViewImage> viewImages, int idx) {
        return createIntentFromList(context, viewImages, idx);
    }

    public static Intent createIntent(Context context, ArrayList<ViewImage> viewImages, int idx) {
        return createIntentFromList(context, viewImages, idx);
    }

    public static Intent setShowIndicator(Intent intent, boolean display) {
        return setShowIndexBar(intent, display);
    }

    public static Intent setShowPageIndex(Intent intent, boolean display) {
        return setShowIndexBar(intent, display);
    }

    public static Intent setShowSaveButton(Intent intent, boolean enabled) {
        return setSaveEnabled(intent, enabled);
    }

    /**
     * setShowSaveButton and setFromMessage both write save_enabled, so they control the same flag.
     */
    public static Intent setFromMessage(Intent intent, boolean enabled) {
        return setSaveEnabled(intent, enabled);
    }

    public static Intent setHideSave(Intent intent, boolean hide) {
        // The value is inverted: hide true writes save_enabled false, and setHideDelete does the
        // same for deleted_enabled.
        return setSaveEnabled(intent, !hide);
    }

    public static Intent setHideDelete(Intent intent, boolean hide) {
        return setDeletedEnabled(intent, !hide);
    }

    /** A single picture (a logo): the viewer closes once it is saved. */
    public static Intent putFlag(Intent intent, boolean single) {
        return intent.putExtra("finish_on_download_ok", single);
    }

    /**
     * setLoadLogo and setSingleImageMode both write finish_on_download_ok through putFlag.
     */
    public static Intent setLoadLogo(Intent intent, boolean single) {
        return putFlag(intent, single);
    }

    public static Intent setSingleImageMode(Intent intent, boolean single) {
        return putFlag(intent, single);
    }

    /** No long-click menu. */
    public static Intent setViewOnly(Intent intent, boolean viewOnly) {
        // viewOnly true writes long_clickable false.
        return intent.putExtra("long_clickable", !viewOnly);
    }
}
