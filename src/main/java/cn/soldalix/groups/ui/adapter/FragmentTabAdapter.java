/*
 * Supplies a list of fragments and matching tab titles to a ViewPager through
 * FragmentPagerAdapter, and tells fragments implementing TabFragment when their page is created or
 * destroyed. The fragment list is fixed at construction while titles can be replaced, and both are
 * read by the same position index.
 */
package cn.soldalix.groups.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 *  Fragment 适配器
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private String[] titles;

    public FragmentTabAdapter(FragmentManager fm, ArrayList<Fragment> fragments,String[] titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Looks the fragment up by position in the list rather than using object, so the list must
        // still match the pager's positions when a page is destroyed.
        Fragment fragment = getItem(position);
        if (fragment == null) {
            return;
        }
        if (fragment.isAdded() && fragment instanceof TabFragment) {
            ((TabFragment)fragment).onPageDeselected();
        }
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as fragments; a shorter array throws
        // ArrayIndexOutOfBoundsException here.
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // Only an already-added fragment gets the selection callback, which for this interface is
        // onPageSelected2.
        if (fragment.isAdded() && fragment instanceof TabFragment) {
            ((TabFragment)fragment).onPageSelected2();
        }
        return super.instantiateItem(container, position);
    }

    public interface TabFragment {

        /**
         * 当页选中
         */
        void onPageSelected2();

        /**
         * 当页不选中
         */
        void onPageDeselected();
    }
}
