/*
 * Turns touches on a vertical strip into list jumps. The view's tag, a char[], supplies the
 * letters, and the touch height picks one. The bound SectionIndexer then gives the list position
 * of the section matching that letter. Scrolling needs bind before touches; without it the
 * listener is still told of each letter touched. IndexerTextListener uses the listener's two
 * calls, letter input and touch end, to show the letter and later hide it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Index strip for a ListView, like RvSectionIndexerView. The letters come from the view's tag, a
 * char[] such as LETTER_SECTIONS, and the height is split into equal bands, one per letter. A
 * touch on a band scrolls the list to the first section whose name is in that letter; '@' scrolls
 * to the top.
 */
public class SectionIndexerView extends ImageView implements ItemCallbacks {

    /** '@' is the top, then the letters, then '#' for names that start otherwise. */
    public static final char[] LETTER_SECTIONS = "@ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
    /** '!' is the teachers' section and '~' the students'. */
    public static final char[] TEACHER_STUDENT_SECTIONS = {'!', '~'};
    public static final char[] DEFAULT_SECTIONS = LETTER_SECTIONS;
    public static final char[] TYPE_LETTER = LETTER_SECTIONS;
    public static final char[] TYPE_TEACHER_STUDENT = TEACHER_STUDENT_SECTIONS;

    private ListView listView;
    private SectionIndexer sectionIndexer;
    /**
     * Snapshot of the indexer's sections taken when the indexer is set. It is refetched on a touch
     * only while null, so a changed section list needs setSectionIndexer again.
     */
    private Object[] sections;
    private ViewEventListener indexerListener;

    public SectionIndexerView(Context context) {
        super(context);
    }

    public SectionIndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionIndexerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(SectionIndexer sectionIndexer, ListView listView) {
        this.listView = listView;
        setSectionIndexer(sectionIndexer);
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
        this.sections = sectionIndexer == null ? null : sectionIndexer.getSections();
    }

    public void setIndexerListener(ViewEventListener indexerListener) {
        this.indexerListener = indexerListener;
    }

    public ViewEventListener getIndexerListener() {
        return indexerListener;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Down and move both pick the letter under the finger, so dragging moves the list as it
        // goes. Up and cancel both count as the end of a touch, so the listener hears the end even
        // when the gesture is taken away.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // fall through: the first touch already selects a section
            case MotionEvent.ACTION_MOVE:
                selectSectionAt(event.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (indexerListener != null) {
                    indexerListener.onViewClicked(this);
                }
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void selectSectionAt(float y) {
        Object tag = getTag();
        // Nothing happens if the tag is not a non-empty char[], or if the view is not laid out yet
        // (height 0, which would divide by zero).
        if (!(tag instanceof char[]) || ((char[]) tag).length == 0 || getHeight() == 0) {
            return;
        }
        char[] tags = (char[]) tag;
        // The strip is split into equal bands. With 28 letters on a 560-pixel strip, y = 100 gives
        // 100 * 28 / 560 = 5, the sixth letter. The cast truncates toward zero, so a small drag
        // just above the top still gives band 0. A drag far outside the strip gives an index out
        // of range and is ignored.
        int index = (int) (y * tags.length / getHeight());
        if (index < 0 || index >= tags.length) {
            return;
        }
        char selected = tags[index];
        if (indexerListener != null) {
            indexerListener.onViewInput(this, index, selected);
        }
        if (listView == null) {
            return;
        }
        // '@' needs no section: position 0 is the list's first row, header views included.
        if (selected == '@') {
            listView.setSelection(0);
            return;
        }
        if (sections == null && sectionIndexer != null) {
            sections = sectionIndexer.getSections();
        }
        if (sections == null) {
            return;
        }
        String letter = String.valueOf(selected);
        for (int i = 0; i < sections.length; i++) {
            // A one-letter string contains the section's string when that string is the same
            // letter. So this finds the first section named exactly the touched letter; a letter
            // with no such section leaves the list where it is.
            if (letter.contains(String.valueOf(sections[i]))) {
                int position = sectionIndexer.getPositionForSection(i);
                if (position >= 0) {
                    // ListView positions count header views but the indexer's positions do not, so
                    // the header count is added. A negative position is skipped.
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
                return;
            }
        }
    }

    /**
     * Shows the touched letter in a text view, and hides it a while after the touch ends.
     */
    public static class IndexerTextListener implements ViewEventListener {

        private final TextView textView;
        private final long hideDelay;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable hide = new Runnable() {
            @Override
            public void run() {
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
        };

        public IndexerTextListener(TextView textView, long hideDelay) {
            this.textView = textView;
            this.hideDelay = hideDelay;
        }

        @Override
        public void onViewClicked(View view) {
            // Removing before posting keeps at most one hide pending, so each touch end restarts
            // the delay rather than adding a timer.
            handler.removeCallbacks(hide);
            handler.postDelayed(hide, hideDelay);
        }

        @Override
        public void onViewInput(View view, int data, char value) {
            if (textView == null) {
                return;
            }
            // A new letter cancels a pending hide, so the text stays visible for the whole drag.
            // '!' and '~' show an empty text instead of the symbol.
            handler.removeCallbacks(hide);
            textView.setText(value == '!' || value == '~' ? "" : String.valueOf(value));
            textView.setVisibility(View.VISIBLE);
        }
    }
}
