/*
 * Builds the launch intent for a category picker hosted in NormalActivity and, once the list base
 * class has made its adapter, keeps a typed handle on it. The intent carries the category type, an
 * optional group number, the select type, the title and the ids of the categories already chosen,
 * as strings.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one category of a type (select_type 0) or several (select_type 1) and returns them as a
 * JSON list under "json_string".
 */
@FragmentName("CategoryPickerFragment")
public class CategoryPickerFragment extends BaseListFragment2 {

    /** The same adapter as listAdapter. */
    protected CategoryAdapter adapter;

    public static Intent newIntent(Context context, String categoryType, int selectType, String title,
                                   List<CategoryResp.Category> selected) {
        // Passes a null group number, so the group_number extra is present but null.
        return newIntent(context, categoryType, null, selectType, title, selected);
    }

    /** The categories of a group number; selected ones start checked. */
    public static Intent newIntent(Context context, String categoryType, String groupNumber, int selectType,
                                   String title, List<CategoryResp.Category> selected) {
        Intent intent = NormalActivity.createIntent(context, CategoryPickerFragment.class);
        intent.putExtra("category_id", categoryType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("select_type", selectType);
        intent.putExtra("title", title);
        // A null list puts no selected_ids_in extra at all; null entries and entries without an id
        // are skipped, so a list of [null, a category with id 7] gives ["7"].
        if (selected != null) {
            ArrayList<String> ids = new ArrayList<String>();
            for (CategoryResp.Category c : selected) {
                if (c != null && c.getId() != null) {
                    ids.add(String.valueOf(c.getId()));
                }
            }
            intent.putStringArrayListExtra("selected_ids_in", ids);
        }
        return intent;
    }

    @Override
    protected void initAdapter() {
        // super.initAdapter creates listAdapter, so the alias can only be taken after it.
        super.initAdapter();
        adapter = listAdapter;
    }
}
