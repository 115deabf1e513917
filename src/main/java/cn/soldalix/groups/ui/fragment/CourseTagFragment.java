/*
 * Loads the course tag categories of one school and lets the user pick one tag in each category,
 * then returns the picks to the caller as JSON. onCreate reads the school id, onActivityCreated
 * shows a progress dialog and sends the request, and handleResponse, for request id 2846 only,
 * builds one row per category inside tagContainer. Each row's TagFlowLayout keeps its category as
 * the view tag, and its adapter positions are indices into that category's children. When the
 * title bar's confirm button is pressed, the fragment walks the rows in order, takes the selected
 * index from each grid, and finishes with the chosen children serialized by Gson under the key
 * "json".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.flowlayout.FlowLayout;
import cn.soldalix.ui.comm_view.flowlayout.FlowLayoutAdapter;
import cn.soldalix.ui.comm_view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@FragmentName("CourseTagFragment")
public class CourseTagFragment extends BaseFragment implements TagFlowLayout.OnTagClickListener {

    /**
     * Holds one row per category, in response order; onRightImageButtonClick reads the selections
     * back from its children.
     */
    private LinearLayout tagContainer;
    /**
     * Filled in onCreate from the "school_id" argument and sent with the tag request.
     */
    public String schoolId;
    private CategoryResp categoryResp;

    public static Intent createIntent(Context context, String schoolId) {
        Intent intent = BaseFragment.createIntent(context, CourseTagFragment.class);
        // The key must match the one onCreate reads.
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    /**
     * Adds one row per category. The grid's tag holds its category, so onRightImageButtonClick can map
     * a selected index back to a child.
     */
    private void addCategoryView(CategoryResp.Category category) {
        // Inflated without attaching, so it gets the container's layout params, and then added by
        // hand.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.course_discovery_item, tagContainer, false);
        tagContainer.addView(view);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(StringUtils.nullToEmpty(StringUtils.nullToEmpty(category.getName())));
        TagFlowLayout grid = (TagFlowLayout) view.findViewById(R.id.grid);
        // Adapter positions equal indices into category.children, which the confirm handler relies
        // on when it looks up the selected child.
        TagAdapter categoryAdapter = new TagAdapter(getActivity(), category.children);
        grid.setAdapter(categoryAdapter);
        grid.setTag(category);
        grid.setOnTagClickListener(this);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies with any other request id go to the base handler.
        if (response.getRequestInfo().getRequestId() != 2846) {
            super.handleResponse(response);
            return;
        }
        // Closes the dialog opened in onActivityCreated.
        hideProgressDialog();
        categoryResp = (CategoryResp) response.getData();
        ArrayList<CategoryResp.Category> tags = categoryResp.tags;
        // With a null or empty tag list no rows are built, and pressing confirm then finishes with
        // the JSON "[]".
        if (Utility.isCollectionNotEmpty(tags)) {
            for (CategoryResp.Category category : tags) {
                addCategoryView(category);
            }
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.course_tag_fragment;
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // Clicks are not handled here; the chosen tags are collected only when the confirm button
        // is pressed.
        return false;
    }

    @Override
    protected void onRightImageButtonClick(View view, int position) {
        super.onRightImageButtonClick(view, position);
        int childCount = tagContainer.getChildCount();
        ArrayList<CategoryResp.Category> tags = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View childAt = tagContainer.getChildAt(i);
            TagFlowLayout grid = (TagFlowLayout) childAt.findViewById(R.id.grid);
            Set<Integer> selectedList = grid.getSelectedList();
            CategoryResp.Category category = (CategoryResp.Category) grid.getTag();
            // The first row without a selection stops the walk with a toast naming its category;
            // nothing is returned and the screen stays open.
            if (Utility.isCollectionEmpty(selectedList)) {
                showToast("请选择" + category.getName() + "的标签");
                return;
            }
            // Only the first index the set's iterator gives is used. For example, a row with
            // selection {2} contributes children.get(2).
            Integer index = selectedList.iterator().next();
            List<CategoryResp.Category> children = category.children;
            CategoryResp.Category tag = children.get(index);
            tags.add(tag);
        }
        // Example: two categories with picks at index 0 and 1 produce a JSON array of those two
        // child objects, in row order.
        String json = JsonUtils.getGson().toJson(tags);
        Intent intent = new Intent();
        intent.putExtra("json", json);
        finishWithResult(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stays up until handleResponse receives request 2846.
        showProgressDialog(R.string.loading_data);
        initHandler();
        // The reply comes back through handleResponse, which builds rows only for request id 2846.
        new CourseManager(getAppContext()).requestCourseTags(schoolId, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same key that createIntent writes.
        schoolId = getArguments().getString("school_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.course_group_add_tag);
        // This fragment is the click listener for the confirm icon.
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        // The root view doubles as the container for the category rows.
        tagContainer = (LinearLayout) findViewByIdSafe(R.id.root_view);
    }

    /**
     * Renders each child category as one TextView tag in a TagFlowLayout.
     */
    private final class TagAdapter extends FlowLayoutAdapter<CategoryResp.Category> {
        private final LayoutInflater inflater;

        public TagAdapter(Context context, List<CategoryResp.Category> category) {
            super(category);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(FlowLayout parent, int position, CategoryResp.Category item) {
            TextView textView = (TextView) inflater.inflate(R.layout.course_discovery_tag, parent, false);
            textView.setText(item.getName());
            // Children whose isSelect equals the enabled state get the checked background, white
            // text and padding; all other children keep the layout's default style.
            if (item.getIsSelect() != null && Constants.EnableState.enabled.equals(item.getIsSelect())) {
                textView.setBackgroundResource(R.drawable.bg_tag_check);
                textView.setTextColor(getResources().getColor(R.color.white));
                int padding = getResources().getDimensionPixelOffset(R.dimen.tag_view_pading);
                textView.setPadding(padding, padding, padding, padding);
            }
            return textView;
        }
    }
}
