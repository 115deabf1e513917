/*
 * Lets a TextView's ClickableSpan links be clicked by touch and stepped through with D-pad or
 * arrow keys; up and down scroll the text when no link is found. Key handling goes through
 * navigateLink and touches through a hit test, and both mark the active link with one shared
 * background span that is created lazily from a color resource. One instance is shared through
 * getInstance or initWithContext. initWithContext also stores a context and an event key in static
 * fields, which later touches use to turn a click preference off or on.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.ui.view.RichImageSpan;

public class LinkMovementMethod extends ScrollingMovementMethod {

    // 链接按下时的背景高亮
    private SELECTION highlightSpan;

    /**
     * These fields are static, so the last initWithContext call applies to every widget that uses
     * the shared instance.
     */
    private static Context context;
    private static String eventKey;

    // direction: 1 点击当前选中的链接, 2 向前查找链接, 3 向后查找链接
    private boolean navigateLink(int direction, TextView widget, Spannable buffer) {
        Layout layout = widget.getLayout();

        // The visible area in layout coordinates runs from scrollY to scrollY plus the height
        // minus the vertical padding; for example, scrollY 200, height 500 and padding 20 give 200
        // to 680.
        int padding = widget.getTotalPaddingTop() +
                widget.getTotalPaddingBottom();

        // 偏差是 TextView 上下适配
        int top = widget.getScrollY();
        int bottom = top + widget.getHeight() - padding;

        int firstLine = layout.getLineForVertical(top);
        int lastLine = layout.getLineForVertical(bottom);

        // left and right are the character offsets of the first and last visible lines, so only
        // links on screen are candidates.
        int left = layout.getLineStart(firstLine);
        int right = layout.getLineEnd(lastLine);

        ClickableSpan[] candidates = buffer.getSpans(left, right, ClickableSpan.class);

        int a = Selection.getSelectionStart(buffer);
        int b = Selection.getSelectionEnd(buffer);

        int selStart = Math.min(a, b);
        int selEnd = Math.max(a, b);

        // When there is no selection, a marker left by a backward focus change starts the search
        // at the end of the text, so moving backward reaches the last link first.
        if (selStart < 0) {
            if (buffer.getSpanStart(selectionMarker) >= 0) {
                selStart = selEnd = buffer.length();
            }
        }

        // A selection past the visible text counts as after every candidate, and one before it
        // counts as before every candidate, so the search restarts at the edge of the screen.
        if (selStart > right) {
            selStart = selEnd = Integer.MAX_VALUE;
        }

        if (selEnd < left) {
            selStart = selEnd = -1;
        }

        switch (direction) {
            // Backward: among the links that end before the selection end, or among all of them
            // when nothing is selected, this picks the greatest end. bestStart holds that end and
            // best holds its start, and the selection is set from end to start.
            case 2: {
                int best = -1;
                int bestStart = -1;

                for (ClickableSpan candidate : candidates) {
                    int end = buffer.getSpanEnd(candidate);

                    if (end < selEnd || selStart == selEnd) {
                        if (end > bestStart) {
                            best = buffer.getSpanStart(candidate);
                            bestStart = end;
                        }
                    }
                }

                if (best >= 0) {
                    Selection.setSelection(buffer, bestStart, best);
                    highlightRange(widget, buffer, best, bestStart);
                    return true;
                }

                break;
            }
            // Forward: among the links that start after the selection start, or among all of them
            // when nothing is selected, this picks the smallest start; bestEnd stays MAX_VALUE
            // when none qualifies.
            case 3: {
                int best = Integer.MAX_VALUE;
                int bestEnd = Integer.MAX_VALUE;

                for (ClickableSpan candidate : candidates) {
                    int start = buffer.getSpanStart(candidate);

                    if (start > selStart || selStart == selEnd) {
                        if (start < best) {
                            best = start;
                            bestEnd = buffer.getSpanEnd(candidate);
                        }
                    }
                }

                if (bestEnd < Integer.MAX_VALUE) {
                    Selection.setSelection(buffer, best, bestEnd);
                    highlightRange(widget, buffer, best, bestEnd);
                    return true;
                }

                break;
            }
            // A click happens only when the selection covers exactly one link, and this case
            // returns false even after clicking.
            case 1: {
                if (selStart == selEnd) {
                    return false;
                }

                ClickableSpan[] spans = buffer.getSpans(selStart, selEnd,
                        ClickableSpan.class);

                if (spans.length != 1) {
                    return false;
                }
                spans[0].onClick(widget);
                break;
            }
        }
        return false;
    }

    /**
     * Lazily creates the shared instance; unlike initWithContext, it leaves the static context and
     * event key as they were.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementMethod();
        }

        return instance;
    }

    @Override
    protected boolean handleMovementKey(TextView widget, Spannable buffer,
                                      int keyCode, int movementMetaState, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // From SDK 11 the key must carry no modifiers and be the first ACTION_DOWN; older
                // versions check only that it is not a repeat.
                if (Build.VERSION.SDK_INT >= 11) {
                    if (KeyEvent.metaStateHasNoModifiers(movementMetaState)) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getRepeatCount() == 0 && navigateLink(1, widget,
                                buffer)) {

                            return true;
                        }

                    }
                } else {
                    if (event.getRepeatCount() == 0) {
                        if (navigateLink(1, widget, buffer)) {
                            return true;

                        }
                    }

                }

                break;
        }

        return false;
    }

    /**
     * up and left go to the previous link, down and right to the next. When no link is found up
     * and down fall back to the base scrolling, while left and right return false.
     */
    @Override
    protected boolean up(TextView widget, Spannable buffer) {
        if (navigateLink(2, widget, buffer)) {
            return true;
        }

        return super.up(widget, buffer);
    }

    @Override
    protected boolean down(TextView widget, Spannable buffer) {
        if (navigateLink(3, widget, buffer)) {
            return true;
        }

        return super.down(widget, buffer);
    }

    @Override
    protected boolean left(TextView widget, Spannable buffer) {
        if (navigateLink(2, widget, buffer)) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean right(TextView widget, Spannable buffer) {
        if (navigateLink(3, widget, buffer)) {
            return true;
        }

        return false;
    }


    @Override
    public void initialize(TextView widget, Spannable text) {
        // Drops any leftover highlight and backward-focus marker when text is attached, so
        // navigation starts fresh.
        clearHighlight(text);
        text.removeSpan(selectionMarker);
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text, int dir) {
        clearHighlight(text);

        // Focus arriving backward puts a zero-length marker at offset 0, which navigateLink reads
        // as a signal to start from the end.
        if ((dir & View.FOCUS_BACKWARD) != 0) {
            text.setSpan(selectionMarker, 0, 0, Spannable.SPAN_POINT_POINT);
        } else {
            text.removeSpan(selectionMarker);
        }
    }


    // do action(active click label) on touch
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point to layout coordinates: for example, y 50 with top padding
            // 10 and scrollY 100 gives 140, which selects the line and then the character offset
            // under the finger.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            // A touch on a link consumes both DOWN and UP. DOWN highlights the link unless it is
            // an image click span, and UP clicks the first span found, clears the highlight and
            // turns the click preference off for the stored key. A touch off any link turns the
            // preference back on and clears the highlight.
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                    clearHighlight(buffer);  // nullify the bg color when click on a link .

                    if (context != null && !StringUtils.isEmpty(eventKey))
                        UserPreferences.setClickEnable(context, eventKey, false);

                } else if (action == MotionEvent.ACTION_DOWN) {  // set bg color when pressed .

                    // 图片类型不设置背景
                    if (!(links[0] instanceof RichImageSpan.ImageClickSpan)) {
                        highlightRange(widget, buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                }
                return true;

            } else {
                // clear the previous selected bg color .
                if (context != null && !StringUtils.isEmpty(eventKey))
                    UserPreferences.setClickEnable(context, eventKey, true);
                clearHighlight(buffer);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clearHighlight(buffer);
        }

        // Returning false for touches that are not on a link lets the TextView handle them
        // normally.
        return false;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    private void highlightRange(TextView widget, Spannable text, int start, int end) {
        if (highlightSpan == null) {
            // Double-checked creation ensures concurrent callers build only one span, and setting
            // that same span again moves it to the new range, so at most one range is highlighted
            // in each text.
            synchronized (this) {
                if (highlightSpan == null) {
                    highlightSpan = new SELECTION(widget.getContext().getResources()
                            .getColor(R.color.bg_clickable_text_pressed));
                }
            }
        }
        text.setSpan(highlightSpan, start, end, 0);
    }

    private void clearHighlight(Spannable text) {
        SELECTION span = highlightSpan;
        if (span != null) {
            text.removeSpan(span);
        }

    }

    private static LinkMovementMethod instance;
    /**
     * A static marker span that only records a backward focus arrival; NoCopySpan keeps it out of
     * copies of the text.
     */
    private static Object selectionMarker = new NoCopySpan() {
    };

    // BG color Span
    private static final class SELECTION extends BackgroundColorSpan implements NoCopySpan {
        /**
         * NoCopySpan keeps the press highlight out of copies made from the text.
         */
        public SELECTION(int bgColor) {
            super(bgColor);
        }
    }

    /**
     * 初始化 LinkMovementMethod，并记录 context 与 eventKey
     */
    public static MovementMethod initWithContext(Context c, String ek) {
        // Each call replaces the context and event key stored by earlier calls, then returns the
        // one shared instance.
        if (instance == null) instance = new LinkMovementMethod();
        context = c;
        eventKey = ek;
        return instance;
    }
}
