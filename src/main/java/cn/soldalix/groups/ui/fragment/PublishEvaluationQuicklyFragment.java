/*
 * Publishes an evaluation from categories passed in as JSON rather than loaded from the server,
 * with no text, no footer and empty sends allowed. onCreate parses the "categories" argument and
 * keeps "err_msg". onActivityCreated renders the parsed categories as one top-level category view
 * or, when none parsed, shows the error text in the empty view. A successful publish also sends a
 * local broadcast carrying the group number, and a failed one clears the current selection.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.evaluate.student.PublishEvaluateFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 快速评估
 */
@FragmentName("PublishEvaluationQuicklyFragment")
public class PublishEvaluationQuicklyFragment extends PublishEvaluateFragment {

    /**
     * Null when the argument is missing or blank or the JSON fails to parse. The empty view is
     * shown then.
     */
    private ArrayList<CategoryResp.Category> categories;
    private TextView emptyView;
    /**
     * From "err_msg", shown in the empty view when there are no categories. A null value is shown
     * as "".
     */
    private String errorMessage;

    @Override
    protected void finishWithBroadcast() {
        // The group number is broadcast before the base class finishes, and the toast is shown
        // after.
        Intent intent = new Intent("cn.soldalix.school.action.SET_PREFERED_GROUP_NUMBER");
        intent.putExtra("group_number", getGroupNumber());
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
        super.finishWithBroadcast();
        showToastText(R.string.publish_evaluate_quickly_save_successful);
    }

    @Override
    protected View addCategoryView(LayoutInflater inflater, String parentId, List<CategoryResp.Category> categories, int level) {
        View categoryView = super.addCategoryView(inflater, parentId, categories, level);
        // Each category view built by the base has its section view hidden.
        View viewById = categoryView.findViewById(R.id.section);
        viewById.setVisibility(View.GONE);
        return categoryView;
    }

    /**
     * Only a top-level view is added here, with a null parent and level 0. A null or empty list
     * adds nothing.
     */
    @Override
    protected synchronized void renderCategories(List<CategoryResp.Category> categories) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (Utility.isCollectionNotEmpty(categories)) {
            addCategoryView(inflater, null, categories, 0);
        }
    }

    @Override
    protected void onRequestFailed(Response response) {
        // The base class's failure handling runs before the selection is cleared.
        super.onRequestFailed(response);
        HashMap<String, CategoryResp.Category> map = selectedCategories;
        if (map != null) {
            // The selection is cleared after each failed send, so the next send starts empty.
            map.clear();
        }
        if (selectedMedalIds != null) {
            // The grids' highlights are cleared with it, so they show what the next send holds.
            selectedMedalIds.clear();
            refreshGridViews();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The right title button is hidden on this screen.
        View right = view.findViewById(R.id.title_right_img_btn);
        right.setVisibility(View.GONE);
        // The empty view shows errorMessage when no categories were parsed.
        emptyView = (TextView) view.findViewById(R.id.empty_nfc_medals);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != categories && !categories.isEmpty()) {
            renderCategories(categories);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(StringUtils.nullToEmpty(errorMessage));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            String categoryString = bundle.getString("categories");
            if (!StringUtils.isBlank(categoryString)) {
                try {
                    // A TypeToken is needed to get the generic ArrayList type. On a parse error
                    // the exception is logged and categories stays null.
                    categories = JsonUtils.getGson().fromJson(categoryString, new TypeToken<ArrayList<CategoryResp.Category>>() {
                    }.getType());
                } catch (Exception e) {
                    FileLogger.errorWithThrowable("PublishEvaluationQuicklyFragment", "fromJson error", e);
                }
            }
            errorMessage = bundle.getString("err_msg");
        }
    }

    @Override
    public void toggleCategory(String parentId, CategoryResp.Category category, EvaluateCategoryFragment fragment) {
        super.toggleCategory(parentId, category, fragment);
        // updateSendState is only called after the toggle while at least one category remains
        // selected.
        if (selectedCategories == null || selectedCategories.isEmpty()) {
            return;
        }
        updateSendState();
    }

    @Override
    public boolean isFooterVisible() {
        return false;
    }

    @Override
    protected boolean isTextVisible() {
        return false;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected boolean hasContent() {
        return false;
    }

    @Override
    protected boolean allowEmptySend() {
        // Returns true so the base class allows sending with nothing selected.
        return true;
    }
}
