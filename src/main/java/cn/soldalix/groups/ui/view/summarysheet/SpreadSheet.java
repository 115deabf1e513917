/*
 * Builds a scrollable table in code. The constructor nests a header row and a body column in a
 * HorizontalScrollView, which sits with the footer inside a vertical ScrollView. setData clears
 * and rebuilds every header and body cell through the binders, then posts a task that reports the
 * table's size. Row taps, scroll moves and raw touches go to listeners that are read when each
 * event happens, so a listener set after setData still hears them.
 */
package cn.soldalix.groups.ui.view.summarysheet;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TableData;

import java.util.List;

/**
 * A table: a header row of column names, then a row for each row of the data, which scroll
 * sideways together. The binders fill the header cells and the body cells. A tap on a row tells
 * the item listener its index and data. Rows named in the second titles get a title line above
 * them. Footer views go under the last row.
 */
public class SpreadSheet extends LinearLayout {

    /**
     * A hidden, empty line kept at the top of the view; setTitleView only changes which TextView
     * titleView points to.
     */
    private final TextView defaultTitle;
    private final LinearLayout header;
    private final LinearLayout body;
    private final LinearLayout footer;
    private final ScrollView scroll;
    private TextView titleView;
    /**
     * Titles are keyed by body row index and are read during fill, so they must be set before
     * setData to take effect.
     */
    private SparseArray<String> secondTitles;
    private OnItemClickListener itemClickListener;
    private OnScrollListener scrollListener;
    private OnTableFinishLayoutCallBack finishLayoutCallBack;
    private View.OnTouchListener touchListener;
    /**
     * Every header and body cell gets this fixed width, which keeps the header and row columns
     * lined up.
     */
    private int cellWidth;
    /**
     * The last vertical scroll position, used to tell the direction of the next move.
     */
    private int lastScrollY;

    public SpreadSheet(Context context) {
        this(context, null);
    }

