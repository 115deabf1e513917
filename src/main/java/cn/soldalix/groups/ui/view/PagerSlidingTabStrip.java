/*
 * Shows one tab per page of a ViewPager's adapter and keeps the highlighted tab in step with the
 * pager. setViewPager must come first: it checks for an adapter, registers the strip as the
 * pager's page listener, copies the current item and builds the tabs. Each tab is a TextView in
 * tabsContainer, and its click turns the pager. The pager's onPageSelected then moves
 * currentPosition, recolours the tabs, centres the chosen tab and passes the event on to the
 * delegate. onDraw paints a thin underline under all tabs and a thicker indicator under the tab at
 * currentPosition.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles. A tap on a tab
 * turns to its page; the current tab has the selected text colour and a line under it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Sole child of the scroll view, holding one TextView per page in page order; updateTabStyles
     * casts every child to TextView.
     */
    private final LinearLayout tabsContainer;
    /**
     * Shared by both bars in onDraw; its colour is set just before each drawRect.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * Index of the highlighted tab; onDraw skips the indicator when no child sits at this index.
     */
    private int currentPosition;
    private boolean allCaps = true;
    private boolean shouldExpand;
    private boolean drawLine = true;
    private int indicatorColor = 0xFF3F8CE8;
    /**
     * Pixels, default 2dp: at density 3.0 this is 6px.
     */
    private int indicatorHeight;
    private int underlineColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF3F8CE8;
    /**
     * Pixels, applied with COMPLEX_UNIT_PX; the default 14sp is 28px at a scaled density of 2.0.
     */
    private int textSize;
    /**
     * Read only while tabs are built; a value above zero overrides shouldExpand.
     */
    private int tabWidth;
    private ViewPager.OnPageChangeListener delegatePageListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to at least the strip's width, so weighted tabs can share it
        // when shouldExpand is on.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this neither bar would be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            // Nothing can be built without an adapter, since notifyDataSetChanged reads its count
            // and titles.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(this);
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** The pager's page changes are passed on to this listener after the strip has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Builds the tabs again from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Clearing first keeps the child count equal to adapter.getCount(), which position-based
        // lookups rely on.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        // Runs after every tab exists, because it styles whatever children the container holds.
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured position turns the pager; the strip is restyled only when the pager
                // reports onPageSelected back.
                pager.setCurrentItem(position);
            }
        });
        LinearLayout.LayoutParams lp;
        // tabWidth 200 gives each tab 200px; otherwise shouldExpand shares the width by weight 1;
        // otherwise tabs wrap their text with 12dp of side padding, which is 36px at density 3.
        if (tabWidth > 0) {
            lp = new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
        } else if (shouldExpand) {
            lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        } else {
            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
        }
        tabsContainer.addView(tab, position, lp);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setAllCaps(allCaps);
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
            tab.setSelected(i == currentPosition);
        }
        // Redraws so the indicator follows the new currentPosition.
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        // Read only in addTab, so it takes effect at the next notifyDataSetChanged.
        this.shouldExpand = shouldExpand;
    }

    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        this.underlineColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    public void setTabTextSelectColor(int color) {
        this.selectedTextColor = color;
        updateTabStyles();
    }

    public void setTextSize(int px) {
        this.textSize = px;
        updateTabStyles();
    }

    public void setTabWidth(int width) {
        this.tabWidth = width;
        // The rebuild reads pager, so before setViewPager the width is only stored for later.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (drawLine) {
            linePaint.setColor(underlineColor);
            // A 1px line along the bottom, as wide as all the tabs together, not just the visible
            // part.
            canvas.drawRect(0, height - 1, tabsContainer.getWidth(), height, linePaint);
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        linePaint.setColor(indicatorColor);
        // Spans the tab's own left and right edges, from indicatorHeight above the bottom down to
        // it.
        canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, linePaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (delegatePageListener != null) {
            delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        updateTabStyles();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: left 600, width 200 and view width 1000 give a scroll of 600 − 400
            // = 200; the scroll view clamps values outside its range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        // The delegate is told after the strip has already changed, so it sees the new tab
        // highlighted.
        if (delegatePageListener != null) {
            delegatePageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (delegatePageListener != null) {
            delegatePageListener.onPageScrollStateChanged(state);
        }
    }
}
