/*
 * Loads the categories of one type through CategoryRequest and shows one per row, acting as a
 * picker and, when a subclass enables it, as an editor. onActivityCreated attaches the adapter and
 * makes the first fetch. Replies reach handleResponse: request 1280 fills the list, and request
 * 1284 (an edit) resets the sync point and reloads everything. Later fetches send lastTs, and
 * mergeChanges folds such a reply into the rows already shown. Picked or checked categories leave
 * through finishWithCategories, and subclasses tune all of this through the hooks near the end.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the categories of one type (extra "category_id"), optionally of one group. In picker
 * mode a tap returns the category; with select_type 1 several are checked and the title button
 * returns them. Both return a JSON list under "json_string". When getAddTitleRes is set, the
 * title button adds a category through the single-text editor, and a long press deletes one.
 */
public abstract class BaseListFragment2 extends BaseListFragment implements AdapterView.OnItemLongClickListener {

    /**
     * Request code for the single-text editor that names a new category. onActivityResult consumes
     * it and never passes it on to the superclass.
     */
    protected static final int REQUEST_ADD = 0x3001;

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String categoryType;
    protected String title;
    /**
     * 1 turns on multiple choice with an OK title button. Any other value lets a single tap return
     * one category when isPickerMode is true.
     */
    protected int selectType;
    /**
     * Ids, as strings, to pre-check in multiple-choice mode. When null, nothing is pre-checked.
     */
    protected ArrayList<String> selectedIds;

    /** The category that the editor or the options menu works on. */
    protected Category currentCategory;

    protected CategoryAdapter listAdapter;

    /** The view that holds the list; row loaders bind to it. */
    protected View listContainer;

