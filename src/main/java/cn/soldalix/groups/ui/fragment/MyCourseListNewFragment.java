/*
 * Lists the current user's courses of one group type and turns a tap into either a result for the
 * caller or a launch of the course screen that fits the message type. onCreate reads the argument
 * bundle into fields, onViewCreated wires up the list, the empty view and the title buttons, and
 * loader 1 feeds onLoadFinished, which drops items by status before showCourses fills the adapter.
 * A chosen course is saved per user in UserPreferences. On a fresh start, onActivityCreated
 * reopens that saved course unless the fragment was opened from a course category. Results from
 * launched screens come back through onActivityResult and are passed on with finishWithResult.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ResourceLibMessage;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.adapter.CollegeCourseAdapter2;
import cn.soldalix.groups.ui.adapter.CourseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

@FragmentName("MyCourseListNewFragment")
public class MyCourseListNewFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener,LoaderManager.LoaderCallbacks {

    /**
     * Request code for course screens started by launchCourse; an OK result carrying data is
     * forwarded to this fragment's caller.
     */
    private static final int REQUEST_CODE_COURSE = 2;
    /**
     * Request code for the add-course screen opened from the right title button; its OK result is
     * forwarded the same way.
     */
    private static final int REQUEST_CODE_PUBLISH = 4;

    private ListView listView;
    private View emptyView;
    private Button joinButton;

    /**
     * Created once in onCreateLoader and reused; later calls mark its content changed instead of
     * building a new loader.
     */
    private GroupCourseLoader courseLoader;
    /**
     * Backing list handed to the course adapter; showCourses clears and refills it, so the adapter
     * keeps one list instance.
     */
    private List<AbstractItemLoader.ChatCallback> courses;
    private CollegeCourseAdapter2 courseAdapter;
    //课程集
    private ArrayList<String> selectedIds;
    private String vcType;//直播类型
    /**
     * When true, a tapped course is returned to the caller as group extras instead of being
     * opened, and the saved course is not reopened automatically.
     */
    private boolean fromCourseCategory;
    private boolean selectPpt;//仅选ppt
    private String groupNumber;
    private String groupId;
    private String messageType;
    private String resourceModel;
    /**
     * Switches launchCourse into its selection branch, where every built intent also carries the
     * group info and the selection flags.
     */
    protected boolean isSelected = false;
    private String groupName;
    private String groupType;
    /**
     * In push mode no loader runs and the list uses the push adapter; the right title button for
     * adding a course is shown only then.
     */
    private boolean fromPush;//班级发布选择课程
    private CourseListAdapter pushAdapter;
    private boolean isEditClass;//编辑班级
    private String msgId;
    /**
     * Boxed so that an absent "position" argument stays null and launchCourse can skip the extra,
     * while 0 remains a real position.
     */
    private Integer position;

    /**
     * Created on first use and kept in the field, so onViewCreated and showCourses share one
     * instance.
     */
    private CollegeCourseAdapter2 getCourseAdapter() {
        if (courseAdapter == null) {
            courseAdapter = new CollegeCourseAdapter2(getActivity());
        }
        return courseAdapter;
    }

    /**
     * Same lazy pattern for the adapter used in push mode.
     */
    private CourseListAdapter getPushAdapter() {
        if (pushAdapter == null) {
            pushAdapter = new CourseListAdapter(getActivity());
        }
        return pushAdapter;
    }

    /**
     * Builds the intent that opens a course and starts it with REQUEST_CODE_COURSE. In selection
     * mode, message type "1047" goes to the NormalActivity course screen with the selected ids,
     * and every other type goes to ResourceMainTab. Outside selection mode only the listed message
     * types map to a screen; any other type leaves the intent null, so nothing starts.
     */
    private void launchCourse(String courseType, String courseId, String courseName) {
        Intent intent =null;
        if (isSelected) {
            if("1047".equals(messageType)) {
                intent = NormalActivity.createCourseIntent(getActivity(), groupId, groupNumber, groupName, groupType, courseType, courseId, courseName, messageType, resourceModel, selectedIds);
            } else {
                intent = ResourceMainTab.createCourseIntent(getActivity(), resourceModel, messageType, groupType, courseType, courseId, courseName);
            }
            //创建新的课程文件夹，编辑班级，选择课程
            if(isEditClass) {
                // Extras for the edit-class flow; position and message id are added only when
                // supplied, so the receiver can tell them apart from missing values.
                intent.putExtra("is_edit_class",isEditClass);
                if(position != null) {
                    intent.putExtra("position", position);
                }
                if(!StringUtils.isEmpty(msgId)) {
                    intent.putExtra("msg_id",msgId);
                }
            }

            // These extras are added to every selection-mode intent, after the type-specific ones.
            intent.putExtra("from_vc", true);
            ResourceLibMessage.putIsSelected(intent, isSelected);
            ResourceMainTab.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, messageType);
            // vcType is passed only when it is non-empty.
            if (!StringUtils.isEmpty(vcType)) {
                ResourceLibMessage.putVcType(intent, vcType);
            }
        }else {
            // For these message types the course opens in ResourceMainTab; with selectPpt it is
            // also put into selection mode, limited to "ppt" media.
            if ("1072".equals(messageType)||"1074".equals(messageType)||"1073".equals(messageType)
                    ||"1156".equals(messageType)||"1043".equals(messageType)||"1151".equals(messageType)
                    ||"1002".equals(messageType)||"1181".equals(messageType)||"1186".equals(messageType)
                    ||"1208".equals(messageType)) {
                intent = ResourceMainTab.createCourseIntent(getActivity(), resourceModel, messageType, groupType, courseType, courseId, courseName);
                if (selectPpt) {
                    ResourceMainTab.putIsSelected(intent, true);
                    ResourceMainTab.putIsSelectPpt(intent, selectPpt);
                    ResourceMainTab.putMediaType(intent, "ppt");
                    // Sets a static flag on CourseResourceLibMessageFragment, so this setting is
                    // shared process state rather than being carried by the intent.
                    CourseResourceLibMessageFragment.setAutoSubmit(true);
                }
                ResourceMainTab.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, messageType);
            }else if("1047".equals(messageType)) {
                // Same screen as in the selection branch, but with no selected ids.
                intent = NormalActivity.createCourseIntent(getActivity(), groupId, groupNumber, groupName, groupType, courseType, courseId, courseName, messageType, resourceModel, null);
            }else if("1069".equals(messageType)) {
                // Opens the course detail screen; the empty string fills one positional argument.
                intent = NormalActivity.createCourseDetailIntent(getActivity(), groupId, groupNumber, groupName, groupType, courseType, "", courseId, courseName , messageType);
            }
        }
        if(intent != null) {
            startActivityForResult(intent, REQUEST_CODE_COURSE);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }


    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached; returning early avoids using the
        // activity once it is gone.
        if (!isAdded()) {
            return;
        }

        // Only request id 2840 is handled here; all other responses go to the base class. On code
        // 1 the fragment finishes with an empty result intent; a null body or any other code shows
        // the response message and stays open.
        if (response.getRequestInfo().getRequestId() != 2840) {
            super.handleResponse(response);
        } else {
            dismissLoading();
            CourseListResp baseResp = (CourseListResp)response.getData();
            if (baseResp != null && baseResp.getCode() == 1) {
                finishWithResult(new Intent());
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts or reattaches loader 1, whose results arrive in onLoadFinished.
        getLoaderManager().initLoader(1, null, this);

        // Reads the course saved by saveCourseInfo for the current user, with empty strings as
        // defaults.
        String courseType = UserPreferences.getStringValue(getActivity(), getCurrentUserId(), "course_type", "");
        String id = UserPreferences.getStringValue(getActivity(), getCurrentUserId(), "course_number", "");
        String name = UserPreferences.getStringValue(getActivity(), getCurrentUserId(), "course_name", "");
        //如果不是更换课程
        if (savedInstanceState == null && !StringUtils.isEmpty(id) && !StringUtils.isEmpty(name)
                && !fromCourseCategory) {
            // Reopening only when savedInstanceState is null keeps a restored fragment from
            // launching the course a second time. The type may be empty, but the number and the
            // name must both be set.
            launchCourse(courseType, id, name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go to the base class; only OK results with data are
        // forwarded.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data == null) {
            return;
        }

        // Results from the course screen and from the add-course screen are passed through
        // unchanged to whoever started this fragment.
        switch (requestCode) {

            case REQUEST_CODE_COURSE:
                if (data != null) {
                    finishWithResult(data);
                }
                break;
            case REQUEST_CODE_PUBLISH:
                finishWithResult(data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        int id = v.getId();
        // The back arrow and the join button both leave through onBackPressed; join first starts
        // the join-course screen, so that screen opens as this one closes.
        if (id == R.id.title_left_img_btn) {
            activity.onBackPressed();
        } else if (id == R.id.join) {
            Intent chooseIntent = NormalActivity.createJoinCourseIntent(activity);
            startActivity(chooseIntent);
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            Intent addCourseIntent = NormalActivity.createAddCourseIntent(getActivity());
            NormalActivity.putAddCourseInfo(addCourseIntent, true, groupId, groupNumber, messageType);
            startActivityForResult(addCourseIntent, REQUEST_CODE_PUBLISH);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only when present, so absent keys keep the field defaults: false for
        // flags, and null for strings, the id list and position.
        Bundle bundle = getArguments();
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
        if (bundle.containsKey("resource_model")) {
            resourceModel = bundle.getString("resource_model");
        }
        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }
        if (bundle.containsKey("group_id")) {
            groupId = bundle.getString("group_id");
        }
        if (bundle.containsKey("group_name")) {
            groupName = bundle.getString("group_name");
        }
        if (bundle.containsKey("group_type")) {
            groupType = bundle.getString("group_type");
        }
        if (bundle.containsKey("selected_ids_in")) {
            selectedIds = bundle.getStringArrayList("selected_ids_in");
        }
        if (bundle.containsKey("isFromPush")) {
            fromPush = bundle.getBoolean("isFromPush",false);
        }
        if (bundle.containsKey("is_selcet_ppt")) {
            selectPpt = bundle.getBoolean("is_selcet_ppt",false);
        }
        if (bundle.containsKey("is_selected")) {
            isSelected = bundle.getBoolean("is_selected",false);
        }
        if (bundle.containsKey("vc_type")) {
            vcType = bundle.getString("vc_type");
        }
        if (bundle.containsKey("is_edit_class")) {
            isEditClass = bundle.getBoolean("is_edit_class",false);
        }
        if (bundle.containsKey("msg_id")) {
            msgId = bundle.getString("msg_id");
        }
        if (bundle.containsKey("position")) {
            // getInt is boxed into position here, so position is non-null only when the key was
            // given.
            position = bundle.getInt("position");
        }
        if (bundle.containsKey("from_course_category")) {
            fromCourseCategory = bundle.getBoolean("from_course_category");
        }

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 1 is known. In push mode no loader is made and null is returned.
        switch (id) {
            case 1:
                if (fromPush)
                    return null;
                if (courseLoader == null) {
                    courseLoader = new GroupCourseLoader(getActivity(), getCurrentUserId());
                } else {
                    // Reusing the loader and flagging its content as changed makes it reload
                    // instead of handing back its earlier result.
                    courseLoader.onContentChanged();
                }
                return courseLoader;
            default:
                return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tied to the view because onLoadFinished writes to emptyView and joinButton, which belong
        // to the view; the next initLoader in onActivityCreated creates the loader again.
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on header rows give a position below the header count. With one header,
            // position 0 becomes -1 and is ignored.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        AbstractItemLoader.ChatCallback chatCallback = (AbstractItemLoader.ChatCallback) item;
        if (chatCallback == null) {
            return;
        }


        String itemId = String.valueOf(chatCallback.getId());
        if (itemId != null) {
            String courseType = chatCallback.getType();
            String courseId = chatCallback.getNumber();
            String courseName = chatCallback.getName();
            // The chosen course is saved before either path is taken, so onActivityCreated can
            // reopen it next time.
            saveCourseInfo(courseType,courseId,courseName);
            // In category mode the course number, name and type go back as the group_number,
            // group_name and group_type extras instead of opening the course.
            if(fromCourseCategory) {
                   Intent intent = new Intent();
                   intent.putExtra("group_number", chatCallback.getNumber());
                   intent.putExtra("group_name", chatCallback.getName());
                   intent.putExtra("group_type", chatCallback.getType());
                   finishWithResult(intent);
            } else {
                   launchCourse(courseType, courseId, courseName);
            }
        }

    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 1:
                if (fromPush)
                    return;
                ArrayList<AbstractItemLoader.ChatCallback> courses_ = (ArrayList<AbstractItemLoader.ChatCallback>) data;
                // A null or empty result reveals the empty view and the join button and skips the
                // adapter.
                if (courses_ == null || courses_.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    joinButton.setVisibility(View.VISIBLE);
                    return;
                }

                // Matches are collected first and removed after the loop, because removing inside
                // the for-each would throw ConcurrentModificationException. Items with an empty
                // status are kept; for example, statuses "1", "3", "" and "5" leave the "1" and ""
                // items.
                ArrayList<AbstractItemLoader.ChatCallback> chatCallbackArrayList = null;

                for (AbstractItemLoader.ChatCallback chatCallback : courses_) {

                    // only items with status "3" or "5" are removed
                    if (StringUtils.isEmpty(chatCallback.getStatus())
                            || (!"3".equals(chatCallback.getStatus())
                                && !"5".equals(chatCallback.getStatus()))) {
                        continue;
                    }

                    // Created only when a match is found, so a list with nothing to drop allocates
                    // nothing.
                    if (chatCallbackArrayList == null) {
                        chatCallbackArrayList = new ArrayList<AbstractItemLoader.ChatCallback>();
                    }

                    chatCallbackArrayList.add(chatCallback);
                }

                if (chatCallbackArrayList != null) {
                    // removeAll drops every element equal to a collected one; if nothing is left,
                    // showCourses shows the empty view.
                    courses_.removeAll(chatCallbackArrayList);
                }

                showCourses(courses_);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.chose_me_add_course);
        // The add button appears only in push mode, which also selects the push adapter below.
        if(fromPush){
            UIAction.setRightTitleImageButton(view, R.drawable.ic_add, this);
        }

        UIAction.setSubTitleText(this, groupName);

        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(fromPush ? getPushAdapter() : getCourseAdapter());
        emptyView = view.findViewById(R.id.empty_view);
        // joinButton and emptyView must be assigned here before any onLoadFinished call uses them.
        joinButton = ((Button) view.findViewById(R.id.join));
        joinButton.setOnClickListener(this);
    }

    /**
     * Copies the filtered items into courses and hands them to the course adapter; an empty input
     * shows the empty view instead.
     */
    private void showCourses(List<AbstractItemLoader.ChatCallback> courses_) {

        if (courses_ == null || courses_.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.VISIBLE);
            return;
        }

        if (courses == null) {
            courses = new ArrayList<AbstractItemLoader.ChatCallback>();
        }
        courses.clear();
        courses.addAll(courses_);

        if (courses == null || courses.isEmpty()) {
            return;
        }


        CollegeCourseAdapter2 courseAdapter_ = getCourseAdapter();
        courseAdapter_.setItems(courses);
        courseAdapter_.notifyDataSetChanged();

    }

    /**
     * Stores the course under three per-user keys that onActivityCreated reads back.
     */
    private void saveCourseInfo(String courseType,String courseNumber,String courseName){
        UserPreferences.setStringValue(getActivity(), getCurrentUserId(), "course_type", courseType);
        UserPreferences.setStringValue(getActivity(), getCurrentUserId(), "course_number", courseNumber);
        UserPreferences.setStringValue(getActivity(), getCurrentUserId(), "course_name", courseName);
    }

    /**
     * Loader for the user's group rows with type "23" whose status is not 'd'.
     */
    static class GroupCourseLoader extends AbstractItemLoader {
        public GroupCourseLoader(Context context, String userId) {
            super(context, userId, new String[]{"23"}, null);
        }

        @Override
        protected void initQuery() {
            // The two placeholders are bound in order: first the user id, then the type.
            selection = "MGroup.userId=? AND MGroup.status NOT IN ('d') AND MGroup.type=?";
            selectionArgs = new String[]{userId, "23"};

        }
    }
}
