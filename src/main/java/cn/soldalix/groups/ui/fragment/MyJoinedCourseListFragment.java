/*
 * Shows the current user's joined courses as a list and lets them pick one to push into a group.
 * On activity creation it first shows any cached GroupResp, stored under a key built from
 * "my_joined_course_list" plus the message type, and then requests fresh data with the same tag.
 * The response with request id 2839 replaces the rows. Tapping a row sends a CoursePushData
 * holding an enabled CourseWeekSetting, and a successful 2842 response finishes the fragment with
 * an empty result Intent. groupNumber and messageType come from the arguments in onCreate and feed
 * both requests.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CoursePushData;
import cn.soldalix.groups.logic.transport.data.CourseWeekSetting;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GroupCourseAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的课程
 */
@FragmentName("MyJoinedCourseListFragment")
public class MyJoinedCourseListFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Optional "group_number" argument. It stays null when the key is absent and is passed as is
     * to both the load and the push requests.
     */
    private String groupNumber;
    /**
     * Read from "message_type". It is appended to the cache tag, so each message type gets its own
     * cache entry.
     */
    private String messageType;
    // 数据展示
    private ListView listView;
    // 空提示view
    private View emptyView;
    private GroupCourseAdapter adapter;
    /**
     * Backing list handed to the adapter. It is created on the first non-empty result and
     * afterwards cleared and refilled, so it stays the same list object.
     */
    private List<GroupInfo> groupList;

    /**
     * Creates the adapter on first use, so onViewCreated and showGroupList work on one instance.
     */
    private GroupCourseAdapter getAdapter() {
        if (adapter == null) {
            adapter = new GroupCourseAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * 请求 我加入的课程
     *
     * @param tag 缓存表名称
     */
    private void requestJoinedCourses(String tag) {
        // Every request in this fragment calls initHandler before it is sent, as onItemClick does
        // too.
        initHandler();
        CourseManager manager = new CourseManager(getActivity().getApplicationContext());
        // The result is handled in handleResponse under request id 2839.
        manager.loadJoinedCourses(getCurrentUserId(), groupNumber, messageType, tag, true, new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached. Returning here keeps getActivity()
        // and the views from being used then.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2839:
                GroupResp groups = (GroupResp) response.getData();
                // Only code 1 counts as success. Null data or any other code shows the server
                // message and the empty hint, and leaves whatever rows the cache already put on
                // screen.
                if (groups != null && groups.getCode() == 1) {
                    showGroupList(groups);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            case 2842:
                // Only the push branch dismisses loading, matching the showLoadingRes call in
                // onItemClick.
                dismissLoading();
                CoursePushData data = (CoursePushData) response.getData();
                if (data != null && data.getCode() == 1) {
                    Intent intent = new Intent();
                    // The Intent carries no extras, so the caller learns only that the push
                    // succeeded.
                    finishWithResult(intent);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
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
        //加载数据
        String userId = getCurrentUserId();
        // Example: messageType "5" gives the tag "my_joined_course_list5", and an empty
        // messageType gives plain "my_joined_course_list".
        StringBuilder builder = new StringBuilder();
        builder.append("my_joined_course_list");
        if (!StringUtils.isEmpty(messageType)) {
            builder.append(messageType);
        }
        String tag = builder.toString();
        // The same tag is passed to requestJoinedCourses, so the cached copy and the network
        // request use one table name.
        String key = CourseManager.buildCacheKey(userId, tag, null, null).key;
        GroupResp groups = Utility.getContentFromCache(getActivity(), userId, key, GroupResp.class);
        // Cached data is shown at once only if it was stored with code 1. The network request
        // below runs in every case and then overwrites it.
        if (groups != null && groups.getCode() == 1) {
            showGroupList(groups);
        }
        //网络获取
        requestJoinedCourses(tag);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back image button is handled. Other clicks do nothing.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // group_number is optional, so it is read only when present. message_type is read
        // unconditionally and may be null.
        if (args.containsKey("group_number")) {
            groupNumber = args.getString("group_number");
        }
        messageType = args.getString("message_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            // Header views shift positions. Taps on a header are ignored, while getItemAtPosition
            // below still takes the raw position, which the ListView maps across its headers.
            int adjPosition = position - lv.getHeaderViewsCount();
            if (adjPosition < 0) {
                return;
            }
        }
        GroupInfo groupInfo = (GroupInfo) parent.getItemAtPosition(position);
        if (groupInfo == null) {
            return;
        }
        // A course with no id cannot be pushed, so the tap is ignored.
        if (groupInfo.getId() == null) {
            return;
        }
        String courseId = String.valueOf(groupInfo.getId());
        //提交数据
        CoursePushData data = new CoursePushData();
        CourseWeekSetting setting =new CourseWeekSetting();
        setting.setCourseId(courseId);
        setting.setGroupNumber(groupNumber);
        // The pushed setting is always in the enabled state. There is no way here to push a
        // disabled one.
        setting.setStatus(Constants.EnableState.enabled.intValue());
        data.setCourseSetting(setting);
        data.setMessageType(messageType);
        initHandler();
        // Loading stays visible until the 2842 branch in handleResponse dismisses it.
        showLoadingRes(R.string.submitting_data, false);
        CourseManager manager = new CourseManager(getActivity().getApplicationContext());
        manager.pushCourse(getCurrentUserId(), data, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //设置标题
        UIAction.setTitleText(this, R.string.chose_me_add_course);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        //设置List
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(getAdapter());
        //空提示view
        emptyView = view.findViewById(R.id.empty_view);
    }

    /**
     * 显示我的群组或群列表
     *
     * @param groups 返回的数据
     */
    private void showGroupList(GroupResp groups) {
        // A null or empty result shows the empty hint and clears old rows. The adapter still gets
        // groupList, which is null if nothing was ever loaded.
        List<GroupInfo> list = groups.getGroups();
        if (list != null && !list.isEmpty()) {
            if (this.groupList == null) {
                this.groupList = new ArrayList<>();
            }
            this.groupList.clear();
            this.groupList.addAll(list);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (groupList != null) {
                this.groupList.clear();
            }
        }
        // The adapter is refreshed in both branches, so clearing the list also empties the screen.
        GroupCourseAdapter adapter = getAdapter();
        adapter.setItems(this.groupList);
        adapter.notifyDataSetChanged();
    }

}
