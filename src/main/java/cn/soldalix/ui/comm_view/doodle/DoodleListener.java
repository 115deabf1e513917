package cn.soldalix.ui.comm_view.doodle;

import android.graphics.Bitmap;

import cn.soldalix.ui.comm_view.doodle.core.DoodleCore;

/**
 * What the page does when its board is laid out and when the drawn picture is to be kept.
 */
public interface DoodleListener {

    /**
     * The picture with its items drawn in; the listener writes it and reports to the callback.
     */
    void onSave(DoodleCore doodle, Bitmap bitmap, SaveCallback callback);

    /**
     * The board has its size and takes pens, colours and items from now on.
     */
    void onReady(DoodleCore doodle);
}
