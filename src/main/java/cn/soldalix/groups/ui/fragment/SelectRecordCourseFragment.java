/*
 * Lets the user pick a category under the course saved for this group, and change course through
 * MyCourseList. onActivityCreated reads the saved course; without one it opens the course list at
 * once, otherwise it records the course's id and calls loadCourses. loadCourses shows cached
 * categories first, then requests fresh ones, which handleResponse puts in the list. Picking a
 * category saves it to UserPreferences and returns its JSON under "text". Cancelling the course
 * list while no course or section id is set closes the fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.MyCourseList;
import cn.soldalix.groups.ui.adapter.CategorySectionAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 选择成长档案科目
 */
@FragmentName("SelectRecordCourseFragment")
public class SelectRecordCourseFragment extends BaseListFragment4 {

    private String groupNumber;

    /**
     * Stored together with the chosen category by UserPreferences.setCategory.
     */
    private String messageType;

    private CategorySectionAdapter categoryAdapter;

    /**
     * 课程类型
     */
    private String courseType;

    /**
     * Holds the course's id when courseType is not "28"; sectionId holds it when it is. A course
     * switch in onActivityResult sets one of them and clears the other to "".
     */
    private String courseId;

    private String sectionId;

    private String groupNumberCopy;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            groupNumber = args.getString("group_number");
            messageType = args.getString("message_type");
            args.getString("group_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleRightImageButton(view, R.drawable.bg_change_course, this);
        // rootView is bound to the list here and given the adapter before any data exists, so
        // showCategories can fill it later.
        rootView = (ListView) view.findViewById(R.id.list);
        rootView.setAdapter(getCategoryAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CourseResp2.CourseItem c = UserPreferences.getResourceCourseInfo(getActivity(), getCurrentUserId(), groupNumber);
        // With no saved course nothing is loaded. The course list opens instead, and cancelling it
        // finishes this fragment because both ids are still empty.
        if (c == null) {
            openCourseList();
            return;
        }
        courseType = c.getType();
        if ("28".equals(courseType)) {
            // A null course id is stored as "", not "null".
            sectionId = c.getId() == null ? "" : String.valueOf(c.getId());
        } else {
            courseId = c.getId() == null ? "" : String.valueOf(c.getId());
        }

        UIAction.setTitle(this, StringUtils.toDisplayText(c.getName()));
        //初始化
        loadCourses();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            openCourseList();
        } else {
            super.onClick(v);
        }
    }

    private void openCourseList() {
        // Request code 6 << 12 must match the case in onActivityResult.
        Intent intent = MyCourseList.createIntent(getActivity(), groupNumber, groupNumberCopy, getCurrentUserId(), "2", "");
        startActivityForResult(intent, 6 << 12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6 << 12: {
                    // On RESULT_OK, data is assumed non-null. A missing or empty "text" extra, or
                    // JSON that fails to parse, leaves the current course unchanged.
                    if (!data.hasExtra("text")) {
                        return;
                    }
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    CourseResp2.CourseItem c = CourseResp2.CourseItem.fromJson(text);
                    if (c == null) {
                        return;
                    }
                    String type = c.getType();
                    String id = c.getId() == null ? "" : String.valueOf(c.getId());
                    // Skips reloading when the pick is the same course. Example: current
                    // courseType "28" with sectionId "7", and the pick is type "28" with id "7":
                    // both sides match, so it returns. A pick of type "3" with id "7" differs on
                    // the "28" test, so courseId becomes "7", sectionId becomes "", and the list
                    // reloads.
                    if ("28".equals(type) == "28".equals(courseType)
                            && StringUtils.isEqual(id, "28".equals(type) ? sectionId : courseId)) {
                        return;
                    }
                    courseType = type;
                    if ("28".equals(courseType)) {
                        courseId = "";
                        sectionId = c.getId() == null ? "" : String.valueOf(c.getId());
                    } else {
                        courseId = c.getId() == null ? "" : String.valueOf(c.getId());
                        sectionId = "";
                    }

                    //课程变更重新加载
                    loadCourses();
                    UIAction.setTitle(SelectRecordCourseFragment.this, StringUtils.toDisplayText(c.getName()));
                    return;
                }
            }
        } else {
            //无课程 直接返回
            if (requestCode == 6 << 12 && StringUtils.isEmpty(courseId) && StringUtils.isEmpty(sectionId)) {
                finishSelf();
                return;
            }
        }

        // Reached only by results this method did not handle and return from.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadCourses() {
        String userId = getCurrentUserId();
        // Type "28" courses are looked up by section id and course type, and queried by parent
        // with range. Other types are keyed and queried by courseId.
        if("28".equals(courseType)) {
            String secId = sectionId;
            CategoryResp resp = Utility.getContentFromCache(getAppContext(), userId,
                    CategoryRequest.buildCacheKey(userId, null, secId, courseType, null, null, null, null), CategoryResp.class);

            // The cache is used only when it holds code 1; anything else clears the list.
            if(resp != null && resp.getCode() == 1) {
                List<CategoryResp.Category> categories = resp.getCategorys();
                showCategories(categories);
            } else {
                showCategories((List<CategoryResp.Category>) null);
            }
            // Called before each network request. The cached list stays on screen until
            // handleResponse replaces it.
            initHandler();
            CategoryRequest categoryRequest = new CategoryRequest(getActivity());
            categoryRequest.queryCategoryListByParentWithRange(userId, 0, courseType, secId, null, false, true, new WeakRefResponseListener(this));
        } else {
            String cacheKey = CategoryRequest.buildCacheKey(userId, null, null, null, null, courseId, null, null);
            CategoryResp resp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), cacheKey, CategoryResp.class);
            if (resp != null && resp.getCode() == 1) {
                List<CategoryResp.Category> categories = resp.getCategorys();
                showCategories(categories);
            } else {
                showCategories((List<CategoryResp.Category>) null);
            }
            initHandler();
            CategoryRequest categoryRequest = new CategoryRequest(getActivity());
            categoryRequest.queryVersionCategoryList(getCurrentUserId(), courseId, 0, false, null, true,
                    new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Both request ids are handled the same way. On failure the list already shown from
            // cache is kept, and the error is reported.
            case 1281:
            case 1286: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<CategoryResp.Category> categories = resp.getCategorys();
                    showCategories(categories);
                } else {
                    UIAction.handleErrorResponse(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    private void showCategories(List<CategoryResp.Category> categories) {
        // A null list is passed through to the adapter, which is how loadCourses clears the list
        // on a cache miss.
        CategorySectionAdapter adapter = getCategoryAdapter();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    private CategorySectionAdapter getCategoryAdapter() {
        // Created on first use, so onViewCreated and showCategories share one instance whichever
        // of them runs first.
        if (categoryAdapter == null) {
            categoryAdapter = new CategorySectionAdapter(getActivity());
            categoryAdapter.setShowCount(false);
            categoryAdapter.setShowIcon(true);
        }
        return categoryAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A negative position after subtracting the header count means a header row was tapped, so
        // the tap is ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null || category.getId() == null) {
            return;
        }
        // The choice is saved per user, group and message type. It is also returned as JSON under
        // "text", the same extra key this fragment reads back from the course list.
        UserPreferences.setCategory(getActivity(), getCurrentUserId(), groupNumber, messageType, category);
        Intent data = new Intent();
        data.putExtra("text", category.toJson());
        finishWithResult(data);
    }
}
