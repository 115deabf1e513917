/*
 * Hands a fixed list of fragments to a ViewPager through FragmentPagerAdapter. The page count
 * comes from the fragment list, and each tab title is looked up by the same index.
 */
package cn.soldalix.oem.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of fragments whose tabs show the given titles, in the same order. */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<String> titles;
    private final List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There may be fewer titles than fragments; pages past the last title get no title instead
        // of an index error.
        return position < titles.size() ? titles.get(position) : null;
    }
}