    public SpreadSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 96dp in pixels, for example 288 px at density 3.
        cellWidth = (int) (96 * getResources().getDisplayMetrics().density);
        defaultTitle = new TextView(context);
        defaultTitle.setVisibility(GONE);
        addView(defaultTitle);
        titleView = defaultTitle;
        HorizontalScrollView hs = new HorizontalScrollView(context);
        LinearLayout table = new LinearLayout(context);
        table.setOrientation(VERTICAL);
        header = new LinearLayout(context);
        header.setBackgroundResource(R.color.bg_table_header);
        body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        footer = new LinearLayout(context);
        footer.setOrientation(VERTICAL);
        table.addView(header);
        table.addView(body);
        // Reports scroll moves and touches of the vertical scroller to the sheet's listeners.
        scroll = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (scrollListener != null) {
                    // The view is null and the first two counts are 0. The total is the body's
                    // child count, which includes title lines, so 5 rows with 2 titles give 7.
                    // scrollingDown is true when the top moved further down, for example from 120
                    // to 180.
                    scrollListener.onScroll(null, 0, 0, body.getChildCount(), t > lastScrollY);
                }
                // Updated after the report, so the next move is compared with this one.
                lastScrollY = t;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (touchListener != null) {
                    // Sees every touch before normal dispatch; its return value is ignored, so it
                    // cannot consume the event.
                    touchListener.onTouch(this, ev);
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        LinearLayout scrolled = new LinearLayout(context);
        scrolled.setOrientation(VERTICAL);
        hs.addView(table);
        // The footer sits under the horizontal scroller, not inside it, so it scrolls up and down
        // with the table but stays in place sideways.
        scrolled.addView(hs);
        scrolled.addView(footer);
        scroll.addView(scrolled);
        // The vertical scroller fills the view below the title line.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The title shown above the table; by default a line of the table's own.
     */
    public void setTitleView(TextView view) {
        this.titleView = view;
    }

    public void setSecondTitle(SparseArray<String> titles) {
        this.secondTitles = titles;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnTableFinishLayoutCallBack(OnTableFinishLayoutCallBack callBack) {
        this.finishLayoutCallBack = callBack;
    }

    public void setOntouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void addFooterView(View view) {
        // A view that already has a parent is skipped, including one already in the footer, so
        // adding the same view twice adds it once.
        if (view.getParent() == null) {
            footer.addView(view);
        }
    }

    public void setFooterView(View view) {
        // All footer views are removed first; null leaves the footer empty.
        footer.removeAllViews();
        if (view != null) {
            addFooterView(view);
        }
    }

    public void setTable(TableData data, ColumnBinder columnBinder, CellBinder cellBinder) {
        setData(data, columnBinder, cellBinder);
    }

    public void setData(TableData data, final ColumnBinder columnBinder, final CellBinder cellBinder) {
        // Adapts the ColumnBinder and CellBinder to the view binders, so both setData forms share
        // fill.
        fill(data, new HeaderViewBinder() {
            @Override
            public void bindHeader(TextView view, Object headers, int position) {
                columnBinder.bindColumn(view, headers, position);
            }
        }, new CellViewBinder() {
            @Override
            public void bindCell(TextView view, Object row, int r, int c) {
                cellBinder.bindCell(view, row, r, c);
            }
        });
    }

    public void setData(TableData data, HeaderViewBinder headerBinder, CellViewBinder cellBinder) {
        fill(data, headerBinder, cellBinder);
    }

    private TextView cell() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        // Each call makes a new TextView with 8dp padding on every side; cells are not reused
        // between fills.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextColor(getResources().getColor(R.color.first_text_color));
        return tv;
    }

    private void fill(TableData data, HeaderViewBinder headerBinder, CellViewBinder cellBinder) {
        // Only the header and body are rebuilt; footer views stay.
        header.removeAllViews();
        body.removeAllViews();
        // Null data, null headers or null rows give an empty table. With no headers, the column
        // count is 0, so each row becomes an empty, clickable line.
        List<?> headers = data == null ? null : data.getHeaders();
        List<?> rows = data == null ? null : data.getRows();
        int columns = headers == null ? 0 : headers.size();
        for (int c = 0; c < columns; c++) {
            TextView tv = cell();
            headerBinder.bindHeader(tv, headers, c);
            header.addView(tv, new LayoutParams(cellWidth, LayoutParams.WRAP_CONTENT));
        }
        if (rows != null) {
            for (int r = 0; r < rows.size(); r++) {
                // A title line goes just before row r, so titles at keys 0 and 3 sit above the
                // first and fourth rows. Keys past the last row are never shown.
                if (secondTitles != null && secondTitles.get(r) != null) {
                    TextView title = cell();
                    title.setGravity(Gravity.CENTER_VERTICAL);
                    title.setText(secondTitles.get(r));
                    body.addView(title);
                }
                // Final copies, so each row's click handler reports its own index and data.
                final int index = r;
                final Object row = rows.get(r);
                LinearLayout line = new LinearLayout(getContext());
                for (int c = 0; c < columns; c++) {
                    TextView tv = cell();
                    cellBinder.bindCell(tv, row, r, c);
                    line.addView(tv, new LayoutParams(cellWidth, LayoutParams.WRAP_CONTENT));
                }
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(index, row);
                        }
                    }
                });
                body.addView(line);
            }
        }
        // Runs after the current main-thread work and reads the sizes at that time.
        post(new Runnable() {
            @Override
            public void run() {
                if (finishLayoutCallBack != null) {
                    // The height is the body, including title lines, plus the header row; the
                    // footer is not counted.
                    finishLayoutCallBack.onTableFinishLayout(body.getWidth(), body.getHeight() + header.getHeight());
                }
            }
        });
    }

    public interface ColumnBinder {
        void bindColumn(TextView view, Object headers, int index);
    }

    public interface CellBinder {
        void bindCell(TextView view, Object row, int r, int c);
    }

    public interface HeaderViewBinder {
        void bindHeader(TextView view, Object headers, int position);
    }

    public interface CellViewBinder {
        void bindCell(TextView view, Object row, int r, int c);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object row);
    }

    /**
     * A page that binds the cells itself and hears the selected row.
     */
    public interface SheetItemListener extends OnItemClickListener {
        /**
         * onItemClick forwards taps to this hook.
         */
        default void onSheetItemSelected(int position, Object row) {
        }

        @Override
        default void onItemClick(int position, Object row) {
            // A SheetItemListener set as the item listener therefore gets row taps in
            // onSheetItemSelected.
            onSheetItemSelected(position, row);
        }

        /**
         * Does nothing unless overridden; SpreadSheet calls neither this nor bindCell directly.
         */
        default void bindColumn(TextView view, Object headers, int index) {
        }

        default void bindCell(TextView view, Object row, int r, int c) {
        }
    }

    public interface OnScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                      boolean scrollingDown);

        /**
         * SpreadSheet's own code never calls this; it does nothing unless overridden.
         */
        default void onFooterVisibilityChanged(boolean show) {
        }
    }

    public interface OnTableFinishLayoutCallBack {
        void onTableFinishLayout(int width, int height);
    }
}
