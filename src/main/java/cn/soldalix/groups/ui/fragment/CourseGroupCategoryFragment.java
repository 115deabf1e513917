/*
 * Shows the categories of a course group under an optional cover header, with a button that either
 * joins the group or binds the course to a school. onCreate reads the arguments. onViewCreated
 * adds the cover header and sets up the button. onActivityCreated fills the list from cache and
 * then requests the catalog. Reply 2828 refills the list. Replies 2098-style ids 257 (GroupResp)
 * and 2840 (CourseListResp) come after the join and bind requests; they close the progress dialog
 * and, on success, finish with a result. fromSearch chooses the count-showing adapter and turns on
 * item clicks that search within a category.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.view.LoadImage;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("CourseGroupCategoryFragment")
public class CourseGroupCategoryFragment extends BaseListFragment3<CategoryResp.Category> {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String groupAvatar;
    private boolean showCourseCover;
    /**
     * When true, rows show name and count, and clicking a row opens a search scoped to that
     * category.
     */
    private boolean fromSearch;

    /**
     * When true, the join button stays hidden in every case.
     */
    private boolean createCourseByApply;
    //学校
    private String schoolNumber;
    private String schoolId;
    /**
     * 是否是学校添加课程
     */
    private boolean schoolAddCourse;
    /**
     * Copied unchanged into the bind request in submitCategories.
     */
    private String messageType;
    /**
     * For a school group in add-course mode, a course already bound hides the button.
     */
    private boolean hasBindCourse;
    private Button joinButton;
    /**
     * Created only for search mode; otherwise the base class adapter from getKeyValueAdapter is
     * filled.
     */
    private KeyValueAdapter<CategoryResp.Category> categoryAdapter;

    /**
     * 封面
     */
    protected LoadImage coverImage;

    /**
     * Used when not in search mode. It replaces the items of the base adapter and refreshes it.
     */
    private void fillCategories(CategoryResp resp) {
        List<CategoryResp.Category> list = resp.getCategorys();
        KeyValueAdapter<CategoryResp.Category> adapter = getKeyValueAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();

    }

    /**
     * Built lazily once; CategoryTextProvider renders each category's name as the key and its
     * count as the value.
     */
    private KeyValueAdapter<CategoryResp.Category> getCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new KeyValueAdapter<>(getActivity(), R.layout.pref_item_a);
            categoryAdapter.setKeyValueProvider(new CategoryTextProvider());
        }
        return categoryAdapter;
    }

    private void fillCategoryList(CategoryResp resp) {
        List<CategoryResp.Category> list = resp.getCategorys();
        KeyValueAdapter<CategoryResp.Category> adapter = getCategoryAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (fromSearch) {
            // The search adapter must be attached before the cache or network fill, or the rows
            // would go to a detached adapter.
            listView.setAdapter(getCategoryAdapter());
        }
        if (listView != null) {
            String userId = getCurrentUserId();
            // The cache is keyed by user, "course_category" and groupNumber, and a successful
            // cached reply is drawn before the network request.
            String fileName = CourseManager.buildCourseFileName(userId, "course_category", groupNumber, null);
            CategoryResp resp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), fileName, CategoryResp.class);
            if (resp != null && resp.getCode() == 1) {
                if (fromSearch) {
                    fillCategoryList(resp);
                } else {
                    fillCategories(resp);
                }
            }
            initHandler();
            // The request is sent even after a cache hit; reply 2828 then refreshes the list.
            new CourseManager(getActivity().getApplicationContext()).requestCourseGroupCatalog("1", userId, groupNumber, "course_category", true, showCourseCover, true, new WeakRefResponseListener(this));
        }
        if (showCourseCover) {
            // coverImage comes from addCoverHeader, which onViewCreated calls under the same
            // showCourseCover flag before this runs.
            coverImage.loadGroupCover(groupAvatar, groupType);
        }
    }

    @Override
    protected CharSequence getItemTitle(CategoryResp.Category item) {
        return item.getName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.course_group_category_list;
    }

    protected void addCoverHeader() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.group_header, listView, false);
        coverImage = (LoadImage) v.findViewById(R.id.load_image);
        if (coverImage == null) {
            return;
        }
        // The header is added as not selectable, but it still shifts item positions, which
        // onItemClick accounts for.
        listView.addHeaderView(coverImage, null, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        groupAvatar = bundle.getString("group_avatar");
        showCourseCover = bundle.getBoolean("show_course_cover", true);
        fromSearch = bundle.getBoolean("is_from_search", false);
        // These keys are read only when present, so missing arguments leave the fields at false or
        // null.
        if (bundle.containsKey("is_school_add_course")) {
            schoolAddCourse = bundle.getBoolean("is_school_add_course", false);
        }
        if (bundle.containsKey("school_number")) {
            schoolNumber = bundle.getString("school_number");
        }
        if (bundle.containsKey("school_id")) {
            schoolId = bundle.getString("school_id");
        }
        hasBindCourse = bundle.getBoolean("school_has_bind_course", false);
        messageType = bundle.getString("message_type");
        createCourseByApply = bundle.getBoolean("create_course_by_apply ", false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.join) {
            // In school add-course mode the button binds the course. Otherwise it joins the group
            // behind a progress dialog that the reply handler closes.
            if (schoolAddCourse) {
                submitCategories();
            } else {
                // 加入群
                initHandler();
                showProgressDialog(R.string.submitting_data, false);
                GroupManager manager = new GroupManager(getActivity().getApplicationContext());
                manager.joinGroup(getCurrentUserId(), groupNumber, new WeakRefResponseListener(this));
            }
        } else {
            super.onClick(v);
        }
    }

    private class CategoryTextProvider implements KeyValueAdapter.KeyValueProvider<CategoryResp.Category> {
        @Override
        public CharSequence getValue(CategoryResp.Category item) {
            return StringUtils.emptyIfNull(String.valueOf(item.getCount()));
        }

        @Override
        public CharSequence getKey(CategoryResp.Category item) {
            return StringUtils.emptyIfNull(item.getName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicks on the cover header fall below the header count and are ignored.
        if (parent instanceof ListView) {
            int count = ((ListView) parent).getHeaderViewsCount();
            if (position - count < 0) {
                return;
            }
        }
        // Outside search mode, item clicks do nothing. Categories without an id are also skipped,
        // since the id becomes the search scope.
        if (fromSearch) {
            CategoryResp.Category section = (CategoryResp.Category) parent.getItemAtPosition(position);
            if (section == null) {
                return;
            }
            Long id1 = section.getId();
            if (id1 == null) {
                return;
            }
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId,
                    groupNumber, groupType, groupName, section.getName(), String.valueOf(id1));
            options.setType(5);
            Intent intent = SearchMessage.createIntent(getActivity(), options);
            intent.putExtra("chapter_info_text", section.toJson());
            intent.putExtra("is_from_search", fromSearch);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cover image is released with the view, because a new one is inflated when the view
        // is recreated.
        if (coverImage != null) {
            coverImage.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showCourseCover) {
            addCoverHeader();
        }
        UIAction.setTitle(this, StringUtils.emptyIfNull(groupName));
        joinButton = (Button) view.findViewById(R.id.join);

        if (!StringUtils.isEmpty(groupType)) {
            // Type "23" in school add-course mode either hides the button when a course is bound
            // or relabels it for selecting a course.
            if ("23".equals(groupType) && schoolAddCourse) {//学校
                if (hasBindCourse) {//如果已经绑定了课程
                    joinButton.setVisibility(View.GONE);
                } else {
                    joinButton.setOnClickListener(this);
                    joinButton.setText(R.string.school_select_course);
                }
            }
        }

        // When not adding for a school, the button joins the group and is hidden once a membership
        // record exists for the current user.
        if (!schoolAddCourse) {
            joinButton.setOnClickListener(this);
            // 如果已经群成员了，隐藏“加入群”按钮
            if (ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId()) != null) {
                joinButton.setVisibility(View.GONE);
            }
        }
        // Checked last, so it hides the button regardless of the branches above.
        if (createCourseByApply){
            joinButton.setVisibility(View.GONE);
        }
    }

    private void submitCategories() {
        // The bind request carries a single relation that links this group to the school from the
        // arguments.
        CourseListResp courseListResp = new CourseListResp();
        List<CourseListResp.CourseGroupRelation> courseGroupRelations = new ArrayList<>();
        CourseListResp.CourseGroupRelation courseGroupRelation = new CourseListResp.CourseGroupRelation();
        courseGroupRelation.setGroupId(groupId);
        courseGroupRelation.setGroupNumber(groupNumber);
        courseGroupRelation.setSchoolId(schoolId);
        courseGroupRelation.setSchoolNumber(schoolNumber);
        courseGroupRelations.add(courseGroupRelation);
        courseListResp.setRelations(courseGroupRelations);
        courseListResp.setMessageType(messageType);
        initHandler();
        showProgressDialog(R.string.submitting_data, false);
        new CourseManager(getActivity().getApplicationContext())
                .bindSchoolCourse(getCurrentUserId(), courseListResp, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        // A failed catalog reply shows an error and keeps the current list.
        if (requestId == 2828) {//分类信息返回
            CategoryResp resp = (CategoryResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            if (fromSearch) {
                fillCategoryList(resp);
            } else {
                fillCategories(resp);
            }
        } else if (requestId == 257) {
            // The progress dialog is closed before the result check, so it also goes away on
            // failure.
            hideProgressDialog();
            GroupResp resp = (GroupResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            finishWithResult(new Intent());
        } else if (requestId == 2840) {
            hideProgressDialog();
            CourseListResp resp = (CourseListResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            //关闭自己
            finishWithResult(new Intent());
        } else {
            super.handleResponse(response);
        }
    }
}
