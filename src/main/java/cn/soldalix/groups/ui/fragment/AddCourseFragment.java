/*
 * Shows a list of categories chosen by the fragment arguments and lets the user step down through
 * them until a choice is handed back to the caller. onCreate reads the arguments.
 * onActivityCreated first shows any cached CategoryResp for the same user, type and category, then
 * requests fresh data using the cached timestamp, and handleResponse replaces the list when a
 * successful reply arrives. Tapping an item turns the current type into the next one and opens
 * either another course screen or a join-course screen, both with request code 24576. An OK result
 * with data for that code is passed straight back through finishWithResult.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.AddCourse;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 添加课程
 */

@FragmentName("AddCourseFragment")
public class AddCourseFragment extends BaseListFragment4 {

    /**
     * Current type code from the arguments; onItemClick turns it into the code for the next
     * screen.
     */
    private String type;
    /**
     * Parent category; when empty, top-level categories are requested and cached instead of
     * sub-categories.
     */
    private String categoryId;
    /**
     * Used as the screen title and passed on to the next screen and the join-course title.
     */
    private String title;
    /**
     * Read from the submit_enable argument, false when the key is absent.
     */
    protected boolean submitEnable;
    /**
     * Last tapped item, stored before the next screen is started.
     */
    protected CategoryResp.Category selectedCategory;

    /**
     * Created lazily in getCourseLogic from the application context rather than the activity.
     */
    private CategoryRequest courseLogic;
    private CategoryAdapter categoryAdapter;


    /**
     * Called for both the cached and the network reply, so a later successful reply replaces the
     * cached rows.
     */
    private void showCategories(List<CategoryResp.Category> categories) {
        getCategoryAdapter().setItems(categories);
        getCategoryAdapter().notifyDataSetChanged();
    }

    private CategoryRequest getCourseLogic() {
        if (courseLogic == null) {
            courseLogic = new CategoryRequest(getActivity().getApplicationContext());
        }
        return courseLogic;
    }

    protected CategoryAdapter getCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity());
        }
        return categoryAdapter;
    }

    protected String getCategoryId() {
        return categoryId;
    }

    protected String getType() {
        return type;
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, when getActivity would return null.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Both request ids are handled the same way as category replies.
            case 1280:
            case 1281: {
                CategoryResp t = (CategoryResp) response.getData();
                // A missing body or a code other than 1 shows an error and keeps whatever list is
                // already shown.
                if (t == null || t.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                List<CategoryResp.Category> categories = t.getCategories();
                // A null or empty category list leaves the current rows, for example the cached
                // ones, untouched.
                if (categories != null && !categories.isEmpty()) {
                    showCategories(categories);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        String categoryId = getCategoryId();
        String type = getType();

        String file;
        // The cache file name is built from the same user, type and category as the query below,
        // with the category left null for the top level.
        if (StringUtils.isEmpty(categoryId)) {
            file = CategoryRequest.getCacheFileName(userId, null, null, type, null, null, null, null);
        } else {
            file = CategoryRequest.getCacheFileName(userId, null, categoryId, type, null, null, null, null);
        }

        CategoryResp response = Utility.readCachedResponse(getAppContext(), userId, file, CategoryResp.class);
        // Stays 0 when nothing is cached or the cache has no timestamp; the value is sent with the
        // query.
        long timestamp = 0;
        if (response != null) {
            if (response.getTimestamp() != null) {
                timestamp = response.getTimestamp();
            }
            List<CategoryResp.Category> categories = response.getCategories();
            if (categories != null && !categories.isEmpty()) {
                showCategories(categories);
            }
        }

        initHandler();
        if (StringUtils.isEmpty(categoryId)) {
            getCourseLogic().queryCategories(userId, timestamp, type, new WeakRefResponseListener(this));
        } else {
            getCourseLogic().querySubCategories(userId, timestamp, type, categoryId, true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Only an OK result with data for 24576 closes this screen with that same data; anything
        // else goes to the superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 24576:
                    finishWithResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing keys leave type, categoryId and title null.
        type = args.getString("type");
        categoryId = args.getString("category_id");
        title = args.getString("title");
        submitEnable = args.getBoolean("submit_enable", false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A negative position after subtracting the header count means a header row was tapped.
        if ((parent instanceof ListView) && (position - ((ListView) parent).getHeaderViewsCount() < 0)) {
            return;
        }

        CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // Items without an id are ignored because the id is passed to the next screen.
        if (item.getId() == null) {
            return;
        }
        String t = getType();

        // Example: current type "8" becomes "9" and takes the join-course branch below; "5"
        // becomes "7"; an unknown or null type also becomes "7".
        String type;
        if ("5".equals(t)) {
            type = "7";
        } else if ("7".equals(t)) {
            type = "8";
        } else if ("8".equals(t)) {
            type = "9";
        } else if ("47".equals(t)) {
            type = "48";
        } else {
            type = "7";
        }

        selectedCategory = item;
        // Otherwise a new course screen is built through the overridable hooks, carrying the
        // category id and name, with the same request code.
        if ("9".equals(type) || "48".equals(t)) {
            startCategoryDetail(null, title, item);
        } else {
            Intent intent = createCourseIntent(getActivity(), type);
            prepareExtras(intent, type, String.valueOf(item.getId()));
            putCourseExtras(intent, type, title, item.getName());
            AddCourse.setCategoryId(String.valueOf(item.getId()), intent);
            startActivityForResult(intent, 24576);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, StringUtils.nullToEmpty(title));
        // onViewCreated runs before onActivityCreated, so the adapter is attached before cached or
        // network data fills it.
        listView.setAdapter(getCategoryAdapter());
    }

    /**
     * Overridable hook that builds the next-level intent for the given type.
     */
    protected Intent createCourseIntent(Context context, String type) {
        return AddCourse.newIntent(getActivity(), type);
    }

    protected void putCourseExtras(Intent intent, String type, String title, String name) {
        AddCourse.setCategoryName(StringUtils.nullToEmpty(name), intent);
    }

    /**
     * Hook for subclasses to add extras; adds nothing here.
     */
    protected void prepareExtras(Intent intent, String type, String id) {

    }

    /**
     * The title is formatted from this screen's title and the category name, null shown empty;
     * request code 24576 lets onActivityResult forward its result too.
     */
    protected void startCategoryDetail(Intent intent, String title, CategoryResp.Category category) {
        startActivityForResult(NormalActivity.newJoinCourseIntent(getActivity(), String.valueOf(category.getId()),
                getString(R.string.join_course_title_fmt, this.title,
                        StringUtils.nullToEmpty(category.getName()))), 24576);
    }
}
