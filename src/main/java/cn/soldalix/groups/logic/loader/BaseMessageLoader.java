package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the loaders that read lists from the local store in the background; the subclass
 * queries in loadInBackground and decides when to load. The last result is kept in {@link #data}
 * and redelivered; a result that is replaced or dropped goes through
 * {@link #onReleaseResources(Object)}.
 */
public abstract class BaseMessageLoader<T> extends AsyncTaskLoader<T> {

    /** The last delivered result, or null. */
    protected T data;

    /** The message types the load keeps; null keeps every type. */
    protected String[] filter;

    public BaseMessageLoader(Context context) {
        super(context);
    }

    /** Keeps only messages of these types from the next load on; null keeps every type. */
    public void setFilter(String[] types) {
        this.filter = types;
    }

    /** Frees what a result holds once it is no longer shown. */
    protected void onReleaseResources(T data) {
    }

    @Override
    public void deliverResult(T result) {
        if (isReset()) {
            if (result != null) {
                onReleaseResources(result);
            }
            return;
        }
        T old = data;
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        if (old != null && old != result) {
            onReleaseResources(old);
        }
    }

    @Override
    public void onCanceled(T result) {
        super.onCanceled(result);
        if (result != null && result != data) {
            onReleaseResources(result);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (data != null) {
            onReleaseResources(data);
            data = null;
        }
    }
}
