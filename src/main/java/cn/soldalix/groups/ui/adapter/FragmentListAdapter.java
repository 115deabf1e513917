/*
 * Serves a list of fragments to a ViewPager through the support FragmentStatePagerAdapter, and
 * tells fragments that implement PageLifecycle when their page is built or torn down.
 * instantiateItem notifies an already-added fragment before the base class attaches it, and hands
 * the position to BaseInClassPraxisFragment pages; destroyItem notifies after the base class has
 * removed the page. Because getItemPosition always returns POSITION_NONE, every
 * notifyDataSetChanged makes the pager drop and rebuild all pages, which lets a list swapped in
 * through setFragments take effect.
 */
package cn.soldalix.groups.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

import cn.soldalix.architecture.vclib.BaseInClassPraxisFragment;

public class FragmentListAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Only replaces the reference; the pager sees the new list once the caller invokes
     * notifyDataSetChanged.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The object is the fragment that the base class returned from instantiateItem for this
        // position.
        Fragment fragment = (Fragment) object;
        if (fragment == null) {
            return;
        }
        // A fragment that is no longer added gets no callback.
        if (fragment.isAdded() && fragment instanceof PageLifecycle) {
            ((PageLifecycle)fragment).onPageDeselected();
        }
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int index) {
        // With a null list getCount reports 0, so the pager has no index to request here.
        return fragments.get(index);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // On a fragment's first display it is not yet added, so onPageSelected fires only for an
        // instance that is already attached.
        if (fragment.isAdded() && fragment instanceof PageLifecycle) {
            ((PageLifecycle)fragment).onPageSelected();
        }
        if (fragment instanceof BaseInClassPraxisFragment) {
            ((BaseInClassPraxisFragment)fragment).setPosition(position);
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        // always recreate pages when the data set changes
        return POSITION_NONE;
    }

    public interface PageLifecycle {

        /**
         * 当页选中
         */
        void onPageSelected();

        /**
         * 当页不选中
         */
        void onPageDeselected();
    }
}
