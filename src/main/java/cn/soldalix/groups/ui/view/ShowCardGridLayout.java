/*
 * Picks a grid layout matching the number of attachments, from one to nine, and binds the message,
 * attachments, URLs, click listener and image loading listener to it. Each count has its own entry
 * in viewCache, so the first showCards for a given count inflates that layout and later calls for
 * the same count reuse that view. The layout holds at most one child, because showCards clears all
 * children before adding the chosen grid. A null or empty list hides the layout; a count above
 * nine leaves it visible with no children.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.GroupMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowCardGridLayout extends LinearLayout {

    /**
     * Maps an attachment count to the views inflated for it; created lazily in showCards, which
     * getCachedViews relies on.
     */
    private HashMap<Integer, ArrayList<View>> viewCache;

    public ShowCardGridLayout(Context context) {
        super(context);
    }

    public ShowCardGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowCardGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShowCardGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void showCards(GroupMessage m,
                    ArrayList<ContentQueries.Attachment> list,
                    ShowCardGridTwo.OnItemClickListener listener,
                    ArrayList<String> urls,
                    com.nostra13.universalimageloader.core.listener.ImageLoadingListener dopts) {
        // Created here rather than in a constructor, so getCachedViews must not run before the
        // first showCards.
        if (null == viewCache) {
            viewCache = new HashMap<>();
        }
        if (null == list || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Clearing children first detaches the grid shown last time, so a cached grid can be added
        // again with addView without already having this layout as parent.
        removeAllViews();
        int count = list.size();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (count == 1) {
            // The cached list holds at most one view, since a view is added only while the list is
            // empty.
            ArrayList<View> views = getCachedViews(count);
            View resultView;
            if (null == views || views.isEmpty()) {
                // Inflated without attaching; addView below attaches it.
                resultView = inflater.inflate(R.layout.show_card_grid_one, this, false);
                if (null != views) {
                    views.add(resultView);
                }
            } else {
                resultView = views.get(0);
            }
            addView(resultView);
            // The grid is found by the show_grid id inside the inflated layout, and the cast
            // relies on that layout declaring a ShowCardGridSingle there.
            ShowCardGridSingle grid = (ShowCardGridSingle) resultView.findViewById(R.id.show_grid);
            // The single-card grid takes urls, listener and dopts in a different order from the
            // bind of the other grids.
            grid.bind(m, list, urls, listener, dopts);
        } else if (count == 2) {
            ArrayList<View> views = getCachedViews(count);
            View resultView;
            if (null == views || views.isEmpty()) {
                resultView = inflater.inflate(R.layout.show_card_grid_two, this, false);
                if (null != views) {
                    views.add(resultView);
                }
            } else {
                resultView = views.get(0);
            }
            addView(resultView);
            ShowCardGridTwo grid = (ShowCardGridTwo) resultView.findViewById(R.id.show_grid);
            // A reused grid gets bind again with the new arguments on every call, so what it shows
            // comes from this call, not from when it was inflated.
            grid.bind(m, list, urls, dopts, listener);
        } else if (count == 3) {
            ArrayList<View> views = getCachedViews(count);
            View resultView;
            if (null == views || views.isEmpty()) {
                resultView = inflater.inflate(R.layout.show_card_grid_three, this, false);
                if (null != views) {
                    views.add(resultView);
                }
            } else {
                resultView = views.get(0);
            }
            addView(resultView);
            ShowCardGridThree grid = (ShowCardGridThree) resultView.findViewById(R.id.show_grid);
            grid.bind(m, list, urls, dopts, listener);
        } else if (count == 4) {
            ArrayList<View> views = getCachedViews(count);
            View resultView;
            if (null == views || views.isEmpty()) {
                resultView = inflater.inflate(R.layout.show_card_grid_four, this, false);
                if (null != views) {
                    views.add(resultView);
                }
            } else {
                resultView = views.get(0);
            }
            addView(resultView);
            ShowCardGridFour grid = (ShowCardGridFour) resultView.findViewById(R.id.show_grid);
            grid.bind(m, list, urls, dopts, listener);
        } else if (count == 5) {
            ArrayList<View> views = getCachedViews(count);
            View resultView;
            if (null == views || views.isEmpty()) {
                // The five-card case inflates show_card_media_five_layout, whose show_grid view is
                // cast to ShowCardGridFive.
                resultView = inflater.inflate(R.layout.show_card_media_five_layout, this, false);
                if (null != views) {
                    views.add(resultView);
                }
            } else {
                resultView = views.get(0);
            }
            addView(resultView);
            ShowCardGridFive grid = (ShowCardGridFive) resultView.findViewById(R.id.show_grid);
            grid.bind(m, list, urls, dopts, listener);
        } else if (count == 6) {
            ArrayList<View> views = getCachedViews(count);
            View resultView;
            if (null == views || views.isEmpty()) {
                resultView = inflater.inflate(R.layout.show_card_grid_six, this, false);
                if (null != views) {
                    views.add(resultView);
                }
            } else {
                resultView = views.get(0);
            }
            addView(resultView);
            ShowCardGridSix grid = (ShowCardGridSix) resultView.findViewById(R.id.show_grid);
            grid.bind(m, list, urls, dopts, listener);
        } else if (count == 7) {
            ArrayList<View> views = getCachedViews(count);
            View resultView;
            if (null == views || views.isEmpty()) {
                resultView = inflater.inflate(R.layout.show_card_grid_seven, this, false);
                if (null != views) {
                    views.add(resultView);
                }
            } else {
                resultView = views.get(0);
            }
            addView(resultView);
            ShowCardGridSeven grid = (ShowCardGridSeven) resultView.findViewById(R.id.show_grid);
            grid.bind(m, list, urls, dopts, listener);
        } else if (count == 8) {
            ArrayList<View> views = getCachedViews(count);
            View resultView;
            if (null == views || views.isEmpty()) {
                resultView = inflater.inflate(R.layout.show_card_grid_eight, this, false);
                if (null != views) {
                    views.add(resultView);
                }
            } else {
                resultView = views.get(0);
            }
            addView(resultView);
            ShowCardGridEight grid = (ShowCardGridEight) resultView.findViewById(R.id.show_grid);
            grid.bind(m, list, urls, dopts, listener);
        } else if (count == 9) {
            ArrayList<View> views = getCachedViews(count);
            View resultView;
            if (null == views || views.isEmpty()) {
                resultView = inflater.inflate(R.layout.show_card_grid_nine, this, false);
                if (null != views) {
                    views.add(resultView);
                }
            } else {
                resultView = views.get(0);
            }
            addView(resultView);
            ShowCardGridNine grid = (ShowCardGridNine) resultView.findViewById(R.id.show_grid);
            // Counts above nine match no branch, so after removeAllViews the layout stays visible
            // and empty.
            grid.bind(m, list, urls, dopts, listener);
        }
    }

    /**
     * Creates and stores an empty list the first time a count is seen, so later calls for that
     * count return the same list. For count 4, the first call returns an empty list that showCards
     * fills with the inflated view, and the next call returns that one-element list.
     */
    private ArrayList<View> getCachedViews(int num) {
        if (!viewCache.containsKey(num)) {
            ArrayList<View> value = new ArrayList<>();
            viewCache.put(num, value);
        }

        return viewCache.get(num);
    }
}