    private CategoryRequest categoryRequest;
    /**
     * Timestamp of the latest 1280 reply that carried one. It is 0 until then, and set back to 0
     * after each edit.
     */
    private long lastTs;
    /**
     * The ts sent with the latest fetch. handleResponse merges the reply only when this was
     * non-zero.
     */
    private long requestedTs;
    /**
     * Becomes true once onActivityCreated has made its first fetch. Only after that may onResume
     * fetch again.
     */
    private boolean fetched;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments an empty Bundle is read, so every field below ends up null, and
        // select_type ends up 0.
        if (args == null) {
            args = new Bundle();
        }
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        categoryType = args.getString("category_id");
        title = args.getString("title");
        selectType = args.getInt("select_type", 0);
        selectedIds = args.getStringArrayList("selected_ids_in");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listContainer = view.findViewById(R.id.list_container);
        // Falls back to the list's parent when the layout has no list_container. It stays null
        // when there is no list either.
        if (listContainer == null && listView != null) {
            listContainer = (View) listView.getParent();
        }
        // Applied after BaseListFragment set any resource title, so a non-empty title string from
        // the arguments or a subclass wins.
        String text = getTitleText();
        if (!StringUtils.isEmpty(text)) {
            UIAction.setTitleText(this, text);
        }
        String subTitle = getSelectTitle();
        if (!StringUtils.isEmpty(subTitle)) {
            UIAction.setSubTitleText(this, subTitle);
        }
        TextView tipView = (TextView) view.findViewById(R.id.tip);
        if (tipView != null) {
            String tip = getTipText();
            tipView.setText(tip);
            tipView.setVisibility(StringUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        }
        // In multiple-choice mode the title button means OK, so adding is not offered on it even
        // if getAddTitleRes is set. Long-press deletion still follows getAddTitleRes.
        if (selectType == 1) {
            UIAction.setRightTitleButton(view, R.string.ok, this);
        } else if (getAddTitleRes() != 0) {
            UIAction.setRightTitleButton(view, R.string.add, this);
        }
        if (listView != null) {
            listView.setOnItemLongClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        if (listView != null) {
            // Multiple choice must be set on the ListView before showCategories can mark rows
            // checked.
            if (selectType == 1) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            listView.setAdapter(listAdapter);
        }
        onContextReady(getActivity());
        fetchData();
        fetched = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshable subclasses reload each time the screen returns. With sync on, that request
        // carries lastTs and its reply is merged.
        if (fetched && isRefreshable()) {
            fetchData();
        }
    }

    protected void initAdapter() {
        if (listAdapter == null) {
            listAdapter = new CategoryAdapter();
        }
    }

    /** Called once the fragment has its activity, before the first fetch. */
    protected void onContextReady(Context context) {
    }

    protected void fetchData() {
        initHandler();
        // Example: with sync on and lastTs 500, requestedTs is 500 and the reply is merged. With
        // sync off, or before any reply, it is 0 and the reply replaces the rows.
        requestedTs = isSyncEnabled() ? lastTs : 0L;
        requestCategories(getCurrentUserId(), requestedTs, getCategoryType());
    }

    /**
     * Loads the categories of a type, of the group when one is given; the reply reaches
     * handleResponse as request 1280.
     */
    protected void requestCategories(String userId, long ts, String type) {
        // groupId is preferred over groupNumber. With neither set, the query is not limited to a
        // group.
        String group = StringUtils.isEmpty(groupId) ? groupNumber : groupId;
        if (StringUtils.isEmpty(group)) {
            getCategoryRequest().queryCategoryList(userId, ts, type, true, new WeakRefResponseListener(this));
        } else {
            getCategoryRequest().queryCategoryListByGroup(userId, ts, type, group, true,
                    new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1280) {
            CategoryResp resp = (CategoryResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            // A reply without ts keeps the previous lastTs for the next fetch.
            if (resp.getTs() != null) {
                lastTs = resp.getTs();
            }
            // The list may come under any of three fields, and the first non-empty one is used. If
            // all three are empty, an empty list results, which clears the rows on a full fetch
            // and changes nothing on a merged one.
            List<Category> list = resp.getCategorys();
            if (list == null || list.isEmpty()) {
                list = resp.getCategories();
            }
            if (list == null || list.isEmpty()) {
                list = resp.getDatas();
            }
            if (list == null) {
                list = new ArrayList<Category>();
            }
            onCategoriesLoaded(requestedTs != 0L ? mergeChanges(list) : list);
        } else if (requestId == 1284) {
            dismissLoading();
            CategoryResp resp = (CategoryResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            // Dropping the sync point makes the reload a full one, so the reply replaces the rows
            // instead of being merged into them.
            lastTs = 0L;
            fetchData();
        } else {
            super.handleResponse(response);
        }
    }

    /** Applies the categories changed since the last reply to those already shown. */
    private List<Category> mergeChanges(List<Category> changes) {
        ArrayList<Category> merged = new ArrayList<Category>();
        // Starts from the rows currently shown, in their order. Without an adapter it starts
        // empty.
        for (int i = 0; listAdapter != null && i < listAdapter.getCount(); i++) {
            merged.add(listAdapter.getItem(i));
        }
        for (Category c : changes) {
            int index = -1;
            // A change without an id never matches and is appended. The loop does not stop at a
            // match, so when rows share an id the last one is replaced. Example: rows [1, 2] and
            // changes [2', 3] give [1, 2', 3].
            for (int i = 0; i < merged.size() && c.getId() != null; i++) {
                if (c.getId().equals(merged.get(i).getId())) {
                    index = i;
                }
            }
            if (index >= 0) {
                merged.set(index, c);
            } else {
                merged.add(c);
            }
        }
        return merged;
    }

    protected void onCategoriesLoaded(List<Category> categories) {
        showCategories(new ArrayList<Category>(categories));
    }

    protected void showCategories(ArrayList<Category> categories) {
        initAdapter();
        listAdapter.setData(categories);
        listAdapter.notifyDataSetChanged();
        // Checks are restored by comparing each id as a string with selectedIds. Positions are
        // shifted by the header count, because ListView positions include headers. Example: with
        // one header and selectedIds ["7"], category 7 at index 1 checks list position 2.
        if (listView != null && selectType == 1 && selectedIds != null) {
            int headers = listView.getHeaderViewsCount();
            for (int i = 0; i < categories.size(); i++) {
                Long id = categories.get(i).getId();
                listView.setItemChecked(i + headers, id != null && selectedIds.contains(String.valueOf(id)));
            }
        }
    }

    /** Fills the value text of a row; the name is already set. */
    public void bindItemView(TextView view, Category data) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows lie outside the categories and are ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        Category category = (Category) parent.getItemAtPosition(position);
        // In multiple-choice mode a tap only toggles the row's check. A single category is
        // returned only when isPickerMode is true.
        if (category == null || selectType == 1 || !isPickerMode()) {
            return;
        }
        ArrayList<Category> result = new ArrayList<Category>();
        result.add(category);
        finishWithCategories(result);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-press deletion is offered only where adding is, that is, when getAddTitleRes is
        // non-zero.
        if (getAddTitleRes() == 0) {
            return false;
        }
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return false;
        }
        currentCategory = (Category) parent.getItemAtPosition(position);
        if (currentCategory == null) {
            return false;
        }
        showOptionsMenu();
        return true;
    }

    /** Offers to delete currentCategory. */
    public void showOptionsMenu() {
        // Captured now because currentCategory is reassigned by submitCategory and later long
        // presses.
        final Category category = currentCategory;
        new android.app.AlertDialog.Builder(getActivity())
                .setItems(new CharSequence[]{getDeleteText()}, (dialog, which) -> {
                    // A fresh Category carrying only the id and status "d" is sent, so no other
                    // field of the shown row goes with the delete.
                    Category c = new Category();
                    c.setId(category.getId());
                    c.setStatus("d");
                    submitCategory(c);
                })
                .show();
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        // In multiple-choice mode this button is OK. Otherwise it exists only when getAddTitleRes
        // is non-zero, so getString gets a real resource here.
        if (selectType == 1) {
            onConfirm();
            return;
        }
        // The editor's result returns as REQUEST_ADD to onActivityResult.
        Intent intent = EditSingleText.createIntent(getActivity());
        EditSingleText.putTextExtras(intent, getString(getAddTitleRes()), null, getHint(),
                getEmptyToastRes(), getEmptyToast(), 1, true, InputType.TEXT);
        startActivityForResult(intent, REQUEST_ADD);
    }

    /** Returns the checked categories. */
    public void onConfirm() {
        ArrayList<Category> result = new ArrayList<Category>();
        if (listView != null) {
            int headers = listView.getHeaderViewsCount();
            // Rows are read in adapter order with the same header offset as showCategories. With
            // no list view, an empty result is returned.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                if (listView.isItemChecked(i + headers)) {
                    result.add(listAdapter.getItem(i));
                }
            }
        }
        finishWithCategories(result);
    }

