package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import cn.soldalix.architecture.course.SelectCourseFragment;
import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AlmsBookDetailFragment;
import cn.soldalix.groups.ui.fragment.AttendanceRemarkFragment;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.fragment.ReadMemberFragment;
import cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment;
import cn.soldalix.groups.ui.fragment.ViewImagesFragment;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;

/**
 * Hosts the page (a fragment) whose class name is in the extra "na_zz", as
 * {@link NormalActivityUtil} builds it. The intent's extras become the fragment's arguments.
 * <ul>
 * <li>"na_back": back presses go to the fragment first when it is a {@link BackPressListener}</li>
 * <li>"na_ss": the soft keyboard shows when the page opens</li>
 * <li>"na_sim": the window's soft input mode</li>
 * <li>"na_fs": full screen; "na_ht": the page's title bar is hidden</li>
 * </ul>
 * The static methods build the intents of the pages that the app opens from many places; each puts
 * its arguments as extras under the keys that the pages read (group_id, group_number, ...).
 */
public class NormalActivity extends MGBaseFragmentActivity {

    private Fragment contentFragment;

    @Override
    protected void onPreCreate() {
        Intent intent = getIntent();
        if (intent.hasExtra("na_sim")) {
            getWindow().setSoftInputMode(intent.getIntExtra("na_sim", 0));
        } else if (intent.getBooleanExtra("na_ss", false)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (intent.getBooleanExtra("na_fs", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing() && contentFragment == null) {
            // No page was named, or it could not be made: there is nothing to show.
            finish();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Fragment createContentFragment() {
        String name = getIntent().getStringExtra("na_zz");
        if (name == null) {
            return null;
        }
        try {
            Class<? extends Fragment> clazz = (Class<? extends Fragment>) Class.forName(name);
            contentFragment = createFragment(clazz, getIntent());
        } catch (ClassNotFoundException | ClassCastException e) {
            FileLogger.errorWithThrowable("NormalActivity", "no page " + name, e);
        }
        return contentFragment;
    }

    /**
     * Web pages (the user agreement and privacy policy among them) open before sign-in, as ViewWebPage
     * does, and so does a page whose intent says "info" (binding a third-party account at sign-in).
     */
    @Override
    protected boolean isSkipAuth() {
        if (getIntent().getBooleanExtra("info", false)) {
            return true;
        }
        String name = getIntent().getStringExtra("na_zz");
        try {
            return name != null && WebPageFragment.class.isAssignableFrom(Class.forName(name));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getBooleanExtra("na_ht", false)) {
            View titleBar = findViewById(R.id.title_bar);
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("na_back", false)) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof BackPressListener && ((BackPressListener) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * True when the fragment is shown inside another page rather than as the page of its activity.
     */
    public static boolean isEmbedded(Fragment fragment) {
        return fragment.getParentFragment() != null || fragment.getId() != R.id.content_frame;
    }

    private static final String F = "cn.soldalix.groups.ui.fragment.";

    /**
     * Intent for the page named by its class name: the class is looked up when the page opens,
     * so this class does not depend on every page it can open.
     */
    static Intent page(Context context, String fragmentClassName) {
        return new Intent(context, NormalActivity.class).putExtra("na_zz", fragmentClassName);
    }

    /** Puts a value of any supported type as an extra; null values are left out. */
    @SuppressWarnings("unchecked")
    static void put(Intent intent, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (Double) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (Float) value);
        } else if (value instanceof CharSequence) {
            intent.putExtra(key, value.toString());
        } else if (value instanceof Uri) {
            intent.putExtra(key, (Uri) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof Collection && !(value instanceof ArrayList)) {
            intent.putExtra(key, new ArrayList<Object>((Collection<Object>) value));
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        } else {
            intent.putExtra(key, JsonUtils.getGson().toJson(value));
        }
    }

    /** Adds the flags every page opened from a notification or another task needs. */
    public static Intent prepareIntent(Intent intent) {
        return intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static Intent applyIntentFlags(Intent intent) {
        return prepareIntent(intent);
    }

    /** For an editable page (an {@link cn.soldalix.groups.utils.EditableFragment}): the back press goes to it first. */
    public static Intent configureIntent(Intent intent) {
        return prepareIntent(intent).putExtra("na_back", true);
    }

    public static Intent setHideTitle(Intent intent) {
        return intent.putExtra("na_ht", true);
    }

    public static Intent setFullScreen(Intent intent) {
        return intent.putExtra("na_fs", true);
    }

    public static Intent putGroupExtras(Intent intent, String groupId, String groupNumber, String groupName,
                                        String groupType) {
        return NormalActivityUtil.putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
    }

    public static Intent putGroupInfo(Intent intent, String groupId, String groupNumber, String groupName,
                                      String groupType) {
        return NormalActivityUtil.putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
    }

    public static Intent putGroupInfo(Intent intent, String groupNumber, ArrayList<String> selectedIds, String title,
                                      String groupType) {
        intent.putExtra("group_number", groupNumber);
        intent.putStringArrayListExtra("selected_ids", selectedIds);
        intent.putExtra("title", title);
        if (groupType != null) {
            intent.putExtra("group_type", groupType);
        }
        return intent;
    }

    public static Intent setParentId(Intent intent, String parentId) {
        return intent.putExtra("parent_id", parentId);
    }

    public static Intent putParentId(Intent intent, String parentId) {
        return intent.putExtra("parent_id", parentId);
    }

    public static Intent putHasParent(Intent intent, boolean hasParent) {
        return intent.putExtra("has_parent", hasParent);
    }

    public static Intent putTextExtra(Intent intent, String text) {
        return intent.putExtra("text", text);
    }

    public static Intent putProfileType(Intent intent, String profileType) {
        return intent.putExtra("profile_type", profileType);
    }

    public static Intent setEvaluateType(Intent intent, String evaluateType) {
        return intent.putExtra("evaluate_type", evaluateType);
    }

    public static Intent markWorkMessage(Intent intent) {
        return intent.putExtra("work_message", true);
    }

    /** The teacher's archive (AboutMeFragment's teacher row). */
    public static Intent createIntent(Context context) {
        return newTeacherDevIntent(context);
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> clazz) {
        return NormalActivityUtil.createFragmentIntent(context, clazz);
    }

    public static Intent newIntent(Context context, Class<? extends Fragment> clazz) {
        return NormalActivityUtil.createFragmentIntent(context, clazz);
    }

    public static Intent createFragmentIntent(Context context, Class<? extends Fragment> clazz) {
        return NormalActivityUtil.createFragmentIntent(context, clazz);
    }

    public static Intent newFragmentIntent(Context context, Class<? extends Fragment> clazz) {
        return NormalActivityUtil.createFragmentIntent(context, clazz);
    }

    /** A page of a group: the fragment with the group's type and number. */
    public static Intent createIntent(Context context, String groupType, String groupNumber,
                                      Class<? extends Fragment> clazz) {
        return NormalActivityUtil.createFragmentIntent(context, clazz)
                .putExtra("group_type", groupType).putExtra("group_number", groupNumber);
    }

    public static Intent createFragmentIntent(Context context, String groupType, String groupNumber,
                                              Class<? extends Fragment> clazz) {
        return createIntent(context, groupType, groupNumber, clazz);
    }

    /** The class periods of a group to pick from. */
    public static Intent createIntent(Context context, String groupId) {
        return page(context, F + "SelectPeriodFragment").putExtra("group_number", groupId);
    }

    /** The course catalogue of a group to pick from. */
    public static Intent createIntent(Context context, String groupNumber, String groupName, String categoryId,
                                      String messageType, String chapterId, String chapterName) {
        return NormalActivityUtil.createFragmentIntent(context, SelectCourseFragment.class)
                .putExtra("group_number", groupNumber).putExtra("group_name", groupName)
                .putExtra("category_id", categoryId).putExtra("message_type", messageType)
                .putExtra("chapter_id", chapterId).putExtra("chapter_name", chapterName);
    }

    /** The sign-in history of a message. */
    public static Intent createIntent(Context context, String msgId, String contactName, long time) {
        return page(context, F + "SignInHistoryFragment")
                .putExtra("msg_id", msgId).putExtra("contact_name", contactName).putExtra("time", time);
    }

    /** The medals of a group. */
    public static Intent createIntent(Context context, String groupId, String groupName, String parentId) {
        return page(context, F + "EvaluateMedalFragment").putExtra("group_id", groupId)
                .putExtra("group_name", groupName).putExtra("parent_id", parentId);
    }

    /** The pictures of a message, from the one at pos. */
    public static Intent createIntent(Context context, String json, boolean editable, int pos) {
        return NormalActivityUtil.createFragmentIntent(context, ViewImagesFragment.class)
                .putExtra("json", json).putExtra("editable", editable).putExtra("position", pos);
    }

    /** A person's page in a group. */
    public static Intent createIntent(Context context, String userId, String groupNumber, String userName,
                                      boolean editable) {
        return page(context, F + "PersonSpaceFragment").putExtra("user_id", userId)
                .putExtra("group_number", groupNumber).putExtra("user_name", userName)
                .putExtra("editable", editable);
    }

    /** The statistics table of a group. */
    public static Intent createIntent(Context context, String groupNumber, String groupName, String startDate,
                                      String endDate, String targetNumber, int queryType) {
        return NormalActivityUtil.createFragmentIntent(context, CommonTableFragment.class)
                .putExtra("group_number", groupNumber).putExtra("group_name", groupName)
                .putExtra("start_date", startDate).putExtra("end_date", endDate)
                .putExtra("target_number", targetNumber).putExtra("query_type", queryType);
    }

    /** The profile of a user, or of a child, to fill in. */
    public static Intent newIntent(Context context, String userId, boolean isChild) {
        return page(context, F + "SetUserInfoFragment").putExtra("contact_id", userId).putExtra("modify_children_info", isChild);
    }

    /** Publishes a message of the type to the picked members. */
    public static Intent newIntent(Context context, String groupId, String groupName, String groupNumber,
                                   String messageType, ArrayList<GroupRelationInfo> pickedMembers, ArrayList<String> groupIds) {
        return NormalActivityUtil.createFragmentIntent(context, PublishMessageFragment.class)
                .putExtra("group_id", groupId).putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber).putExtra("message_type", messageType)
                .putParcelableArrayListExtra("picked_members", pickedMembers)
                .putStringArrayListExtra("group_ids", groupIds);
    }

    /** The attendance records of the users. */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   String groupType, ArrayList<String> userIds) {
        return NormalActivityUtil.putGroupExtras(
                NormalActivityUtil.createFragmentIntent(context, AttendanceRemarkFragment.class),
                groupId, groupNumber, groupName, groupType).putStringArrayListExtra("user_ids", userIds);
    }

    /** A message and its replies. */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupType,
                                   String groupName, String msgId, boolean showReply, Uri contentUri,
                                   boolean showOnlyNew) {
        return createMessageDetailIntent(context, groupId, groupNumber, groupType, groupName, msgId, showReply,
                contentUri, showOnlyNew);
    }

    /** A category to pick, with the page's title and the message type it is for. */
    public static Intent a(Context context, String categoryId, String categoryName, String groupNumber,
                           boolean multiple, int titleRes, String messageType) {
        return createCategoryIntent(context, categoryId, categoryName, groupNumber, multiple, titleRes, messageType);
    }

    /** The library's ISBN scanner for a group's book search (BookTypeSearchFragment:64), as newBookIntent. */
    public static Intent B(Context context, String groupId, String groupNumber, String groupName, String messageType) {
        return newBookIntent(context, groupId, groupNumber, groupName, messageType);
    }

    /** A book's details. */
    public static Intent e(Context context, String bookJson, String messageType) {
        return NormalActivityUtil.createFragmentIntent(context, AlmsBookDetailFragment.class)
                .putExtra("text", bookJson).putExtra("message_type", messageType);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, NormalActivity.class);
    }

    /** A page of a member: the fragment with the member's record, group and identity. */
    public static Intent createIntent(Context context, String memberId, String groupId, String studentId,
                                      String name, String identityType, String groupType,
                                      Class<? extends Fragment> clazz) {
        return NormalActivityUtil.createFragmentIntent(context, clazz).putExtra("relation_id", memberId)
                .putExtra("group_number", groupId).putExtra("contact_id", studentId).putExtra("text", name)
                .putExtra("identity_type", identityType).putExtra("group_type", groupType);
    }

    /** A column of a course group to add. */
    public static Intent createIntent(Context context, String courseNumber, String groupNumber, String title,
                                      String text, boolean editable) {
        return NormalActivityUtil.createFragmentIntent(context, EditSingleTextFragment.class)
                .putExtra("course_number", courseNumber).putExtra("group_number", groupNumber)
                .putExtra("title", title).putExtra("text", text).putExtra("editable", editable);
    }

    /** The reading tasks of a member. */
    public static Intent createIntent(Context context, Object params, String ownerId, String ownerName) {
        Intent intent = page(context, F + "ReadTaskRankListFragment");
        put(intent, "params", params);
        return intent.putExtra("owner_id", ownerId).putExtra("owner_name", ownerName);
    }

    /** The exam room table of a testing arrangement's row. */
    public static Intent createIntent(Context context, String examRowId, String groupNumber, String title,
                                      HashMap<String, String> filters, Class<? extends Fragment> clazz) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, clazz).putExtra("exam_roow_id", examRowId)
                .putExtra("group_number", groupNumber).putExtra("title", title);
        put(intent, "filters", filters);
        return intent;
    }

    public static Intent createFragmentIntent(Context context, String name, boolean editable,
                                              Class<? extends Fragment> clazz) {
        return NormalActivityUtil.createFragmentIntent(context, clazz).putExtra("name", name)
                .putExtra("editable", editable);
    }

    /** A message's details. */
    public static Intent createFragmentIntent(Context context, String groupNumber, String groupId, String groupName,
                                              String messageType, String groupType, String parentId, String msgId,
                                              int from) {
        return createMessageDetailIntent(context, groupId, groupNumber, groupType, groupName, msgId, false,
                null, false).putExtra("message_type", messageType).putExtra("parent_id", parentId)
                .putExtra("from_where", from);
    }

    public static Intent a(Context context, Class<? extends Fragment> clazz) {
        return NormalActivityUtil.createFragmentIntent(context, clazz);
    }

    /** An exchange's goods (selectType 1) or an address (2), as createSubActionIntent's arg3. */
    public static Intent a(Context context, String groupName, String groupNumber, int selectType, String messageType,
                           boolean multiple) {
        return createSubActionIntent(context, groupName, groupNumber, selectType, messageType)
                .putExtra("group_name", groupName).putExtra("multiple", multiple);
    }

    public static Intent a(Context context, String groupName, String groupNumber, String groupId, String title,
                           int selectType, String messageType, boolean multiple) {
        return a(context, groupName, groupNumber, selectType, messageType, multiple)
                .putExtra("group_id", groupId).putExtra("title", title);
    }

    public static Intent a(Intent intent, String text) {
        return intent.putExtra("text", text);
    }

    public static Intent b(Intent intent, int type) {
        return intent.putExtra("type", type);
    }

    /** The CRM clients of a group to pick. */
    public static Intent P(Context context, String groupNumber, String groupName) {
        return page(context, "cn.soldalix.architecture.crm.SelectCrmClientFragment")
                .putExtra("group_number", groupNumber).putExtra("group_name", groupName);
    }

    public static Intent setFromVc(Intent intent, boolean fromVc) {
        return intent.putExtra("from_vc", fromVc);
    }

    public static Intent setGroupNumber(Intent intent, String groupNumber) {
        return intent.putExtra("group_number", groupNumber);
    }

    public static Intent putGroupNumber(Intent intent, String groupNumber) {
        return intent.putExtra("group_number", groupNumber);
    }

    public static Intent attachGroupInfo(Intent intent, String groupId, String groupNumber, String groupName,
                                         String groupType) {
        return NormalActivityUtil.putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
    }

    public static Intent putParentGroupInfo(Intent intent, String groupId, String groupNumber, String groupName,
                                            String groupType) {
        return intent.putExtra("parent_group_id", groupId).putExtra("parent_group_number", groupNumber)
                .putExtra("parent_group_name", groupName).putExtra("parent_group_type", groupType);
    }

    public static Intent applyExtraIntentFlags(Intent intent) {
        return prepareIntent(intent);
    }

    public static Intent setHasParent(Intent intent, boolean hasParent) {
        return intent.putExtra("has_parent", hasParent);
    }

    public static Intent putShowParent(Intent intent, boolean showParent) {
        return intent.putExtra("show_parent", showParent);
    }

    public static Intent putModuleType(Intent intent, String moduleType) {
        return intent.putExtra("module_type", moduleType);
    }

