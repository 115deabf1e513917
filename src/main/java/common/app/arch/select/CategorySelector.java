/*
 * Picks categories of one type. The selectedIds set is the shared state: createIntent turns the
 * already-picked categories into string ids, onCreate loads them, bindItem marks rows from them,
 * taps change them and returnSelection reads them. onViewCreated adds an OK button only in multi
 * mode and sends the category request. handleResponse fills the list from request 1280 or shows
 * the error. In single mode a tap replaces the selection and returns at once. Because
 * returnSelection walks the loaded list, picked ids missing from it are left out of the result.
 */
package common.app.arch.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks categories of one type ("category_type"). Select mode 1 picks one and returns at once;
 * mode 2 picks several and returns them on OK. The picked categories go back as a JSON list under
 * "json_string" and "text", and the first one's name and id under "category_name", "category_id"
 * and "category_id_long".
 */
@FragmentName("CategorySelector")
public class CategorySelector extends WithKVRecycleViewFragment<CategoryResp.Category> {

    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    /**
     * handleResponse passes responses with any other id to the base class.
     */
    static final int REQUEST_CATEGORIES = 1280;

    protected String categoryType;
    protected String groupNumber;
    protected int selectMode = MODE_SINGLE;
    /**
     * Ids are kept as strings, so the intent's ids and each Category id turned into a string with
     * String.valueOf compare equal: Long 42 matches "42".
     */
    protected final Set<String> selectedIds = new HashSet<>();

    public static Intent createIntent(Context context, String categoryType, String groupNumber, int selectMode,
                                      String title, List<CategoryResp.Category> selected) {
        ArrayList<String> ids = new ArrayList<>();
        // A null list, null categories and categories without an id add nothing.
        if (selected != null) {
            for (CategoryResp.Category c : selected) {
                if (c != null && c.getId() != null) {
                    ids.add(String.valueOf(c.getId()));
                }
            }
        }
        // selected_ids_in is a string ArrayList, read back with getStringArrayList in onCreate.
        return NormalActivity.createIntent(context, CategorySelector.class)
                .putExtra("category_type", categoryType)
                .putExtra("group_number", groupNumber)
                .putExtra("select_mode", selectMode)
                .putExtra("title", title)
                .putExtra("selected_ids_in", ids);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the defaults stay: single mode, no type and nothing selected.
        if (args == null) {
            return;
        }
        categoryType = args.getString("category_type");
        groupNumber = args.getString("group_number");
        // A missing select_mode falls back to single.
        selectMode = args.getInt("select_mode", MODE_SINGLE);
        ArrayList<String> ids = args.getStringArrayList("selected_ids_in");
        if (ids != null) {
            selectedIds.addAll(ids);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String title = args != null ? args.getString("title") : null;
        setTitle(StringUtils.nullToEmpty(title));
        // Only multi mode needs OK; single mode returns on the tap itself.
        if (selectMode == MODE_MULTI) {
            UIAction.setRightTitleButton(view, R.string.ok, this);
        }
        // The loading indicator stays up until handleResponse dismisses it.
        showLoadingRes(R.string.loading_data, true);
        new CategoryRequest(getAppContext()).queryCategoryNewListByType(getCurrentUserId(), 0L, categoryType, true,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_CATEGORIES) {
            super.handleResponse(response);
            return;
        }
        // Dismissed on success and on failure alike.
        dismissLoading();
        CategoryResp resp = (CategoryResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            // Replaces the list. On failure the old data stays and only the error is shown.
            adapter.setNewData(resp.getCategorys());
        } else {
            showResponseError(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        // Unselected rows get empty text, so a reused row does not keep an old mark.
        holder.setText(R.id.value, isSelected(item) ? getString(R.string.category_selected_mark) : "");
    }

    protected boolean isSelected(CategoryResp.Category item) {
        // A category without an id can never count as selected.
        return item.getId() != null && selectedIds.contains(String.valueOf(item.getId()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);
        if (item == null || item.getId() == null) {
            return;
        }
        String id = String.valueOf(item.getId());
        if (selectMode == MODE_MULTI) {
            // remove() returns false when the id was absent, and it is then added, so each tap
            // toggles the id.
            if (!selectedIds.remove(id)) {
                selectedIds.add(id);
            }
            // Adapter positions count header rows. With one header, tapping item 0 refreshes row
            // 1.
            adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
            return;
        }
        // Cleared so that single mode returns exactly the tapped category.
        selectedIds.clear();
        selectedIds.add(id);
        returnSelection();
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        // Only reached in multi mode, where the OK button exists.
        returnSelection();
    }

    /**
     * Returns the picked categories in list order; nothing picked returns an empty list.
     */
    protected void returnSelection() {
        List<CategoryResp.Category> picked = new ArrayList<>();
        List<CategoryResp.Category> all = adapter.getData();
        // Results follow the list's order, not the order of the taps.
        for (CategoryResp.Category c : all) {
            if (isSelected(c)) {
                picked.add(c);
            }
        }
        // Nothing picked gives the JSON of an empty list.
        String json = JsonUtils.getGson().toJson(picked);
        Intent result = createResultIntent().putExtra("json_string", json).putExtra("text", json);
        // The first-category keys are added only when something was picked. Its id is non-null
        // because isSelected requires one.
        if (Utility.isCollectionNotEmpty(picked)) {
            CategoryResp.Category first = picked.get(0);
            result.putExtra("category_name", first.getName())
                    .putExtra("category_id", String.valueOf(first.getId()))
                    .putExtra("category_id_long", first.getId().longValue());
        }
        finishWithResult(result);
    }
}
