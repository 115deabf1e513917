/*
 * Pager adapter that reuses page views: pages removed from the pager go into a queue of soft
 * references and are handed out again when new pages are instantiated, so a layout is inflated
 * only when no reusable view is left. Each view carries its BasePageHolder as its tag, and
 * subclasses fill a page through bindPage.
 */
package cn.soldalix.groups.ui.view.live;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public abstract class RecycledPagerAdapter<T> extends ListPagerAdapter {

    /**
     * Entries are appended on destroy and taken from the front, oldest first; the garbage
     * collector may clear any entry under memory pressure.
     */
    private LinkedList<SoftReference<View>> recycledViews = new LinkedList<>();

    public RecycledPagerAdapter(Context context) {
        super(context);
    }

    /**
     * 动态管理缓存的集合
     *
     * @param container 页面所在的容器
     * @param position  当前需要销毁的索引
     * @param object    被移除的页面View
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        SoftReference<View> recycledView = new SoftReference<>(view);
        recycledViews.add(recycledView);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        BasePageHolder holder;
        if (Utility.isCollectionEmpty(recycledViews)) {
            holder = BasePageHolder.create(container, getLayoutId(), inflater);
            view = holder.itemView;
            view.setTag(holder);
        } else {
            SoftReference<View> softReference = recycledViews.removeFirst();
            SoftReference<View> recycledView = softReference;
            view = recycledView.get();
            // The soft reference was cleared, so a fresh page is inflated; its tag is set here so
            // the getTag below still finds a holder.
            if (view == null) {
                holder = BasePageHolder.create(container, getLayoutId(), inflater);
                view = holder.itemView;
                view.setTag(holder);
            }
            holder = (BasePageHolder) view.getTag();
        }
        // The superclass list is raw, hence the cast; items must be set and hold an entry at
        // position.
        bindPage(holder, position, container, (T) items.get(position));
        container.addView(view);
        return view;
    }

    protected abstract void bindPage(BasePageHolder holder, int position, ViewGroup container, T pageData);
}
