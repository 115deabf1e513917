/*
 * Editor for one main course column plus a list of sub-column rows. The main row's views come from
 * the inflated layout in onFinishInflate. initEmptyColumns or bindColumns must then run to set
 * host, inflater and column number, and to add sub-rows into columnContainer. Focusing the last
 * sub-row appends an empty row, and delete buttons either remove a row locally or, in category
 * edit mode for a row with a server id, open an OptionsDialog. The chosen option sends a delete
 * request, and onResponse finishes it. getCategorys turns the filled rows into a CategoryResult.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.CategoryFragment.CategoryResult;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.LinkedList;
import java.util.List;

/**
 * 添加课程表栏目
 * 
 */
public class AddCourseColumnView extends LinearLayout implements OptionsDialog.OnItemSelectedListener,Response.ResponseListener {
    private EditText titleInput;

    private LinearLayout columnContainer;

    /**
     * Sub-rows in display order, kept in step with columnContainer's children; null until the
     * first row is added.
     */
    private LinkedList<View> columnViews;

    private LayoutInflater inflater;

    /**
     * When true, rows bound to existing categories show the delete icon, and deleting a row with
     * an id goes through the options dialog and a server request.
     */
    private boolean categoryEdit;

    private BaseFragment2 host;

    private TextView keyLabel;

    private ImageButton deleteButton;

    private OnColumnListener columnListener;

    private OptionsDialog actionSheet;
    /**
     * Kind of the pending deletion: true for a sub-row, whose view is removed on success; false
     * for the main column, which notifies the listener instead.
     */
    private boolean deleteAll;
    /**
     * Id of the parent category from bindColumns; getCategorys reuses it for the main category
     * only when categoryType is non-blank.
     */
    private Long categoryId;
    private String categoryType;
    /**
     * Main column number, used in the key labels, hints, toast and dialog texts.
     */
    private int columnIndex;

    /**
     * Id of the category awaiting the dialog choice and server response; onItemSelected does
     * nothing while it is null.
     */
    private Long pendingId;
    private String pendingName;
    /**
     * Sub-row view saved before the server delete, so that onResponse can remove it once the
     * server confirms.
     */
    private View pendingRow;

    /**
     * 添加课程表栏目监听器
     *
     */
    public void setListener(OnColumnListener l) {
        columnListener = l;
    }

    public void setCategoryEdit(boolean categoryEdit) {
        this.categoryEdit = categoryEdit;
    }

    /**
     * 构造
     *
     * @param context 上下文环境
     */
    public AddCourseColumnView(Context context) {
        super(context);
    }

    /**
     * 从 intflate 创建
     *
     * @param context 环境
     * @param attrs 引用的属性集
     */
    public AddCourseColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddCourseColumnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AddCourseColumnView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化空的栏目
     */
    public void initEmptyColumns(BaseFragment2 host, int index) {
        // Must run after onFinishInflate, because it uses titleInput, keyLabel and
        // columnContainer.
        this.host = host;
        inflater = LayoutInflater.from(getContext());
        this.columnIndex = index;
        // 初始化第一行
        titleInput.setHint(R.string.course_group_column_first_fmt_hint);
        titleInput.setTag(columnIndex);
        keyLabel.setText(getContext().getString(R.string.course_group_column_first_fmt_key_hint, index));

        // 是否初始化第二行
        if (columnContainer.getChildCount() == 0) {
            // cal runs 1 and 2, so two empty rows numbered 1 and 2 are added.
            int i = 1;
            int defaultSize = 3;
            for (int cal = 1; cal < defaultSize; cal++) {
                addEmptyColumn(i);
                i++;
            }
        } else {
            // 第一行的提示已在上面的代码中初始化好
            // 刷新第二行的提示
            refreshColumnTitles();
        }
    }

