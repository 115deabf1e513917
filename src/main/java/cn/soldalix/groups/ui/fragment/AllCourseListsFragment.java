/*
 * Shows a group's courses in two sections: entries that carry a school group id go to the school
 * list, and all others, null entries included, go to the class list. In onActivityCreated a cache
 * key is built from "all_course_list" plus the message type. Any cached GroupResp stored under
 * that key is shown at once, and then fresh data is always requested through CourseManager. A
 * reply with request id 2841 reaches showGroups, which re-splits the groups and refills both
 * adapters. Tapping a course opens the course screen, and the add button opens the add-course
 * screen, both for a result. An OK result that carries data from either screen refetches the list
 * with the same key.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GroupCourseAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ExtendListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表
 */
@FragmentName("AllCourseListsFragment")
public class AllCourseListsFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Hidden when a reply contains at least one group, and shown when the group list is null or
     * empty.
     */
    private View emptyView;
    private String groupNumber;
    /**
     * Read from the "isFromPush" argument and passed unchanged to the course screen opened in
     * onItemClick.
     */
    private boolean fromPush;
    private String groupId;
    private String groupName;
    private String groupType;
    /**
     * Chooses the title ("1181" uses the app-name title), supplies the suffix of the cache key,
     * and is passed to the request and to both outgoing intents.
     */
    private String messageType;
    private String appName;

    /**
     * Stays null until the first school entry arrives, and is then cleared and refilled on later
     * calls rather than replaced, so a null list means no school entry has ever been seen.
     */
    private List<GroupInfo> schoolGroups;
    private List<GroupInfo> classGroups;

    private ExtendListView schoolCourseList;
    private ExtendListView classCourseList;

    private GroupCourseAdapter schoolAdapter;
    private GroupCourseAdapter classAdapter;

    private View schoolSection;
    private View classSection;

    /**
     * Set once in onActivityCreated. For example, messageType "1181" gives "all_course_list1181",
     * and an empty or null messageType gives plain "all_course_list".
     */
    private String listKey;

    /**
     * Lazily created, so onViewCreated and showGroups share one adapter whichever of them asks
     * first.
     */
    private GroupCourseAdapter getSchoolAdapter() {
        if (schoolAdapter == null) {
            schoolAdapter = new GroupCourseAdapter(getActivity());
        }
        return schoolAdapter;
    }

    private GroupCourseAdapter getClassAdapter() {
        if (classAdapter == null) {
            classAdapter = new GroupCourseAdapter(getActivity());
        }
        return classAdapter;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_all_course_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because showGroups
        // touches views and getActivity().
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // 全部课程列表请求
        if (2841 == requestId) {
            GroupResp resp = (GroupResp) response.getData();
            // Only code 1 counts as success. A null reply or any other code shows the server
            // message and leaves the lists as they were.
            if (resp != null && resp.getCode() == 1) {
                showGroups(resp);
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * All course request
     * @param message_type 缓存键
     */
    private void requestCourseList(String message_type) {
        initHandler();
        CourseManager courseManager = new CourseManager(getActivity().getApplicationContext());
        // Both the messageType field and the message_type parameter are sent; the parameter is the
        // listKey built in onActivityCreated.
        courseManager.requestAllCourseLists(getCurrentUserId(), groupNumber, messageType, message_type, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        StringBuilder sb = new StringBuilder();
        sb.append("all_course_list");
        if (!StringUtils.isEmpty(messageType)) {
            sb.append(messageType);
        }
        listKey = sb.toString();
        // The same buildCourseFileName call is repeated in showGroups, so an empty reply deletes
        // exactly this cached file.
        String fileName = CourseManager.buildCourseFileName(userId, listKey, null, null);

        GroupResp resp = Utility.getContentFromCache(getActivity(), userId, fileName, GroupResp.class);
        // The cache only fills the screen early; the network request below runs whether or not a
        // cached reply was found.
        if (resp != null) {
            showGroups(resp);
        }
        requestCourseList(listKey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Request codes 1 (course screen) and 2 (add-course screen) both trigger a refetch.
            // RESULT_OK with null data does nothing and is not passed to super.
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        requestCourseList(listKey);
                    }
                    break;
                case 2:
                    if (data != null) {
                        requestCourseList(listKey);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            Intent intent = NormalActivity.createAddCourseIntent(getActivity(), groupNumber, messageType);
            // Request code 2 matches the second case in onActivityResult.
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each key is read only when present, so a missing key leaves its field null, or false for
        // fromPush.
        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }
        if (args.containsKey("group_number")) {
            groupNumber = args.getString("group_number");
        }
        if (args.containsKey("group_name")) {
            groupName = args.getString("group_name");
        }
        if (args.containsKey("group_type")) {
            groupType = args.getString("group_type");
        }

        if (args.containsKey("group_id")) {
            groupId = args.getString("group_id");
        }

        if (args.containsKey("isFromPush")) {
            fromPush = args.getBoolean("isFromPush", false);
        }
        // Read without a presence check; it is used only in the "1181" title.
        appName = args.getString("app_name");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView list = (ListView) parent;
            // Positions include header views, so a tap on a header row gives a negative offset and
            // is ignored.
            if (position - list.getHeaderViewsCount() < 0) {
                return;
            }
        }
        GroupInfo g = (GroupInfo) parent.getItemAtPosition(position);
        if (g == null) {
            return;
        }
        // Entries without an id are skipped, so gId below is never built from a null id.
        if (g.getId() == null) {
            return;
        }

        String gId = String.valueOf(g.getId());
        String courseId = String.valueOf(g.getCourseId());
        String courseName = g.getName();
        String schoolGroupId = g.getSchoolGroupId();
        String rgcId = g.getRgcId();

        Intent intent = NormalActivity.createCourseIntent(getActivity(), groupId, groupNumber,
                groupName, groupType, "", StringUtils.nullToEmpty(gId),
                StringUtils.nullToEmpty(courseId), StringUtils.nullToEmpty(courseName), messageType);
        // The school group id and rgc id are added only when non-empty, so the course screen gets
        // these extras only for entries that have them.
        if (!StringUtils.isEmpty(schoolGroupId)) {
            intent.putExtra("push_read_school_group_id", schoolGroupId);
        }
        if (!StringUtils.isEmpty(rgcId)) {
            intent.putExtra("push_read_rgc_id", rgcId);
        }
        intent.putExtra("isFromPush", fromPush);
        // Request code 1 matches the first case in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title;
        // For message type "1181" the title string is formatted with appName; every other type
        // uses the fixed course-reading title.
        if ("1181".equals(messageType)) {
            title = getString(R.string.model_messay_automatic_push, appName);
        } else {
            title = getString(R.string.course_reading_automatic_push);
        }
        UIAction.setTitleText(this, title);
        UIAction.setSubTitleText(this, groupName);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_add, this);
        schoolSection = view.findViewById(R.id.school_section);
        schoolCourseList = (ExtendListView) view.findViewById(R.id.school_course_list);
        classSection = view.findViewById(R.id.class_section);
        classCourseList = (ExtendListView) view.findViewById(R.id.class_course_list);

        schoolCourseList.setOnItemClickListener(this);
        schoolCourseList.setAdapter(getSchoolAdapter());
        schoolCourseList.setInScrollContainer(true);
        classCourseList.setInScrollContainer(true);
        classCourseList.setOnItemClickListener(this);
        classCourseList.setAdapter(getClassAdapter());
        emptyView = view.findViewById(R.id.empty_view);
    }

    private void showGroups(GroupResp resp) {
        // Both lists are emptied first, so a reply replaces the previous split instead of adding
        // to it.
        if (schoolGroups != null) {
            schoolGroups.clear();
        }
        if (classGroups != null) {
            classGroups.clear();
        }

        List<GroupInfo> groups = resp.getGroups();

        if (groups != null && !groups.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            for (GroupInfo g : groups) {
                // A null entry or a null school group id sends the entry to the class list. For
                // example, [A(schoolGroupId "7"), B(null), null] gives school [A] and class [B,
                // null].
                if (g == null || g.getSchoolGroupId() == null) {
                    if (classGroups == null) {
                        classGroups = new ArrayList<GroupInfo>();
                    }
                    classGroups.add(g);
                } else {
                    if (schoolGroups == null) {
                        schoolGroups = new ArrayList<GroupInfo>();
                    }
                    schoolGroups.add(g);
                }
            }
        } else {//此处清掉缓存
            // An empty reply also deletes the cached file under the same key, so the next launch
            // does not show the stale list before the request returns.
            emptyView.setVisibility(View.VISIBLE);
            String fileName = CourseManager.buildCourseFileName(getCurrentUserId(), listKey, null, null);
            Utility.deleteCacheFile(getActivity(), getCurrentUserId(), fileName);

        }
        // A section is hidden when its list is null or empty, for example after an empty reply or
        // when every entry belongs to the other kind.
        schoolSection.setVisibility(schoolGroups == null || schoolGroups.isEmpty() ? View.GONE : View.VISIBLE);
        classSection.setVisibility(classGroups == null || classGroups.isEmpty() ? View.GONE : View.VISIBLE);

        GroupCourseAdapter sadapter = getSchoolAdapter();
        // The list passed in may be null when no entry of that kind has ever arrived.
        sadapter.setItems(schoolGroups);
        sadapter.notifyDataSetChanged();

        GroupCourseAdapter cadapter = getClassAdapter();
        cadapter.setItems(classGroups);
        cadapter.notifyDataSetChanged();
    }
}
