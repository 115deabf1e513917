package cn.soldalix.groups.ui.userselect.base;

import android.os.Bundle;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.userselect.listener.BatchSelector;
import cn.soldalix.groups.ui.userselect.listener.SelectListener;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;

/**
 * Abstract base for user-selection pages. The host sets the option, select listener, batch
 * selector and ready callback before use. The ready callback fires in onActivityCreated, once the
 * views exist. Subclasses implement refreshSelection, onItemAdded and onItemUpdated to apply
 * selection changes. isFromViewPager always returns true here.
 */
public abstract class BaseUserSelectFragment extends BaseFragment {
    private UserSelectOption option;
    public SelectListener selectListener;
    private BatchSelector batchSelector;
    /**
     * Package-private; it must be set before onActivityCreated, or the ready signal for this view
     * is lost.
     */
    ReadyCallback readyCallback;

    public void setSelectListener(SelectListener selectListener){
        this.selectListener = selectListener;
    }
    public BatchSelector getBatchSelector() {
        return batchSelector;
    }

    public SelectListener getSelectListener() {
        return selectListener;
    }

    public UserSelectOption getOption() {
        return option;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (readyCallback != null) {
            readyCallback.onReady();
        }
    }

    /**
     * Empty hook that subclasses override to react after a selection change.
     */
    public void onSelectionUpdated() {
    }

    public abstract void refreshSelection();

    public abstract void onItemAdded(GroupRelationInfo item);
    public abstract void onItemUpdated(GroupRelationInfo item);

    public void setOption(UserSelectOption option) {
        this.option = option;
    }

    public void setBatchSelector(BatchSelector batchSelector) {
        this.batchSelector = batchSelector;
    }

    public void setReadyCallback(ReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    @Override
    public boolean isFromViewPager() {
        return true;
    }

    public interface ReadyCallback {
        void onReady();
    }
}
