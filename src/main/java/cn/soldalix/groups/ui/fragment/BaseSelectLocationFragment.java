package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.logic.location.DeviceScanner;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.UiUtils;

/**
 * Base of the pages that pick a place: it starts locating once the page is shown, keeps the
 * place last found or picked, and stops the scanner with the view.
 */
public abstract class BaseSelectLocationFragment extends BaseFragment {

    /** Created by onLocationReady; locates the device and searches places near a point. */
    protected DeviceScanner locationScanner;

    private Position savedLocation;

    protected abstract int getLayoutId();

    /**
     * Starts a search around the device (isCurrentPosition, or no point) or around pt.
     */
    protected abstract void onLocationReady(boolean isCurrentPosition, Position pt);

    @Override
    protected int getRootLayoutId() {
        return getLayoutId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onLocationReady(true, null);
    }

    /** Drops the running scanner and locates the device again. */
    protected void relocate() {
        releaseScanner();
        onLocationReady(true, null);
    }

    protected void saveLocation(Position position) {
        savedLocation = position;
    }

    /** The place last saved; null before any. */
    protected Position getSavedLocation() {
        return savedLocation;
    }

    private void releaseScanner() {
        if (locationScanner != null) {
            locationScanner.release();
            locationScanner = null;
        }
    }

    @Override
    public void onDestroyView() {
        releaseScanner();
        super.onDestroyView();
    }

    /** Hides the keyboard of the focused view, if any. */
    protected void hideSoftInput() {
        View content = getView();
        View focus = content == null ? null : content.findFocus();
        if (focus != null) {
            UiUtils.hideSoftInput(getActivity(), focus);
        }
    }
}
