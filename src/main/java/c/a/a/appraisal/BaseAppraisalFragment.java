/*
 * Abstract base for appraisal list fragments whose items are MultiItemEntity values. Once the
 * activity is created it calls initHandler and then the subclass's loadData, and subclasses
 * override only the empty hooks they need. It also offers helpers that pass several view ids to
 * setGone and inflate a titled item view appended to the adapter as a footer.
 */
package c.a.a.appraisal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.RVSectionAndContentFragment;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseAppraisalFragment <T extends MultiItemEntity> extends RVSectionAndContentFragment <T> {

    /**
     * Calls setGone(id, false) once per id, in the order given; with no ids it does nothing.
     */
    protected void setGoneItems(BaseRVHolderWrapper holderWrapper, int...item){
   for (int e:item) {
                holderWrapper.setGone(e,false);
        }
    }

    /**
     * 创建说明视图，并添加为列表的 footer
     *
     * @param titleResId 标题资源id，为 0 时不设置
     * @param tipResId   备注信息资源id，为 0 时不设置
     */
    protected View createHeaderView(int titleResId, int tipResId) {
        // Passing recyclerView as parent with attachToRoot false gives the view layout params
        // from that parent without attaching it there.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, recyclerView, false);
        if (titleResId != 0) {
            UIAction.setItemTitle(v, titleResId);
        }
        if (tipResId != 0) {
            UIAction.setItemTip(v, tipResId);
        }
        // If the adapter does not exist yet, the view is only returned, so call this after the
        // adapter is set up to get the footer.
        if (adapter != null)
            adapter.addFooterView(v);
        return v;
    }

    /**
     * 加载数据
     */
    protected abstract void loadData();

    protected boolean isSelectable() {
        return false;
    }

    protected void onDataLoaded(List<T> data) {

    }

    protected void onItemScored(T t, float score) {

    }

    protected void onItemRated(T t, float rating) {

    }

    protected void onItemChanged(T t) {

    }

    protected void onRefreshData() {

    }

    protected void onSelectionCleared() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initHandler runs first, so it is in place before loadData starts any request.
        initHandler();
        loadData();
    }

}
