package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the loaders that read message lists from the local store in the background; the
 * subclass queries in loadInBackground and decides when to load.
 */
public abstract class BaseMessageLoader<T> extends AsyncTaskLoader<T> {

    public BaseMessageLoader(Context context) {
        super(context);
    }
}