    public static Intent putAddCourseInfo(Intent intent, boolean addCourse, String groupId, String groupNumber,
                                          String messageType) {
        return intent.putExtra("add_course", addCourse).putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber).putExtra("message_type", messageType);
    }

    /** Edits the group's name (0) or its introduction (1). */
    public static Intent editGroupInfo(Context context, int field, String groupId, String groupNumber) {
        return page(context, F + "EditGroupInfoFieldFragment").putExtra("type", field)
                .putExtra("group_id", groupId).putExtra("group_number", groupNumber);
    }

    /**
     * A message of a group with its replies (the page of {@link ViewMessage}): reload fetches it
     * again, online tells whether the group is still open for replies.
     */
    public static Intent createMessageDetailIntent(Context context, Object groupId, Object groupNumber,
                                                   Object groupType, Object groupName, Object msgId,
                                                   boolean reload, Object contentUri, boolean online) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, ViewMessageFragment.class);
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_type", groupType);
        put(intent, "group_name", groupName);
        put(intent, "msg_id", msgId);
        put(intent, "content_uri", contentUri);
        intent.putExtra("force_reload", reload);
        intent.putExtra("group_online", online);
        return intent;
    }

    public static Intent getMessageDetailIntent(Context context, Object groupName, Object groupId, Object schoolId,
                                                Object groupType, Object msgId, boolean reload, Object contentUri,
                                                boolean online) {
        return createMessageDetailIntent(context, groupId, null, groupType, groupName, msgId, reload, contentUri,
                online).putExtra("school_id", schoolId == null ? null : schoolId.toString());
    }

    /** Opens SelectGroupMembersFragment (GroupMembersFragment:403). */
    public static Intent addGroupMembers(Context context, String groupId, String groupNumber, String groupName, String groupType, ArrayList<String> users) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("users", users);
        return intent;
    }

    /** Opens WebPageFragment (CardMessageListFragment:3276). */
    public static Intent appPageIntent(Context context, Object appName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.WebPageFragment.class);
        put(intent, "app_name", appName);
        return intent;
    }

    /** Opens CategoryFragment (PublishApprovalFragment:1078). */
    public static Intent buildCategoryIntent(Context context, Object categoryId, String categoryName, Object messageType, Object groupNumber, Object groupId, Object groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CategoryFragment");
        put(intent, "category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        put(intent, "message_type", messageType);
        put(intent, "group_number", groupNumber);
        put(intent, "group_id", groupId);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens ImgTextHomeworkMessageDetailFragment, a heard dictation's written answer (DictationAnswerFragment:197). */
    public static Intent buildDictationIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId) {
        Intent intent = page(context, "app.homework.ImgTextHomeworkMessageDetailFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /** Opens AnswerResultFragment (DictationAnswerFragment:428). */
    public static Intent buildDictationResultIntent(Context context, String msgId, String groupNumber, String groupName, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AnswerResultFragment");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens GroupInfoFragment (DeployProcessFragment:222, DeployProcessFragment:281, ShowMessageDetailFragment:428). */
    public static Intent buildGroupIntent(Context context, String groupId, Object groupNumber, Object groupName, Object groupNumber2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "group_number_2", groupNumber2);
        return intent;
    }

    /** Opens GroupInfoFragment (FaceScanFragment:383). */
    public static Intent buildGroupIntent(Context context, Object groupId, Object groupName, Object groupId2, String arg4, ArrayList l, String arg6) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_name", groupName);
        put(intent, "group_id_2", groupId2);
        intent.putExtra("arg4", arg4);
        intent.putExtra("l", l);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens HomeworkOnlineDetailFragment (HomeWorkSelectChildFragment:249). */
    public static Intent buildHomeworkReviewDetailIntent(Context context, String id, String msgFromUserId, Object groupName) {
        Intent intent = page(context, "app.homework.HomeworkOnlineDetailFragment");
        intent.putExtra("id", id);
        intent.putExtra("msg_from_user_id", msgFromUserId);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens ApprovalReviewFragment (HomeWorkSelectChildFragment:288). */
    public static Intent buildHomeworkReviewIntent(Context context, String groupNumber, String messageId, Object msgType, String msgFromUserId, int count, String remark) {
        Intent intent = page(context, "cn.soldalix.architecture.approval.ApprovalReviewFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_id", messageId);
        put(intent, "msg_type", msgType);
        intent.putExtra("msg_from_user_id", msgFromUserId);
        intent.putExtra("count", count);
        intent.putExtra("remark", remark);
        return intent;
    }

    /** Opens HomeworkScoreFragment (HomeWorkSelectChildFragment:279). */
    public static Intent buildHomeworkSubmitIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String messageId) {
        Intent intent = page(context, "app.homework.HomeworkScoreFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_id", messageId);
        return intent;
    }

    /** Opens HomeWorkStatisticsDetailsFragment (SubmitRecitationMessageFragment:365, HomeWorkStatisticsDetailsFragment:53). */
    public static Intent buildIntent(Context context, Object launchParams) {
        Intent intent = page(context, "app.homework.HomeWorkStatisticsDetailsFragment");
        put(intent, "launch_params", launchParams);
        return intent;
    }

    /** Opens HomeWorkStatisticsDetailsFragment (DeployProcessFragment:297). */
    public static Intent buildIntent(Context context, String groupNumber, String projectId) {
        Intent intent = page(context, "app.homework.HomeWorkStatisticsDetailsFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("project_id", projectId);
        return intent;
    }

    /** Opens HomeWorkStatisticsDetailsFragment (HomeworkOnlineItemTypeDetailFragment:274). */
    public static Intent buildIntent(Context context, Object groupId, Object groupNumber, Object groupType, Object groupName, String msgId) {
        Intent intent = page(context, "app.homework.HomeWorkStatisticsDetailsFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_type", groupType);
        put(intent, "group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /** Opens ExampleMessageFragment (PublishPicTextFragment:375). */
    public static Intent buildMessageIntent(Context context, Object message) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ExampleMessageFragment.class);
        put(intent, "message", message);
        return intent;
    }

    /** Opens OEMRemindFragment (HomeWorkStatisticsDetailsFragment:165). */
    public static Intent buildRemindIntent(Context context, String key, Object groupNumber) {
        Intent intent = page(context, "cn.soldalix.oem.OEMRemindFragment");
        intent.putExtra("key", key);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens ClassRatingFragment (HomeworkScoreNewFragment:141). */
    public static Intent buildScoreRatingIntent(Context context, String msgId, String groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ClassRatingFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens BookSearchFragment (HomeWorkSelectChildFragment:261). */
    public static Intent buildSearchIntent(Context context, Object options) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.BookSearchFragment.class);
        put(intent, "options", options);
        return intent;
    }

    /** Opens LyCampusAffairsFragment (GroupInfoLayout:379). */
    public static Intent campusAuth(Context context, String groupId, String groupNumber, String arg3, int type) {
        Intent intent = page(context, "cn.soldalix.oem.ly_fragment.LyCampusAffairsFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        intent.putExtra("group_type", type);
        return intent;
    }

    /** Opens ClientInfoFragment (GroupInfoLayout:382). */
    public static Intent campusInfo(Context context, String campusNo, String campusCode) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        intent.putExtra("campus_no", campusNo);
        intent.putExtra("campus_code", campusCode);
        return intent;
    }

    /** Opens SchoolAppCenterFragment (CardMessageListFragment:600). */
    public static Intent classAppsIntent(Context context, Object groupId, Object groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolAppCenterFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens AddCourseFragment (GroupInfoLayout:426). */
    public static Intent courseColumns(Context context, Object groupId, String groupNumber, Object arg3, String arg4, boolean arg5) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
        put(intent, "group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "arg3", arg3);
        intent.putExtra("arg4", arg4);
        intent.putExtra("arg5", arg5);
        return intent;
    }

    /** Opens AddCourseFragment (GroupInfoLayout:428). */
    public static Intent courseSections(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
    }

    /** Opens AddCourseFragment (GroupInfoLayout:412). */
    public static Intent courseTags(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
    }

    /** Opens AddCourseFragment (CourseInfoDetailFragment:252). */
    public static Intent courseTitle(Context context, Object groupNumber, Object groupName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens ApprovalCommendFragment (MessageClickHandler:1045). */
    public static Intent createActivityApprovalIntent(Context context, Object msgId, String groupNumber, String groupName, String message) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.approval.ApprovalCommendFragment.class);
        put(intent, "msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message", message);
        return intent;
    }

    /** Opens ClientActivityManagerFragment (MessageClickHandler:767, MessageClickHandler:781). */
    public static Intent createActivityIntent(Context context, Object msgId, String groupId, String groupNumber, String groupName, String groupType, Object msgId2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ClientActivityManagerFragment");
        put(intent, "msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        put(intent, "msg_id_2", msgId2);
        return intent;
    }

    /** Opens AddCourseFragment (MyCourseListNewFragment:239). */
    public static Intent createAddCourseIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
    }

    /** Opens AddCourseFragment (AllCourseListsFragment:181). */
    public static Intent createAddCourseIntent(Context context, String groupNumber, Object messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
        intent.putExtra("group_number", groupNumber);
        put(intent, "message_type", messageType);
        return intent;
    }

    /**
     * Opens the class form, ClassTreeCreateClassFragment, which needs no extras (ContactListView:948,
     * MainLeftExpandMenuFragment's add-group row).
     */
    public static Intent createAddGroupIntent(Context context) {
        return cn.soldalix.groups.ui.fragment.ClassTreeCreateClassFragment.newIntent(context);
    }

    /** Opens the class form, ClassTreeCreateClassFragment (AddGroupEntryNewFragment:381, AddGroupEntryNewFragment:383). */
    public static Intent createAddGroupIntent(Context context, String arg1) {
        Intent intent = createAddGroupIntent(context);
        intent.putExtra("arg1", arg1);
        return intent;
    }

    /** Opens AddCourseFragment (PublishVcLibMessageFragment:357). */
    public static Intent createAddUrlIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
    }

    /** Opens SearchAddressFragment (PublishInvoiceFragment:351). */
    public static Intent createAddressIntent(Context context, String addressJson) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SearchAddressFragment");
        intent.putExtra("address_json", addressJson);
        return intent;
    }

    /** Opens SearchAddressFragment under a title (CreateCrmClientFragment:715). */
    public static Intent newLocationPickerIntent(Context context, String title) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SearchAddressFragment");
        intent.putExtra("title", title);
        return intent;
    }

    /** Opens SearchAddressFragment (MessageClickHandler:1160). */
    public static Intent createAddressIntent(Context context, String groupId, String groupNumber, String groupType, String groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SearchAddressFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens GoodsReceiveAddressFragment, the delivery address of the shop (GoodsOrderFragment:301). */
    public static Intent createAddressListIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.GoodsReceiveAddressFragment");
    }

    /** Opens EditInterestFragment (CommonTableFragment:312). */
    public static Intent createAgentEditIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditInterestFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /** Opens CrmAgentSelectFragment (PublishCrmContractFragment:1029). */
    public static Intent createAgentSelectIntent(Context context, String groupNumber, int arg2) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.contract.CrmAgentSelectFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens AnswerResultFragment (PraxisTeacherFragment:339). */
    public static Intent createAnswerCorrectIntent(Context context, String praxisId, String userId, String questionType, String json) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AnswerResultFragment");
        intent.putExtra("praxis_id", praxisId);
        intent.putExtra("user_id", userId);
        intent.putExtra("question_type", questionType);
        intent.putExtra("json", json);
        return intent;
    }

    /** Opens PraxisFillAnswerDetailFragment (PraxisTeacherFragment:372). */
    public static Intent createAnswerDetailIntent(Context context, String praxisId, String userId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PraxisFillAnswerDetailFragment");
        intent.putExtra("praxis_id", praxisId);
        intent.putExtra("user_id", userId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens PraxisFillAnswerDetailFragment (PraxisRankFragment:224). */
    public static Intent createAnswerDetailIntent(Context context, String msgId, String groupNumber, Object groupName, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PraxisFillAnswerDetailFragment");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens AnswerResultFragment (RuleSettingFragment:403, SingleStudentPraxisDetailFragment:423). */
    public static Intent createAnswerIntent(Context context, String groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AnswerResultFragment");
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens WebPageFragment (MessageClickHandler:753, PublishMessageFooter:633, PublishMessageFooter:1045). */
    public static Intent createAppIntent(Context context, Object msgJson) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.WebPageFragment.class);
        put(intent, "msg_json", msgJson);
        return intent;
    }

    /** Opens AppManagersFragment (TimeMatrixAdapter:109, SummaryFragment:250, WorkSummaryFragment:237). */
    public static Intent createAppManagerIntent(Context context, String groupName, String groupNumber, String gradeName, String groupType, Object appTitle, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AppManagersFragment");
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_type", groupType);
        put(intent, "app_title", appTitle);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens HomeworkAppSettingFragment (SummaryFragment:236, SummaryFragment:312). */
    public static Intent createAppSettingIntent(Context context, String groupId, String groupNumber, String gradeName, String groupType, String messageType, boolean arg6) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, app.homework.HomeworkAppSettingFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens ApplyJoinClassFragment (MessageClickHandler:1088, MessageClickHandler:1337). */
    public static Intent createApplyIntent(Context context, Object msgId, String groupNumber, String groupName, String applyName, String message) {
        Intent intent = page(context, "cn.soldalix.groups.extend.school.ui.applyjoin.ApplyJoinClassFragment");
        put(intent, "msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("apply_name", applyName);
        intent.putExtra("message", message);
        return intent;
    }

    /** Opens SelectTeacherAppraisalFragment (MessageClickHandler:663). */
    public static Intent createAppraiseIntent(Context context, Object msgId, String groupNumber) {
        Intent intent = page(context, "c.a.a.teacherappraisal.SelectTeacherAppraisalFragment");
        put(intent, "msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        // The teachers are listed with the signed-in user's own answers.
        intent.putExtra("userId", cn.soldalix.groups.logic.UserInfo.getInstance().getUserId());
        return intent;
    }

    /** Opens ApprovalCommendFragment (ApprovalItemFragment:166, ApprovalItemFragment:209). */
    public static Intent createApprovalFormIntent(Context context, Object item, String groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.approval.ApprovalCommendFragment.class);
        put(intent, "item", item);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens ApprovalCommendFragment (CourseCreateApplyDetailFragment:389). */
    public static Intent createApprovalIntent(Context context, String openingCourseNumber, String arg2) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.approval.ApprovalCommendFragment.class);
        intent.putExtra("opening_course_number", openingCourseNumber);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens ApprovalCommendFragment (MessageClickHandler:445). */
    public static Intent createApprovalIntent(Context context, Object title, Object msgId, String modelId, String groupNumber, String approvalId, Uri uri) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.approval.ApprovalCommendFragment.class);
        put(intent, "title", title);
        put(intent, "msg_id", msgId);
        intent.putExtra("model_id", modelId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("approval_id", approvalId);
        intent.putExtra("uri", uri);
        return intent;
    }

    /** Opens PraxisRankFragment (MessageClickHandler:484, MessageClickHandler:522, MessageClickHandler:1049). */
    public static Intent createApprovalResultIntent(Context context, Object msgId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PraxisRankFragment");
        put(intent, "msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens ApprovalCommendFragment (MessageActions:598). */
    public static Intent createApprovalUsersIntent(Context context, ArrayList sendUsers, Object groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.approval.ApprovalCommendFragment.class);
        intent.putExtra("send_users", sendUsers);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens EvaluationApproveListFragment (SummaryFragment:280, SummaryFragment:844). */
    public static Intent createApproveRecordIntent(Context context, String reportId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EvaluationApproveListFragment");
        intent.putExtra("contact_id", reportId);
        return intent;
    }

    /** Opens SelectProvinceFragment (PublishCompetitionFragment:134, SearchSchoolByAreaFragment:55). */
    public static Intent createAreaSelectIntent(Context context, String type, String areaId, String areaName) {
        return createRegionSelectIntent(context, type, areaId, areaName);
    }

    /** Opens ArticleDetailFragment (PublishVcLibMessageFragment:2002). */
    public static Intent createArticleDetailIntent(Context context, String msgId, String groupNumber, Object msgId2) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "msg_id_2", msgId2);
        return intent;
    }

    /** Opens SignInHistoryFragment (SummaryFragment:1218). */
    public static Intent createAssessHistoryIntent(Context context, Object options) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SignInHistoryFragment");
        put(intent, "options", options);
        return intent;
    }

    /** Opens EvaluateResultFragment (WebPageFragment:445, WebPageFragment:447, WebPageFragment:597). */
    public static Intent createAssessIntent(Context context, Object userId, String type, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EvaluateResultFragment");
        put(intent, "user_id", userId);
        intent.putExtra("type", type);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens ClassReportFragment (CommonTableFragment:533, SummaryFragment:1196). */
    public static Intent createAssessReportIntent(Context context, String startDate, String groupName, String messageType, String groupNumber, String groupType, boolean hasHistory, String arg7, String startDate2, String endDate, String extension, String queryType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ClassReportFragment");
        intent.putExtra("start_date", startDate);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("has_history", hasHistory);
        intent.putExtra("arg7", arg7);
        intent.putExtra("start_date_2", startDate2);
        intent.putExtra("end_date", endDate);
        intent.putExtra("extension", extension);
        intent.putExtra("query_type", queryType);
        return intent;
    }

    /** Opens BookSearchFragment (MessageClickHandler:1210). */
    public static Intent createAttachmentSearchIntent(Context context, Object options) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.BookSearchFragment.class);
        put(intent, "options", options);
        return intent;
    }

    /** Opens PublishAttendanceFragment (PublishMessageFooter:516). */
    public static Intent createAttendanceIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String m) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishAttendanceFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("m", m);
        return intent;
    }

    /** Opens PushMessageDetailFragment (ReciteAppSettingFragment:294). */
    public static Intent createAutoPushIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = page(context, "app.push.detail.PushMessageDetailFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens CommonTableFragment (MessageClickHandler:945). */
    public static Intent createBidIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.reports.CommonTableFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens ConnectNfcBandFragment, which binds the teacher band (OtherHareFragment:73). */
    public static Intent createBindBleDeviceIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.hardware.band.ConnectNfcBandFragment.class);
    }

    /** Opens ScanISBNBookInfoFragment (ScanTagCodeFragment:77). */
    public static Intent createBookInfoIntent(Context context, String entryValues, Object messageType) {
        Intent intent = page(context, "cn.soldalix.architecture.scancode.ScanISBNBookInfoFragment");
        intent.putExtra("entry_values", entryValues);
        put(intent, "message_type", messageType);
        return intent;
    }

    /** Opens BookAccessFragment (PeriodicalSearchFragment:123). */
    public static Intent createBookIntent(Context context, String info, String msgType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.BookAccessFragment.class);
        intent.putExtra("info", info);
        intent.putExtra("msg_type", msgType);
        return intent;
    }

    /** Opens GroupInfoFragment (PublishMessageFooter:718). */
    public static Intent createCampusGroupIntent(Context context, String groupId, String groupName, String id) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("id", id);
        return intent;
    }

    /** Opens SettingFragment (SchoolInfoLayout:201, SchoolInfoLayout:204). */
    public static Intent createCampusSettingIntent(Context context, Object id, Object arg2) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.base.SettingFragment.class);
        put(intent, "id", id);
        put(intent, "arg2", arg2);
        return intent;
    }

    /** Opens ShopCartFragment (SelectGoodsTypeFragment:308). */
    public static Intent createCartIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.ShopCartFragment");
    }

    /** Opens ChildrenSelectFragment (PublishReciteFragment:285). */
    public static Intent createCatalogueSelectIntent(Context context, String groupNumber, String groupName, String arg3, Object messageType, String arg5, String arg6) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("arg3", arg3);
        put(intent, "message_type", messageType);
        intent.putExtra("arg5", arg5);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens EditSingleTextFragment (CourseCreateApplyDetailFragment:358). */
    public static Intent createCategoryEditIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EditSingleTextFragment.class);
    }

    /** Opens EditSingleTextFragment (ProjectListFragment:215). */
    public static Intent createCategoryEditIntent(Context context, String groupNumber, String id, Object schoolId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EditSingleTextFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("id", id);
        put(intent, "school_id", schoolId);
        return intent;
    }

    /** Opens CategoryFragment (MediaFragment:246, NoticeReadFragment:293). */
    public static Intent createCategoryIntent(Context context, String categoryId, String categoryName, Object groupNumber, boolean arg4, int titleRes, String categoryType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CategoryFragment");
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        put(intent, "group_number", groupNumber);
        intent.putExtra("arg4", arg4);
        intent.putExtra("title", context.getString(titleRes));
        intent.putExtra("category_type", categoryType);
        return intent;
    }

    /** Opens CategoryFragment (MyExerciseCategoryFragment:237). */
    public static Intent createCategoryIntent(Context context, String id, Object groupName, String groupId, String groupNumber, String groupName2, String groupType, String messageType, String practiceId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CategoryFragment");
        intent.putExtra("id", id);
        put(intent, "group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name_2", groupName2);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("practice_id", practiceId);
        return intent;
    }

    /**
     * Opens SelectHomeworkCategoryFragment, whose tapped kind comes back as "text" (PublishHomeworkFragment:705):
     * the homework kinds, category type 39 as the homework page loads them, the current one by its name.
     */
    public static Intent createCategorySelectIntent(Context context, String id1, Object groupNumber, String categoryName, Object messageType) {
        Intent intent = page(context, "app.homework.SelectHomeworkCategoryFragment");
        intent.putExtra("id1", id1);
        put(intent, "group_number", groupNumber);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("category_type", "39");
        put(intent, "message_type", messageType);
        return intent;
    }

    /** Opens SelectChapterCategoryFragment (PublishVcLibMessageFragment:1927). */
    public static Intent createChapterSelectIntent(Context context, String groupNumber, String groupName, String arg3, String messageType, String arg5, String arg6) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectChapterCategoryFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("arg3", arg3);
        intent.putExtra("message_type", messageType);
        intent.putExtra("arg5", arg5);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens ClientInfoFragment (SetUserInfoFragment:118). */
    public static Intent createChildInfoIntent(Context context, Object childId, boolean arg2) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        put(intent, "child_id", childId);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens AddQuestionFragment (SelectClockContentFragment:59, SelectClockContentFragment:63, SelectClockContentFragment:270). */
    public static Intent createChoiceQuestionIntent(Context context, String type, String json) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddQuestionFragment");
        intent.putExtra("type", type);
        intent.putExtra("text", json);
        return intent;
    }

    /** Opens CardListFragment (PublishMessageFooter:401). */
    public static Intent createClassCardIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String m) {
        Intent intent = page(context, "app.card.CardListFragment");
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("m", m);
        return intent;
    }

    /** Opens ClassCourseGroupMessageListFragment (PublishMessageFooter:1067, PublishMessageFooter:1144). */
    public static Intent createClassCircleIntent(Context context, String schoolId, String groupId, String groupName, String groupType, Object messageType, boolean arg6) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ClassCourseGroupMessageListFragment");
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        put(intent, "message_type", messageType);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens ClassRatingFragment (MessageClickHandler:853, MessageClickHandler:856). */
    public static Intent createClassIntent(Context context, String msgId, String groupNumber, Object title, String arg4, Class<? extends Fragment> page) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, page);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "title", title);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens ClassRecorderFragment (PublishMessageFooter:1146, PublishMessageFooter:1273). */
    public static Intent createClassRecorderIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ClassRecorderFragment");
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens VideoPlayerFragment (PainterManager:979). */
    public static Intent createClassVideoIntent(Context context, String msgId, String muc_id) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.VideoPlayerFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("muc_id", muc_id);
        return intent;
    }

    /** Opens CustomFieldEditFragment, the editor of a group's "m_custom" record (ClientActivityManagerFragment:151, ClientActivityManagerFragment:222). */
    public static Intent createClientActivityEditIntent(Context context, String groupNumber, Object mId) {
        return newCustomFieldEditIntent(context, groupNumber, mId);
    }

    /**
     * Opens ClientInfoFragment (ContactListView:939) with the client's parent (its sales group), found
     * as the page's managers row finds it: the page's detail, statistics and related rows read it.
     */
    public static Intent createClientContactIntent(Context context, String groupId, String groupNumber, String groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        String userId = cn.soldalix.groups.logic.UserInfo.getInstance().getUserId();
        Uri groups = cn.soldalix.groups.logic.content.ContentUris2.GroupUris.CONTENT_URI;
        cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 client =
                cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2.findGroupByNumber(context, groups, groupNumber, userId);
        cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2 parent = client == null || client.getPId() == null ? null
                : cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2.findGroupById(context, groups, client.getPId(), userId);
        return parent == null ? intent
                : putParentGroupInfo(intent, parent.getGroupId(), parent.getNumber(), parent.getName(), parent.getType());
    }

    /** Opens CrmContactSelectFragment, a client's contacts to choose from (PublishClientDynamicFragment:146). */
    public static Intent createClientContactListIntent(Context context, String id) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.CrmContactSelectFragment");
        intent.putExtra("group_number", id);
        return intent;
    }

    /** Opens ClientInfoFragment (CommonTableFragment:318). */
    public static Intent createClientEditIntent(Context context, String id, String groupId, String groupName, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        intent.putExtra("id", id);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens ClientInfoFragment (ViewMessageFragment:923). */
    public static Intent createClientGroupIntent(Context context, String clientGroupId, Object groupNumber, Object groupName, String groupId) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        intent.putExtra("client_group_id", clientGroupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    /** Opens ClientInfoFragment (PublishInvoiceFragment:336). */
    public static Intent createClientIntent(Context context, String groupNumber, String groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens SelectCrmClientFragment, whose pick the news form reads (PublishClientDynamicFragment:139). */
    public static Intent createClientListIntent(Context context, Object groupId, Object groupNumber) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.SelectCrmClientFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens SelectCrmClientFragment (PublishCrmContractFragment:985, PublishCrmContractFragment:988). */
    public static Intent createClientSelectIntent(Context context, String groupNumber, String groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.SelectCrmClientFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens ClassRatingFragment (PublishMessageFooter:1070, PublishMessageFooter:1164). */
    public static Intent createCloudClassIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String entryType, Object messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ClassRatingFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("entry_type", entryType);
        put(intent, "message_type", messageType);
        return intent;
    }

    /** Opens PublishCommuterFragment (MessageClickHandler:796). */
    public static Intent createCommuterIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String message) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishCommuterFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message", message);
        return intent;
    }

    /** Opens PublishCrmContractFragment (PublishInvoiceFragment:343). */
    public static Intent createContractIntent(Context context, String id, String groupNumber, Object groupName, String arg4) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.crm.contract.PublishCrmContractFragment.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens CourseCategorySummaryFragment (CourseVersionSummaryFragment:153). */
    public static Intent createCourseCategoryIntent(Context context, String groupId, Object groupNumber, String groupName, String groupType, String cId, String cName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CourseCategorySummaryFragment");
        intent.putExtra("group_id", groupId);
        put(intent, "group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("c_id", cId);
        intent.putExtra("c_name", cName);
        return intent;
    }

    /** Opens CourseDetailFragment (FindCourseListFragment:167, FindCourseListFragment:242). */
    public static Intent createCourseDetailIntent(Context context, Object groupId, Object logo) {
        Intent intent = page(context, "cn.soldalix.oem.CourseDetailFragment");
        // CourseDetailFragment reads the course's group id under "course_detail_id".
        put(intent, "course_detail_id", groupId);
        put(intent, "logo", logo);
        return intent;
    }

    /** Opens CourseDetailFragment (MyCourseListNewFragment:133). */
    public static Intent createCourseDetailIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String courseType, String arg6, String courseId, String courseName, Object messageType) {
        Intent intent = page(context, "cn.soldalix.oem.CourseDetailFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("course_type", courseType);
        intent.putExtra("arg6", arg6);
        intent.putExtra("course_detail_id", courseId);
        intent.putExtra("course_name", courseName);
        put(intent, "message_type", messageType);
        return intent;
    }

    /** Opens AddCourseGroupFragment (AddGroupEntryNewFragment:385). */
    public static Intent createCourseGroupIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.AddCourseGroupFragment");
    }

    /** Opens AddCourseFragment (WebPageFragment:745). */
    public static Intent createCourseIntent(Context context, String msgId, String messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens AddCourseFragment (CourseListFragment:259). */
    public static Intent createCourseIntent(Context context, Object groupId, Object logo, Long id) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
        put(intent, "group_id", groupId);
        put(intent, "logo", logo);
        intent.putExtra("category_id", id);
        return intent;
    }

    /** Opens AddCourseFragment (AllCourseListsFragment:238). */
    public static Intent createCourseIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String arg5, Object arg6, Object arg7, Object arg8, Object messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("arg5", arg5);
        put(intent, "arg6", arg6);
        put(intent, "arg7", arg7);
        put(intent, "arg8", arg8);
        put(intent, "message_type", messageType);
        return intent;
    }

    /** Opens ClassEditFragment, the praxis of the chosen course (MyCourseListNewFragment:90, MyCourseListNewFragment:131). */
    public static Intent createCourseIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String courseType, String courseId, String courseName, Object messageType, String resourceModel, ArrayList<String> selectedIds) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ClassEditFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("course_type", courseType);
        intent.putExtra("course_number", courseId);
        intent.putExtra("course_name", courseName);
        put(intent, "message_type", messageType);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("selected_ids_in", selectedIds);
        return intent;
    }

    /** Opens SelectCourseFragment (PublishMessageFooter:1221, PublishMessageFooter:1224). */
    public static Intent createCourseReplaceIntent(Context context, String schoolId, String groupId, String groupName, String arg4) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.course.SelectCourseFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens CollegeCourseScoreFragment (PersonCardHeaderView:1028). */
    public static Intent createCourseScoreIntent(Context context, String groupId, Object arg2, String arg3) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CollegeCourseScoreFragment");
        intent.putExtra("group_id", groupId);
        put(intent, "arg2", arg2);
        intent.putExtra("arg3", arg3);
        return intent;
    }

    /** Opens CrmAgentSelectFragment (PublishSendGoodsFragment:586). */
    public static Intent createCrmAgentSelectIntent(Context context, String groupNumber, int arg2) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.contract.CrmAgentSelectFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens CreateCrmClientFragment (PublishBackPayFragment:365). */
    public static Intent createCrmClientListIntent(Context context, String groupNumber, String groupName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.crm.CreateCrmClientFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens SelectCrmClientFragment (PublishSendGoodsFragment:543). */
    public static Intent createCrmClientSelectIntent(Context context, String groupNumber, String groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.SelectCrmClientFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens PublishCrmContractFragment (PublishBackPayFragment:373). */
    public static Intent createCrmContractListIntent(Context context, String id, String groupNumber, Object groupName, String arg4) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.crm.contract.PublishCrmContractFragment.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens CrmContractSelectFragment (PublishSendGoodsFragment:551). */
    public static Intent createCrmContractSelectIntent(Context context, String id, String groupNumber, Object groupName, String messageType) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.contract.CrmContractSelectFragment");
        intent.putExtra("id", id);
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens PublishMessageFragment (PublishMessageFooter:482, PublishMessageFooter:1120). */
    public static Intent createDefaultIntent(Context context, String schoolId, String groupId, String groupType, String groupName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishMessageFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens ArticleDetailFragment (ShowMessageHeaderView:366). */
    public static Intent createDetailIntent(Context context, Object groupNameKey, String groupId, String fromUserId) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        put(intent, "group_name_key", groupNameKey);
        intent.putExtra("group_id", groupId);
        intent.putExtra("from_user_id", fromUserId);
        return intent;
    }

    /** Opens DormPlaceRatingFragment (MessageClickHandler:1172). */
    public static Intent createDormIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, Object msgId, boolean arg6, Uri uri, boolean isAdmin) {
        Intent intent = page(context, "app.dorm.rating.DormPlaceRatingFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        put(intent, "msg_id", msgId);
        intent.putExtra("arg6", arg6);
        intent.putExtra("uri", uri);
        intent.putExtra("is_admin", isAdmin);
        return intent;
    }

    /** Opens EditCategoryFragment, which sends the category (SetUserStateFragment:322, SetUserStateFragment:455, SelectCourseFragment:368). */
    public static Intent createEditCategoryIntent(Context context, Object groupNumber, String id, Object categoryType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EditCategoryFragment.class);
        put(intent, "group_number", groupNumber);
        intent.putExtra("id", id);
        put(intent, "category_type", categoryType);
        return intent;
    }

    /** Opens EditGroupInfoFieldFragment (SchoolInfoLayout:327). */
    public static Intent createEditGroupInfoIntent(Context context, int arg1, Object groupId, Object groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditGroupInfoFieldFragment");
        intent.putExtra("arg1", arg1);
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens EditGroupInfoFieldFragment (OfflineGroupInfoFragment:726, OfflineGroupInfoFragment:743). */
    public static Intent createEditGroupIntent(Context context, int arg1, String groupId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditGroupInfoFieldFragment");
        intent.putExtra("arg1", arg1);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens EditInterestFragment (SubscriberDetailFragment:479, SubscriberDetailFragment:489). */
    public static Intent createEditIntent(Context context, int arg1, String groupId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditInterestFragment");
        intent.putExtra("arg1", arg1);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens OptionEditDetailFragment (AddQuestionFragment:519). */
    public static Intent createEditOptionIntent(Context context, String json, boolean arg2, String selectedUnit, Object count) {
        Intent intent = page(context, "cn.soldalix.architecture.publishentry.OptionEditDetailFragment");
        intent.putExtra("text", json);
        intent.putExtra("arg2", arg2);
        intent.putExtra("selected_unit", selectedUnit);
        put(intent, "count", count);
        return intent;
    }

    /** Opens EditSingleTextFragment (SelectDiagnoseTypeFragment:106). */
    public static Intent createEditSingleTextIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EditSingleTextFragment.class);
    }

    /** Opens EditSingleTextFragment (TeacherAnalyzeTableFragment:183). */
    public static Intent createEditTextIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EditSingleTextFragment.class);
    }

    /**
     * Opens EditUserNameFragment (SettingsFragment:635, with EditUserNameFragment.maxLength), which
     * saves the user's own name (its "group_id") before handing it back.
     */
    public static Intent createEditTextIntent(Context context, String currentUserId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EditUserNameFragment.class);
        intent.putExtra("group_id", currentUserId);
        return intent;
    }

    /** Opens EditSingleTextFragment (SetUserInfoFragment:369). */
    public static Intent createEditTextIntent(Context context, boolean arg1) {
        return createEditTextIntent(context);
    }

    /** Opens CommonTableFragment (MessageClickHandler:1071, MessageClickHandler:1083, MessageClickHandler:1092). */
    public static Intent createEnrollStatusIntent(Context context, String groupTitle, Object msgId, String groupNumber, String groupName, String message, boolean arg6, int source, String groupId, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.reports.CommonTableFragment.class);
        intent.putExtra("group_title", groupTitle);
        put(intent, "msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message", message);
        intent.putExtra("arg6", arg6);
        intent.putExtra("source", source);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens AddEssayQuestionFragment (QuestionnaireAnswerResultFragment:336). */
    public static Intent createEssayAnswersIntent(Context context, String id, int position, String msgId, Object content) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddEssayQuestionFragment");
        intent.putExtra("id", id);
        intent.putExtra("position", position);
        intent.putExtra("msg_id", msgId);
        put(intent, "text", content);
        return intent;
    }

    /** Opens ModelEssayMessageDetailFragment (CommonTableFragment:922). */
    public static Intent createEssayDetailIntent(Context context, Object params) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ModelEssayMessageDetailFragment");
        put(intent, "params", params);
        return intent;
    }

    /** Opens ModelEssayMessageDetailFragment, a model essay card's page (MessageClickHandler:925). */
    public static Intent createEssayIntent(Context context, Object options) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ModelEssayMessageDetailFragment");
        put(intent, "options", options);
        return intent;
    }

    /** Opens AddEssayQuestionFragment (SelectClockContentFragment:67, SelectClockContentFragment:274, PublishQuestionnaireFragment:142). */
    public static Intent createEssayQuestionIntent(Context context, String json) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddEssayQuestionFragment");
        put(intent, "text", json);
        return intent;
    }

    /** Opens TeacherAppraisalAnalyzeFragment (TeacherDevelopmentBaseFragment:164). */
    public static Intent createEthicsIntent(Context context) {
        return page(context, "c.a.a.teacherappraisal.TeacherAppraisalAnalyzeFragment");
    }

    /** Opens ArticleDetailFragment (StudentEvaluateResultFragment:230). */
    public static Intent createEvaluateDetailIntent(Context context, String userId, Object groupName, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        intent.putExtra("user_id", userId);
        put(intent, "group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens EvaluateCategoryFragment (ClassRatingFragment:429). */
    public static Intent createEvaluateModeIntent(Context context, String title, String groupId, String groupNumber, Object ratingMethod) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EvaluateCategoryFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "rating_method", ratingMethod);
        return intent;
    }

    /** Opens the evaluation page, PublishEvaluateFragment (PublishMessageFooter:621, :719); groupId is the footer's group number. */
    public static Intent createEvaluationIntent(Context context, String schoolId, String groupName, String groupId, String m) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, app.evaluate.student.PublishEvaluateFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupId);
        intent.putExtra("message_type", m);
        return intent;
    }

    /** Opens the evaluation page, PublishEvaluateFragment (InClassOnlineUsersFragment:568). */
    public static Intent createEvaluationIntent(Context context, String arg1, String groupName, String groupNumber, String arg4, ArrayList arg5, ArrayList arg6) {
        return newSelectedUsersIntent(context, arg1, groupName, groupNumber, arg4, arg5, arg6);
    }

    /** Opens ExamGradeSettingFragment (SummaryFragment:231). */
    public static Intent createExamGradeSetIntent(Context context, String groupNumber, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ExamGradeSettingFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens ExamGradeEditFragment (TestingArrangeByIntelligentFragment:120). */
    public static Intent createExamSeatIntent(Context context, Object seat, Object arg2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ExamGradeEditFragment");
        put(intent, "seat", seat);
        put(intent, "arg2", arg2);
        return intent;
    }

    /** Opens ExamGradeEditFragment (TestingArrangeByIntelligentFragment:118). */
    public static Intent createExamSubjectsIntent(Context context, String json) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ExamGradeEditFragment");
        intent.putExtra("text", json);
        return intent;
    }

    /** Opens WorkChartFragment (PublishMessageFooter:1150, PublishMessageFooter:1251). */
    public static Intent createExcellentWorkIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.WorkChartFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens CommonTableFragment (SummaryFragment:1162). */
    public static Intent createExpenditureIntent(Context context, Object options, boolean arg2, String userId, int arg4, String arg5) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.reports.CommonTableFragment.class);
        put(intent, "options", options);
        intent.putExtra("arg2", arg2);
        intent.putExtra("user_id", userId);
        intent.putExtra("arg4", arg4);
        intent.putExtra("arg5", arg5);
        return intent;
    }

    /** Opens WebPageFragment (MessageClickHandler:481, MessageClickHandler:519). */
    public static Intent createExpiredIntent(Context context, Object extensionType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.WebPageFragment.class);
        put(intent, "extension_type", extensionType);
        return intent;
    }

    /** Opens CommonTableFragment (AddGroupEntryNewFragment:219). */
    public static Intent createExtensionIntent(Context context, Object extensionType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.reports.CommonTableFragment.class);
        put(intent, "extension_type", extensionType);
        return intent;
    }

    /** Opens FileChooserFragment (AddGroupEntryNewFragment:272). */
    public static Intent createFileIntent(Context context, String path) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.FileChooserFragment");
        intent.putExtra("path", path);
        return intent;
    }

    /** Opens FileChooserFragment (CommonTableFragment:684). */
    public static Intent createFileListIntent(Context context, Object params) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.FileChooserFragment");
        put(intent, "params", params);
        return intent;
    }

    /** Opens ScanConfirmSignFragment (QrCodeScanFragment:866). */
    public static Intent createFileSurfaceIntent(Context context, String fileId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.scancode.ScanConfirmSignFragment.class);
        intent.putExtra("file_id", fileId);
        return intent;
    }

    /** Opens CommonTableFragment (GroupManagersFragment:547). */
    public static Intent createFilterIntent(Context context, String groupId, String groupNumber, String arg3, Object clientMode, String messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.reports.CommonTableFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        put(intent, "client_mode", clientMode);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens SelectGroupsToForwardFragment (ClassEditFragment:246). */
    public static Intent createForwardIntent(Context context, String groupNumber, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectGroupsToForwardFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens SelectGroupsToForwardFragment (WebPageFragment:2143). */
    public static Intent createForwardIntent(Context context, String shareUrl, String groupNumber, String arg3, String shareTitle) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectGroupsToForwardFragment");
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        intent.putExtra("share_title", shareTitle);
        return intent;
    }

    /** Opens ExamGradeDetailFragment (ExamGradeSettingFragment:147). */
    public static Intent createGradeDetailIntent(Context context, String gradeName, String gradeId, String groupNumber, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ExamGradeDetailFragment");
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("grade_id", gradeId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens EvaluateCategoryFragment (WebPageFragment:1307). */
    public static Intent createGradeEvaluateIntent(Context context, String gradeId, String gradeName, String groupId, String groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EvaluateCategoryFragment.class);
        intent.putExtra("grade_id", gradeId);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens PublishGradeFragment (WebPageFragment:615). */
    public static Intent createGradeIntent(Context context, String userid, String category, String groupNumber) {
        Intent intent = page(context, "app.homework.PublishGradeFragment");
        intent.putExtra("userid", userid);
        intent.putExtra("category", category);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens GroupMembersFragment (BaseViewInfoFragment:131, ContactListView:983, ContactListView:1409). */
    public static Intent createGraduateIntent(Context context, String parentId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.GroupMembersFragment.class);
        intent.putExtra("parent_id", parentId);
        return intent;
    }

    /** Opens ClassRatingFragment (WebPageFragment:440). */
    public static Intent createGraduatingClassIntent(Context context, Object id, String groupNumber, Object arg3) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ClassRatingFragment.class);
        put(intent, "id", id);
        intent.putExtra("group_number", groupNumber);
        put(intent, "arg3", arg3);
        return intent;
    }

    /**
     * Opens AddCrmContactFragment, a contact (1080) or a channel's contact (1087) added to the group
     * of that number (PublishMessageFooter:476, PublishMessageFooter:1114, PublishMessageFooter:1118).
     */
    public static Intent createGroupAppIntent(Context context, String groupId, String groupName, String messageType) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.AddCrmContactFragment");
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens WebPageFragment (WebPageFragment:499, WebPageFragment:567, WebPageFragment:2236). */
    public static Intent createGroupAppIntent(Context context, Object groupId, Object groupNumber, Object groupName, Object groupType, String groupId2) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.WebPageFragment.class);
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "group_type", groupType);
        intent.putExtra("group_id_2", groupId2);
        return intent;
    }

    /** Opens GroupInfoFragment (WebPageFragment:426). */
    public static Intent createGroupDetailIntent(Context context, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens GroupInfoFragment (GroupMessageListFragment:402). */
    public static Intent createGroupDetailIntent(Context context, Object groupId, Object groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens GroupInfoFragment (QrCodeScanFragment:660, AddGroupEntryNewFragment:174). */
    public static Intent createGroupDetailIntent(Context context, Object arg1, Object category, String relationJson) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        put(intent, "arg1", arg1);
        put(intent, "category", category);
        intent.putExtra("relation_json", relationJson);
        return intent;
    }

    /** Opens GroupInfoFragment (MessageActions:78, MessageActions:132, ContactListView:1216). */
    public static Intent createGroupDetailIntent(Context context, Object groupId, Object groupNumber, Object groupName, Object groupId2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "group_id_2", groupId2);
        return intent;
    }

    /** Opens GroupInfoFragment (OfflineGroupInfoFragment:861). */
    public static Intent createGroupHomePageIntent(Context context, String groupId, String groupNumber, Object arg3, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "arg3", arg3);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens GroupInfoFragment (WebPageFragment:1300, GroupMessageListFragment:406). */
    public static Intent createGroupInfoIntent(Context context, Object groupId, Object groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens GroupInfoFragment (ContactListView:937). */
    public static Intent createGroupInfoIntent(Context context, String groupNumber, String groupId, String groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens GroupInfoFragment (AddGroupEntryNewFragment:429). */
    public static Intent createGroupInfoIntent(Context context, String id, Object groupId, Object groupName, Object logo) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("id", id);
        put(intent, "group_id", groupId);
        put(intent, "group_name", groupName);
        put(intent, "logo", logo);
        return intent;
    }

    /** Opens GroupInfoFragment (QrCodeScanFragment:634, OrgArchListDetailFragment:87, OrgArchListDetailFragment:215). */
    public static Intent createGroupIntent(Context context, Object groupId, Object groupNumber, Object groupName, Object msgType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "msg_type", msgType);
        return intent;
    }

    /** Opens GroupInfoFragment (SelectGroupsToForwardFragment:76). */
    public static Intent createGroupIntent(Context context, String groupNumber, Object groupName, String arg3, String arg4, String arg5, String arg6) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("arg3", arg3);
        intent.putExtra("arg4", arg4);
        intent.putExtra("arg5", arg5);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens GroupManagersFragment (SettingsFragment:658). */
    public static Intent createGroupManageIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.GroupManagersFragment");
    }

    /** Opens GroupMembersFragment (OfflineGroupInfoFragment:756). */
    public static Intent createGroupMembersIntent(Context context, String groupId, String groupNumber, String arg3, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.GroupMembersFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens GroupMessageListFragment (AddGroupEntryNewFragment:221). */
    public static Intent createGroupMessageIntent(Context context, String id, String groupId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupMessageListFragment");
        intent.putExtra("id", id);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    /** Opens QrCodeDetailFragment (OfflineGroupInfoFragment:845). */
    public static Intent createGroupQrCodeIntent(Context context, String groupNumber, Object uri) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.QrCodeDetailFragment");
        intent.putExtra("group_number", groupNumber);
        put(intent, "content_uri", uri);
        return intent;
    }

    /** Opens GroupRatingFragment, the picked class rated (ClassRatingFragment:409). */
    public static Intent createGroupRatingIntent(Context context, Object groupId, Object groupName, Object ratingMethod, String groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.GroupRatingFragment.class);
        put(intent, "group_number", groupId);
        put(intent, "group_name", groupName);
        put(intent, "rating_method", ratingMethod);
        intent.putExtra("parent_group_number", groupNumber);
        return intent;
    }

    /** Opens SearchGroupAuthFragment (AddGroupEntryFragment:58). */
    public static Intent createGroupSearchIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.SearchGroupAuthFragment");
    }

    /** Opens SelectGroupsToForwardFragment (PublishEnterNewFragment:226). */
    public static Intent createGroupSelectIntent(Context context, Object groupNumber, boolean arg2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectGroupsToForwardFragment");
        put(intent, "group_number", groupNumber);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens AddMembersFragment, the members already in the group filtered out (ContactListView:911). */
    public static Intent createGroupSelectIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, ArrayList<String> filterUsers) {
        return newAddMembersIntent(context, groupId, groupNumber, groupName, groupType, filterUsers);
    }

    /** Opens GroupLeaveSettingFragment (OfflineGroupInfoFragment:855, SchoolInfoLayout:246, SchoolInfoLayout:253). */
    public static Intent createGroupSettingIntent(Context context, String groupId, String groupNumber, String title, String groupType) {
        Intent intent = page(context, "app.groups.leave.GroupLeaveSettingFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens SettingsFragment (SubscriberDetailFragment:520, SubscriberDetailFragment:549). */
    public static Intent createGroupSettingsIntent(Context context, String groupId, String groupNumber, String arg3, String arg4) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SettingsFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens GroupSwitchFragment (WorkSummaryFragment:239). */
    public static Intent createGroupSwitchIntent(Context context, String groupId, String groupNumber, String gradeName, String arg4) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupSwitchFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens ConsumptionRecordFragment (WebPageFragment:582). */
    public static Intent createGrowRecordIntent(Context context, String title, String groupNumber, String desc, String url) {
        Intent intent = page(context, "cn.soldalix.architecture.user_base_info.ConsumptionRecordFragment");
        intent.putExtra("title", title);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("desc", desc);
        intent.putExtra("url", url);
        return intent;
    }

    /** Opens ShowMessageCommentFragment (WebPageFragment:654). */
    public static Intent createGrowShowIntent(Context context, Object groupId, Object groupNumber, Object groupName, Object type, String pStudentId, String category) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ShowMessageCommentFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "type", type);
        intent.putExtra("p_student_id", pStudentId);
        intent.putExtra("category", category);
        return intent;
    }

    /** Opens SignInHistoryFragment (CommonTableFragment:545). */
    public static Intent createHistoryIntent(Context context, Object searchParams) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SignInHistoryFragment");
        put(intent, "search_params", searchParams);
        return intent;
    }

    /** Opens SignInHistoryFragment (TimeMatrixAdapter:196, SummaryFragment:1373). */
    public static Intent createHistoryIntent(Context context, Object arg1, String groupType, String gradeName, Object appType, String groupId, Object startDate, Object endDate) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SignInHistoryFragment");
        put(intent, "arg1", arg1);
        intent.putExtra("group_type", groupType);
        intent.putExtra("grade_name", gradeName);
        put(intent, "app_type", appType);
        intent.putExtra("group_id", groupId);
        put(intent, "start_date", startDate);
        put(intent, "end_date", endDate);
        return intent;
    }

    /** Opens AnswerResultFragment (HomeworkScoreFragment:801). */
    public static Intent createHomeworkAnswerIntent(Context context, String result, boolean arg2, int arg3) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AnswerResultFragment");
        intent.putExtra("result", result);
        intent.putExtra("arg2", arg2);
        intent.putExtra("arg3", arg3);
        return intent;
    }

    /** Opens HomeworkScoreFragment (MessageClickHandler:455). */
    public static Intent createHomeworkCommentIntent(Context context, String groupNumber, String groupName, Object msgId) {
        Intent intent = page(context, "app.homework.HomeworkScoreFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens HomeworkOnlineDetailFragment, the homework with the answer just sent (ImgTextHomeworkMessageDetailFragment:1063). */
    public static Intent createHomeworkSubmitIntent(Context context, Object options) {
        Intent intent = page(context, "app.homework.HomeworkOnlineDetailFragment");
        put(intent, "options", options);
        return intent;
    }

    /** Opens SelectIdentityFragment (AddPersonView:175). */
    public static Intent createIdentityIntent(Context context, String userType) {
        Intent intent = page(context, "cn.soldalix.groups.extend.school.ui.applyjoin.SelectIdentityFragment");
        intent.putExtra("type", userType);
        return intent;
    }

    /** Opens PublishMessageFragment (PublishRecordedClassFragment:314). */
    public static Intent createIntentWithType(Context context, String groupNumber, String groupName, String arg3, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishMessageFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("arg3", arg3);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens PublishInvoiceFragment (PublishInvoiceFragment:345). */
    public static Intent createInvoiceTypeIntent(Context context, String groupNumber, Object categoryId, String categoryName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PublishInvoiceFragment");
        intent.putExtra("group_number", groupNumber);
        put(intent, "category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    /** Opens DictationAnswerFragment, a dictation's questions in the card's mode (MessageClickHandler:1031, MessageClickHandler:1043). */
    public static Intent createJoinActivityIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String message, Object type, Object extensionType, Object msgId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.DictationAnswerFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", message);
        put(intent, "type", type);
        put(intent, "extension_json", extensionType);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens AddCourseFragment (MyCourseListNewFragment:234). */
    public static Intent createJoinCourseIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
    }

    /** Opens TreeGroupApplyJoinClassFragment (QrCodeScanFragment:612, QrCodeScanFragment:624, AddGroupEntryNewFragment:155). */
    public static Intent createJoinGroupIntent(Context context, Object group) {
        Intent intent = page(context, "cn.soldalix.oem.TreeGroupApplyJoinClassFragment");
        put(intent, "group", group);
        return intent;
    }

    /** Opens SelectLanguageFragment (SettingsFragment:667). */
    public static Intent createLanguageIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.SelectLanguageFragment");
    }

    /** Opens ClassReportFragment (PublishMessageFooter:394, PublishMessageFooter:1154). */
    public static Intent createLearningReportIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ClassReportFragment");
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens PraxisAnswerFragment, a member's praxis to answer (MessageClickHandler:466, MessageClickHandler:504). */
    public static Intent createLeaveApprovalIntent(Context context, String groupNumber, Object msgId, String message) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PraxisAnswerFragment.class);
        intent.putExtra("group_number", groupNumber);
        put(intent, "msg_id", msgId);
        intent.putExtra("message", message);
        return intent;
    }

    /** Opens SingleStudentPraxisDetailFragment, a member's answered praxis (MessageClickHandler:475, MessageClickHandler:515). */
    public static Intent createLeaveDetailIntent(Context context, Object msgId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SingleStudentPraxisDetailFragment");
        put(intent, "msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Opens PublishMessageFragment (PublishMessageFooter:374, PublishMessageFooter:1152), whose
     * schoolId and groupId are the group's id and number, as its PublishMessage.createIntentWithType calls hand them.
     */
    public static Intent createLessonPrepareIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishMessageFragment.class);
        intent.putExtra("group_id", schoolId);
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens ChildrenSelectFragment. */
    public static Intent createLevelSelectIntent(Context context, String arg1, String arg2, String arg3, int arg4, boolean arg5, String arg6) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        intent.putExtra("arg1", arg1);
        intent.putExtra("arg2", arg2);
        intent.putExtra("arg3", arg3);
        intent.putExtra("arg4", arg4);
        intent.putExtra("arg5", arg5);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens CardListFragment (CommonTableFragment:707). */
    public static Intent createListIntent(Context context, Object params) {
        Intent intent = page(context, "app.card.CardListFragment");
        put(intent, "params", params);
        return intent;
    }

    /** Opens CardListFragment (PublishMessageFragment:1233, PublishMessageFragment:3107). */
    public static Intent createListIntent(Context context, String groupId, String groupNumber) {
        Intent intent = page(context, "app.card.CardListFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens SelectLocalContactsGroupFragment (SelectLocalContactsGroupFragment:91, SelectLocalContactsGroupFragment:153, SelectLocalContactsGroupFragment:161). */
    public static Intent createLocalContactsIntent(Context context, String groupNumber, String groupName, String groupType, String arg4, Object groupId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectLocalContactsGroupFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("arg4", arg4);
        put(intent, "group_id", groupId);
        return intent;
    }

    /** Opens PublishAttendanceFragment (PublishMessageFooter:523, PublishMessageFooter:533). */
    public static Intent createManagerAttendanceIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String arg5) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishAttendanceFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        // The message type the page sends (the footer hands "1198"; "" for the class attendance 1237,
        // whose records are 123701 as PublishMessage opens the page for it).
        intent.putExtra("message_type", arg5 == null || arg5.isEmpty() ? "123701" : arg5);
        return intent;
    }

    /** Opens AppManagersFragment (ShopCartFragment:300). */
    public static Intent createManagerIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.AppManagersFragment");
    }

    /** Opens AppManagersFragment (PublishMessageFragment:2666, PublishMessageFragment:2750, PublishMessageFooter:361). */
    public static Intent createManagerIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AppManagersFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens AppManagersFragment (SubscriberDetailFragment:545, SchoolInfoLayout:220). */
    public static Intent createManagersIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AppManagersFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens MedalCollegeFragment (PersonCardHeaderView:1039). */
    public static Intent createMedalIntent(Context context, String studentId, String studentName, String groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.MedalCollegeFragment.class);
        intent.putExtra("contact_id", studentId);
        intent.putExtra("contact_name", studentName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens ChildrenSelectFragment (HomeworkScoreFragment:530). */
    public static Intent createMedalSelectIntent(Context context, Object groupId, Object groupName, Object groupNumber, List groupRelationInfoList) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_name", groupName);
        put(intent, "group_number", groupNumber);
        put(intent, "group_relation_info_list", groupRelationInfoList);
        return intent;
    }

    /** Opens MeetingDetailFragment (SummaryFragment:978). */
    public static Intent createMeetingIntent(Context context, Object options) {
        Intent intent = page(context, "app.meeting.MeetingDetailFragment");
        put(intent, "options", options);
        return intent;
    }

    /** Opens SelectMeetingRoomFragment (SelectMeetingRoomFragment:174). */
    public static Intent createMeetingRoomIntent(Context context, String id, Object groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectMeetingRoomFragment");
        intent.putExtra("id", id);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens SelectMeetingRoomFragment (PublishMeetingFragment:522). */
    public static Intent createMeetingRoomIntent(Context context, Object groupId, Object arg2, Object arg3) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectMeetingRoomFragment");
        put(intent, "group_number", groupId);
        put(intent, "start_time", arg2);
        put(intent, "end_time", arg3);
        return intent;
    }

    /** Opens PublishAttendanceFragment (PublishMessageFooter:525, PublishMessageFooter:536). */
    public static Intent createMemberAttendanceIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String arg5) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishAttendanceFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        // The message type the page sends (the footer hands "1198"; "" for the class attendance 1237,
        // whose records are 123701 as PublishMessage opens the page for it).
        intent.putExtra("message_type", arg5 == null || arg5.isEmpty() ? "123701" : arg5);
        return intent;
    }

    /** Opens GroupMembersFragment (ContactListView:577). */
    public static Intent createMemberIntent(Context context, Object userId2, String groupNumber, Object groupName, boolean arg4) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.GroupMembersFragment.class);
        put(intent, "user_id", userId2);
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens ChildrenSelectFragment (ClassGroupMemberFragment:757). */
    public static Intent createMemberSelectIntent(Context context, Object groupId, Object groupNumber, Object groupName, boolean arg4, String arg5, ArrayList<String> filterList, String groupNumber2, String groupName2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("arg4", arg4);
        intent.putExtra("arg5", arg5);
        intent.putExtra("filter_list", filterList);
        intent.putExtra("group_number_2", groupNumber2);
        intent.putExtra("group_name_2", groupName2);
        return intent;
    }

    /** Opens SelectGroupMembersFragment (ViewMessageFragment:1157). */
    public static Intent createMentionSelectIntent(Context context, String groupNumber, Object classNumber, String groupId, Object schoolId, Object msgId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment.class);
        intent.putExtra("group_number", groupNumber);
        put(intent, "class_number", classNumber);
        intent.putExtra("group_id", groupId);
        put(intent, "school_id", schoolId);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens ExampleMessageFragment (AddGroupEntryNewFragment:237). */
    public static Intent createMessageConfirmIntent(Context context, String id, String groupId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ExampleMessageFragment.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    /** Opens ViewMessageFragment (QrCodeScanFragment:836). */
    public static Intent createMessageDetailIntent(Context context, String id, String gid) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ViewMessageFragment.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("group_id", gid);
        return intent;
    }

    /** Opens ViewMessageFragment (AddGroupEntryNewFragment:232). */
    public static Intent createMessageDetailIntent(Context context, String groupId, String id, Object arg3) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ViewMessageFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("msg_id", id);
        put(intent, "arg3", arg3);
        return intent;
    }

    /** Opens ViewMessageFragment (MyVcResourceMessageListFragment:57). */
    public static Intent createMessageDetailIntent(Context context, Object groupId, Object courseNumber, Object msgId, Object parentId, Object refId, boolean arg6, Object fromUserName, Object fromUserAvatar, Object categoryName, int arg10) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ViewMessageFragment.class);
        put(intent, "group_id", groupId);
        put(intent, "course_number", courseNumber);
        put(intent, "msg_id", msgId);
        put(intent, "parent_id", parentId);
        put(intent, "ref_id", refId);
        intent.putExtra("arg6", arg6);
        put(intent, "from_user_name", fromUserName);
        put(intent, "from_user_avatar", fromUserAvatar);
        put(intent, "category_name", categoryName);
        intent.putExtra("arg10", arg10);
        return intent;
    }

    /** Opens ViewMessageFragment (MessageClickHandler:684). */
    public static Intent createMessageDetailIntent(Context context, String groupNumber, Object msgId, boolean arg3, Object fromUserName, Object fromUserAvatar, Object categoryName, int source, String groupName, String groupId, String groupType, String arg11, String arg12) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ViewMessageFragment.class);
        intent.putExtra("group_number", groupNumber);
        put(intent, "msg_id", msgId);
        intent.putExtra("arg3", arg3);
        put(intent, "from_user_name", fromUserName);
        put(intent, "from_user_avatar", fromUserAvatar);
        put(intent, "category_name", categoryName);
        intent.putExtra("source", source);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("arg11", arg11);
        intent.putExtra("arg12", arg12);
        return intent;
    }

    /** Opens PublishMessageFragment (MessageClickHandler:838). */
    public static Intent createMessageIntent(Context context, Object msgId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishMessageFragment.class);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens PublishMessageFragment (CardMessageListFragment:3891). */
    public static Intent createMessageIntent(Context context, Object groupNumber, String arg2, String arg3, String arg4) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishMessageFragment.class);
        put(intent, "group_number", groupNumber);
        intent.putExtra("arg2", arg2);
        intent.putExtra("arg3", arg3);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens CardMessageListFragment (MessageClickHandler:735). */
    public static Intent createMessageListIntent(Context context, String groupNumber, String groupName, Object msgId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.CardMessageListFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens ExampleMessageFragment (QrCodeScanFragment:824). */
    public static Intent createMessageManageIntent(Context context, String id, String gid) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ExampleMessageFragment.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("gid", gid);
        return intent;
    }

    /** Opens ViewMessageFragment (PublishMessageFooter:518). */
    public static Intent createMessageViewIntent(Context context, String groupId, String arg2, String arg3, String arg4) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ViewMessageFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("arg2", arg2);
        intent.putExtra("arg3", arg3);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens WebPageFragment (PublishMessageFooter:478, PublishMessageFooter:1116). */
    public static Intent createMicroSiteIntent(Context context, String schoolId, String groupId, String groupName, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.WebPageFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens ModelEssayMessageDetailFragment (SummaryFragment:1332). */
    public static Intent createModelEssayIntent(Context context, Object options) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ModelEssayMessageDetailFragment");
        put(intent, "options", options);
        return intent;
    }

    /** Opens ModifyMobileFragment (SettingsFragment:643). */
    public static Intent createModifyMobileIntent(Context context, String title, Object currentUserId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ModifyMobileFragment");
        intent.putExtra("title", title);
        put(intent, "group_id", currentUserId);
        return intent;
    }

    /** Opens ProjectMoneyPredictDetailFragment (CrmProjectDetailFragment:138): the project message's money. */
    public static Intent createMoneyIntent(Context context, String msgId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ProjectMoneyPredictDetailFragment");
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /** Opens PublishMessageFragment (PublishMessageFooter:496). */
    public static Intent createMonthIntent(Context context, String dateText, String groupId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishMessageFragment.class);
        intent.putExtra("date_text", dateText);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    /** Opens ArticleDetailFragment (MessageClickHandler:760). */
    public static Intent createMsgJsonDetailIntent(Context context, Object msgId, String groupNumber, String groupName, Object fromUserId, Uri uri, String msgJson) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        put(intent, "msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        put(intent, "from_user_id", fromUserId);
        intent.putExtra("uri", uri);
        intent.putExtra("msg_json", msgJson);
        return intent;
    }

    /** Opens CrmProductMultiSelectFragment (GroupManagersFragment:553). */
    public static Intent createMultiSelectIntent(Context context, String groupId, String groupNumber, String groupType, Object clientMode, String messageType) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.CrmProductMultiSelectFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        put(intent, "client_mode", clientMode);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens ViewMessageFragment (PublishNoticeFragment:128). */
    public static Intent createNormalMessageIntent(Context context, Object msg) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ViewMessageFragment.class);
        put(intent, "msg", msg);
        return intent;
    }

    /** Opens NoteListFragment (MessageActions:257, MessageActions:410). */
    public static Intent createNoteIntent(Context context, Object msgId, String body, String type) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.NoteListFragment");
        put(intent, "msg_id", msgId);
        intent.putExtra("body", body);
        intent.putExtra("type", type);
        return intent;
    }

    /** Opens ArticleDetailFragment (MessageClickHandler:764). */
    public static Intent createNoticeDetailIntent(Context context, Object msgId, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        put(intent, "msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens EditNoticeFragment (QrCodeScanFragment:820). */
    public static Intent createNoticeIntent(Context context, Object content) {
        Intent intent = page(context, "cn.soldalix.architecture.comm.EditNoticeFragment");
        put(intent, "content", content);
        return intent;
    }

    /** Opens CardListFragment (GoodsOrderFragment:66). */
    public static Intent createOrderListIntent(Context context) {
        return page(context, "app.card.CardListFragment");
    }

    /** Opens BookSearchFragment (SummaryFragment:271, SummaryFragment:938). */
    public static Intent createPageSearchIntent(Context context, Object newOptions) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.BookSearchFragment.class);
        put(intent, "new_options", newOptions);
        return intent;
    }

    /** Opens CardPayFragment (MessageClickHandler:719). */
    public static Intent createPayForIntent(Context context, Object msgId, String groupId, String groupNumber, String groupName, String groupType, Uri uri) {
        Intent intent = page(context, "app.card.CardPayFragment");
        put(intent, "msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("uri", uri);
        return intent;
    }

    /** Opens CrmPaymentEditFragment (PublishCrmContractFragment:1060, PublishCrmContractFragment:1071). */
    public static Intent createPaymentEditIntent(Context context, String objStr) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.contract.CrmPaymentEditFragment");
        intent.putExtra("obj_str", objStr);
        return intent;
    }

    /** Opens CardListFragment (CommonTableFragment:907). */
    public static Intent createPaymentListIntent(Context context, Object params, boolean arg2, String userId, int arg4, String arg5) {
        Intent intent = page(context, "app.card.CardListFragment");
        put(intent, "params", params);
        intent.putExtra("arg2", arg2);
        intent.putExtra("user_id", userId);
        intent.putExtra("arg4", arg4);
        intent.putExtra("arg5", arg5);
        return intent;
    }

    /** Opens CommonTableFragment (MessageClickHandler:699). */
    public static Intent createPerformanceViewIntent(Context context, String groupNumber, String groupName, Object msgId, Object arg4, String userId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.reports.CommonTableFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        put(intent, "msg_id", msgId);
        put(intent, "arg4", arg4);
        intent.putExtra("user_id", userId);
        return intent;
    }

    /** Opens PersonSpaceFragment (ViewMessageFragment:1680, ViewMessageFragment:1762, ReadMemberFragment:282). */
    public static Intent createPersonInfoIntent(Context context, String userId, String groupNumber, Object groupName, boolean arg4) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PersonSpaceFragment");
        intent.putExtra("contact_id", userId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens ApprovalPersonFragment (PersonCardHeaderView:1005, PersonCardHeaderView:1591). */
    public static Intent createPersonIntent(Context context, Object personId, String groupId, Object groupName, boolean arg4) {
        Intent intent = page(context, "cn.soldalix.architecture.approval.ApprovalPersonFragment");
        put(intent, "person_id", personId);
        intent.putExtra("group_id", groupId);
        put(intent, "group_name", groupName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens ArticleDetailFragment (MessageClickHandler:969). */
    public static Intent createPlanDetailIntent(Context context, Object msgId, Object msgJson, Object title, Object fromUserName, Object fromUserId, String groupName, String groupNumber, Class<? extends Fragment> page, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, page);
        put(intent, "msg_id", msgId);
        put(intent, "msg_json", msgJson);
        put(intent, "title", title);
        put(intent, "from_user_name", fromUserName);
        put(intent, "from_user_id", fromUserId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens CardListFragment (MessageClickHandler:971). */
    public static Intent createPlanListIntent(Context context, String groupNumber, String groupId, String arg3, String groupName, String userId, Object msgId, Object msgJson, Class<? extends Fragment> page) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, page);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("arg3", arg3);
        intent.putExtra("group_name", groupName);
        intent.putExtra("user_id", userId);
        put(intent, "msg_id", msgId);
        put(intent, "msg_json", msgJson);
        return intent;
    }

    /** Opens ScanLoginFragment (QrCodeScanFragment:1348). */
    public static Intent createPlatformLoginIntent(Context context) {
        return page(context, "cn.soldalix.architecture.scancode.ScanLoginFragment");
    }

    /** Opens WorkTypeFragment (TeacherDevelopmentBaseFragment:156). */
    public static Intent createPostTypeIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, app.work.WorkTypeFragment.class);
    }

    /** Opens MyCourseListNewFragment, whose chosen course's praxis comes back (PublishHomeworkFragment:738). */
    public static Intent createPracticeIntent(Context context, String groupId, Object groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.MyCourseListNewFragment.class);
        intent.putExtra("group_id", groupId);
        put(intent, "group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens PraxisDetailFragment (PraxisTeacherFragment:197). */
    public static Intent createPraxisDetailIntent(Context context, String groupNumber, String messageId, String arg3) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PraxisDetailFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_id", messageId);
        intent.putExtra("arg3", arg3);
        return intent;
    }

    /** Opens PraxisFragment (PraxisMistakeAnswerResultFragment:102). */
    public static Intent createPraxisIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PraxisFragment.class);
    }

    /** Opens ViewImagesFragment (SelectImagesFragment:185, SelectImagesFragment:257). */
    public static Intent createPreviewImagesIntent(Context context, Object selectedPaths, boolean selectOriginal, boolean originalEnable, Object maxCount) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ViewImagesFragment.class);
        put(intent, "selected_paths", selectedPaths);
        intent.putExtra("select_original", selectOriginal);
        intent.putExtra("original_enable", originalEnable);
        put(intent, "max_count", maxCount);
        return intent;
    }

    /** Opens PrincipalMailboxSearchFragment (SummaryFragment:246). */
    public static Intent createPrincipalIntent(Context context, String groupId, String groupNumber, String gradeName, String groupType, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PrincipalMailboxSearchFragment");
        cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions options = new cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, gradeName);
        options.setMessageType(messageType);
        intent.putExtra("options", options.toJson());
        return intent;
    }

    /** Opens the page passed: ProductSelectFragment from PublishCrmContractFragment:1045 and ProductListFragment:205 (a contract product row). */
    public static Intent createProductEditIntent(Context context, String entityStr, String targetGroupNumber, Object type, Class<? extends Fragment> page) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, page);
        intent.putExtra("entity_str", entityStr);
        intent.putExtra("target_group_number", targetGroupNumber);
        put(intent, "type", type);
        return intent;
    }

    /** Opens CrmLendGoodsFragment (PublishReturnGoodsFragment:315): with arg3 3 the goods held, passed under "text". */
    public static Intent createProductListIntent(Context context, String returnUserName, String groupNumber, int arg3, String messageType) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.lend.CrmLendGoodsFragment");
        intent.putExtra("return_user_name", returnUserName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens CrmProductMultiSelectFragment (PublishCrmContractFragment:1056): the product group's products. */
    public static Intent createProductSelectIntent(Context context, ArrayList<String> selectedIds, String productCode) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.CrmProductMultiSelectFragment");
        intent.putStringArrayListExtra("data", selectedIds);
        intent.putExtra("group_number", productCode);
        return intent;
    }

    /** Opens PersonSpaceFragment (PublishEvaluateFragment:1072). */
    public static Intent createProfileIntent(Context context, String data, String arg2, String groupNumber2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PersonSpaceFragment");
        intent.putExtra("data", data);
        intent.putExtra("arg2", arg2);
        intent.putExtra("group_number", groupNumber2);
        return intent;
    }

    /** Opens PersonSpaceFragment (ClassGroupMemberFragment:781). */
    public static Intent createProfileIntent(Context context, Object personIdValue, String parentId, Object groupName, boolean arg4) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PersonSpaceFragment");
        put(intent, "person_id_value", personIdValue);
        intent.putExtra("parent_id", parentId);
        put(intent, "group_name", groupName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens EditInterestFragment (CommonTableFragment:323). */
    public static Intent createProjectEditIntent(Context context, String groupName, String groupNumber, String msgId, Object currentUserId, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditInterestFragment");
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        put(intent, "current_user_id", currentUserId);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens CrmProjectSelectFragment (PublishCrmContractFragment:1015). */
    public static Intent createProjectSelectIntent(Context context, String id, Object groupName, String groupNumber, int arg4) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.crm.contract.CrmProjectSelectFragment.class);
        intent.putExtra("id", id);
        put(intent, "group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens ArticleDetailFragment (MessageClickHandler:732, MessageClickHandler:950). */
    public static Intent createPublishDetailIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, Object msgId) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens the evaluation page, PublishEvaluateFragment, for a scanned member (QrCodeScanFragment:691, :721). */
    public static Intent createPublishIntent(Context context, String groupId, String groupName, String groupNumber, String messageType,
                                             ArrayList<GroupRelationInfo> array, ArrayList<GroupRelationInfo> students) {
        return newSelectedUsersIntent(context, groupId, groupName, groupNumber, messageType, array, students);
    }

    /** Opens PublishMessageFragment (SiteShareMessageListFragment:398, PublishCourseMessageFragment:152). */
    public static Intent createPublishIntent(Context context, Object groupNumber, Object groupId, Object groupNumber2, Object groupName, Object msgId, Object messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishMessageFragment.class);
        put(intent, "group_number", groupNumber);
        put(intent, "group_id", groupId);
        put(intent, "group_number_2", groupNumber2);
        put(intent, "group_name", groupName);
        put(intent, "msg_id", msgId);
        put(intent, "message_type", messageType);
        return intent;
    }

    /** Opens LivePublishFragment (PublishTextMessageFragment:472). */
    public static Intent createPublishPreviewIntent(Context context, Object msg) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.live.LivePublishFragment.class);
        put(intent, "json_string", msg);
        return intent;
    }

    /** Opens SetRemindFragment (SummaryFragment:234). */
    public static Intent createPushSetIntent(Context context, String groupId, String groupNumber, String gradeName, String groupType, String messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.base.SetRemindFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens QrCodeDetailFragment (PersonCardHeaderView:1072). */
    public static Intent createQrCodeIntent(Context context, String groupId, String arg2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.QrCodeDetailFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens QrCodeDetailFragment (PublishMessageFooter:514). */
    public static Intent createQrCodeIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String m) {
        Intent intent = page(context, "app.meeting.QrCodeDetailFragment");
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("m", m);
        return intent;
    }

    /** Opens AddQuestionFragment (PraxisTeacherFragment:363). */
    public static Intent createQuestionAnswerIntent(Context context, String praxisId, String userId, String questionType, int position) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddQuestionFragment");
        intent.putExtra("praxis_id", praxisId);
        intent.putExtra("user_id", userId);
        intent.putExtra("question_type", questionType);
        intent.putExtra("position", position);
        return intent;
    }

    /** Opens AddQuestionFragment (PublishVcLibMessageFragment:1998). */
    public static Intent createQuestionListIntent(Context context, ArrayList<String> qids, String categoryId, String courseName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddQuestionFragment");
        intent.putExtra("qids", qids);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("course_name", courseName);
        return intent;
    }

    /** Opens AddQuestionFragment (TeacherAppraisalAnalyzeFragment:117, TeacherAppraisalAnalyzeFragment:139). */
    public static Intent createQuestionResultIntent(Context context, Object questionId, Object id, String msgId, String messageFromUserId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddQuestionFragment");
        put(intent, "question_id", questionId);
        put(intent, "id", id);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_from_user_id", messageFromUserId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens GroupEvaluateRemarkListFragment, a class's remarks (PublishGroupEvaluateRemarkFragment:80, PublishGroupEvaluateRemarkFragment:86). */
    public static Intent createRatingListIntent(Context context, Object groupNumber, Object groupName, String categoryId, String categoryName, Object groupNumber2, int arg6) {
        Intent intent = page(context, "app.dorm.rating.GroupEvaluateRemarkListFragment");
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        put(intent, "parent_group_number", groupNumber2);
        intent.putExtra("rating_by", arg6);
        return intent;
    }

    /** Opens ArticleDetailFragment (CommonTableFragment:925). */
    public static Intent createRecitationDetailIntent(Context context, Object params) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        put(intent, "params", params);
        return intent;
    }

    /** Opens SubmitRecitationMessageFragment (SummaryFragment:1335). */
    public static Intent createRecitationIntent(Context context, Object options) {
        Intent intent = page(context, "app.message.recitation.SubmitRecitationMessageFragment");
        put(intent, "options", options);
        return intent;
    }

    /** Opens ConsumptionRecordFragment (PersonCardHeaderView:1036). */
    public static Intent createRecordIntent(Context context, String studentId, String arg2, String arg3, Object arg4) {
        Intent intent = page(context, "cn.soldalix.architecture.user_base_info.ConsumptionRecordFragment");
        intent.putExtra("student_id", studentId);
        intent.putExtra("arg2", arg2);
        intent.putExtra("arg3", arg3);
        put(intent, "arg4", arg4);
        return intent;
    }

    /** Opens CardListFragment (PublishMessageFooter:365). */
    public static Intent createRecordListIntent(Context context, String schoolId, String groupId, String groupType, String groupName, String m) {
        Intent intent = page(context, "app.card.CardListFragment");
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("m", m);
        return intent;
    }

    /** Opens SelectLoginRegionFragment (TeacherDevelopmentBaseFragment:154). */
    public static Intent createRegionIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectLoginRegionFragment.class);
    }

    /** Opens SelectCityFragment (SelectProvinceFragment:64): the province's cities. */
    public static Intent createRegionIntent(Context context, String arg1, String provinceId, String provinceName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.extend.school.ui.applyjoin.SelectCityFragment.class);
        intent.putExtra("arg1", arg1);
        intent.putExtra("province_id", provinceId);
        intent.putExtra("province_name", provinceName);
        return intent;
    }

    /** Opens SelectProvinceFragment (PublishSendGoodsFragment:555): the level, the parent area, the title. */
    public static Intent createRegionSelectIntent(Context context, String type, String areaId, String areaName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.extend.school.ui.applyjoin.SelectProvinceFragment.class);
        intent.putExtra("type", type);
        intent.putExtra("area_id", areaId);
        intent.putExtra("area_name", areaName);
        return intent;
    }

    /** Opens CrmContractSelectFragment (PublishCrmContractFragment:1053): the client's contracts. */
    public static Intent createRelatedContractIntent(Context context, String clientId) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.contract.CrmContractSelectFragment");
        intent.putExtra("id", clientId);
        return intent;
    }

    /** Opens ArticleDetailFragment (ViewMessageFragment:1791, ViewMessageFragment:1795). */
    public static Intent createRelationDetailIntent(Context context, Object userId, Object groupName, Object groupNumber, String groupId, Object classNumber) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        put(intent, "user_id", userId);
        put(intent, "group_name", groupName);
        put(intent, "group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        put(intent, "class_number", classNumber);
        return intent;
    }

    /** Opens OEMRemindFragment (ReadMemberFragment:185). */
    public static Intent createRemindIntent(Context context, String msgId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.oem.OEMRemindFragment");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens UnCommitFragment (PraxisRankFragment:160). */
    public static Intent createRemindUnCommitIntent(Context context, String msgId, String groupNumber) {
        Intent intent = page(context, "app.homework.UnCommitFragment");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens SelectGroupMembersFragment (ContactListView:944). */
    public static Intent createRemoveMembersIntent(Context context, String groupId, String groupNumber, String groupName, boolean arg4, String groupType, ArrayList<String> userIds) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("arg4", arg4);
        intent.putExtra("group_type", groupType);
        intent.putExtra("user_ids", userIds);
        return intent;
    }

    /**
     * Opens QuestionnaireAnswerFragment, where the user answers the message's questions: a
     * questionnaire card's start button (MessageClickHandler:551) and an unanswered 1260 under the
     * "title" the page reads (MessageClickHandler:694).
     */
    public static Intent createReplyIntent(Context context, String groupId, String groupNumber, String groupName, Uri uri, Object msgId, int source) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.QuestionnaireAnswerFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("uri", uri);
        put(intent, "msg_id", msgId);
        intent.putExtra("source", source);
        return intent;
    }

    /** Opens SchoolReportFragment (CourseInfoFragment:649). */
    public static Intent createReportIntent(Context context, String msgId, String arg2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolReportFragment");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens SchoolReportFragment (CommonTableFragment:760). */
    public static Intent createReportIntent(Context context, String title, String columnTitle, String messageType, String groupNumber, String params, boolean padding) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolReportFragment");
        intent.putExtra("title", title);
        intent.putExtra("column_title", columnTitle);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("params", params);
        intent.putExtra("padding", padding);
        return intent;
    }

    /** Opens SchoolReportFragment (TimeMatrixAdapter:198). */
    public static Intent createReportIntent(Context context, String groupId, Object arg2, Object arg3, Object appType, Object timeType, Object queryType, Class<? extends Fragment> page) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, page);
        intent.putExtra("group_id", groupId);
        put(intent, "arg2", arg2);
        put(intent, "arg3", arg3);
        put(intent, "app_type", appType);
        put(intent, "time_type", timeType);
        put(intent, "query_type", queryType);
        return intent;
    }

    /** Opens SchoolReportFragment (WebPageFragment:1907). */
    public static Intent createReportIntent(Context context, String startDate, String arg2, String arg3, Object groupNumber, String groupType, boolean arg6, Object timeType, String startDate2, String endDate, String extension, String arg11) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolReportFragment");
        intent.putExtra("start_date", startDate);
        intent.putExtra("arg2", arg2);
        intent.putExtra("arg3", arg3);
        put(intent, "group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("arg6", arg6);
        put(intent, "time_type", timeType);
        intent.putExtra("start_date_2", startDate2);
        intent.putExtra("end_date", endDate);
        intent.putExtra("extension", extension);
        intent.putExtra("arg11", arg11);
        return intent;
    }

    /** Opens CategoryFragment (ResourceCourseSummaryFragment:162). */
    public static Intent createResourceCategoryIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String type, String id, Object name) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CategoryFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        put(intent, "name", name);
        return intent;
    }

    /** Opens ChildrenSelectFragment (PublishVcLibMessageFragment:380, PublishVcLibMessageFragment:399). */
    public static Intent createResourceSelectIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String objType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("obj_type", objType);
        return intent;
    }

    /** Opens ImgTextHomeworkMessageDetailFragment, a recite card's answer with no type: the recite detail (MessageClickHandler:641). */
    public static Intent createReviewIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, Object msgId) {
        Intent intent = page(context, "app.homework.ImgTextHomeworkMessageDetailFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens QrCodeScanFragment (BaseTerminalFragment:927, BindRFIDFragment:74, AddSimpleVIotFragment:73). */
    public static Intent createScanIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.scan.QrCodeScanFragment.class);
    }

    /** Opens CommonTableFragment (MessageClickHandler:986). */
    public static Intent createScheduleIntent(Context context, String groupName, String groupNumber, Object msgId, Object fromUserId, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.reports.CommonTableFragment.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        put(intent, "msg_id", msgId);
        put(intent, "from_user_id", fromUserId);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens SchoolReportFragment (SchoolInfoLayout:262). */
    public static Intent createSchoolAddressIntent(Context context, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolReportFragment");
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens RemoveBelongSchoolFragment (SchoolInfoLayout:271). */
    public static Intent createSchoolBelongInfoIntent(Context context, String id, Object groupName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.comm.RemoveBelongSchoolFragment.class);
        intent.putExtra("id", id);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens RemoveBelongSchoolFragment (SchoolInfoLayout:269). */
    public static Intent createSchoolBelongSettingIntent(Context context, String groupId, String groupNumber, String title) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.comm.RemoveBelongSchoolFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        return intent;
    }

    /** Opens SchoolPersonInfoFragment (OfflineGroupInfoFragment:821). */
    public static Intent createSchoolInfoIntent(Context context, Object campusId, String campusName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolPersonInfoFragment");
        put(intent, "campus_id", campusId);
        intent.putExtra("campus_name", campusName);
        return intent;
    }

    /** Opens SchoolReportFragment (PublishMessageFooter:622). */
    public static Intent createSchoolIntent(Context context, String schoolId, String groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolReportFragment");
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens CorrectScoreFragment (MessageClickHandler:872). */
    public static Intent createScoreIntent(Context context, String groupId, String groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, app.homework.CorrectScoreFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens AddQuestionFragment (SelectClockContentFragment:71, SelectClockContentFragment:278, PublishQuestionnaireFragment:146). */
    public static Intent createScoreQuestionIntent(Context context, String json) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddQuestionFragment");
        intent.putExtra("text", json);
        return intent;
    }

    /** Opens SelectVScreenCategoryFragment (SelectVScreenCategoryFragment:185). */
    public static Intent createScreenCategoryIntent(Context context, String clientId, String schoolId, String categoryId, String status) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectVScreenCategoryFragment");
        intent.putExtra("client_id", clientId);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("status", status);
        return intent;
    }

    /** Opens ScanVScreenBindingFragment with the scanned screen's device (QrCodeScanFragment:908). */
    public static Intent createScreenDeviceIntent(Context context, String clientId, String json) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.scancode.ScanVScreenBindingFragment.class);
        intent.putExtra("client_id", clientId);
        intent.putExtra("text", json);
        return intent;
    }

    /** Opens ScreenInfoFragment (QrCodeScanFragment:880). */
    public static Intent createScreenIntent(Context context, String json) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ScreenInfoFragment.class);
        intent.putExtra("json_string", json);
        return intent;
    }

    /** Opens the search page on a message and its replies (MessageClickHandler:639, MessageClickHandler:717, MessageClickHandler:819). */
    public static Intent createSearchDetailIntent(Context context, Object options) {
        return createTaskSubmitIntent(context, options);
    }

    /** Opens SearchFragment (AddGroupEntryNewFragment:376). */
    public static Intent createSearchIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.SearchFragment");
    }

    /** Opens the search page on its options (ReciteSelectChildFragment:66, WebPageFragment:1923, ModelEssayMessageDetailFragment:250). */
    public static Intent createSearchIntent(Context context, Object params) {
        return createTaskSubmitIntent(context, params);
    }

    /** Opens the sales plans' search, SearchCrmPlanFragment (SummaryFragment:274, app 1046). */
    public static Intent createSearchListIntent(Context context, String groupId, String groupNumber, String gradeName, String groupType) {
        return cn.soldalix.architecture.crm.searchplan.SearchCrmPlanFragment.createIntent(context,
                new cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, gradeName));
    }

    /** Opens SearchMessageFragment (WorkSpaceFragment:344). */
    public static Intent createSearchMessageIntent(Context context, Object searchOptions) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SearchMessageFragment.class);
        put(intent, "search_options", searchOptions);
        return intent;
    }

    /** Opens AnswerResultFragment (WorkSummaryFragment:295). */
    public static Intent createSearchResultIntent(Context context, Object searchParams) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AnswerResultFragment");
        put(intent, "search_params", searchParams);
        return intent;
    }

    /** Opens SelectCourseFragment (PublishHomeworkFragment:732). */
    public static Intent createSectionIntent(Context context, Object groupNumber, String groupName3, String arg3, String messageType3, String arg5, String arg6) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.course.SelectCourseFragment.class);
        put(intent, "group_number", groupNumber);
        intent.putExtra("group_name3", groupName3);
        intent.putExtra("arg3", arg3);
        intent.putExtra("message_type3", messageType3);
        intent.putExtra("arg5", arg5);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens SelectCategoryFragment (PublishSchoolDllFragment:180). */
    public static Intent createSelectCategoryIntent(Context context, Object groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectCategoryFragment");
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens SelectCategoryFragment (PublishGroupEvaluateRemarkFragment:230). */
    public static Intent createSelectCategoryIntent(Context context, String parentGroupNumber, Object groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectCategoryFragment");
        intent.putExtra("parent_group_number", parentGroupNumber);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens SelectPatrolClassFragment (PublishGroupEvaluateRemarkFragment:227). */
    public static Intent createSelectClassIntent(Context context, String parentGroupNumber, Object groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectPatrolClassFragment");
        intent.putExtra("parent_group_number", parentGroupNumber);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens SelectCrmClientFragment (PublishOpenAnAccountFragment:234). */
    public static Intent createSelectClientIntent(Context context, String groupNumber, String groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.SelectCrmClientFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens SelectCrmClientFragment (PublishResearchWorkFragment:487). */
    public static Intent createSelectClientIntent(Context context, Object groupId, Object groupNumber, Object groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.SelectCrmClientFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens CrmContractSelectFragment (PublishOpenAnAccountFragment:242): the client's contracts. */
    public static Intent createSelectContractIntent(Context context, String id, String groupNumber, Object groupName, String arg4) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.contract.CrmContractSelectFragment");
        intent.putExtra("id", id);
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /**
     * Opens MyCourseListNewFragment, the user's courses, whose tapped one opens the page of the message type
     * (PublishMessageFooter:1047, PublishMessageFooter:1172, PublishMessageFooter:1243). The footer's
     * schoolId and groupId are the group's id and number.
     */
    public static Intent createSelectCourseIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, Object messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.MyCourseListNewFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        put(intent, "message_type", messageType);
        return intent;
    }

    /** Opens ChildrenSelectFragment (GoodsReceiveAddressFragment:216). */
    public static Intent createSelectIntent(Context context, String arg1, String arg2, String arg3) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        intent.putExtra("arg1", arg1);
        intent.putExtra("arg2", arg2);
        intent.putExtra("arg3", arg3);
        return intent;
    }

    /** Opens ChildrenSelectFragment (PublishMessageFragment:3101). */
    public static Intent createSelectIntent(Context context, Object groupId, Object groupNumber, Object groupName, Object groupType, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens ChildrenSelectFragment (SelectEvaluateTeacherFragment:97). */
    public static Intent createSelectIntent(Context context, String groupId, String groupNumber, String groupType, String arg4, ArrayList addList, Object selectAssessor) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("arg4", arg4);
        intent.putExtra("add_list", addList);
        put(intent, "select_assessor", selectAssessor);
        return intent;
    }

    /** Opens SelectGroupMembersFragment (WebPageFragment:1839). */
    public static Intent createSelectMemberIntent(Context context, String groupNumber, String parentId, String arg3, boolean arg4) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("arg3", arg3);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens SelectAccompanimentFragment, whose picked media comes back as "text" (PublishReciteFragment:292). */
    public static Intent createSelectMusicIntent(Context context, String groupNumber, String groupId, Object messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectAccompanimentFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        put(intent, "message_type", messageType);
        return intent;
    }

    /** Opens ChildrenSelectFragment (PublishDynamicFragment:151). */
    public static Intent createSelectObjectIntent(Context context, Object groupId, Object groupNumber, String arg3) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        return intent;
    }

    /** Opens SelectSortApprovalPersonFragment (MediaFragment:274). */
    public static Intent createSelectPersonIntent(Context context, Object schoolId, Object groupId, String selecteds, boolean arg4, String arg5) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectSortApprovalPersonFragment");
        put(intent, "school_id", schoolId);
        put(intent, "group_id", groupId);
        intent.putExtra("selecteds", selecteds);
        intent.putExtra("arg4", arg4);
        intent.putExtra("arg5", arg5);
        return intent;
    }

    /** Opens ChildrenSelectFragment (PublishHandOverFragment:250). */
    public static Intent createSelectPostIntent(Context context, String groupId9, String ownerId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        intent.putExtra("group_id9", groupId9);
        intent.putExtra("owner_id", ownerId);
        return intent;
    }

    /** Opens CrmProjectSelectFragment (PublishSchemeFragment:216). */
    public static Intent createSelectProjectIntent(Context context, String arg1, String arg2, Object groupNumber, int arg4) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.crm.contract.CrmProjectSelectFragment.class);
        intent.putExtra("arg1", arg1);
        intent.putExtra("arg2", arg2);
        put(intent, "group_number", groupNumber);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens SelectBandSchoolFragment (OfflineGroupInfoFragment:817). */
    public static Intent createSelectSchoolIntent(Context context, String groupId, String groupNumber, String arg3, int typeA) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.hardware.band.SelectBandSchoolFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        intent.putExtra("type_a", typeA);
        return intent;
    }

    /** Opens SelectReviewTimeFragment (DormitoryAttendanceFragment:157). */
    public static Intent createSelectWorkTimeIntent(Context context, Object groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.weekly_review.SelectReviewTimeFragment.class);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens SendToFragment (MediaFragment:139). */
    public static Intent createSendToIntent(Context context, cn.soldalix.groups.logic.transport.data.Message message, String category, Object groupNumber, Object groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SendToFragment.class);
        intent.putExtra("message", message.toJson());
        intent.putExtra("category", category);
        put(intent, "group_number", groupNumber);
        put(intent, "group_type", groupType);
        return intent;
    }

    /** Opens WordReviewFragment (OfflineGroupInfoFragment:825). */
    public static Intent createSendWordIntent(Context context, String groupId, String groupNumber, String arg3) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.word.WordReviewFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        return intent;
    }

    /** Opens GalleryShareFragment (MessageClickHandler:727). */
    public static Intent createShareIntent(Context context, String groupNumber, String groupName, Object fromUserId, Object msgJson, Object msgId, Object fromUserName, String createTime, String message) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.GalleryShareFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        put(intent, "from_user_id", fromUserId);
        put(intent, "msg_json", msgJson);
        put(intent, "msg_id", msgId);
        put(intent, "from_user_name", fromUserName);
        intent.putExtra("create_time", createTime);
        intent.putExtra("message", message);
        return intent;
    }

    /** Opens SignInFragment (MessageClickHandler:911). */
    public static Intent createSignIntent(Context context, String msgId, String userId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SignInFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("user_id", userId);
        return intent;
    }

    /** Opens SignInHistoryFragment (MessageClickHandler:909). */
    public static Intent createSignedIntent(Context context, String msgId, String userId, Object extension, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SignInHistoryFragment");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("user_id", userId);
        put(intent, "extension", extension);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens AddQuestionFragment (PublishQuestionnaireFragment:144, PublishQuestionnaireFragment:676). */
    public static Intent createStaticsQuestionIntent(Context context, String json) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddQuestionFragment");
        intent.putExtra("text", json);
        return intent;
    }

    /** Opens StudentPraxisFragment (PainterManager:970). */
    public static Intent createStudentIntent(Context context, String msgId, String muc_id) {
        Intent intent = page(context, "cn.soldalix.architecture.vclib.StudentPraxisFragment");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", muc_id);
        return intent;
    }

    /** Opens SubmitRecitationMessageFragment, one student's recite screen (ReciteSelectChildFragment:73). */
    public static Intent createStudentReciteIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String id, Object msgType, String fromUserId, Object text, String studentId) {
        Intent intent = page(context, "app.message.recitation.SubmitRecitationMessageFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", id);
        put(intent, "message_type", msgType);
        intent.putExtra("messaeg_from_user_id", fromUserId);
        put(intent, "text", text);
        intent.putExtra("userId", studentId);
        return intent;
    }

    /** Opens CrmLendGoodsFragment (PublishLendGoodsFragment:490, :495), or CrmLendAddressFragment for arg3 2 (:502). */
    public static Intent createSubActionIntent(Context context, String lendUserName, String groupNumber, int arg3, String messageType) {
        Intent intent = page(context, arg3 == 2 ? "cn.soldalix.architecture.crm.lend.CrmLendAddressFragment"
                : "cn.soldalix.architecture.crm.lend.CrmLendGoodsFragment");
        intent.putExtra("lend_user_name", lendUserName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens SubReportFragment (SummaryFragment:1349, SummaryFragment:1353). */
    public static Intent createSubReportIntent(Context context, String appTitle, String targetGroupType, String targetGradeName, String targetMessageType, String targetGroupNumber, Object startDate, Object endDate, boolean showHistory, Class<? extends Fragment> page) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, page);
        intent.putExtra("app_title", appTitle);
        intent.putExtra("target_group_type", targetGroupType);
        intent.putExtra("target_grade_name", targetGradeName);
        intent.putExtra("target_message_type", targetMessageType);
        intent.putExtra("target_group_number", targetGroupNumber);
        put(intent, "start_date", startDate);
        put(intent, "end_date", endDate);
        intent.putExtra("show_history", showHistory);
        return intent;
    }

    /** Opens SubReportFragment (SummaryFragment:1359). */
    public static Intent createSubReportListIntent(Context context, String appTitle, String targetGradeName, String targetMessageType, String targetGroupNumber, Object startDate, Object endDate, boolean showHistory) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SubReportFragment");
        intent.putExtra("app_title", appTitle);
        intent.putExtra("target_grade_name", targetGradeName);
        intent.putExtra("target_message_type", targetMessageType);
        intent.putExtra("target_group_number", targetGroupNumber);
        put(intent, "start_date", startDate);
        put(intent, "end_date", endDate);
        intent.putExtra("show_history", showHistory);
        return intent;
    }

    /** Opens HomeTabFragment (WorkSummaryFragment:269). */
    public static Intent createSubTabIntent(Context context, Object groupName, String gradeName, String messageType, Object groupId, Object startDate, Object endDate, boolean arg7) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.HomeTabFragment");
        put(intent, "group_name", groupName);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("message_type", messageType);
        put(intent, "group_id", groupId);
        put(intent, "start_date", startDate);
        put(intent, "end_date", endDate);
        intent.putExtra("arg7", arg7);
        return intent;
    }

    /** Opens ImgTextHomeworkMessageDetailFragment, a task card's answer (MessageClickHandler:822). */
    public static Intent createSubmitIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, Object msgId) {
        Intent intent = page(context, "app.homework.ImgTextHomeworkMessageDetailFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens SubmitRecitationMessageFragment (ImgTextHomeworkMessageDetailFragment:1056). */
    public static Intent createSubmitIntentForVc(Context context, Object options) {
        Intent intent = page(context, "app.message.recitation.SubmitRecitationMessageFragment");
        put(intent, "options", options);
        return intent;
    }

    /** Opens SubscriberDetailFragment (SearchSubscriberFragment:355). */
    public static Intent createSubscriberDetailIntent(Context context, String id, Object groupId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SubscriberDetailFragment");
        intent.putExtra("group_id", id);
        put(intent, "group_number", groupId);
        return intent;
    }

    /** Opens ClientInfoFragment (SubscriberMessageListFragment:131). */
    public static Intent createSubscriberInfoIntent(Context context, Object groupId, Object groupNumber) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens SummaryFragment (PublicClassDetailMessageFragment:90). */
    public static Intent createSummaryEvaluateIntent(Context context, String templateId, Object vcParentId, Object groupNumber, Object groupName, String sourceId, Object groupId, Object groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SummaryFragment.class);
        intent.putExtra("template_id", templateId);
        put(intent, "vc_parent_id", vcParentId);
        put(intent, "send_word_layout", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("source_id", sourceId);
        put(intent, "group_id", groupId);
        put(intent, "group_type", groupType);
        return intent;
    }

    /** Opens SummaryFragment (SummaryFragment:614). */
    public static Intent createSummaryIntent(Context context, String groupName, String gradeName, String messageType, String groupNumber, String jsonString, boolean hasHistory) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SummaryFragment.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("json_string", jsonString);
        intent.putExtra("has_history", hasHistory);
        return intent;
    }

    /** Opens QuestionnaireAnswerFragment, a vote card's join button (MessageClickHandler:807). */
    public static Intent createSurveyStatisticsIntent(Context context, String groupNumber, String groupName, Object msgId, Object type) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.QuestionnaireAnswerFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        put(intent, "msg_id", msgId);
        put(intent, "message_type", type);
        return intent;
    }

    /** Opens HomeTabFragment (CommonTableFragment:360, CommonTableFragment:363). */
    public static Intent createTabIntent(Context context, String groupNumber, Object arg2, Object arg3, String messageType, String arg5, String arg6, Class<? extends Fragment> page) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, page);
        intent.putExtra("group_number", groupNumber);
        put(intent, "start_time", arg2);
        put(intent, "end_time", arg3);
        intent.putExtra("message_type", messageType);
        intent.putExtra("arg5", arg5);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens HomeTabFragment (SummaryFragment:1081, SummaryFragment:1086, SummaryFragment:1091). */
    public static Intent createTabPageIntent(Context context, String targetGroupId, Object arg2, Object arg3, String messageType, String arg5, String arg6, Class<? extends Fragment> page) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, page);
        intent.putExtra("group_number", targetGroupId);
        put(intent, "start_time", arg2);
        put(intent, "end_time", arg3);
        intent.putExtra("message_type", messageType);
        intent.putExtra("arg5", arg5);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens the search page on the task and its replies, the one just sent among them (ImgTextHomeworkMessageDetailFragment:1064). */
    public static Intent createTaskSubmitIntent(Context context, Object options) {
        return cn.soldalix.groups.ui.SearchMessage.createIntentNoFlags(context,
                (cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions) options);
    }

    /** Opens AddTeacherInfoFragment (SelectTeacherInfoFragment:126, SelectTeacherInfoFragment:269). */
    public static Intent createTeacherArchiveIntent(Context context, int selectType, String json) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddTeacherInfoFragment");
        intent.putExtra("select_type", selectType);
        intent.putExtra("text", json);
        return intent;
    }

    /** Opens TeacherFragment (PersonCardHeaderView:933). */
    public static Intent createTeacherCourseIntent(Context context, ArrayList<String> courseIds, String groupId, Object arg3, Object recordId, String studentId, String identityType, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.TeacherFragment.class);
        intent.putExtra("course_ids", courseIds);
        intent.putExtra("group_id", groupId);
        put(intent, "arg3", arg3);
        put(intent, "record_id", recordId);
        intent.putExtra("student_id", studentId);
        intent.putExtra("identity_type", identityType);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens TeacherDevTableFragment (TeacherDevTableFragment:48, TeacherDevTableFragment:51, TeacherDevelopmentBaseFragment:158, TeacherDevelopmentBaseFragment:161). */
    public static Intent createTeacherDevTableIntent(Context context, String teacherId, Object id, Object groupName, int arg4, boolean arg5, Long paramsId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.TeacherDevTableFragment");
        intent.putExtra("teacher_id", teacherId);
        put(intent, "id", id);
        put(intent, "group_name", groupName);
        intent.putExtra("select_type", arg4);
        intent.putExtra("history", arg5);
        intent.putExtra("params_id", paramsId);
        return intent;
    }

    /** Opens TeacherFragment (PainterManager:976). */
    public static Intent createTeacherIntent(Context context, String muc_id, String msgId, String muc_name) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.TeacherFragment.class);
        intent.putExtra("muc_id", muc_id);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("muc_name", muc_name);
        return intent;
    }

    /** Opens CategoryFragment on the text templates of a category type; the one picked returns as "text" (MediaFragment:289). */
    public static Intent createTemplateIntent(Context context, Object groupNumber, String categoryType, String arg3, String arg4) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CategoryFragment");
        put(intent, "group_number", groupNumber);
        intent.putExtra("category_type", categoryType);
        intent.putExtra("arg3", arg3);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens TestingArrangeFragment (MessageClickHandler:860). */
    public static Intent createTestingIntent(Context context, String msgId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.TestingArrangeFragment");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens ClassReportFragment (SummaryFragment:1365). */
    public static Intent createTimeReportIntent(Context context, Object startDate, String targetGradeName, String targetMessageType, String groupNumber, String targetGroupType, boolean showHistory, Object timeType, Object startDate2, Object endDate, Object userId, String arg11) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ClassReportFragment");
        put(intent, "start_date", startDate);
        intent.putExtra("target_grade_name", targetGradeName);
        intent.putExtra("target_message_type", targetMessageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("target_group_type", targetGroupType);
        intent.putExtra("show_history", showHistory);
        put(intent, "time_type", timeType);
        put(intent, "start_date_2", startDate2);
        put(intent, "end_date", endDate);
        put(intent, "user_id", userId);
        intent.putExtra("arg11", arg11);
        return intent;
    }

    /** Opens WebPageFragment (MessageClickHandler:847). */
    public static Intent createTitledIntent(Context context, Object msgId, int arg2, String groupNumber, String title) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.WebPageFragment.class);
        put(intent, "msg_id", msgId);
        intent.putExtra("arg2", arg2);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        return intent;
    }

    /** Opens HomeworkOnlineItemTypeDetailFragment (PublishMessageFooter:474). */
    public static Intent createTypeDetailIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String m) {
        Intent intent = page(context, "app.homework.HomeworkOnlineItemTypeDetailFragment");
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("m", m);
        return intent;
    }

    /** Opens HomeworkOnlineItemTypeDetailFragment (ViewMessageFragment:841, ViewMessageFragment:1189). */
    public static Intent createTypeDetailIntent(Context context, String groupNumber, String groupId, Object classNumber, Object schoolId, String type, Object extValue) {
        Intent intent = page(context, "app.homework.HomeworkOnlineItemTypeDetailFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        put(intent, "class_number", classNumber);
        put(intent, "school_id", schoolId);
        intent.putExtra("type", type);
        put(intent, "ext_value", extValue);
        return intent;
    }

    /** Opens CardListFragment (PublishMessageFooter:484). */
    public static Intent createTypeListIntent(Context context, String schoolId, String groupId, String groupName, String groupType, String m) {
        Intent intent = page(context, "app.card.CardListFragment");
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("m", m);
        return intent;
    }

    /** Opens ArticleDetailFragment (MessageClickHandler:770). */
    public static Intent createTypedDetailIntent(Context context, Object msgId, String groupId, String groupNumber, String groupName, String groupType, Object type) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        put(intent, "msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        put(intent, "type", type);
        return intent;
    }

    /** Opens AddGroupEntryFragment (PublishMessageFooter:338). */
    public static Intent createTypedEntryIntent(Context context, String m, Object appId, String schoolId, String groupId, String groupName, String groupType) {
        Intent intent = page(context, "cn.soldalix.oem.AddGroupEntryFragment");
        intent.putExtra("m", m);
        put(intent, "app_id", appId);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens GroupMembersFragment (ContactListView:946). */
    public static Intent createUnSignMembersIntent(Context context, String groupNumber, String groupName, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.GroupMembersFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens NotifyListFragment (QrCodeScanFragment:813). */
    public static Intent createUnreadMessageIntent(Context context, String gid, String id, Object arg3) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.NotifyListFragment.class);
        intent.putExtra("group_id", gid);
        intent.putExtra("id", id);
        put(intent, "arg3", arg3);
        return intent;
    }

    /**
     * Opens QuestionnaireAnswerResultFragment, the answers of the message's questions: a
     * questionnaire card's detail button (MessageClickHandler:548) and a 1326 its sender taps
     * (MessageClickHandler:1401).
     */
    public static Intent createUploadFileIntent(Context context, String groupNumber, String groupName, Object msgId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.QuestionnaireAnswerResultFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens AnswerResultFragment (PraxisTeacherFragment:335). */
    public static Intent createUserAnswerIntent(Context context, String userId, String questionType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AnswerResultFragment");
        intent.putExtra("user_id", userId);
        intent.putExtra("question_type", questionType);
        return intent;
    }

    /** Opens SingleStudentPraxisDetailFragment, a member's answered praxis (PraxisRankFragment:228). */
    public static Intent createUserAnswerIntent(Context context, String msgId, Object userId, Object userName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SingleStudentPraxisDetailFragment");
        intent.putExtra("msg_id", msgId);
        put(intent, "contact_id", userId);
        put(intent, "sub_title", userName);
        return intent;
    }

    /** Opens ArticleDetailFragment (GroupManagersFragment:574). */
    public static Intent createUserDetailIntent(Context context, String userId, String groupNumber, Object groupName, boolean arg4) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        intent.putExtra("user_id", userId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens EvaluateCategoryFragment (EvaluateResultFragment:255). */
    public static Intent createUserEvaluateIntent(Context context, String userId, Object groupName, String groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EvaluateCategoryFragment.class);
        intent.putExtra("user_id", userId);
        put(intent, "group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens PersonSpaceFragment (ApprovalPersonFragment:396, UserListFragment:28, SelectManagerView:127). */
    public static Intent createUserInfoIntent(Context context, Object userId, Object groupNumber, Object groupName, boolean arg4) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PersonSpaceFragment");
        put(intent, "contact_id", userId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens SetUserStateFragment (SettingsFragment:650). */
    public static Intent createUserStateIntent(Context context, Object currentUserId, Object userState) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SetUserStateFragment");
        put(intent, "userId", currentUserId);
        put(intent, "json_string", JsonUtils.getGson().toJson(userState));
        return intent;
    }

    /** Opens ScanVScreenBindingFragment (ScanVScreenBindingFragment:135). */
    public static Intent createVScreenBindingIntent(Context context, Object serialNumber, Object extension, String status) {
        Intent intent = page(context, "cn.soldalix.architecture.scancode.ScanVScreenBindingFragment");
        put(intent, "serial_number", serialNumber);
        put(intent, "extension", extension);
        intent.putExtra("status", status);
        return intent;
    }

    /** Opens VScreenInspectionFragment (VScreenListFragment:124). */
    public static Intent createVScreenIntent(Context context, Object serialNumber, Object arg2, Object groupId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.VScreenInspectionFragment");
        put(intent, "serial_number", serialNumber);
        put(intent, "arg2", arg2);
        put(intent, "group_id", groupId);
        return intent;
    }

    /** Opens VisualRangeFragment, who sees a message (PublishMessageFragment, PublishTaskFragment:194, PublishVideoMessageFragment:414, PublishTextMessageFragment:464). */
    public static Intent createVisualRangeIntent(Context context, Object groupId, Object groupNumber, String groupName, Object groupType, Object groupType2) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.publish.VisualRangeFragment.class);
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        put(intent, "group_type", groupType);
        put(intent, "group_type_2", groupType2);
        return intent;
    }

    /** Opens CommonTableFragment (MessageClickHandler:1074, MessageClickHandler:1080). */
    public static Intent createVolunteerIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, int source, String groupTitle, String setSponsor, String url, Object fromUserId, Object msgId, Object type, String userId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.reports.CommonTableFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("source", source);
        intent.putExtra("group_title", groupTitle);
        intent.putExtra("set_sponsor", setSponsor);
        intent.putExtra("url", url);
        put(intent, "from_user_id", fromUserId);
        put(intent, "msg_id", msgId);
        put(intent, "type", type);
        intent.putExtra("user_id", userId);
        return intent;
    }

    /** Opens ReadTaskDetailFragment, a read task card (1089) with its progress replies (MessageClickHandler:746). */
    public static Intent createVoteIntent(Context context, Object options, Object msgJson, Object msgId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ReadTaskDetailFragment.class);
        put(intent, "options", options);
        put(intent, "text", msgJson);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens WorkMessageListFragment (PublishNoticeFragment:123). */
    public static Intent createWorkMessageIntent(Context context, Object msg) {
        Intent intent = page(context, "cn.soldalix.groups.ui.publish.WorkMessageListFragment");
        put(intent, "msg", msg);
        return intent;
    }

    /** Opens EditInterestFragment (CommonTableFragment:329). */
    public static Intent createWorksheetEditIntent(Context context, String worksheetId, String arg2, String groupId, String groupNumber, String groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditInterestFragment");
        intent.putExtra("worksheet_id", worksheetId);
        intent.putExtra("arg2", arg2);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens TopicListFragment (AboutMeFragment:207). */
    public static Intent createWrongTopicIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.TopicListFragment");
    }

    /** Opens SelectYearBookFragment (WebPageFragment:1291). */
    public static Intent createYearSelectIntent(Context context, String groupNumber, String contactId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectYearBookFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    /** Opens PersonSpaceFragment (CardMessageListFragment:2007). */
    public static Intent creatorInfoIntent(Context context, Object creatorId, Object creatorName, Object logo, Object groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PersonSpaceFragment");
        put(intent, "creator_id", creatorId);
        put(intent, "creator_name", creatorName);
        put(intent, "logo", logo);
        put(intent, "group_name", groupName);
        return intent;
    }

    /**
     * Edits a course group's teaching time (2), place (3) or introduction (4) in the single text
     * editor, which sends it as a course update (GroupInfoLayout:1045).
     */
    public static Intent editCourseInfo(Context context, int type, String groupId, String groupNumber, boolean updateCourseInfo) {
        return editGroupInfo(context, type, groupId, groupNumber).putExtra("update_course_info ", updateCourseInfo);
    }

    /** Opens EditUserNameFragment (CourseInfoDetailFragment:373). */
    public static Intent editNickName(Context context, String itemId, String groupNumber, Object personId, Object groupName, Object userType, String groupType, Class<? extends Fragment> page) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, page);
        intent.putExtra("item_id", itemId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "person_id", personId);
        put(intent, "group_name", groupName);
        put(intent, "user_type", userType);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens ArticleDetailFragment (CardMessageListFragment:3950). */
    public static Intent encourageDetailIntent(Context context, Object userId, Object memberId, Object groupId, Object groupNumber, Object groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        put(intent, "user_id", userId);
        put(intent, "member_id", memberId);
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens CardListFragment (CardMessageListFragment:3954). */
    public static Intent encourageListIntent(Context context, Object userId, Object memberId, Object groupId, Object groupNumber, Object groupName) {
        Intent intent = page(context, "app.card.CardListFragment");
        put(intent, "user_id", userId);
        put(intent, "member_id", memberId);
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens SelectImagesFragment (DiscoverCourseFragment:299). */
    public static Intent getAlbumIntent(Context context, Object groupId, Object logo, Object id) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectImagesFragment.class);
        put(intent, "group_id", groupId);
        put(intent, "logo", logo);
        put(intent, "msg_id", id);
        return intent;
    }

    /** Opens AddOptionFragment (TeacherBaseInfoFragment:257, TeacherBaseInfoFragment:263). */
    public static Intent getArchiveOptionIntent(Context context, String arg1, int titleRes, Long politicsCode) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddOptionFragment");
        intent.putExtra("arg1", arg1);
        intent.putExtra("title", context.getString(titleRes));
        intent.putExtra("politics_code", politicsCode);
        return intent;
    }

    /** Opens AuditClassInfoFragment (NotificationHelper:1261). */
    public static Intent getAuditIntent(Context context, String groupId, String userId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AuditClassInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_id", userId);
        return intent;
    }

    /** Opens PraxisFragment (ReadTaskDetailFragment:314). */
    public static Intent getBookPraxisIntent(Context context, Object groupNumber, String msgId, String arg3, String msgId2, String id, Object bookName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PraxisFragment.class);
        put(intent, "send_word_layout", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("arg3", arg3);
        intent.putExtra("msg_id_2", msgId2);
        intent.putExtra("id", id);
        put(intent, "book_name", bookName);
        return intent;
    }

    /** Opens SelectGoodsTypeFragment (ShopDetailFragment:162). */
    public static Intent getBuyIntent(Context context, String shopId, String json) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectGoodsTypeFragment");
        intent.putExtra("shop_id", shopId);
        intent.putExtra("text", json);
        return intent;
    }

    /** Opens ShopCartFragment (ShopDetailFragment:178). */
    public static Intent getCartIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.ShopCartFragment");
    }

    /**
     * Opens SelectStudentBaseCategoryFragment: the sizes of one category type, the pick kept on the
     * archive as baseType says (3 shoe, 1 coat, 2 trousers) (StudentRecordFragment:417, 430, 445).
     */
    public static Intent getCategoryInfoIntent(Context context, String categoryId, Object categoryIdName, boolean arg3, int titleRes, String categoryType, String contactId, String contactName, int baseType, String identifyMsgId, String archiveId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectStudentBaseCategoryFragment");
        intent.putExtra("category_id", categoryType);
        intent.putExtra("title", context.getString(titleRes));
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("base_type", baseType);
        intent.putExtra("relation_id", identifyMsgId);
        intent.putExtra("ArchiveId", archiveId);
        return intent;
    }

    /** Opens SelectCategoryFragment (TeacherBaseInfoFragment:242). */
    public static Intent getCategorySelectIntent(Context context, String arg1, String arg2, String arg3, String arg4, String arg5, int arg6) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectCategoryFragment");
        intent.putExtra("arg1", arg1);
        intent.putExtra("arg2", arg2);
        intent.putExtra("arg3", arg3);
        intent.putExtra("arg4", arg4);
        intent.putExtra("arg5", arg5);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens CourseCreateApplyDetailFragment (NotificationHelper:1266, NotificationHelper:1271). */
    public static Intent getCourseApplyIntent(Context context, String payload, String userId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CourseCreateApplyDetailFragment");
        intent.putExtra("payload", payload);
        intent.putExtra("user_id", userId);
        return intent;
    }

    /** Opens PraxisFragment (SelectPraxisListFragment:296). */
    public static Intent getCreatePraxisIntent(Context context, String chapterId, String chapterName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PraxisFragment.class);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_name", chapterName);
        return intent;
    }

    /** Opens EditIdCardFragment (StudentRecordFragment:395). */
    public static Intent getEditIdCardIntent(Context context, String contactId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditIdCardFragment");
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    /** Opens EditUserNameFragment (StudentRecordFragment:361). */
    public static Intent getEditNameIntent(Context context, String contactId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EditUserNameFragment.class);
        intent.putExtra("group_id", contactId);
        return intent;
    }

    /** Opens EditSingleTextFragment, which hands the number back under "text" (StudentRecordFragment:386). */
    public static Intent getEditRegistrationNumIntent(Context context, String contactId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditSingleTextFragment");
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    /** Opens EditSingleTextFragment (TeacherBaseInfoFragment:246). */
    public static Intent getEditSingleTextIntent(Context context, boolean arg1) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EditSingleTextFragment.class);
        intent.putExtra("arg1", arg1);
        return intent;
    }

    /** Opens EditSingleTextFragment, which hands the target back under "text" (StudentRecordFragment:455). */
    public static Intent getEditTargetIntent(Context context, String contactId, String archiveId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditSingleTextFragment");
        intent.putExtra("contact_id", contactId);
        intent.putExtra("archive_id", archiveId);
        return intent;
    }

    /** Opens the evaluation page, PublishEvaluateFragment, for the children picked (SelectChildEvaluationFragment:55). */
    public static Intent getEvaluationIntent(Context context, String groupId, String groupName, String groupNumber, String messageType,
                                             ArrayList<GroupRelationInfo> array, ArrayList<GroupRelationInfo> students) {
        return newSelectedUsersIntent(context, groupId, groupName, groupNumber, messageType, array, students);
    }

    /** Opens SupervisorEvaluationFragment (SupervisorEvaluationFragment:87). */
    public static Intent getEvaluationIntent(Context context, Object groupId, Object groupNumber, Object groupName, Object groupType, Object messageType, Object type) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SupervisorEvaluationFragment.class);
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "group_type", groupType);
        put(intent, "message_type", messageType);
        put(intent, "type", type);
        return intent;
    }

    /** Opens GroupInfoFragment (DiscoverCourseFragment:429). */
    public static Intent getGroupIntent(Context context, Object groupId, Object logo) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        put(intent, "group_id", groupId);
        put(intent, "logo", logo);
        return intent;
    }

    /** Opens AnswerResultFragment (HomeworkOnlineDetailFragment:350, HomeworkOnlineDetailFragment:410). */
    public static Intent getHomeworkAnswerIntent(Context context, Object rootView, Object groupNumber, Object groupName, Object groupType, String homeworkId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AnswerResultFragment");
        put(intent, "root_view", rootView);
        put(intent, "send_word_layout", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "group_type", groupType);
        intent.putExtra("homework_id", homeworkId);
        return intent;
    }

    /** Opens PublishHomeWorkGradeFragment, the homework's grade page (HomeworkOnlineDetailFragment:454). */
    public static Intent getHomeworkGradeIntent(Context context, String homeworkId, Object groupNumber, String ownerId, Object canEdit) {
        Intent intent = page(context, "app.homework.PublishHomeWorkGradeFragment");
        intent.putExtra("msg_id", homeworkId);
        put(intent, "group_number", groupNumber);
        intent.putExtra("owner_id", ownerId);
        put(intent, "can_edit", canEdit);
        return intent;
    }

    /** Opens HomeworkScoreFragment (NotificationHelper:1346). */
    public static Intent getHomeworkIntent(Context context, String groupName, String groupId, String groupType, String schoolId, String arg5) {
        Intent intent = page(context, "app.homework.HomeworkScoreFragment");
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("arg5", arg5);
        return intent;
    }

    /** Opens AnswerResultFragment (PraxisAnswerFragment:1214). */
    public static Intent getInputAnswerIntent(Context context, String json, boolean arg2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AnswerResultFragment");
        intent.putExtra("json", json);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens EditInterestFragment (StudentRecordFragment:449). */
    public static Intent getInterestSpecialtyIntent(Context context, String contactId, String contactName, String json, String archiveId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditInterestFragment");
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("json", json);
        intent.putExtra("ArchiveId", archiveId);
        // The page lists the hobby categories: type 93, the student archive's type beside nation
        // 89, shoe 90 and sizes 91 (SelectCourseFragment), which no other page asks.
        intent.putExtra("category_type", "93");
        return intent;
    }

    /** Opens EditNoticeFragment (NotificationHelper:583, NotificationHelper:592). */
    public static Intent getNoticeIntent(Context context) {
        return page(context, "cn.soldalix.architecture.comm.EditNoticeFragment");
    }

    /** Opens PraxisDetailFragment (SelectPraxisListFragment:648). */
    public static Intent getPraxisDetailIntent(Context context, String id, boolean selected, Object position) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PraxisDetailFragment");
        intent.putExtra("id", id);
        intent.putExtra("selected", selected);
        put(intent, "position", position);
        return intent;
    }

    /** Opens SingleStudentPraxisDetailFragment, the answered praxis (PraxisAnswerFragment:549). */
    public static Intent getPraxisResultIntent(Context context, String msgId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SingleStudentPraxisDetailFragment");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens SelectPraxisTypeFragment, whose chosen filter comes back as "text" (SelectPraxisListFragment:294). */
    public static Intent getPraxisSearchIntent(Context context, String groupNumber, boolean isMySelf) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectPraxisTypeFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("my_self", isMySelf);
        return intent;
    }

    /** Opens ReadTaskCompletedFragment (ReadTaskDetailFragment:216). */
    public static Intent getReadTaskCompletedIntent(Context context, String bookId, Object bookName, String taskId, Object groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ReadTaskCompletedFragment");
        intent.putExtra("book_id", bookId);
        put(intent, "book_name", bookName);
        intent.putExtra("task_id", taskId);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens ReadTaskRankListFragment, the task's members ranked (ReadTaskDetailFragment:308). */
    public static Intent getReadTaskResultIntent(Context context, String msgId, Object groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ReadTaskRankListFragment");
        intent.putExtra("msg_id", msgId);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens ConsumptionRecordFragment (PraxisAnswerFragment:1437). */
    public static Intent getRecordAudioIntent(Context context, String paperId, String audioPath) {
        Intent intent = page(context, "cn.soldalix.architecture.user_base_info.ConsumptionRecordFragment");
        intent.putExtra("paper_id", paperId);
        intent.putExtra("audio_path", audioPath);
        return intent;
    }

    /** Opens SelectImagesForRecordingFragment (SelectImagesForRecordingFragment:47). */
    public static Intent getRecordingIntent(Context context, Object arguments, ArrayList<String> list) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectImagesForRecordingFragment.class);
        put(intent, "arguments", arguments);
        intent.putExtra("list", list);
        return intent;
    }

    /** Opens SelectCategoryFragment (AddCrmContactV1Fragment:310). */
    public static Intent getSelectCategoryIntent(Context context, String id, String groupName, boolean arg3, int titleRes, String arg5) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectCategoryFragment");
        intent.putExtra("id", id);
        intent.putExtra("group_name", groupName);
        intent.putExtra("arg3", arg3);
        intent.putExtra("title", context.getString(titleRes));
        intent.putExtra("arg5", arg5);
        return intent;
    }

    /** Opens SelectCategoryFragment (StudentRecordFragment:373). */
    public static Intent getSelectCategoryIntent(Context context, String arg1, Object arg2, String arg3, String contactId, String contactName, int arg6) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectCategoryFragment");
        intent.putExtra("arg1", arg1);
        put(intent, "arg2", arg2);
        intent.putExtra("arg3", arg3);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens ChildrenSelectFragment (AddCrmContactFragment:280). */
    public static Intent getSelectChannelIntent(Context context, String groupNumber, int arg2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens SelectCrmClientFragment (AddCrmContactFragment:282). */
    public static Intent getSelectClientIntent(Context context, String groupNumber, String groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.SelectCrmClientFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens ChildrenSelectFragment (SettingExecuterFragment:231). */
    public static Intent getSelectExecuterIntent(Context context, int type, String id, String groupId, String groupNumber, Object gradeName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "grade_name", gradeName);
        return intent;
    }

    /** Opens ApplyJoinClassFragment (NotificationHelper:1294). */
    public static Intent getSemiOpenApplyIntent(Context context, String groupId, String userId, boolean arg3) {
        Intent intent = page(context, "cn.soldalix.groups.extend.school.ui.applyjoin.ApplyJoinClassFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_id", userId);
        intent.putExtra("arg3", arg3);
        return intent;
    }

    /** Opens PraxisSortResultFragment (PraxisAnswerFragment:545). */
    public static Intent getTaskPraxisResultIntent(Context context, String msgId, String groupNumber, String taskId, String bookId, String bookName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PraxisSortResultFragment");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("task_id", taskId);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", bookName);
        return intent;
    }

    /** Opens TeacherFragment (TeacherBaseInfoFragment:231, TeacherBaseInfoFragment:235). */
    public static Intent getTeacherPositionIntent(Context context, int arg1) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.TeacherFragment.class);
        intent.putExtra("arg1", arg1);
        return intent;
    }

    /** Opens AboutAppFragment (AppIntentHelper:18). */
    public static Intent getType2AppIntent(Context context, String groupId, String appId, String url, String type, String appType, boolean arg6) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("app_id", appId);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("app_type", appType);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens AboutAppFragment (AppIntentHelper:16). */
    public static Intent getType5AppIntent(Context context, String groupId, String appId, String url, String type, String appType) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("app_id", appId);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("app_type", appType);
        return intent;
    }

    /** Opens SchoolAppCenterFragment (CardMessageListFragment:606, CardMessageListFragment:1102). */
    public static Intent groupAppsIntent(Context context, Object groupId, Object groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolAppCenterFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens SearchGroupAuthFragment (SearchGroupAuthFragment:107). */
    public static Intent groupAuthIntent(Context context, String groupId, String groupNumber, String groupName, int selectType, Object info) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SearchGroupAuthFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("select_type", selectType);
        put(intent, "info", info);
        return intent;
    }

    /** Opens GroupInfoFragment (CardMessageListFragment:1654). */
    public static Intent groupDetailIntent(Context context, Object groupNumber, Object groupName, String id) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("id", id);
        return intent;
    }

    /** Opens GroupManagersFragment (CourseInfoDetailFragment:246, GroupInfoLayout:327). */
    public static Intent groupManagers(Context context, Object groupId, Object groupNumber, Object groupName, Object groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupManagersFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "group_type", groupType);
        return intent;
    }

    /** Opens QrCodeDetailFragment (CourseInfoDetailFragment:381). */
    public static Intent groupQrCode(Context context, String groupNumber, Object CONTENT_URI) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.QrCodeDetailFragment");
        intent.putExtra("group_number", groupNumber);
        put(intent, "content_uri", CONTENT_URI);
        return intent;
    }

    /** Opens SettingsFragment (GroupInfoLayout:409). */
    public static Intent groupSettings(Context context, Object groupId, String groupNumber, String arg3, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SettingsFragment.class);
        put(intent, "group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens GroupMembersFragment (CardMessageListFragment:3983). */
    public static Intent membersIntent(Context context, Object groupId, Object groupNumber, Object groupName, Object groupType, Object groupOnline) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.GroupMembersFragment.class);
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "group_type", groupType);
        put(intent, "group_online", groupOnline);
        return intent;
    }

    /** Opens AddMembersFragment (GroupBaseInfoFragment:1001). */
    public static Intent newAddMembersIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, ArrayList<String> existedMembers) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddMembersFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("filter_ids", existedMembers);
        return intent;
    }

    /** Opens SelectAgainAnswerFragment (BaseMessageFragment:2533). */
    public static Intent newAgainAnswerIntent(Context context, String groupId, String classId, String groupNumber, String groupType, Object msgId, Object type) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectAgainAnswerFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("class_id", classId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        put(intent, "msg_id", msgId);
        put(intent, "message_type", type);
        intent.putExtra("multi_select", true);
        return intent;
    }

    /** Opens ChildrenSelectFragment (PublishProjectFragment:434). */
    public static Intent newAgentSelectIntent(Context context, Object groupNumber, int arg2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        put(intent, "group_number", groupNumber);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /**
     * Opens GalleryFragment, the group's album (ChatEntryRouter:391): its search options as the
     * files entry beside it builds them, and the group for the timeline tab.
     */
    public static Intent newAlbumListIntent(Context context, String ownerId, String groupId, String userRole, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GalleryFragment");
        intent.putExtra("options", new cn.soldalix.groups.ui.fragment.LaunchParams.SearchParams(ownerId, groupId, groupType, userRole).toJson());
        intent.putExtra("group_id", ownerId);
        intent.putExtra("group_number", groupId);
        return intent;
    }

    /** Opens SchoolAppCenterFragment (GroupBaseInfoFragment:1013, ChatEntryRouter:473). */
    public static Intent newAppCenterIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolAppCenterFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens AboutAppFragment (GroupBaseInfoFragment:1251). */
    public static Intent newAppEditIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, Object type) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        put(intent, "type", type);
        return intent;
    }

    /** Opens AboutAppFragment (GroupBaseInfoFragment:454, GroupBaseInfoFragment:1062, GroupBaseInfoFragment:1218). */
    public static Intent newAppIntent(Context context, Object title, String groupName, String groupId, Object type, String groupNumber, String groupType) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        put(intent, "title", title);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        put(intent, "type", type);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens AboutAppFragment (GroupBaseInfoFragment:1263). */
    public static Intent newAppManageIntent(Context context, Object title, String groupName, String groupId, Object type, String groupNumber, String groupType) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        put(intent, "title", title);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        put(intent, "type", type);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens WebPageFragment (ChatEntryRouter:839). */
    public static Intent newAppMessageIntent(Context context, String ownerId, String groupId, String userRole, String groupType, String itemCode) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.WebPageFragment.class);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_role", userRole);
        intent.putExtra("group_type", groupType);
        intent.putExtra("item_code", itemCode);
        return intent;
    }

    /** Opens AboutAppFragment (GroupBaseInfoFragment:1238). */
    public static Intent newAppMessagesIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, Object type, Object title) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        put(intent, "type", type);
        put(intent, "title", title);
        return intent;
    }

    /** Opens WebPageFragment (ChatEntryRouter:616). */
    public static Intent newAppPageIntent(Context context, String ownerId, String groupId, String userRole, String groupType, String itemCode, String itemName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.WebPageFragment.class);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_role", userRole);
        intent.putExtra("group_type", groupType);
        intent.putExtra("item_code", itemCode);
        intent.putExtra("item_name", itemName);
        return intent;
    }

    /** Opens AboutAppFragment (GroupBaseInfoFragment:1254). */
    public static Intent newAppPublishIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, Object type) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        put(intent, "type", type);
        return intent;
    }

    /** Opens AboutAppFragment (SearchInGroupNewStyleFragment:281). */
    public static Intent newAppRecordIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens ApprovalCommendFragment (BaseMessageFragment:1952). */
    public static Intent newApprovalIntent(Context context, String groupNumber, String msgId, String msgType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.approval.ApprovalCommendFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", msgType);
        return intent;
    }

    /** Opens the groups' ApprovalPersonFragment, the default approvers of a category (ApprovalPersonManagerFragment:140). */
    public static Intent newApprovalPersonIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String categoryId, Object name, String type, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ApprovalPersonFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("category_id", categoryId);
        put(intent, "sub_title", name);
        intent.putExtra("type", type);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens GroupInfoFragment (GroupBaseInfoFragment:632, GroupBaseInfoFragment:943). */
    public static Intent newArchiveGroupInfoIntent(Context context, String groupId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens EvaluateResultFragment (BaseMessageFragment:1546). */
    public static Intent newAssessIntent(Context context, Object msgId, Object groupId, Object title, Object arg4) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EvaluateResultFragment");
        put(intent, "msg_id", msgId);
        put(intent, "group_id", groupId);
        put(intent, "title", title);
        put(intent, "arg4", arg4);
        return intent;
    }

    /** Opens CardListFragment (BaseMessageFragment:3226). */
    public static Intent newAssignListIntent(Context context, Object message, String itemId, String groupId, String classId, String groupType, Object deadline) {
        Intent intent = page(context, "app.card.CardListFragment");
        put(intent, "message", message);
        intent.putExtra("item_id", itemId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("class_id", classId);
        intent.putExtra("group_type", groupType);
        put(intent, "deadline", deadline);
        return intent;
    }

    /** Opens AttendanceRemarkFragment (GroupBaseInfoFragment:1191). */
    public static Intent newAttendanceIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AttendanceRemarkFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens AuditClassInfoFragment (NotifyListFragment:398). */
    public static Intent newAuditIntent(Context context, String groupNumber, Object fromUserId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AuditClassInfoFragment");
        intent.putExtra("group_number", groupNumber);
        put(intent, "from_user_id", fromUserId);
        return intent;
    }

    /** Opens PublishBookCommentFragment, where a comment on the book is written (BookCommentListFragment:401). */
    public static Intent newBookCommentIntent(Context context, String bookId, String bookName, String groupId, Object groupNumber, Object groupName, Object groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PublishBookCommentFragment");
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", bookName);
        intent.putExtra("group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "group_type", groupType);
        return intent;
    }

    /** Opens AlmsBookDetailFragment (ScanISBNBookInfoFragment:116, ScanISBNFragment:77, ScanISBNFragment:109). */
    public static Intent newBookDetailIntent(Context context, Object json, Object messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AlmsBookDetailFragment.class);
        put(intent, "text", json);
        put(intent, "message_type", messageType);
        return intent;
    }

    /** Opens ScanISBNBookInfoFragment (ScanISBNFragment:79, ScanISBNFragment:111). */
    public static Intent newBookInfoIntent(Context context, Object json, String groupId, Object groupNumber, Object groupName, Object messageType) {
        Intent intent = page(context, "cn.soldalix.architecture.scancode.ScanISBNBookInfoFragment");
        put(intent, "text", json);
        intent.putExtra("group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "message_type", messageType);
        return intent;
    }

    /**
     * Opens ScanISBNFragment (BookAccessFragment:42, BookAccessFragment:56): the library's ISBN scanner
     * for the group, as its scrap row opens ScanBookScrapFragment.
     */
    public static Intent newBookIntent(Context context, String groupId, String groupNumber, String groupName, String messageType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.scancode.ScanISBNFragment.class);
        intent.putExtra("scan_result", true);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens CategoryFragment (HomeworkAppSettingFragment:35). */
    public static Intent newCategoryIntent(Context context, String groupNumber, Object category) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CategoryFragment");
        intent.putExtra("group_number", groupNumber);
        put(intent, "category", category);
        return intent;
    }

    /** Opens SelectCategoryFragment (ClientStageView:130). */
    public static Intent newCategorySelectIntent(Context context, String groupId, String categoryId, String categoryName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectCategoryFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    /** Opens SelectCategoryFragment (PublishStyleFragment:132). */
    public static Intent newCategorySelectIntent(Context context, ArrayList<String> list, Object groupNumber, boolean arg3, int titleRes, String roleTypeId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectCategoryFragment");
        intent.putExtra("list", list);
        put(intent, "group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        intent.putExtra("title", context.getString(titleRes));
        intent.putExtra("role_type_id", roleTypeId);
        return intent;
    }

    /** Opens CrmCategorySelectFragment (CreateCrmClientFragment:753, CreateCrmClientFragment:777). */
    public static Intent newChoiceIntent(Context context, String parentGroupNumber, int arg2) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.CrmCategorySelectFragment");
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens SchoolAppCenterFragment (ChatEntryRouter:469). */
    public static Intent newClassAppCenterIntent(Context context, String ownerId, String groupId, String groupType, String userRole) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolAppCenterFragment");
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("user_role", userRole);
        return intent;
    }

    /** Opens ClassGroupMemberFragment (GroupBaseInfoFragment:961, ChatEntryRouter:399, ChatEntryRouter:600). */
    public static Intent newClassGroupIntent(Context context, String groupNumber, String groupId, String groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ClassGroupMemberFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens ClassRatingFragment (GroupBaseInfoFragment:978, ChatEntryRouter:420). */
    public static Intent newClassRatingIntent(Context context, String groupId, String groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ClassRatingFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens GroupMembersFragment (ChatEntryRouter:459). */
    public static Intent newClassmatesIntent(Context context, String ownerId, String groupId, String userRole, String groupType, ArrayList<String> ids) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.GroupMembersFragment.class);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_role", userRole);
        intent.putExtra("group_type", groupType);
        intent.putExtra("ids", ids);
        return intent;
    }

    /** Opens ClientInfoFragment (ChatEntryRouter:395). */
    public static Intent newClientContactIntent(Context context, String ownerId, String groupId, String userRole) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_role", userRole);
        return intent;
    }

    /** Opens ClientInfoFragment (GroupBaseInfoFragment:957). */
    public static Intent newClientContactsIntent(Context context, String groupId, String groupNumber, String groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens SelectCrmClientFragment (PublishProjectFragment:420). */
    public static Intent newClientSelectIntent(Context context, Object groupNumber, Object groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.SelectCrmClientFragment");
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens SelectColumnFragment (AddCourseGroupFragment:387, AddCourseGroupFragment:724). */
    public static Intent newColumnSelectIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.SelectColumnFragment");
    }

    /** Opens SchoolAppCenterFragment (ChatEntryRouter:745). */
    public static Intent newCompositeIntent(Context context, String ownerId, String groupId, String userRole, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolAppCenterFragment");
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_role", userRole);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens AddCrmContactV1Fragment, a contact of a client being made (CreateCrmClientFragment:757, CreateCrmClientFragment:773). */
    public static Intent newContactEditIntent(Context context, String parentGroupNumber, String parentGroupName, String messageType, String clientId, String clientName, String json, boolean isEdit) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.AddCrmContactV1Fragment");
        intent.putExtra("group_number", parentGroupNumber);
        intent.putExtra("group_name", parentGroupName);
        intent.putExtra("message_type", messageType);
        put(intent, "clientId", clientId);
        put(intent, "clientName", clientName);
        put(intent, "text", json);
        intent.putExtra("IS_EDIT", isEdit);
        return intent;
    }

    /** Opens AddCrmContactV1Fragment, a client's contact (ClientInfoFragment:633, ClientInfoFragment:682). */
    public static Intent newContactInfoIntent(Context context, String parentGroupNumber, Object groupName, String messageType, String clientId, Object clientName, String json, boolean isEdit) {
        return newContactEditIntent(context, parentGroupNumber, (String) groupName, messageType, clientId, (String) clientName, json, isEdit);
    }

    /** Opens SelectLocalContactsGroupFragment (AddMembersFragment:171). */
    public static Intent newContactsIntent(Context context, String groupNumber, String groupName, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectLocalContactsGroupFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens AddCourseFragment (BaseMessageFragment:2576). */
    public static Intent newCourseCardMoveIntent(Context context, String groupNumber, String classId, String arg3, Object type, String arg5, String arg6) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("class_id", classId);
        intent.putExtra("arg3", arg3);
        put(intent, "type", type);
        intent.putExtra("arg5", arg5);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens AddCourseFragment (NotifyListFragment:408, NotifyListFragment:417). */
    public static Intent newCourseIntent(Context context, String applyId, Object fromUserId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
        intent.putExtra("apply_id", applyId);
        put(intent, "from_user_id", fromUserId);
        return intent;
    }

    /** Opens AddCourseFragment (GroupBaseInfoFragment:982). */
    public static Intent newCourseIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens AddCourseFragment (ChatEntryRouter:436). */
    public static Intent newCourseManageIntent(Context context, String ownerId, String groupId, String userRole, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_role", userRole);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /**
     * Opens the CRM app's (1046) project search, SearchCrmProjectFragment (ChatEntryRouter:1177, whose
     * ownerId, groupId, userRole are the group's id, number and name, as its SearchParams take them).
     */
    public static Intent newCrmIntent(Context context, String ownerId, String groupId, String userRole, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.crm.project.SearchCrmProjectFragment.class);
        intent.putExtra("options", new cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions(ownerId, groupId, groupType, userRole).toJson());
        return intent;
    }

    /** Opens CrmSelectProductFragment (CrmCategorySelectFragment:164). */
    public static Intent newCrmProductListIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String id, Object name) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.crm.productedit.CrmSelectProductFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("id", id);
        put(intent, "name", name);
        return intent;
    }

    /** Opens CustomFieldEditFragment (ClientStageView:139). */
    public static Intent newCustomFieldEditIntent(Context context, String groupId, Object mId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CustomFieldEditFragment");
        intent.putExtra("group_number", groupId);
        put(intent, "category_id", mId);
        return intent;
    }

    /** Opens FileChooseDocumentFragment (GroupBaseInfoFragment:1128). */
    public static Intent newDocumentsIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String arg5) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.FileChooseDocumentFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("arg5", arg5);
        return intent;
    }

    /** Opens EditSingleTextFragment (PublishAttendanceBaseFragment:841: its remark, with EditSingleText's extras). */
    public static Intent newEditIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EditSingleTextFragment.class);
    }

    /** Opens EditSingleTextFragment (AddEvaluateStageFragment:426). */
    public static Intent newEditTextIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EditSingleTextFragment.class);
    }

    /** Opens EvaluateCategoryFragment (GroupBaseInfoFragment:971, GroupBaseInfoFragment:974, ChatEntryRouter:412). */
    public static Intent newEvaluateIntent(Context context, Object currentUserId, Object groupName, String groupId, String groupNumber, String groupName2) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EvaluateCategoryFragment.class);
        put(intent, "current_user_id", currentUserId);
        put(intent, "group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name_2", groupName2);
        return intent;
    }

    /** Opens EvaluateCategoryFragment (CorrectScoreFragment:281). */
    public static Intent newEvaluateMedalsIntent(Context context, String groupId, String groupName, String groupNumber, List groupRelations) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EvaluateCategoryFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_relations", groupRelations);
        return intent;
    }

    /** Opens TemplateEvaResultFragment (TemplateDetailFragment:156). */
    public static Intent newEvaluationResultsIntent(Context context, String json) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.TemplateEvaResultFragment.class);
        intent.putExtra("text", json);
        return intent;
    }

    /** Opens TemplateEvaResultFragment (TemplateDetailFragment:152). */
    public static Intent newEvaluationSubjectsIntent(Context context, String evaluationSubjectJson) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.TemplateEvaResultFragment.class);
        intent.putExtra("text", evaluationSubjectJson);
        return intent;
    }

    /** Opens SignatureFeedbackFragment (BaseMessageFragment:3021). */
    public static Intent newFeedbackIntent(Context context, String messageId, String messageGroup, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SignatureFeedbackFragment");
        intent.putExtra("msg_id", messageId);
        intent.putExtra("message_group", messageGroup);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens SelectGroupsToForwardFragment (BaseMessageFragment:2460). */
    public static Intent newForwardIntent(Context context, String messageItemId, String groupNumber, Object messageUri) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectGroupsToForwardFragment");
        intent.putExtra("message_item_id", messageItemId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "message_uri", messageUri);
        return intent;
    }

    /** Opens AboutAppFragment (GroupBaseInfoFragment:1058). */
    public static Intent newGroupAppIntent(Context context, String groupId, String groupNumber, String groupType, String groupName) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens GroupInfoFragment (AddCourseGroupFragment:689). */
    public static Intent newGroupAttributeIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
    }

    /** Opens GroupInfoFragment (SearchInGroupNewStyleFragment:191). */
    public static Intent newGroupDetailByNameIntent(Context context, String groupId, String groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens GroupInfoFragment (SearchInGroupNewStyleFragment:196). */
    public static Intent newGroupDetailIntent(Context context, String groupId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens GroupInfoFragment (PublishProjectFragment:251). */
    public static Intent newGroupDetailIntent(Context context, String id, Object groupId, Object groupName, Object groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("id", id);
        put(intent, "group_id", groupId);
        put(intent, "group_name", groupName);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens GroupInfoFragment (SearchInGroupNewStyleFragment:184). */
    public static Intent newGroupDetailIntentWithType(Context context, String groupId, String groupNumber, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens GroupInfoFragment (GroupBaseInfoFragment:638, GroupBaseInfoFragment:949). */
    public static Intent newGroupInfoIntent(Context context, String groupId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens GroupInfoFragment (CrmProjectDetailFragment:97, CrmProjectDetailFragment:166, BaseMessageFragment:1392). */
    public static Intent newGroupIntent(Context context, String id, Object groupId, Object groupName, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("id", id);
        put(intent, "group_id", groupId);
        put(intent, "group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens GroupInfoFragment (SearchInGroupNewStyleFragment:260). */
    public static Intent newGroupOverviewIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, boolean groupOnline) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_online", groupOnline);
        return intent;
    }

    /** Opens GroupInfoFragment (SearchInGroupNewStyleFragment:193). */
    public static Intent newGroupProfileIntent(Context context, String groupId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens ConsumptionRecordFragment (ChatEntryRouter:480). */
    public static Intent newGroupRecordIntent(Context context, String groupId, String userRole, String groupType) {
        Intent intent = page(context, "cn.soldalix.architecture.user_base_info.ConsumptionRecordFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_role", userRole);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens SelectCommendGroupFragment (ClientInfoFragment:673, ClientInfoFragment:689). */
    public static Intent newGroupSelectIntent(Context context, String parentGroupNumber, int arg2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectCommendGroupFragment");
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens GroupInfoFragment (ChatEntryRouter:700). */
    public static Intent newGroupSmsIntent(Context context, Object appName, String groupId, String userRole) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        put(intent, "app_name", appName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_role", userRole);
        return intent;
    }

    /** Opens GroupInfoFragment (SearchInGroupNewStyleFragment:273). */
    public static Intent newGroupStatisticsIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens ArticleDetailFragment (BaseMessageFragment:1256). */
    public static Intent newGrowthDetailIntent(Context context, String groupNumber, Object msgId, boolean arg3, Object fromUserName, Object fromUserAvatar, Object categoryName, Object messageCategory, String classId, String groupId, String groupType, String preview, String arg12) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        intent.putExtra("group_number", groupNumber);
        put(intent, "msg_id", msgId);
        intent.putExtra("arg3", arg3);
        put(intent, "from_user_name", fromUserName);
        put(intent, "from_user_avatar", fromUserAvatar);
        put(intent, "category_name", categoryName);
        put(intent, "message_category", messageCategory);
        intent.putExtra("class_id", classId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("preview", preview);
        intent.putExtra("arg12", arg12);
        return intent;
    }

    /** Opens ImgTextHomeworkMessageDetailFragment, a homework's answer page (BaseMessageFragment:3264, BaseMessageFragment:3316). */
    public static Intent newHomeworkSubmitIntent(Context context, String schoolId, Object groupNumber, String groupType, String classId, Object messageId) {
        Intent intent = page(context, "app.homework.ImgTextHomeworkMessageDetailFragment");
        intent.putExtra("group_id", schoolId);
        put(intent, "group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("class_id", classId);
        put(intent, "msg_id", messageId);
        return intent;
    }

    /** Opens CorrectScoreFragment (PraxisImgCorrectFragment:403). */
    public static Intent newImageCorrectIntent(Context context, String path) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, app.homework.CorrectScoreFragment.class);
        intent.putExtra("path", path);
        return intent;
    }

    /** Opens SelectImagesFragment (GroupBaseInfoFragment:932). */
    public static Intent newImagesIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectImagesFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens ApplyJoinClassFragment (AddMembersFragment:178). */
    public static Intent newJoinApplyIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.extend.school.ui.applyjoin.ApplyJoinClassFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens AddCourseFragment (AddCourseFragment:244). */
    public static Intent newJoinCourseIntent(Context context, String id, String arg2) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddCourseFragment.class);
        intent.putExtra("category_id", id);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens CategoryFragment (PublishTeacherLeaveFragment:1227, PublishTeacherLeaveFragment:1230). */
    public static Intent newLeaveCategoryIntent(Context context, Object categoryId, String categoryName, Object messageType, Object groupId, Object groupNumber, Object groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CategoryFragment");
        put(intent, "category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        put(intent, "message_type", messageType);
        // The page lists the categories of this type: the leave types a group keeps (type 36).
        intent.putExtra("category_type", "36");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens AboutAppFragment (GroupBaseInfoFragment:1098). */
    public static Intent newManagerAppIntent(Context context, Object title, String groupNumber, String groupName) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        put(intent, "title", title);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens AppManagersFragment (ClientInfoFragment:526). */
    public static Intent newManagersIntent(Context context, String groupId, String groupNumber, Object groupName, Object type) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AppManagersFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_name", groupName);
        put(intent, "group_type", type);
        return intent;
    }

    /** Opens GroupBaseInfoFragment (GroupInfoFragment:213). */
    public static Intent newMemberBaseInfoIntent(Context context, Object currentUserId, Object groupName, String arg3, String enabled) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupBaseInfoFragment");
        put(intent, "current_user_id", currentUserId);
        put(intent, "group_name", groupName);
        intent.putExtra("arg3", arg3);
        intent.putExtra("enabled", enabled);
        return intent;
    }

    /** Opens PersonSpaceFragment (CourseSummaryFragment:271). */
    public static Intent newMemberInfoIntent(Context context, Object userId2, String groupNumber, Object groupName, boolean arg4) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PersonSpaceFragment");
        put(intent, "contact_id", userId2);
        intent.putExtra("group_number", groupNumber);
        put(intent, "group_name", groupName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens PersonSpaceFragment (ChatEntryRouter:369). */
    public static Intent newMemberInfoIntent(Context context, Object userId, String groupId, String ownerId, String userRole, Object groupName, Object avatar, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PersonSpaceFragment");
        put(intent, "contact_id", userId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("user_role", userRole);
        put(intent, "group_name", groupName);
        put(intent, "avatar", avatar);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens ReadMemberFragment (VShowChildView:127). */
    public static Intent newMemberIntent(Context context, String recordId, Object groupId, Object personId, Object groupName, Object userType, String sourceType, Class<? extends Fragment> page) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, page);
        intent.putExtra("record_id", recordId);
        put(intent, "group_id", groupId);
        put(intent, "person_id", personId);
        put(intent, "group_name", groupName);
        put(intent, "user_type", userType);
        intent.putExtra("source_type", sourceType);
        return intent;
    }

    /** Opens SelectGroupMembersFragment (PublishStyleFragment:223). */
    public static Intent newMemberSelectIntent(Context context, Object groupNumber, String roleType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment.class);
        put(intent, "group_number", groupNumber);
        intent.putExtra("role_type", roleType);
        return intent;
    }

    /** Opens ReadMemberFragment (SearchInGroupNewStyleFragment:269). */
    public static Intent newMemberStatisticsIntent(Context context, String groupId, String groupNumber, String groupType, String groupName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ReadMemberFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens ViewMessageFragment (BaseMessageFragment:1187). */
    public static Intent newMessageDetailIntent(Context context, Object msgId, Object groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ViewMessageFragment.class);
        put(intent, "msg_id", msgId);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens CardMessageListFragment (GroupBaseInfoFragment:816). */
    public static Intent newMessageListIntent(Context context, Object searchParams) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.CardMessageListFragment.class);
        put(intent, "search_params", searchParams);
        return intent;
    }

    /** Opens ClientInfoFragment (GroupBaseInfoFragment:925). */
    public static Intent newMyInfoIntent(Context context, String userId, String groupNumber, String groupId, String groupName, Object groupName2, Object role, String groupType) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        intent.putExtra("user_id", userId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        put(intent, "group_name_2", groupName2);
        put(intent, "role", role);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens EditNoticeFragment (BaseMessageFragment:2555). */
    public static Intent newNoticeEditIntent(Context context, String json, Object msgId, String groupNumber, String classId) {
        Intent intent = page(context, "cn.soldalix.architecture.comm.EditNoticeFragment");
        intent.putExtra("json", json);
        put(intent, "msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("class_id", classId);
        return intent;
    }

    /** Opens EditNoticeFragment (GroupBaseInfoFragment:1133). */
    public static Intent newNoticeIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String arg5) {
        Intent intent = page(context, "cn.soldalix.architecture.comm.EditNoticeFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("arg5", arg5);
        return intent;
    }

    /** Opens AddOptionFragment (SelectQuestionFragment:218, SelectQuestionFragment:222). */
    public static Intent newOptionQuestionIntent(Context context, String arg1, String value) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddOptionFragment");
        intent.putExtra("arg1", arg1);
        intent.putExtra("value", value);
        return intent;
    }

    /** Opens CardListFragment (GroupBaseInfoFragment:1124). */
    public static Intent newPersonalListIntent(Context context, String groupId, String groupNumber, String groupName, Object title) {
        Intent intent = page(context, "app.card.CardListFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        put(intent, "title", title);
        return intent;
    }

    /** Opens PreListenAccompanimentFragment, the media's pre-listen (SelectAccompanimentFragment:136). */
    public static Intent newPlayMusicIntent(Context context, String json) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PreListenAccompanimentFragment.class);
        intent.putExtra("text", json);
        return intent;
    }

    /** Opens PraxisImgCorrectFragment (PraxisRankFragment:192). */
    public static Intent newPraxisCorrectIntent(Context context, String msgId, Object userId, Object groupName, boolean isAudit) {
        Intent intent = page(context, "app.homework.PraxisImgCorrectFragment");
        intent.putExtra("msg_id", msgId);
        put(intent, "userId", userId);
        put(intent, "group_name", groupName);
        intent.putExtra("is_audit", isAudit);
        return intent;
    }

    /** Opens PraxisDetailFragment (PraxisRankFragment:201). */
    public static Intent newPraxisDetailIntent(Context context, String msgId, Object userId, Object groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PraxisDetailFragment");
        intent.putExtra("msg_id", msgId);
        put(intent, "user_id", userId);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens PaymentDetailFragment (BaseMessageFragment:3867). */
    public static Intent newPriceIntent(Context context, String businessId, Object price) {
        Intent intent = page(context, "app.publish.payment.PaymentDetailFragment");
        intent.putExtra("business_id", businessId);
        put(intent, "price", price);
        return intent;
    }

    /** Opens ProjectMoneyPredictFragment (PublishProjectFragment:148). */
    public static Intent newProjectMoneyIntent(Context context, Object groupNumber, String json, String title) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ProjectMoneyPredictFragment");
        put(intent, "group_number", groupNumber);
        intent.putExtra("text", json);
        intent.putExtra("title", title);
        return intent;
    }

    /** Opens PublishMessageFragment (ChatEntryRouter:836). */
    public static Intent newPublishIntent(Context context, String ownerId, String groupId, String userRole, String groupType, String itemCode) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PublishMessageFragment.class);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_role", userRole);
        intent.putExtra("group_type", groupType);
        intent.putExtra("item_code", itemCode);
        return intent;
    }

    /** Opens PublishReadTaskFragment (BaseMessageFragment:1697). */
    public static Intent newPublishReadIntent(Context context, String msgGroupId, String groupId, String groupType, String groupClassId, Object msgId, Object publishScope, Uri table) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PublishReadTaskFragment");
        intent.putExtra("msg_group_id", msgGroupId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_class_id", groupClassId);
        put(intent, "msg_id", msgId);
        put(intent, "publish_scope", publishScope);
        intent.putExtra("table", table);
        return intent;
    }

    /** Opens AddQuestionFragment (SelectQuestionFragment:238). */
    public static Intent newQuestionIntent(Context context, String value) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddQuestionFragment");
        intent.putExtra("value", value);
        return intent;
    }

    /** Opens QuestionnaireAnswerResultFragment, which reads the "title" the answer page adds (QuestionnaireAnswerFragment:431). */
    public static Intent newQuestionnaireResultIntent(Context context, String groupNumber, String groupName, String msgId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.QuestionnaireAnswerResultFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /** Opens ReadInfoDetailFragment (BaseMessageFragment:1785). */
    public static Intent newReadDetailIntent(Context context, Object groupId, String msgId, Object classId, Object groupType, Object userId, String arg6) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ReadInfoDetailFragment");
        put(intent, "group_id", groupId);
        intent.putExtra("msg_id", msgId);
        put(intent, "class_id", classId);
        put(intent, "group_type", groupType);
        put(intent, "user_id", userId);
        intent.putExtra("arg6", arg6);
        return intent;
    }

    /** Opens PraxisFragment (ReadTaskCompletedFragment:41). */
    public static Intent newReadPraxisIntent(Context context, String groupNumber, String taskId, String arg3, String taskId2, String bookId, String bookName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.PraxisFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("task_id", taskId);
        intent.putExtra("arg3", arg3);
        intent.putExtra("task_id_2", taskId2);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", bookName);
        return intent;
    }

    /** Opens NoticeReadFragment (BaseMessageFragment:1689). */
    public static Intent newReadStatusIntent(Context context, String groupId, String msgId, String senderId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.NoticeReadFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("sender_id", senderId);
        return intent;
    }

    /** Opens CardListFragment (BaseMessageFragment:3400). */
    public static Intent newRecitationListIntent(Context context, Object builder) {
        Intent intent = page(context, "app.card.CardListFragment");
        put(intent, "builder", builder);
        return intent;
    }

    /** Opens PublishReciteFragment (BaseMessageFragment:3391). */
    public static Intent newReciteIntent(Context context, String itemId, String groupId, String groupType, String classId, Object msgId, Object type, Object fromUserId, String chapterText, Object userId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, app.message.recitation.PublishReciteFragment.class);
        intent.putExtra("item_id", itemId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("class_id", classId);
        put(intent, "msg_id", msgId);
        put(intent, "type", type);
        put(intent, "from_user_id", fromUserId);
        intent.putExtra("chapter_info_text", chapterText);
        put(intent, "user_id", userId);
        return intent;
    }

    /** Opens RecommendToSchoolFragment (BaseMessageFragment:2478). */
    public static Intent newRecommendIntent(Context context, String messageItemId, String groupRole) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.RecommendToSchoolFragment");
        intent.putExtra("msg_id", messageItemId);
        intent.putExtra("group_role", groupRole);
        return intent;
    }

    /** Opens AboutAppFragment (GroupBaseInfoFragment:451, GroupBaseInfoFragment:1268). */
    public static Intent newRecordAppIntent(Context context, Object title, String groupName, String groupId, Object type, String groupNumber, String groupType) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        put(intent, "title", title);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        put(intent, "type", type);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens SelectLoginRegionFragment (ClientStageView:127). */
    public static Intent newRegionSelectIntent(Context context, String arg1, String arg2, Object arg3) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectLoginRegionFragment.class);
        intent.putExtra("arg1", arg1);
        intent.putExtra("arg2", arg2);
        put(intent, "arg3", arg3);
        return intent;
    }

    /** Opens EditSingleTextFragment (BaseMessageFragment:2103). */
    public static Intent newRejectIntent(Context context, Object groupNumber, Object msgId, String text) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.EditSingleTextFragment.class);
        put(intent, "group_number", groupNumber);
        put(intent, "msg_id", msgId);
        intent.putExtra("text", text);
        return intent;
    }

    /** Opens SignInHistoryFragment (ChatEntryRouter:1080). */
    public static Intent newRelationHistoryIntent(Context context, Object searchParams) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SignInHistoryFragment");
        put(intent, "search_params", searchParams);
        return intent;
    }

    /** Opens EditInterestFragment (BaseMessageFragment:2559). */
    public static Intent newRelayEditIntent(Context context, String groupId, String groupNumber, String classId, String groupType, String mt, Object relationId, Object msgId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditInterestFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("class_id", classId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("mt", mt);
        put(intent, "relation_id", relationId);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens ClassReportFragment (BaseMessageFragment:2401). */
    public static Intent newReportIntent(Context context, String messageItemId, String arg2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ClassReportFragment");
        intent.putExtra("message_item_id", messageItemId);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens ClassReportFragment (CommonReportsContainerFragment:514). */
    public static Intent newReportIntent(Context context, String groupId, String groupName, String groupNumber, String messageType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ClassReportFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens EditInterestFragment (BaseMessageFragment:2557, BaseMessageFragment:3785). */
    public static Intent newResearchEditIntent(Context context, Object messageItemId, Object type, Object groupId, Object groupNumber, Object classId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.EditInterestFragment");
        put(intent, "message_item_id", messageItemId);
        put(intent, "type", type);
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "class_id", classId);
        return intent;
    }

    /** Opens AddTeacherEductionBgFragment (TeacherResumeBaseInfoFragment:164, TeacherResumeBaseInfoFragment:167, TeacherResumeBaseInfoFragment:205). */
    public static Intent newResumeIntent(Context context, int selectType, String json) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddTeacherEductionBgFragment");
        intent.putExtra("select_type", selectType);
        intent.putExtra("text", json);
        return intent;
    }

    /** Opens QrCodeScanFragment (MeetingDetailFragment:230, VCardFragment:87). */
    public static Intent newScanIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.scan.QrCodeScanFragment.class);
    }

    /** The library's ISBN scanner for a book search (BookSearchFragment:109), as newBookIntent. */
    public static Intent newScanIntent(Context context, String groupId2, String groupNumber, String groupName, String messageType) {
        return newBookIntent(context, groupId2, groupNumber, groupName, messageType);
    }

    /** Opens SchoolAppCenterFragment (GroupBaseInfoFragment:1009). */
    public static Intent newSchoolAppCenterIntent(Context context, String groupId, String groupNumber, String groupType, String groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolAppCenterFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens SchoolPersonInfoFragment (GroupBaseInfoFragment:634, GroupBaseInfoFragment:945). */
    public static Intent newSchoolInfoIntent(Context context, String groupId, String groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolPersonInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens AddQuestionFragment (SelectQuestionFragment:234). */
    public static Intent newScoreQuestionIntent(Context context, String value) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddQuestionFragment");
        intent.putExtra("value", value);
        return intent;
    }

    /** Opens AboutAppFragment (GroupBaseInfoFragment:1118). */
    public static Intent newSearchAppIntent(Context context, Object searchParams) {
        Intent intent = page(context, "app.about.AboutAppFragment");
        put(intent, "search_params", searchParams);
        return intent;
    }

    /** Opens ChildrenSelectFragment (PublishCrmSchemeFragment:303). */
    public static Intent newSelectAgentIntent(Context context, Object groupNumber, int arg2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
        put(intent, "group_number", groupNumber);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens SelectCrmClientFragment (PublishCrmSchemeFragment:298). */
    public static Intent newSelectClientIntent(Context context, Object groupNumber, Object groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.SelectCrmClientFragment");
        put(intent, "group_number", groupNumber);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens SelectGroupsToForwardFragment (LivePublishFragment:127). */
    public static Intent newSelectGroupsIntent(Context context, Object groupNumber, boolean arg2) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectGroupsToForwardFragment");
        put(intent, "group_number", groupNumber);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens CrmProjectSelectFragment (PublishAuthorizeFragment:210). */
    public static Intent newSelectProjectIntent(Context context, String arg1, String arg2, String groupNumber, int arg4) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.crm.contract.CrmProjectSelectFragment.class);
        intent.putExtra("arg1", arg1);
        intent.putExtra("arg2", arg2);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /**
     * Opens the evaluation page, PublishEvaluateFragment (SelectEvaluateUsersFragment:99), for the
     * group (id, name, number) and message type: the people picked go in as its members by user id
     * ("json_string"), the type "18" entries as its groups by their own id ("extra_groups").
     */
    public static Intent newSelectedUsersIntent(Context context, Object groupId, Object groupName, Object groupNumber, String messageType,
                                                ArrayList<GroupRelationInfo> array, ArrayList<GroupRelationInfo> students) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, app.evaluate.student.PublishEvaluateFragment.class);
        put(intent, "group_id", groupId);
        put(intent, "group_name", groupName);
        put(intent, "group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        if (array != null && !array.isEmpty()) {
            ArrayList<GroupRelationInfo> members = new ArrayList<>();
            for (GroupRelationInfo info : array) {
                GroupRelationInfo member = new GroupRelationInfo();
                member.setMemberId(info.getUserId());
                member.setMemberIdString(info.getUserId());
                member.setMemberType(info.getUserType());
                member.setName(info.getName());
                member.setAvatar(info.getAvatar());
                members.add(member);
            }
            intent.putExtra("json_string", JsonUtils.getGson().toJson(members));
        }
        if (students != null && !students.isEmpty()) {
            intent.putExtra("extra_groups", JsonUtils.getGson().toJson(students));
        }
        return intent;
    }

    /** Opens ApplyJoinClassFragment (NotifyListFragment:443). */
    public static Intent newSemiOpenIntent(Context context, String groupNumber, String msgId, boolean arg3) {
        Intent intent = page(context, "cn.soldalix.groups.extend.school.ui.applyjoin.ApplyJoinClassFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("arg3", arg3);
        return intent;
    }

    /** Opens GroupInfoFragment (SearchInGroupNewStyleFragment:189). */
    public static Intent newSpecialGroupDetailIntent(Context context, String groupId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens SpecialFragment (NotifyListFragment:523, NotifyListFragment:668). */
    public static Intent newSpecialIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String arg5) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SpecialFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("arg5", arg5);
        return intent;
    }

    /** Opens HomeWorkStatisticsDetailsFragment (ChatEntryRouter:723). */
    public static Intent newStatisticsIntent(Context context, String ownerId, String groupId, String userRole, String groupType, String arg5) {
        Intent intent = page(context, "app.homework.HomeWorkStatisticsDetailsFragment");
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_role", userRole);
        intent.putExtra("group_type", groupType);
        intent.putExtra("arg5", arg5);
        return intent;
    }

    /** Opens GroupInfoFragment (GroupBaseInfoFragment:630, GroupBaseInfoFragment:941). */
    public static Intent newSubjectGroupInfoIntent(Context context, String groupId, String groupNumber, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens ClientInfoFragment (GroupBaseInfoFragment:636, GroupBaseInfoFragment:947). */
    public static Intent newSubscriberInfoIntent(Context context, String groupId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens SearchSubscriberFragment (GroupBaseInfoFragment:749). */
    public static Intent newSubscriberIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String subscriberId, Object name) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SearchSubscriberFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("subscriber_id", subscriberId);
        put(intent, "name", name);
        return intent;
    }

    /** Opens ChildrenSelectFragment (AddCourseGroupFragment:702). */
    public static Intent newTagSelectIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.userselect.fragment.ChildrenSelectFragment");
    }

    /** Opens SmsSendTargetFragment (BaseMessageFragment:3255, BaseMessageFragment:3308). */
    public static Intent newTargetIntent(Context context, Object groupNumber, Object messageId, Object subType, String studentId, Object deadline, String jsonAssignType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SmsSendTargetFragment.class);
        put(intent, "group_number", groupNumber);
        put(intent, "message_id", messageId);
        put(intent, "sub_type", subType);
        intent.putExtra("student_id", studentId);
        put(intent, "deadline", deadline);
        intent.putExtra("json_assign_type", jsonAssignType);
        return intent;
    }

    /** Opens SmsSendTargetFragment (BaseMessageFragment:3281, BaseMessageFragment:3345). */
    public static Intent newTargetViewIntent(Context context, Object messageId, Object studentId, Object groupName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SmsSendTargetFragment.class);
        put(intent, "message_id", messageId);
        put(intent, "student_id", studentId);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens ReadTaskRankListFragment (BaseMessageFragment:3279, BaseMessageFragment:3335). */
    public static Intent newTaskListIntent(Context context, Object builder) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ReadTaskRankListFragment");
        put(intent, "builder", builder);
        return intent;
    }

    /** Opens TeacherDevelopmentBaseFragment, the teacher's archive (GroupInfoFragment:190). */
    public static Intent newTeacherDevIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.TeacherDevelopmentBaseFragment");
    }

    /** Opens AddQuestionFragment (SelectQuestionFragment:226). */
    public static Intent newTextQuestionIntent(Context context, String value) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddQuestionFragment");
        intent.putExtra("value", value);
        return intent;
    }

    /** Opens the bound device's page, titled with its name (ConnectNfcBandFragment:82). */
    public static Intent newTitledIntent(Context context, String name, boolean editable, Class<? extends Fragment> page) {
        return createFragmentIntent(context, name, editable, page);
    }

    /** Opens AddQuestionFragment (SelectQuestionFragment:230). */
    public static Intent newTitledQuestionIntent(Context context, String value, String title, int arg3) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AddQuestionFragment");
        intent.putExtra("value", value);
        intent.putExtra("title", title);
        intent.putExtra("arg3", arg3);
        return intent;
    }

    /** Opens TopicListFragment (GroupBaseInfoFragment:928). */
    public static Intent newTopicIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.TopicListFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens TopicListFragment (ChatEntryRouter:374). */
    public static Intent newTopicListIntent(Context context, String ownerId, String groupId, String userRole, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.TopicListFragment");
        intent.putExtra("group_id", ownerId);
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_name", userRole);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens EditSelectTypeFragment (ChatEntryRouter:718). */
    public static Intent newTypeSelectIntent(Context context, Object searchParams) {
        Intent intent = page(context, "cn.soldalix.architecture.publishentry.EditSelectTypeFragment");
        put(intent, "search_params", searchParams);
        return intent;
    }

    /** Opens GroupBaseInfoFragment (GroupInfoFragment:216). */
    public static Intent newUserBaseInfoIntent(Context context) {
        return page(context, "cn.soldalix.groups.ui.fragment.GroupBaseInfoFragment");
    }

    /** Opens VShowSubscriberFragment (GroupBaseInfoFragment:663). */
    public static Intent newVShowIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.VShowSubscriberFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens CommonTableFragment (GroupBaseInfoFragment:914). */
    public static Intent newVitalityIndexIntent(Context context, Object title, String groupName, String groupId, Object type, String groupNumber, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.reports.CommonTableFragment.class);
        put(intent, "title", title);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        put(intent, "type", type);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens ApprovalCommendFragment (ViewOfficalAccountMessageFragment:2241). */
    public static Intent openApprovalDetail(Context context, String groupNumber, String fromMsgId, String msgType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.architecture.approval.ApprovalCommendFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("from_msg_id", fromMsgId);
        intent.putExtra("msg_type", msgType);
        return intent;
    }

    /** Opens SelectGroupMembersFragment (ViewOfficalAccountMessageFragment:1729). */
    public static Intent openAtMembers(Context context, String groupId, String groupName, String groupNumber, String groupType, Object msgId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        put(intent, "msg_id", msgId);
        return intent;
    }

    /** Opens ViewOfficalAccountMessageFragment (ViewOfficalAccountMessageFragment:372, ViewOfficalAccountMessageFragment:2137). */
    public static Intent openBusinessMessages(Context context, String groupId, String groupNumber, String groupName, String groupType, String msgType, Object content) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ViewOfficalAccountMessageFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("msg_type", msgType);
        put(intent, "text", content);
        return intent;
    }

    /** Opens CategoryFragment (ViewOfficalAccountMessageFragment:1165). */
    public static Intent openCategoryMessages(Context context, String categoryId, Object groupId, Object groupName, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.CategoryFragment");
        intent.putExtra("category_id", categoryId);
        put(intent, "group_id", groupId);
        put(intent, "group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens GroupInfoFragment (ViewOfficalAccountMessageFragment:2418). */
    public static Intent openDepartment(Context context, String id, String groupId) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("id", id);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    /** Opens GroupInfoFragment (ViewOfficalAccountMessageFragment:2422). */
    public static Intent openGroupDetail(Context context, String id, String groupId, String groupName, String parentId, String arg5) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("id", id);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("arg5", arg5);
        return intent;
    }

    /** Opens ViewMessageFragment (ViewOfficalAccountMessageFragment:2488). */
    public static Intent openMessageDetail(Context context, Object msgId, String groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ViewMessageFragment.class);
        put(intent, "msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens CardListFragment (ViewOfficalAccountMessageFragment:3563). */
    public static Intent openOperationList(Context context, String menuMsgId, String arg2) {
        Intent intent = page(context, "app.card.CardListFragment");
        intent.putExtra("menu_msg_id", menuMsgId);
        intent.putExtra("arg2", arg2);
        return intent;
    }

    /** Opens AnswerResultFragment (ViewOfficalAccountMessageFragment:3537). */
    public static Intent openOperationResult(Context context, String menuMsgId, String groupNumber, Uri contentUri) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.AnswerResultFragment");
        intent.putExtra("menu_msg_id", menuMsgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("content_uri", contentUri);
        return intent;
    }

    /** Opens ReplyFragment (ViewOfficalAccountMessageFragment:1189). */
    public static Intent openReplyUser(Context context, String groupNumber, String groupId, String userId, Object avatar, Object userName) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.ReplyFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_id", userId);
        put(intent, "avatar", avatar);
        put(intent, "user_name", userName);
        return intent;
    }

    /** Opens ArticleDetailFragment (ViewOfficalAccountMessageFragment:2426). */
    public static Intent openSchoolDetail(Context context, String parentId, String groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        intent.putExtra("parent_id", parentId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens PersonSpaceFragment (ViewOfficalAccountMessageFragment:2847, ViewOfficalAccountMessageFragment:3102). */
    public static Intent openUserDetail(Context context, String userId, String groupNumber, String userName, boolean arg4) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PersonSpaceFragment");
        intent.putExtra("contact_id", userId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("user_name", userName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens SelectGroupMembersFragment (GroupMembersFragment:1122). */
    public static Intent removeGroupMembers(Context context, String groupId, String groupNumber, String groupName, boolean arg4, String groupType, ArrayList<String> ids) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("arg4", arg4);
        intent.putExtra("group_type", groupType);
        intent.putExtra("ids", ids);
        return intent;
    }

    /** Opens SchoolAppCenterFragment (CardMessageListFragment:602, CardMessageListFragment:1099, CardMessageListFragment:3264). */
    public static Intent schoolAppsIntent(Context context, Object groupId, Object groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolAppCenterFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_name", groupName);
        return intent;
    }

    /** Opens ArticleDetailFragment (EvaluateConvertFragment:138, EvaluateConvertFragment:167). */
    public static Intent scoreDetailIntent(Context context, String contactId, String groupId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.article.ArticleDetailFragment");
        intent.putExtra("contact_id", contactId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens CorrectScoreFragment (CourseInfoDetailFragment:262). */
    public static Intent scorePage(Context context, Object groupNumber, String title, String url) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, app.homework.CorrectScoreFragment.class);
        put(intent, "group_number", groupNumber);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    /** Opens SelectCategoryFragment (PublishVrClassFragment:116) on the group's categories of a type (the VR courses). */
    public static Intent selectCategoryIntent(Context context, String groupNumber, String groupName, String categoryType, String arg4) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectCategoryFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("category_id", categoryType);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens SelectGroupsToForwardFragment (ResourceLibMessageFragment:133). */
    public static Intent selectGroup(Context context, String arg1) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SelectGroupsToForwardFragment");
        intent.putExtra("arg1", arg1);
        return intent;
    }

    /** Opens SelectIdentityFragment (ApplyJoinClassFragment:534). */
    public static Intent selectIdentityIntent(Context context, Object identityType) {
        Intent intent = page(context, "cn.soldalix.groups.extend.school.ui.applyjoin.SelectIdentityFragment");
        put(intent, "identity_type", identityType);
        return intent;
    }

    /** Opens SelectGroupMembersFragment (GroupMembersFragment:394). */
    public static Intent selectParentGroupMembers(Context context, String parentGroupNumber, String parentGroupName, String arg3, ArrayList<String> users, String groupNumber) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment.class);
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("parent_group_name", parentGroupName);
        intent.putExtra("arg3", arg3);
        intent.putExtra("users", users);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens WordReviewFragment (GroupInfoLayout:385). */
    public static Intent sendWord(Context context, String groupId, String groupNumber, String arg3) {
        Intent intent = page(context, "cn.soldalix.architecture.aienglish.word.WordReviewFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("arg3", arg3);
        return intent;
    }

    /** Opens SchoolAppCenterFragment (CardMessageListFragment:604). */
    public static Intent teamAppsIntent(Context context, Object groupId, Object groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolAppCenterFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        return intent;
    }

    /** Opens SchoolAppCenterFragment (CardMessageListFragment:598). */
    public static Intent typedAppsIntent(Context context, Object groupId, Object groupNumber, Object groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.SchoolAppCenterFragment");
        put(intent, "group_id", groupId);
        put(intent, "group_number", groupNumber);
        put(intent, "group_type", groupType);
        return intent;
    }

    /** Opens ClassGroupMemberFragment (GroupMembersFragment:933, GroupMembersFragment:1115). */
    public static Intent viewClassGroupInfo(Context context, String groupNumber, String groupId, String groupName) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.ClassGroupMemberFragment");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens ClientInfoFragment (GroupMembersFragment:1118). */
    public static Intent viewClientContacts(Context context, String groupId, String groupNumber, String groupName) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** Opens ClientInfoFragment (GroupMembersFragment:970). */
    public static Intent viewClientInfo(Context context, String groupId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.architecture.crm.ClientInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens GroupInfoFragment (GroupMembersFragment:972). */
    public static Intent viewGroupInfo(Context context, String groupId, String groupNumber) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** Opens GroupInfoFragment (GroupMembersFragment:968). */
    public static Intent viewGroupInfoOfType(Context context, String groupId, String groupNumber, String groupType) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.GroupInfoFragment");
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens PersonSpaceFragment (GroupMembersFragment:929, GroupMembersFragment:1053, GroupMembersFragment:1111). */
    public static Intent viewPersonInfo(Context context, Object currentUserId, String groupNumber, Object userName, boolean arg4) {
        Intent intent = page(context, "cn.soldalix.groups.ui.fragment.PersonSpaceFragment");
        // PersonSpaceFragment reads the person as the string "contact_id" (a member row gives a Long)
        // and the member row's name as its "title".
        put(intent, "contact_id", currentUserId == null ? null : String.valueOf(currentUserId));
        intent.putExtra("group_number", groupNumber);
        put(intent, "title", userName);
        intent.putExtra("arg4", arg4);
        return intent;
    }

    /** Opens GroupMembersFragment (GroupMembersFragment:1124, GroupMembersFragment:1127, GroupMembersFragment:1849). */
    public static Intent viewUnSignMembers(Context context, String groupNumber, String groupName, String groupType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, cn.soldalix.groups.ui.fragment.GroupMembersFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }
}