    /**
     * 绑定指定实体的栏目提示
     *
     * @param host 主机
     * @param categories 栏目
     * @param parentCategory 父栏目分类
     * @param index 当前索引
     */
    public void bindColumns(BaseFragment2 host, List<CategoryResp.Category> categories, CategoryResp.Category parentCategory,
                            int index) {
        this.host = host;
        inflater = LayoutInflater.from(getContext());

        // 第一行与第二行的序号相对应，如2-1, 2-2 ,2-3
        this.columnIndex = index;
        // 初始化第一行
        titleInput.setHint(R.string.course_group_column_first_fmt_hint);
        titleInput.setTag(columnIndex);
        String hint = getContext().getString(R.string.course_group_column_first_fmt_key_hint, index);
        keyLabel.setText(hint);

        if (parentCategory != null) {
            String title = parentCategory.getName();
            // Id and type are kept even when the name is blank, so getCategorys can still reuse
            // them.
            categoryId = parentCategory.getId();
            categoryType = parentCategory.getType();
            if (!StringUtils.isBlank(title)) {
                // 去掉名称中的前缀提示
                if (title.startsWith(hint)) {
                    int length = hint.length();
                    // Drops the first hint.length() characters when the name starts with the
                    // hint. For example, a 4-character hint plus a 2-character name leaves the
                    // last 2 characters.
                    title = title.substring(length, title.length());
                }

                titleInput.setText(title);
                // The tag set here is read back by MainDeleteClickListener to decide whether a
                // server delete is needed.
                if (categoryEdit) {
                    // 可编辑时换用删除图标
                    deleteButton.setImageResource(R.drawable.ic_grid_item_delete);
                    deleteButton.setTag(parentCategory);
                }

                // Places the cursor after the filled-in text.
                titleInput.setSelection(titleInput.getText().length());
            }
        }

        if (categories == null || categories.isEmpty()) {
            // 是否初始化第二行
            if (columnContainer.getChildCount() == 0) {
                int i = 1;
                // With defaultSize 2 the loop runs once, so a parent with no children gets a
                // single empty row numbered 1.
                int defaultSize = 2;
                for (int cal = 1; cal < defaultSize; cal++) {
                    addEmptyColumn(i);
                    i++;
                }
            } else {
                // 第一行的提示已在上面的代码中初始化好
                // 刷新第二行的提示
                refreshColumnTitles();
            }

            return;
        }

        // Rows are numbered from 1 in list order, and one empty row follows. For example, 3
        // categories give bound rows 1 to 3 and an empty row 4.
        int i = 1;
        for (CategoryResp.Category c : categories) {
            addCategoryColumn(i, c);
            i++;
        }

        // 从最后一行开始新的行
        addEmptyColumn(i);
    }

    /**
     * 刷新栏目标题
     */
    private void refreshColumnTitles() {
        // Renumbers the key labels from 1 in list order. After row 2 of 3 is removed, the former
        // row 3 is labelled as row 2.
        int i = 1;
        for (View view : columnViews) {
            TextView key = (TextView) view.findViewById(R.id.key);
            key.setText(getContext().getString(R.string.course_group_column_second_fmt_key_hint, columnIndex, i));
            i++;
        }
    }

