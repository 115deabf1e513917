package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

/**
 * Loads a list from the local store in the background and reloads it when its content changes:
 * the subclass registers the observer that watches its table (createContentObserver), which the
 * loader keeps while started and drops when reset. Auto-refreshing loaders reload on every start.
 */
public abstract class BaseListLoader<T> extends AsyncTaskLoader<ArrayList<T>> {

    private ArrayList<T> data;
    private ForceLoadContentObserver observer;

    public BaseListLoader(Context context) {
        super(context);
    }

    /** Keeps a list loaded ahead of the loader's start, so the start delivers it at once. */
    public void cacheItems(ArrayList<T> items) {
        data = items;
    }

    /** The observer that reloads this loader; the subclass registers it on its URI. */
    protected ForceLoadContentObserver createContentObserver() {
        return null;
    }

    /** Whether each start reloads even when a result is kept. */
    protected boolean isAutoRefresh() {
        return false;
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = createContentObserver();
        }
        if (data != null) {
            deliverResult(data);
        }
        if (data == null || takeContentChanged() || isAutoRefresh()) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(ArrayList<T> result) {
        if (isReset()) {
            return;
        }
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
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
        data = null;
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
