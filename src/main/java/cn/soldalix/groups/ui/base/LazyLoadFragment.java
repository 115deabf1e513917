/*
 * Calls onLazyLoad once, after both onActivityCreated and the first visible hint have arrived, in
 * whichever order they come.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class LazyLoadFragment extends BaseFragment {

    /**
     * Lets only the first true visible hint count, so later page switches do not reload.
     */
    private boolean firstVisible = true;

    private boolean loaded;

    // Loads on the second call, i.e. once the activity is created and the fragment has first become visible.
    private synchronized void tryLoad() {
        // If the fragment never gets a true visible hint, the second call never comes and
        // onLazyLoad is never called.
        if (loaded) {
            doLoad();
        } else {
            loaded = true;
        }
    }

    private void doLoad() {
        onLazyLoad();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstVisible) {
            firstVisible = false;
            tryLoad();
        }
    }

    protected abstract void onLazyLoad();
}
