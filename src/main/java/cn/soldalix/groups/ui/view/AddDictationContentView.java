/*
 * Editable list of dictation entries shown as rows inside rootView. setInfo must run after
 * inflation; it stores host and inflater and adds three rows if none exist. After every add or
 * delete, refreshRowHints renumbers the hints and moves the row-appending focus listener to the
 * last row, so focusing the last row grows the list. rowViews mirrors rootView's children; it is
 * dropped on detach and rebuilt by syncRowViews. getDictationContent returns the normalized
 * non-blank texts.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 听写内容
 * 
 */
public class AddDictationContentView extends LinearLayout{
    private LinearLayout rootView;

    /**
     * Rows in display order, matching rootView's children; null before the first row and after
     * detach.
     */
    private LinkedList<View> rowViews;

    private LayoutInflater inflater;

    private BaseFragment2 host;

    /**
     * 构造
     *
     * @param context 上下文环境
     */
    public AddDictationContentView(Context context) {
        super(context);
    }

    /**
     * 从 intflate 创建
     *
     * @param context 环境
     * @param attrs 引用的属性集
     */
    public AddDictationContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddDictationContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AddDictationContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化空的听写内容
     */
    public void setInfo(BaseFragment2 host) {
        this.host = host;
        inflater = LayoutInflater.from(getContext());
        // 尚无行时添加默认的空行
        if (rootView.getChildCount() == 0) {
            // cal runs 1 to 3, so three empty rows are added.
            int defaultSize = 4;
            for (int cal = 1; cal < defaultSize; cal++) {
                addRow();
            }
        }
    }

    /**
     * 刷新听写标题
     */
    private void refreshRowHints() {
        int i = 1;
        EditText title;
        for (View view : rowViews) {
            title = (EditText) view.findViewById(R.id.text);
            // Only the last row gets the add listener and all earlier rows lose theirs. With 3
            // rows, row 3 has it; once its focus adds row 4, row 4 has it and row 3 no longer
            // does.
            if (i == rowViews.size()) {
                title.setOnFocusChangeListener(new DictationFocusAddListener(title));
            } else {
                title.setOnFocusChangeListener(null);
            }
            title.setHint(host.getString(R.string.dictation_content_number, i));
            i++;
        }
    }

    /**
     * 添加一个空白的栏目
     */
    private void addRow() {
        if (rowViews == null) {
            rowViews = new LinkedList<View>();
        }

        View view = inflater.inflate(R.layout.add_column_view_item, rootView, false);
        // The row is added before refreshRowHints so that it is counted, numbered and given the
        // add listener.
        rootView.addView(view);
        rowViews.add(view);
        refreshRowHints();
        view.findViewById(R.id.key).setVisibility(View.GONE);
        ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.img_btn);
        deleteBtn.setImageResource(R.drawable.ic_grid_item_delete);
        deleteBtn.setOnClickListener(new DictationRowDeleteListener(view));
    }

    /**
     * 获取听写的内容
     *
     * @return 听写内容列表
     */
    public List<String> getDictationContent() {
        // Stays null when there are no rows; with rows that are all blank, an empty list is
        // returned.
        List<String> list = null;
        String title;
        // Rebuilds the list if it was dropped on detach, so reading still works.
        syncRowViews();
        for (View view : rowViews) {
            if (list == null) {
                list = new ArrayList<String>();
            }

            EditText titleInput = (EditText) view.findViewById(R.id.text);
            title = titleInput.getText().toString();
            if (StringUtils.isBlank(title)) {
                continue;
            }

            list.add(StringUtils.normalize(title));
        }

        return list;
    }

    /**
     * 听写内容焦点变化事件监听器(自动添加新行)
     */
    public class DictationFocusAddListener implements View.OnFocusChangeListener {
        /**
         * 构造
         *
         * @param editText 关联的 EditText（未使用）
         */
        public DictationFocusAddListener(EditText editText) {
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Every focus gain on the current last row appends one row built like addRow;
            // refreshRowHints then moves the listener to the new row.
            if(hasFocus){
                if (rowViews == null) {
                    rowViews = new LinkedList<View>();
                }

                View v = inflater.inflate(R.layout.add_column_view_item, rootView, false);
                rootView.addView(v);
                rowViews.add(v);
                refreshRowHints();
                v.findViewById(R.id.key).setVisibility(View.GONE);
                ImageButton deleteBtn = (ImageButton) v.findViewById(R.id.img_btn);
                deleteBtn.setImageResource(R.drawable.ic_grid_item_delete);
                deleteBtn.setOnClickListener(new DictationRowDeleteListener(v));
            }
        }
    }

    /**
     * 听写栏目删除时按钮的点击事件
     */
    public class DictationRowDeleteListener implements View.OnClickListener {
        private View row;

        public DictationRowDeleteListener(View mRow) {
            this.row = mRow;
        }

        @Override
        public void onClick(View v) {
            if (rootView == null) {
                return;
            }

            // Deleting is refused at two rows or fewer, so at least two rows always remain.
            if (rootView.getChildCount() <= 2) {
                return;
            }

            rootView.removeView(row);
            rowViews.remove(row);
            refreshRowHints();
        }
    }

    /**
     * Rebuilds the tracking list from rootView's children when it has been dropped.
     */
    private void syncRowViews() {
        if (rowViews == null) {
            rowViews = new LinkedList<View>();
            // rootView is null until onFinishInflate, in which case the rebuilt list stays empty.
            if (rootView != null) {
                for (int i = 0; i < rootView.getChildCount(); i++) {
                    rowViews.add(rootView.getChildAt(i));
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching rebuilds the list dropped in onDetachedFromWindow from the rows still in
        // rootView.
        syncRowViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootView = (LinearLayout) findViewById(R.id.root_view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();


        if (rowViews != null) {
            // Only the tracking list is dropped; it is rebuilt from rootView's children when
            // needed.
            rowViews.clear();
            rowViews = null;
        }
    }
}
