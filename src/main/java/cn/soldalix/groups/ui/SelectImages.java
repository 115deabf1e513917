/*
 * Image-picking activity that chooses between two fragments from the launch intent. An int action
 * extra of 1 selects SelectImagesForRecordingFragment; anything else selects SelectImagesFragment.
 * Intents come from createIntent or createIntentWithPaths and are tuned with the put helpers. The
 * set-named methods forward to those helpers, two pairs of them onto the same key. Back presses
 * are held while UIAction reports the fragment as dirty.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectImagesForRecordingFragment;
import cn.soldalix.groups.ui.fragment.SelectImagesFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 选择图片
 */
public class SelectImages extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when isActivityFragmentDirty returns false. Otherwise the
        // press does nothing here and the activity stays open.
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    public static SelectImagesFragment createFragment(Intent intent) {
        // A missing action extra defaults to 0, and neither builder sets it. Plain intents
        // therefore get SelectImagesFragment; only action == 1 picks the recording variant.
        if (intent.getIntExtra("action", 0) == 1) {//选择录制
            return MGBaseFragmentActivity.createFragment(SelectImagesForRecordingFragment.class, intent);
        }
        return MGBaseFragmentActivity.createFragment(SelectImagesFragment.class, intent);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectImages.class);
    }

    public static Intent createIntentWithPaths(Context context, String[] paths) {
        return new Intent(context, SelectImages.class)
                .putExtra("selected_paths", paths);
    }

    public static void putOriginalEnable(Intent intent, boolean enable) {
        intent.putExtra("original_enable", enable);
    }

    public static void putMaxCount(Intent intent, int maxCount) {
        intent.putExtra("max_count", maxCount);
    }

    public static void putExtraLimit(Intent intent, boolean flag) {
        intent.putExtra("extra_limit", flag);
    }

    public static void putCaptureEnabled(Intent intent, boolean enable) {
        intent.putExtra("capture_enabled", enable);
    }

    // The names below are the ones the callers use; each writes the extras SelectImagesFragment reads.

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    public static Intent createIntent(Context context, String[] paths) {
        return createIntentWithPaths(context, paths);
    }

    public static void setMaxCount(Intent intent, int maxCount) {
        putMaxCount(intent, maxCount);
    }

    public static void setCaptureEnabled(Intent intent, boolean enable) {
        putCaptureEnabled(intent, enable);
    }

    /**
     * Writes capture_enabled exactly as setCaptureEnabled does, so whichever of the two runs last
     * decides the value.
     */
    public static void setShowCamera(Intent intent, boolean enable) {
        putCaptureEnabled(intent, enable);
    }

    /**
     * setCrop and setSingleMode both land on extra_limit. For example, setCrop(i, true) followed
     * by setSingleMode(i, false) leaves extra_limit false.
     */
    public static void setCrop(Intent intent, boolean flag) {
        putExtraLimit(intent, flag);
    }

    public static void setSingleMode(Intent intent, boolean flag) {
        putExtraLimit(intent, flag);
    }
}
