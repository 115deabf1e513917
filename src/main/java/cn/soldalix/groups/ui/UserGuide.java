/*
 * Runs a short swipeable guide whose page texts come from a string array resource, one page per
 * entry. The "next" button moves forward a page, and on the last page its label changes to
 * "start". Pressing it there, or pressing "skip" on any page, saves VERSION as the guide version
 * seen and closes the activity. The pager adapter reads the same pages array, so the page count
 * and the last-page checks always agree.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * The guide shown once over the main page: a few pages to swipe through. Closing it on the last
 * page stores the guide's version, so Welcome does not open it again.
 */
public class UserGuide extends MGBaseFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /** The version Welcome compares with {@link AppPreferences#getUserGuideVersion(Context)}. */
    public static final int VERSION = 12;

    private ViewPager pager;
    private TextView nextButton;
    private String[] pages;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserGuide.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class already finished the activity in super.onCreate, nothing is set up,
        // and pager and nextButton stay null.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.user_guide);
        pages = getResources().getStringArray(R.array.user_guide_pages);
        pager = (ViewPager) findViewById(R.id.guide_pager);
        nextButton = (TextView) findViewById(R.id.guide_next);
        pager.setAdapter(new GuideAdapter());
        pager.addOnPageChangeListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.guide_skip).setOnClickListener(this);
        // The pager does not report the first page on its own, so this call sets the initial
        // label; with one page it is already "start".
        onPageSelected(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Example with three pages: on page 0 or 1 "next" moves forward one page; on page 2, or
        // after any "skip", the else branch saves the version and finishes.
        if (id == R.id.guide_next && pager.getCurrentItem() < pages.length - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            AppPreferences.saveUserGuideVersion(this, VERSION);
            finish();
        }
    }

    @Override
    public void onPageSelected(int position) {
        nextButton.setText(position == pages.length - 1 ? R.string.user_guide_start : R.string.user_guide_next);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a plain identity check
            // matches a view to its item.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = (TextView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.user_guide_page, container, false);
            page.setText(pages[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, which keeps only the pages the pager
            // holds inside the container.
            container.removeView((View) object);
        }
    }
}