    protected void finishWithCategories(ArrayList<Category> categories) {
        Intent intent = new Intent();
        // Every result, even an empty one, is sent as a JSON array.
        intent.putExtra("json_string", JsonUtils.getGson().toJson(categories));
        // One category picked is also handed back by id and name, as a remark's category row reads it.
        if (categories.size() == 1 && categories.get(0).getId() != null) {
            intent.putExtra("category_id_long", categories.get(0).getId().longValue());
            intent.putExtra("category_name", categories.get(0).getName());
        }
        finishWithResult(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD) {
            // A cancelled editor or an empty name sends nothing. Otherwise the trimmed name goes
            // out as a new category without an id.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String name = data.getStringExtra("text");
                if (!StringUtils.isEmpty(name)) {
                    Category c = new Category();
                    c.setName(name.trim());
                    submitCategory(c);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Sends an added, renamed or deleted (status "d") category; the list reloads after. */
    public void submitCategory(Category category) {
        // Remembered as the category being worked on while the request is in flight.
        currentCategory = category;
        initHandler();
        showLoadingRes(R.string.loading_data, false);
        getCategoryRequest().editCategory(getCurrentUserId(), getCategoryType(), null, category,
                new WeakRefResponseListener(this));
    }

    protected CategoryRequest getCategoryRequest() {
        // Created lazily and reused for every request this fragment sends.
        if (categoryRequest == null) {
            categoryRequest = new CategoryRequest(getAppContext());
        }
        return categoryRequest;
    }

    protected CategoryRequest getRequestHelper() {
        return getCategoryRequest();
    }

    // ---- hooks ----

    protected boolean isPickerMode() {
        // false stops a single tap from returning a category.
        return true;
    }

    protected boolean isRefreshable() {
        // true makes onResume fetch again after the first load.
        return false;
    }

    /** Whether a reload asks only for what changed since the last reply. */
    protected boolean isSyncEnabled() {
        // false makes every fetch a full one, so mergeChanges is never used.
        return true;
    }

    protected String getCategoryType() {
        return categoryType;
    }

    protected String getTitleText() {
        return title;
    }

    protected String getSelectTitle() {
        return null;
    }

    protected String getTipText() {
        return null;
    }

    /** The editor title for a new category; 0 offers no adding or deleting. */
    protected int getAddTitleRes() {
        return 0;
    }

    protected String getDeleteText() {
        return getString(R.string.delete);
    }

    protected String getHint() {
        return null;
    }

    protected String getEmptyToast() {
        return null;
    }

    protected int getEmptyToastRes() {
        return 0;
    }

    /**
     * These three hooks only forward to other hooks, so overriding the target also changes what
     * they return.
     */
    protected int getInputHintResId() {
        return getEmptyToastRes();
    }

    protected String getEditTitle() {
        return getTitleText();
    }

    protected String getEditText() {
        return getEmptyToast();
    }

    protected String getGroupName() {
        return groupName;
    }

    protected String getSchoolId() {
        // Read from the arguments on each call rather than kept from onCreate. It is null when
        // there are no arguments.
        Bundle args = getArguments();
        return args != null ? args.getString("school_id") : null;
    }

    /** One row a category: its name, and the value that bindItemView writes. */
    public class CategoryAdapter extends BaseAdapter {

        /**
         * The list is held as given, not copied. It is null until setData, and getCount treats
         * that as empty.
         */
        private List<Category> data;

        public void setData(List<Category> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Category getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow row order rather than the category.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. The value text is cleared first so that a bindItemView that
            // writes nothing does not leave an old value behind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pref_item_a, parent, false);
            }
            Category item = getItem(position);
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(item.getName()));
            TextView value = (TextView) convertView.findViewById(R.id.value);
            value.setText("");
            bindItemView(value, item);
            return convertView;
        }
    }
}
