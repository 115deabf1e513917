/*
 * Pager adapter whose pages each hold a RecyclerView laid out as a grid. A page view taken back
 * from the recycle cache keeps its RecyclerView adapter and layout manager, so setup runs only on
 * the first bind of a view. Subclasses then fill the list for the page in bindRecycler. Item
 * widths come from getSpanType, which is read on every span lookup.
 */
package cn.soldalix.groups.ui.view.live;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.ViewGroup;

import cn.soldalix.architecture.cloud_classroom.adpter.StageListAdapter;
import cn.soldalix.groups.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 封装PageContent, 子类只需要实现内容(Recycler)的部分
 */
public abstract class RecyclerPageContent<T> extends RecycledPagerAdapter<T> {

    private BaseQuickAdapter.OnItemClickListener itemClickListener;
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener;

    private int spanCount;
    protected Context context;

    public RecyclerPageContent(Context context, int spanCount,
                               BaseQuickAdapter.OnItemClickListener itemClickListener,
                               BaseQuickAdapter.OnItemChildClickListener itemChildClickListener) {
        super(context);
        this.context = context;
        this.spanCount = spanCount;
        this.itemClickListener = itemClickListener;
        this.itemChildClickListener = itemChildClickListener;
    }


    /**
     * Only layout managers built after this call use the new count; pages already set up keep
     * theirs.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_page_content;
    }

    /**
     * 页面View复用时, 已有的adapter也一并复用
     */
    @Override
    protected void bindPage(BasePageHolder holder, final int position, ViewGroup container, T pageData) {
        final RecyclerView recyclerView = holder.getView(R.id.recycle_view);
        // The animator must be a SimpleItemAnimator or null, or the cast throws; a zero change
        // duration makes item updates redraw without a change animation.
        RecyclerView.ItemAnimator vItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (vItemAnimator != null) {
            vItemAnimator.setChangeDuration(0L);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            StageListAdapter stageListAdapter = new StageListAdapter();
            adapter = stageListAdapter;
            stageListAdapter.setSessionId("bottom");
            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
            // The position here is the item index in the list, not the page index. With type 3 and
            // six spans, item 2 fills a whole row and every other item takes half; types 1, 2 and
            // 4 give halves, and any other type gives a third. GridLayoutManager rejects a span
            // size larger than spanCount, so spanCount must be at least the largest size returned.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getSpanType();
                    if (type == 3) {
                        return position == 2 ? 6 : 3;
                    }
                    if (type > 0 && type < 5) {
                        return 3;
                    }
                    return 2;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            stageListAdapter.bindToRecyclerView(recyclerView);
            stageListAdapter.setOnItemClickListener(itemClickListener);
            stageListAdapter.setOnItemChildClickListener(itemChildClickListener);
        }

        // Runs on every bind, with either the adapter just created or the one kept from the reused
        // view.
        bindRecycler(recyclerView, adapter, holder, position, container, pageData);
    }

    protected abstract void bindRecycler(RecyclerView recyclerView, RecyclerView.Adapter adapter,
                                         BasePageHolder holder, int position, ViewGroup container, T pageData);

    /**
     * @return 决定每项所占列数的类型
     */
    protected abstract int getSpanType();
}
