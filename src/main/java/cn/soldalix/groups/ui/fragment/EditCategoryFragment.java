/*
 * Uses EditSingleTextFragment's text field to add or rename a category. returnText turns the
 * confirmed text into a CategoryResp.Category and sends it through CategoryRequest, and
 * handleResponse finishes with that name once request 1284 succeeds. The arguments are copied into
 * fields in onActivityCreated, and the text is copied into name in returnText, both for later
 * reads.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * Adds a category of a type to a group, or renames one (NormalActivity.createEditCategoryIntent:
 * group_number, id, category_type); the caller reloads its list once the text comes back.
 */
@FragmentName("EditCategoryFragment")
public class EditCategoryFragment extends EditSingleTextFragment {

    private String groupNumber;
    private String categoryId;
    private String categoryType;
    /**
     * Copied from the sort argument and sent unchanged; it is null when the argument is absent.
     */
    private String sort;
    private String name;

    /** Request 1284 (the category sent): on success the name goes back to the caller under "text". */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1284) {
            super.handleResponse(response);
            return;
        }
        CategoryResp resp = (CategoryResp) response.getData();
        // On failure the server message is shown, and the screen stays open for another try.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", name);
        finishWithResult(intent);
    }

    @Override
    protected void returnText(String text) {
        name = text;
        CategoryResp.Category category = new CategoryResp.Category();
        // Without an id argument the category is sent with no id. An id that is present must parse
        // as a long.
        if (categoryId != null) {
            category.setId(Long.valueOf(categoryId));
        }
        category.setName(text);
        category.setType(categoryType);
        category.setGroupId(groupNumber);
        category.setSort(sort);
        initHandler();
        new CategoryRequest(getAppContext()).editCategory(getCurrentUserId(), categoryType, groupNumber, category,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so this screen must be opened with arguments.
        groupNumber = bundle.getString("group_number");
        categoryId = bundle.getString("id");
        categoryType = bundle.getString("category_type");
        sort = bundle.getString("sort");
    }
}
