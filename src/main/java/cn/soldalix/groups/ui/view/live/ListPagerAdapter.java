/*
 * Base ViewPager adapter over a list of page items: it holds the list and a LayoutInflater for
 * subclasses, takes the page count from the list (0 while no list is set), and treats the object
 * returned for a page as that page's own View.
 */
package cn.soldalix.groups.ui.view.live;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public abstract class ListPagerAdapter<T> extends PagerAdapter {

    protected List<T> items;
    protected LayoutInflater inflater;

    public ListPagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * With refresh false the list is only swapped, and the pager learns of the change only at a
     * later notify.
     */
    public void setItems(List<T> items, boolean refresh) {
        this.items = items;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A page matches its key only by equals, so instantiateItem must return the page View itself.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    protected abstract int getLayoutId();

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // 每次刷新都重新执行instantiateItem
    }
}
