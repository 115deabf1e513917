/*
 * A variant of the course category picker that mostly swaps texts. Tapping any item that has an id
 * returns that category as JSON under "text" at once, whatever the select mode. Because
 * isSyncEnabled returns false, onViewCreated never adds the create footer or the long-press menu.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SelectSignTypeFragment")
public class SelectSignTypeFragment extends SelectCourseFragment {

    @Override
    protected String getDeleteText() {
        return getString(R.string.edit_category_approval_del);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected String getSelectTitle() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected String getEmptyToast() {
        return getString(R.string.edit_approval_category_toast);
    }

    @Override
    protected String getHint() {
        return getString(R.string.edit_approval_category_hint);
    }

    @Override
    protected String getTipText() {
        return getString(R.string.edit_system_category_approval_type_tip);
    }

    @Override
    protected int getAddTitleRes() {
        return R.string.add_approval_type_title;
    }

    @Override
    protected int getEmptyToastRes() {
        return R.string.edit_approval_category_toast;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null) {
            return;
        }

        // Items without an id are ignored here, whereas the base class's single mode still returns
        // them by name.
        if (category.getId() == null) {
            return;
        }

        Intent result = new Intent();
        // A single JSON extra replaces the base class's separate id and name extras.
        result.putExtra("text", category.toJson());
        finishWithResult(result);
    }

    @Override
    protected int getTitleRes() {
        return R.string.sign_type_title;
    }

    @Override
    protected boolean isSyncEnabled() {
        // Keeps this list free of the add footer and the long-press options.
        return false;
    }
}
