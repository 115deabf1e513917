/*
 * Watches a content URI and forwards each change notification to an OnChangeListener. Registration
 * happens in the constructor, so unregister must be called to stop notifications.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

public class UriChangeObserver extends ContentObserver {

    private OnChangeListener listener;
    private final Context context;

    public interface OnChangeListener {
        void onContentChanged(boolean selfChange);
    }

    public UriChangeObserver(Context context, Uri uri,  OnChangeListener listener) {
        // No Handler is given, so onChange runs on the thread that delivers the notification
        // rather than being posted to the main thread.
        super(null);
        this.listener = listener;
        this.context = context;
        // Passing true also reports changes to URIs below the given one.
        this.context.getContentResolver().registerContentObserver(uri, true, this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (null != listener) {
            listener.onContentChanged(selfChange);
        }
    }
}