    /**
     * 添加一个空白的栏目
     */
    private void addEmptyColumn(int index) {
        if (columnViews == null) {
            columnViews = new LinkedList<View>();
        }

        // Inflated with attachToRoot false and then added explicitly, so it can also be tracked in
        // columnViews.
        View view = inflater.inflate(R.layout.add_column_view_item, columnContainer, false);
        EditText titleInput = (EditText) view.findViewById(R.id.text);
        TextView key = (TextView) view.findViewById(R.id.key);
        titleInput.setOnFocusChangeListener(new AppendRowFocusListener(titleInput));
        key.setText(getContext().getString(R.string.course_group_column_second_fmt_key_hint, columnIndex, index));
        titleInput.setHint(R.string.course_group_column_second_fmt_hint);
        // The row number tag is compared with the child count by AppendRowFocusListener.
        titleInput.setTag(index);
        ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.img_btn);
        deleteBtn.setOnClickListener(new RowDeleteClickListener(view));
        columnContainer.addView(view);
        columnViews.add(view);
    }

    /**
     * 添加一个有栏目的项
     */
    private void addCategoryColumn(int index, CategoryResp.Category category) {
        if (columnViews == null) {
            columnViews = new LinkedList<>();
        }

        View view = inflater.inflate(R.layout.add_column_view_item, columnContainer, false);
        EditText titleInput = (EditText) view.findViewById(R.id.text);
        TextView key = (TextView) view.findViewById(R.id.key);
        titleInput.setOnFocusChangeListener(new AppendRowFocusListener(titleInput));
        String hint = getContext().getString(R.string.course_group_column_second_fmt_key_hint, columnIndex, index);
        key.setText(hint);
        titleInput.setHint(R.string.course_group_column_second_fmt_hint);
        titleInput.setTag(index);
        ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.img_btn);

        if (categoryEdit) {
            // 可编辑时换用删除图标
            deleteBtn.setImageResource(R.drawable.ic_grid_item_delete);
            // These two tags are read by RowDeleteClickListener: the category for its id, and the
            // key text for the dialog wording.
            deleteBtn.setTag(R.id.category_tag, category);
            deleteBtn.setTag(R.id.category_name, hint);
        }

        deleteBtn.setOnClickListener(new RowDeleteClickListener(view));
        if (category != null) {
            String title = category.getName();
            if (!StringUtils.isBlank(title)) {
                // 去掉名称中的前缀提示
                if (title.startsWith(hint)) {
                    int hintLength = hint.length();
                    title = title.substring(hintLength, title.length());
                }
                titleInput.setText(title);
            }
        }

        // getCategorys reads this tag to keep an existing category's object and id.
        view.setTag(category);

        columnContainer.addView(view);
        columnViews.add(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleInput = (EditText) findViewById(R.id.text);
        titleInput.setOnFocusChangeListener(new ColumnFocusListener(titleInput));
        keyLabel = (TextView) findViewById(R.id.key);
        deleteButton = (ImageButton) findViewById(R.id.img_btn);
        // The main row starts with this icon; bindColumns swaps it for the delete icon when
        // editing an existing parent.
        deleteButton.setImageResource(R.drawable.ic_del);
        deleteButton.setOnClickListener(new MainDeleteClickListener(this));
        columnContainer = (LinearLayout) findViewById(R.id.root_view);
    }

    /**
     * 获取添加的栏目
     *
     * @return 栏目结果
     */
    public CategoryResult getCategorys() {
        String title = titleInput.getText().toString();
        CategoryResult result = new CategoryResult();
        LinkedList<CategoryResp.Category> categories = new LinkedList<CategoryResp.Category>();
        Resources res = getResources();
        // Rows with blank text are skipped, even when they are bound to an existing category.
        for (View view : columnViews) {
            EditText titleInput = (EditText) view.findViewById(R.id.text);
            String rowTitle = titleInput.getText().toString();
            if (StringUtils.isBlank(rowTitle)) {
                continue;
            }

            CategoryResp.Category category = (CategoryResp.Category) view.getTag();
            // A row with no category or no id becomes a new category of type "12"; an existing one
            // keeps its object and only gets the new name.
            if (category == null || category.getId() == null) {
                category = new CategoryResp.Category();
                category.setType("12");
                category.setName(rowTitle);
            } else {
                category.setName(rowTitle);
            }
            categories.add(category);
        }

        // Status 3 means sub-rows are filled but the main title is blank, and the host shows a
        // message. Status 2 means everything is blank. Status 1 carries the list with the main
        // category first.
        if (StringUtils.isBlank(title)) {
            if (!categories.isEmpty()) {
                host.showMessage(res.getString(R.string.course_group_column_input_toast, columnIndex));
                result.setStatus(3);
                return result;
            }
            result.setStatus(2);
            return result;
        }
        CategoryResp.Category category = new CategoryResp.Category();
        category.setType("11");
        category.setName(title);
        // categoryType is non-blank only after bindColumns received a parent with a type. For
        // example, main "Math" with rows "A", "", "B" yields Math(type 11 or the bound type),
        // A(12), B(12).
        if(!StringUtils.isBlank(categoryType)){
            category.setId(categoryId);
            // 编辑时沿用原有的 id 和类型
            category.setType(categoryType);
        }
        categories.add(0, category);

        result.setStatus(1);
        result.setCategories(categories);

        return result;
    }

    /**
     * 栏目焦点变化事件监听器(自动添加新行)
     *
     */
    public class AppendRowFocusListener implements View.OnFocusChangeListener {

        private EditText editText;

        /**
         * 设置 要关联的 EditText
         *
         * @param editText 要关联的 EditText
         */
        public AppendRowFocusListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only the last row appends a new row. With 2 rows, focusing the second row adds
            // row 3.
            if (hasFocus) {
                Object tag = editText.getTag();
                if (tag != null && tag instanceof Integer) {
                    int index = (Integer) tag;
                    int count = columnContainer.getChildCount();
                    // The new row is numbered count + 1, so row numbers keep following the
                    // container's child count.
                    if (index >= count && columnViews.getLast().findViewById(R.id.text) == editText) {
                        addEmptyColumn(count + 1);
                    }
                }
            }
        }
    }

    public class MainDeleteClickListener implements View.OnClickListener{
        private AddCourseColumnView columnView;

        public MainDeleteClickListener(AddCourseColumnView columnView) {
            this.columnView = columnView;
        }
        @Override
        public void onClick(View v) {
            // Without a listener the click does nothing, even in edit mode.
            if(columnListener==null){
                return;
            }
                // The tag is the parent category stored by bindColumns; only one with an id needs
                // the dialog, and any other case notifies the listener at once.
                if (categoryEdit) {
                    CategoryResp.Category category = (CategoryResp.Category) v.getTag();
                    if (category != null && category.getId() != null) {
                        pendingId = category.getId();
                        showDeleteOptions(false);
                        return;
                    }
                }

                columnListener.onColumnClick(this.columnView);

        }
    }
    /**
     * 栏目删除时按钮的点击事件
     *
     * @see #initEmptyColumns(cn.soldalix.groups.ui.base.BaseFragment2, int)
     * @see #bindColumns(cn.soldalix.groups.ui.base.BaseFragment2, java.util.List, cn.soldalix.groups.logic.transport.data.CategoryResp.Category, int)
     *
     */
    public class RowDeleteClickListener implements View.OnClickListener {
        private View row;

        public RowDeleteClickListener(View row) {
            this.row = row;
        }

        @Override
        public void onClick(View v) {
            if (columnContainer == null) {
                return;
            }

            // At least one sub-row always remains; deleting the last one only shows a toast.
            if (columnContainer.getChildCount() <= 1) {
                host.showToastText(R.string.course_group_column_del_toast);
                return;
            }

            if (categoryEdit) {
                CategoryResp.Category category = (CategoryResp.Category) v.getTag(R.id.category_tag);
                // The name is read before the id check, so it is refreshed even for rows without
                // an id.
                pendingName = (String) v.getTag(R.id.category_name);
                if (category != null&& category.getId() != null) {
                    pendingId = category.getId();
                    //在数据库删除前保存当前视图
                    pendingRow = row;
                    showDeleteOptions(true);
                    return;
                }
            }

            // Local delete for rows not on the server: both the container and the list drop the
            // view, then the labels are renumbered.
            columnContainer.removeView(row);
            columnViews.remove(row);
            refreshColumnTitles();
        }
    }

    private void showDeleteOptions(boolean showDeleteChildCategory) {
        // Nothing is shown once the host fragment is detached or not yet set.
        if (host == null || !host.isAdded()) {
            return;
        }

        // A second request while the dialog is open is ignored, so deleteAll and the pending
        // fields keep the first request's values.
        if (actionSheet != null && actionSheet.isShowing()) {
            return;
        }
        this.deleteAll = showDeleteChildCategory;


        // The dialog is created once and reused; recycleItems runs before the two items are added
        // each time.
        if (actionSheet == null) {
            actionSheet = new OptionsDialog(host.getActivity());
            actionSheet.setOnItemSelectedListener(this);
        }

        actionSheet.recycleItems();
        // 子栏目使用删除按钮 tag 中保存的名称，主栏目使用序号
        if (showDeleteChildCategory) {
            // Item ids 1 and 2 map to the delete modes "1" and "2" sent in onItemSelected.
            actionSheet.addItem(1, getContext().getString(R.string.course_card_category_delete_all, pendingName));
            actionSheet.addItem(2, getContext().getString(R.string.course_card_category_move_after_delete, pendingName, String.valueOf(columnIndex)));

        } else {
            actionSheet.addItem(1, getContext().getString(R.string.course_card_category_delete_all, String.valueOf(columnIndex)));
            actionSheet.addItem(2, getContext().getString(R.string.course_card_category_move_after_delete, String.valueOf(columnIndex), "0"));

        }
        actionSheet.show();

    }

    @Override
    public void onItemSelected(OptionsDialog pickerDialog, OptionsDialog.OptionItem item) {
        if (host == null || !host.isAdded()) {
            return;
        }

        // Only choices from this view's own dialog are handled.
        if (pickerDialog != null && pickerDialog == actionSheet) {
            if (pendingId == null) {
                return;
            }

            int id = item.getId();

            switch (id) {
                case 1:
                    // Both options send the same request for pendingId and differ only in the mode
                    // string. The result comes back to onResponse through a
                    // WeakRefResponseListener wrapping this view.
                    host.initHandler();
                    new CategoryRequest((host.getActivity()).getApplicationContext())
                            .deleteCourseCategory(host.getCurrentUserId(), String.valueOf(pendingId), "1", new WeakRefResponseListener(this));
                    break;
                case 2:
                    host.initHandler();
                    new CategoryRequest((host.getActivity()).getApplicationContext())
                            .deleteCourseCategory(host.getCurrentUserId(), String.valueOf(pendingId), "2", new WeakRefResponseListener(this));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResponse(Response response) {
        // Only request id 1303 is handled; the data is cast to GroupResp, and any code other than
        // 1 counts as failure.
        if (response.getRequestInfo().getRequestId() == 1303) {
            BaseResp2 mResp = (GroupResp) response.getData();
            if (mResp == null || mResp.getCode() != 1) {
                if (host != null && host.isAdded()) {
                    // The error is shown only while the host fragment is still added.
                    UIAction.showResponseMessage(host, host.getActivity(), response, 0);
                }
                return;
            }
            // A confirmed sub-row delete removes the saved row and renumbers; a main-column delete
            // hands the view to the listener.
            if (deleteAll) {
                if (pendingRow != null) {
                    columnContainer.removeView(pendingRow);
                    columnViews.remove(pendingRow);
                    refreshColumnTitles();
                }
            } else {
                columnListener.onColumnClick(this);
            }

            if (host == null || !host.isAdded()) {
                return;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A showing dialog is dismissed and the reference dropped; the next showDeleteOptions
        // creates a fresh one.
        if (actionSheet != null) {
            if (actionSheet.isShowing()) {
                actionSheet.dismissDialog();
            }
            actionSheet = null;
        }
    }

    /**
     * 添加课程表栏目监听器
     * 
     */
    public interface OnColumnListener {

        /**
         * 主栏目输入框获得焦点时回调
         *
         * @param rowIndex 主栏目的序号
         */
        void add(int rowIndex);

        /**
         * 主栏目(第一行)删除按钮点击或删除完成时回调
         *
         * @param rowView 主栏目的视图对象
         */
        void onColumnClick(AddCourseColumnView rowView);
    }


    /**
     * 栏目焦点变化事件监听器
     * 
     */
    public class ColumnFocusListener implements View.OnFocusChangeListener {

        private EditText editText;

        /**
         * 设置 要关联的 EditText
         *
         * @param editText 要关联的 EditText
         */
        public ColumnFocusListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // The main input's tag is columnIndex, set in initEmptyColumns or bindColumns;
                // before that the tag is null and focus does nothing.
                Object tag = editText.getTag();
                if (tag != null && tag instanceof Integer) {
                    int index = (Integer) tag;
                    if (columnListener != null) {
                        columnListener.add(index);
                    }
                }
            }
        }
    }
}
