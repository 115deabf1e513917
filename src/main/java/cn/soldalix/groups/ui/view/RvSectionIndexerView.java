/*
 * Turns touches on a vertical index strip into RecyclerView scrolls. The touch's y position picks
 * one char from the char[] stored as the view's tag. That char goes to the ViewEventListener, then
 * it is matched against the SectionIndexer's sections, and the list scrolls to that section's
 * position, or to the top for '@'. bind must run before the strip is touched. A visibility
 * listener hears about real visibility changes, and the frame's bottom edge is never allowed to
 * move up.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SectionIndexer;

public class RvSectionIndexerView extends ImageView implements ItemCallbacks {
    private RecyclerView recyclerView;
    private SectionIndexer sectionIndexer;
    private Object[] sections;
    private int frameBottom;

    private ViewEventListener indexerListener;

    private ChildSelectionListener visibilityListener;

    public RvSectionIndexerView(Context context) {
        super(context);
    }

    public RvSectionIndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RvSectionIndexerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The RecyclerView is stored before the indexer. Sections are copied once in
     * setSectionIndexer, so changes in the indexer show up only after binding again.
     */
    public void bind(SectionIndexer sectionIndexer, RecyclerView recyclerView) {
        setSectionList(recyclerView);
        setSectionIndexer(sectionIndexer);
    }

    public ViewEventListener getIndexerListener() {
        return indexerListener;
    }

    /**
     * Needs bind to have run first, because the RecyclerView is only set there.
     */
    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // DOWN falls through to MOVE so the first touch already selects. Every move selects again,
        // and UP or CANCEL fires onViewClicked and clears the pressed state. Returning true keeps
        // the rest of the gesture coming here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // no break
            case MotionEvent.ACTION_MOVE: {
                // The tag must hold a char[], one entry per equal-height slot of the strip.
                char[] tags = (char[]) getTag();
                selectSectionAt(event, tags);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (indexerListener != null) {
                    indexerListener.onViewClicked(this);
                }
                setPressed(false);
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean result;
        // 忽略底边比之前更小的布局
        if (b < frameBottom) {
            // The rejected frame is not applied, because super.setFrame is skipped. frameBottom
            // only ever grows, so the strip keeps its tallest bottom edge.
            result = false;
        } else {
            frameBottom = b;
            result = super.setFrame(l, t, r, b);
        }
        return result;
    }

    public void setIndexerListener(ViewEventListener indexerListener) {
        this.indexerListener = indexerListener;
    }

    public void setOnVisibilityChangeListener(ChildSelectionListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
        this.sections = sectionIndexer.getSections();
    }

    private void setSectionList(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void setVisibility(int visibility) {
        // The old visibility is read before the change so the listener fires only on an actual
        // change and receives the new value.
        boolean visibilityChanged = visibility != getVisibility();
        super.setVisibility(visibility);
        if (visibilityChanged) {
            if (visibilityListener != null) {
                visibilityListener.onChildSelected(this, visibility);
            }
        }
    }

    private void selectSectionAt(MotionEvent event, char[] tags) {
        // Without an indexer listener no slot is selected and nothing scrolls.
        if (indexerListener == null) {
            return;
        }
        final float y = event.getY();
        // Example: a 260 px strip with 26 tags gives 10 px slots, so y = 35 selects index 3. A
        // touch dragged above or below the strip falls outside the array and is ignored.
        int itemHeight = getHeight() / tags.length;
        int selectedIndex = (int) (y / itemHeight);
        if (selectedIndex >= tags.length || selectedIndex < 0) {
            return;
        }
        int sectionIndex = selectedIndex;
        char selectedTag = tags[selectedIndex];
        // The listener is told before scrolling, even when no section matches the tag.
        indexerListener.onViewInput(this, selectedIndex, selectedTag);
        // 本地直接跳到顶部
        boolean notTop = '@' != selectedTag;
        if (notTop) {
            scrollToSection(sectionIndex, String.valueOf(selectedTag));
        } else {
            if (recyclerView != null && recyclerView.getChildCount() > 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    private void scrollToSection(int selectedIndex, String selectedTag) {
        // Sections are scanned in order, and the first one whose string form is contained in the
        // tag sets the section index passed to getPositionForSection. A negative position or no
        // match leaves the list where it is.
        if (sections == null || sections.length < 1) {
            return;
        }
        int index = 0;
        for (Object c : sections) {
            if (selectedTag.contains(String.valueOf(c))) {
                int position = sectionIndexer.getPositionForSection(index);
                if (position >= 0) {
                    recyclerView.scrollToPosition(position);
                }
                return;
            }
            index++;
        }
    }
}
