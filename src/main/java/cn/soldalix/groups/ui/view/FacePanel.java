/*
 * Shows the emoji picker as swipeable grid pages with a page indicator. After inflation, loadFaces
 * slices EmojiParser.FACE_RES_IDS into 20-face pages, builds one grid per page with
 * FaceGridAdapter and hands the prebuilt grids to FacePagerAdapter. Each grid has 21 cells, and
 * the last cell is a delete key. Taps go to onItemClick, which reports either a delete or the face
 * text at the matching index of the face_texts_zh string array. Page changes move the IndexBar's
 * current mark, and loadFaces relies on the views found in onFinishInflate, so it must run after
 * inflation.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.IndexBar;

import java.util.ArrayList;

/**
 * 表情面板
 */
public class FacePanel extends LinearLayout implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    private ViewPager viewPager;

    private IndexBar indexBar;

    /**
     * Receives the text of a tapped face; while it is null, face taps do nothing.
     */
    private OnFaceSelectListener faceSelectListener;

    private OnDeleteListener deleteListener;

    public FacePanel(Context context) {
        super(context);
    }

    public FacePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FacePanel(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // Looks up the pager and indicator among the inflated children; loadFaces uses both
        // without null checks, so the layout must contain view_pager and index_bar.
        super.onFinishInflate();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        indexBar = (IndexBar) findViewById(R.id.index_bar);
    }

    /**
     * Slices the face list into pages and installs a new pager adapter; calling it again replaces
     * every page.
     */
    public void loadFaces() {
        int[] faces = EmojiParser.FACE_RES_IDS;
        int total = faces.length;
        ArrayList<int[]> pageFaces = new ArrayList<int[]>();
        int start = 0;
        int pageCount = 21;
        int end;
        // Each pass takes the range from start to at most start + 20, then moves start up by 20,
        // matching the 20 * page offset in onItemClick. For 45 faces the ranges are 0–20, 20–40
        // and 40–45, giving three pages; for exactly 40 the loop stops after 20–40 with two pages.
        // An empty face list still yields one page over 0–0.
        while (true) {
            end = Math.min(start + pageCount - 1, total);
            int[] t = Utility.subArray(faces, start, end);
            pageFaces.add(t);
            if (end >= total) {
                break;
            }
            start = end;
        }

        final int count = pageFaces.size();
        // The indicator is sized to the page count before any page view is built.
        indexBar.setCount(count);

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        ArrayList<View> pages = new ArrayList<View>(count);
        for (int i = 0; i < count; i++) {
            // The pager is passed only for layout params (attach is false); FacePagerAdapter adds
            // the page to the pager later.
            PanelOptimizedGridView page = (PanelOptimizedGridView) inflater.inflate(
                    R.layout.face_grid_view,
                    viewPager, false);
            // Three lines hold the 21 cells that each page adapter reports.
            page.setMaxLines(3);
            page.applyMaxLines();
            page.setOnItemClickListener(this);
            FaceGridAdapter gridAdapter = new FaceGridAdapter(context);
            gridAdapter.setFaces(pageFaces.get(i));
            page.setAdapter(gridAdapter);
            pages.add(page);
        }

        FacePagerAdapter adapter = new FacePagerAdapter();
        adapter.setPages(pages);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cell 20 is the last of the 21 cells, where FaceGridAdapter draws the delete icon.
        if (position == 20) {
            OnDeleteListener listener = deleteListener;
            if (listener != null) {
                listener.onDelete(this);
            }
        } else {
            OnFaceSelectListener listener = faceSelectListener;
            if (listener == null) {
                return;
            }
            int current = viewPager.getCurrentItem();
            // Maps the cell to a position in the full face list: page 2, cell 5 gives 20 * 2 + 5 =
            // 45. Positions past the end of the list are dropped.
            int index = 20 * current + position;
            if (index >= EmojiParser.FACE_RES_IDS.length) {
                return;
            }
            // The array is read on each tap and indexed with the same number as FACE_RES_IDS, so
            // both resources must list faces in the same order.
            String[] faceTexts = getContext().getResources().getStringArray(R.array.face_texts_zh);
            listener.onFaceSelected(this, faceTexts[index]);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        IndexBar ib = indexBar;
        if (ib != null) {
            ib.setCurrent(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setOnFaceSelectListener(OnFaceSelectListener listener) {
        this.faceSelectListener = listener;
    }

    public interface OnDeleteListener {
        /**
         * The panel calls onDelete, which forwards to deleteFace, so an implementer may override
         * either one.
         */
        default void onDelete(FacePanel panel) {
            deleteFace(panel);
        }

        default void deleteFace(FacePanel panel) {
        }
    }

    public interface OnFaceSelectListener {
        /**
         * The panel calls onFaceSelected, which forwards to insertFace, so an implementer may
         * override either one.
         */
        default void onFaceSelected(FacePanel panel, String text) {
            insertFace(panel, text);
        }

        default void insertFace(FacePanel panel, String text) {
        }
    }

    /**
     * Feeds one page's faces to a grid. It always reports 21 cells: the faces first, then blank
     * cells, with the delete key last.
     */
    private class FaceGridAdapter extends BaseAdapter {

        private int[] faces;

        private LayoutInflater inflater;

        public FaceGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setFaces(int[] f) {
            faces = f;
        }

        @Override
        public int getCount() {
            return 21;
        }

        @Override
        public Integer getItem(int position) {
            // Valid only for positions below faces.length; getView checks this before calling it.
            return faces[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Reuses convertView when the grid offers one; the cell layout's root must be an
                // ImageView, since it is cast below.
                v = inflater.inflate(R.layout.face_grid_item, parent, false);
            }
            ImageView iv = (ImageView) v;
            if (position < faces.length) {
                iv.setImageResource(getItem(position));
            } else {
                if (position == getCount() - 1) {
                    iv.setImageResource(R.drawable.ic_face_panel_delete_normal);
                } else {
                    // Clears the image so that a recycled cell which showed a face comes back
                    // blank.
                    iv.setImageDrawable(null);
                }
            }
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Blank filler cells are disabled, so the grid sends no clicks for them; only faces
            // and the delete key can be tapped.
            return position == getCount() - 1 || position < faces.length;
        }
    }

    /**
     * Serves the prebuilt page views. destroyItem leaves them attached, so instantiateItem adds a
     * view only when it has no parent, which avoids adding a child that already belongs to the
     * pager.
     */
    private class FacePagerAdapter extends PagerAdapter {

        private ArrayList<View> pages;

        public void setPages(ArrayList<View> p) {
            pages = p;
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            if (view.getParent() == null) {
                container.addView(view);
            }
            return view;
        }
    }
}
