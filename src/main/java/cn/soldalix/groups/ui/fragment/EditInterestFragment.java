/*
 * Edits a contact's interest categories on selectable grids and submits only what changed.
 * onCreate parses the archive JSON from the arguments, keeps its hobbies as the original list and
 * preselects each one through toggleCategory, which keeps selectedIds and selectedCategories in
 * step. Each grid passed to setupGridView gets the current selection and is registered, so every
 * later toggle updates the count on all grids. The confirm button turns the selection into added
 * and deleted entries and sends them inside a user record; a successful reply to request 10 closes
 * the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StudentArchives;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.CategoryGridView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@FragmentName("EditInterestFragment")
public class EditInterestFragment extends CategoryFragment
        implements View.OnClickListener, DialogInterface.OnClickListener,
        CategoryGridView.GridListener, BackPressListener {

    private String contactId;

    private String contactName;

    /**
     * Selected categories keyed by the string form of their id; the values feed
     * collectSelectedCategories.
     */
    protected HashMap<String, CategoryResp.Category> selectedCategories;

    /**
     * Holds the same keys as selectedCategories, in toggle order; it stays null until the first
     * toggle, which is what onBackPressed tests.
     */
    private ArrayList<String> selectedIds;

    private AlertDialogExt dialog;

    private ArrayList<CategoryGridView> gridViews;

    private StudentArchives categoryWrapper;

    /**
     * Hobbies parsed from the archive argument, used as the baseline when working out what was
     * added or removed.
     */
    private List<CategoryResp.Category> categories;

    private String archiveId;

    @Override
    protected int getSpanCount() {
        return 4;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_category_grid_view;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    /**
     * Shows the cancel-edit dialog once selectedIds exists, which is already true when onCreate
     * preselected any hobby; the dialog is built once, reused, and never shown twice at the same
     * time.
     */
    @Override
    public boolean onBackPressed() {
        if (selectedIds != null) {
            if (dialog == null) {
                dialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        return false;
    }

    @Override
    public void onMaxCountReached() {
        showToast(getString(R.string.student_interest_max_count_tip, 10));
    }

    /**
     * The grid gets a copy of selectedIds, so changes the grid makes to its list do not alter this
     * fragment's list; the limit of 10 matches the number in the onMaxCountReached toast.
     */
    @Override
    protected void setupGridView(CategoryGridView gridView, List<CategoryResp.Category> categories) {
        gridView.setGridListener(this);
        if (selectedIds != null && !selectedIds.isEmpty()) {
            ArrayList<String> temp = new ArrayList<String>();
            temp.addAll(selectedIds);
            gridView.setSelectedIds(temp);
            gridView.setSelectCount(selectedIds == null ? 0 : selectedIds.isEmpty() ? 0 : selectedIds.size());
        }

        gridView.setMaxCount(10);

        gridView.setCategories(categories, getSpanCount());
        // Registering each grid only once lets onCategoryToggled push the new count to all of
        // them.
        if (gridViews == null) {
            gridViews = new ArrayList<CategoryGridView>();
        }
        if (!gridViews.contains(gridView)) {
            gridViews.add(gridView);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Request id 10 is the reply handled for the submit; code 1 closes the screen, while a
        // null body or any other code shows the server message and keeps the screen open.
        if (requestId != 10) {
            super.handleResponse(response);
        } else {
            dismissLoading();
            BaseResp2 resp = (BaseResp2) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            finishSelf();
        }
    }

    /**
     * Creates the map on first use and always returns true, so toggleCategory never stops at this
     * check.
     */
    public boolean prepareSelection(String key) {
        if (selectedCategories == null) {
            selectedCategories = new HashMap<String, CategoryResp.Category>();
        }
        if (selectedCategories.containsKey(key)) {
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            List<CategoryResp.Category> list = collectSelectedCategories();
            submitCategories(list);
        } else {
            super.onClick(v);
        }
    }

    // Builds the change list: newly selected categories get status "1", deselected existing ones get "d".
    private List<CategoryResp.Category> collectSelectedCategories() {
        // Flattens the selected map into a list; the order follows HashMap iteration, not the
        // order of selection.
        ArrayList<CategoryResp.Category> list = new ArrayList<>();
        if (selectedCategories != null && (!selectedCategories.isEmpty())) {
            Iterator<Map.Entry<String, CategoryResp.Category>> it = selectedCategories.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, CategoryResp.Category> en = it.next();
                list.add(en.getValue());
            }
        }

        List<CategoryResp.Category> result = new ArrayList<CategoryResp.Category>();
        if( categories != null && !categories.isEmpty() ) {
            // Working copy of the original hobbies; entries still left after matching are the ones
            // the user deselected.
            List<CategoryResp.Category> remaining = new ArrayList<CategoryResp.Category>(categories);
            if( !list.isEmpty() ) {
                for( CategoryResp.Category category : list ) {
                    long id = category.getId();
                    boolean isMatch = false;
                    for( CategoryResp.Category tempCategory : remaining ) {
                        // Selected entries carry the id in getId, original hobbies in
                        // getCategoryId. Breaking right after the remove stops the enhanced for
                        // loop from continuing over a changed list, which would throw
                        // ConcurrentModificationException. Example: original {3, 5}, selected {5,
                        // 7}: 5 matches and drops out, 7 is added with status "1", and 3 is left
                        // over and sent with status "d".
                        if( id == tempCategory.getCategoryId() ) {
                            isMatch = true;
                            remaining.remove(tempCategory);
                            break;
                        }
                    }
                    if( !isMatch ) {
                        CategoryResp.Category tempCategory = new CategoryResp.Category();
                        tempCategory.setCategoryId(category.getId());
                        tempCategory.setStatus("1");
                        tempCategory.setName(category.getName());
                        result.add(tempCategory);
                    }
                }
            }
            if( !remaining.isEmpty() ) {
                // The original hobby objects themselves are marked "d", so the entries held in
                // categories change too.
                for( CategoryResp.Category ja : remaining ) {
                    ja.setStatus("d");
                    result.add(ja);
                }
            }

            if( categoryWrapper != null ) {
                categories = categoryWrapper.getHobbies();
            }
        }
        else {
            // With no original hobbies, every selected category is sent as an addition.
            if( !list.isEmpty() ) {
                for( CategoryResp.Category category : list ) {
                    CategoryResp.Category tempCategory = new CategoryResp.Category();
                    tempCategory.setCategoryId(category.getId());
                    tempCategory.setStatus("1");
                    tempCategory.setName(category.getName());
                    result.add(tempCategory);
                }
            }
        }


        return result;
    }

    /**
     * Flips the key in both collections: present means remove, absent means add, so two calls with
     * the same key restore the earlier state.
     */
    public void toggleCategory(String key, CategoryResp.Category category) {
        if (!prepareSelection(key)) {
            return;
        }

        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }

        if (selectedIds.contains(key)) {
            selectedIds.remove(key);
        } else {
            selectedIds.add(key);
        }

        if (selectedCategories == null) {
            selectedCategories = new HashMap<String, CategoryResp.Category>();
        }
        if (selectedCategories.containsKey(key)) {
            selectedCategories.remove(key);
        } else {
            selectedCategories.put(key, category);
        }
    }

    @Override
    public void onCategoryToggled(CategoryResp.Category category) {
        if (category == null) {
            return;
        }

        if (category.getId() == null) {
            return;
        }

        // The key uses the same String.valueOf form as onCreate, so a preselected hobby is found
        // and removed when the user taps it.
        String key = String.valueOf(category.getId());

        toggleCategory(key, category);

        if (gridViews.isEmpty()) {
            return;
        }
        // Every registered grid receives the total selection size, not only the grid that raised
        // the toggle.
        for (CategoryGridView gridView : gridViews) {
            gridView.setSelectCount(selectedIds == null ? 0 : selectedIds.isEmpty() ? 0 : selectedIds.size());
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only clicks coming from the cancel-edit dialog finish the fragment; which button was
        // pressed is not checked here.
        if (dialog == this.dialog) {
            finishSelf();
        }
    }

    /**
     * Arguments are read without a null check, so they must be set. Missing json, JSON that does
     * not parse or an empty hobby list leave nothing preselected and categories null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        contactId = bundle.getString("contact_id");
        contactName = bundle.getString("contact_name");
        String cJson = bundle.getString("json");
        archiveId = bundle.getString("ArchiveId");
        if (StringUtils.isEmpty(cJson)) {
            return;
        }
        StudentArchives categoryWrapper = StudentArchives.fromJson(cJson);
        if (categoryWrapper == null) {
            return;
        }

        List<CategoryResp.Category> cls = categoryWrapper.getHobbies();
        if (cls == null || cls.isEmpty()) {
            return;
        }

        this.categoryWrapper = categoryWrapper;
        categories = cls;


        for (CategoryResp.Category c : categories) {
            // Hobbies without a usable category id (null or 0) are skipped; each kept one is
            // copied into a new entity whose id is the category id, the same shape that grid
            // toggles deliver.
            if (c.getCategoryId() == null  || c.getCategoryId() == 0) {
                continue;
            }

            CategoryResp.Category entity = new CategoryResp.Category();
            entity.setId(c.getCategoryId());
            entity.setName(c.getName());
            toggleCategory(String.valueOf(c.getCategoryId()), entity);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog window from outliving the view, and clearing the field
        // makes onBackPressed build a fresh dialog for the next view.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, contactName);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        UIAction.setTitleText(this, R.string.student_interest_specialty);
    }

    /**
     * An empty change list means nothing changed, so the screen closes without a request.
     * contact_id must parse as a long or Long.parseLong throws.
     */
    private void submitCategories(List<CategoryResp.Category> cs) {
        if (cs == null || cs.isEmpty()) {
            finishSelf();
            return;
        }

        UserInfoWrapper userInfoWrapper = new UserInfoWrapper();
        UserInfoWrapper.UserDetail user = new UserInfoWrapper.UserDetail();
        user.setId(Long.parseLong(contactId));

        StudentArchives archive = new StudentArchives();
        archive.setHobbies(cs);

        // The archive id is only sent when one was passed in the arguments.
        if (!StringUtils.isEmpty(archiveId)) {
            archive.setArchivesId(Long.parseLong(archiveId));
        }

        user.setUserJson(archive.toJson());
        user.setStatus("1");

        userInfoWrapper.setUser(user);

        // The handler is set up before the request; the reply comes back through the weak listener
        // to handleResponse.
        initHandler();
        showLoadingRes(R.string.submitting_data, false);

        UserManager userManager = new UserManager(getActivity().getApplicationContext());
        userManager.requestRegisterWithString(userInfoWrapper, getCurrentUserId(), new WeakRefResponseListener(this));
    }

}
