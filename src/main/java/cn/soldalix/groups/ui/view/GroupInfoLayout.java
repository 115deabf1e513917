/*
 * Shows a group's profile page inside a host BaseFragment2 and lets the user view or edit it.
 * Child views are looked up in onFinishInflate. bindGroupInfo then fills them from either a server
 * GroupInfo or a local content record, and setGroupType shows or hides rows for the group type.
 * Clicks start other screens through the host fragment, and their results come back through
 * handleActivityResult, keyed by request code. Network replies arrive in onResponse, keyed by
 * request id. The host must call setFragment before bindGroupInfo, pass activity results through,
 * and call release when done.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.GroupPermissionSwitchFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.extend.school.ui.view.EduStartSelector;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.GroupDescFragment;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.GroupInvitationFragment;
import app.about.AboutAppFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One instance serves as click listener, picker listener, network response listener, image picker
 * callback and options dialog listener, so onClick, onResponse, handleActivityResult and
 * onItemSelected each tell their sources apart by view id, request id, request code or dialog
 * identity.
 */
public class GroupInfoLayout extends RelativeLayout implements View.OnClickListener, PickerBase.PickerEventListener,
        Response.ResponseListener, ImagePickerHelper.ResultCallback, ImagePickerHelper.SelectionListener, OptionsDialog.OnItemSelectedListener {

    private ImageView avatarView;
    private TextView groupNameView;
    private TextView groupIdView;
    private View managersLayout;
    private ManagerAvatarsBar managerAvatarsBar;
    private TextView groupDescView;
    private TextView campusNameView;
    private TextView eduDateView;
    private View joinView;
    private TextView exitView;
    private EduStartSelector eduSelector;
    private PersonInfoEditView personInfoEdit;
    private View eduDateLayout;
    private View chatItem;
    private TextView groupNumberKey;
    private View groupNumberView;
    private TextView groupNameKey;
    /**
     * Set to true from the user's own relation, from a local member row, or from the member check
     * near the end of bindGroupInfo; no shown code sets it back to false.
     */
    private boolean isMember;
    /**
     * True only when the user's relation or member row has type "1"; it decides which rows become
     * editable and which course rows are shown.
     */
    private boolean isManager;
    /**
     * Passed into bindGroupInfo; it selects the 307 fetch instead of the 265 refresh, and it hides
     * the exit button unless the group allows withdrawal.
     */
    private boolean adminFlag;
    /**
     * Supplied by the caller of bindGroupInfo, while groupNumber is read from the loaded record;
     * several actions return early unless both are set.
     */
    private String groupId;
    private String groupNumber;
    /**
     * Type code that drives setGroupType; it also selects the default cover image and the exit
     * menu title.
     */
    private String groupType;
    /**
     * Local group row; configureCourseViews, updateExitVisibility and the column visibility check
     * in setGroupType read it.
     */
    private ContentQueries.GroupInfo2 localGroupInfo;
    /**
     * The user's latest member row in the local store; when no ownRelation exists, quitting the
     * group uses its record id.
     */
    private ContentQueries.Member localGroupRecord;
    private String userId;
    /**
     * Last logo URL passed to setIconValue; when empty, tapping the avatar opens the viewer with a
     * bundled default drawable instead.
     */
    private String avatarUrl;

    private View groupDescLayout;
    private View sendWordLayout;
    /**
     * Set only by the 8743 activity result; it is used to skip a result whose id matches the
     * campus already shown.
     */
    private SchoolResp.SchoolInfo campusInfo;
    private String campusNo;
    private String campusCode;
    private PrefItemView campusItem;
    private PrefItemView userAvatarItem;
    private ImageView eduDateArrow;

    private BaseFragment2 hostFragment;
    private ImagePickerHelper changeAvatarUtil;
    /**
     * Selects which field the shared 8744 edit result writes to: 0 is the name, 1 the description,
     * and 2 to 4 the course fields set by openIntroEditor.
     */
    private int editTargetIndex;
    /**
     * Holds the uploaded image's file id between onResult and the avatar update reply, which
     * applies and broadcasts it.
     */
    private String editTarget;

    /**
     * Views are resolved in onFinishInflate, so every constructor only hands its arguments to
     * RelativeLayout.
     */
    public GroupInfoLayout(Context context) {
        super(context);
    }

    public GroupInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GroupInfoLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // The layout must contain every id looked up here; a missing id makes findViewById return
        // null and the following listener or cast call throw.
        super.onFinishInflate();
        joinView = findViewById(R.id.join);
        joinView.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        userAvatarItem = (PrefItemView) findViewById(R.id.user_avatar);
        // The avatar image is shown as the value of the avatar row; its arrow stays hidden until
        // configureEditViews turns it on for editors.
        userAvatarItem.setValueView(avatarView);
        userAvatarItem.setArrowVisible(false);
        userAvatarItem.setOnClickListener(this);
        groupNameKey = (TextView) findViewById(R.id.group_name_key);
        groupNameView = (TextView) findViewById(R.id.group_name);
        groupNumberView = findViewById(R.id.group_number_view);
        groupNumberKey = (TextView) findViewById(R.id.group_number_key);
        groupIdView = (TextView) findViewById(R.id.group_id);
        qrCodeView = (ImageView) findViewById(R.id.group_q_code);
        groupNumberArrow = (ImageView) findViewById(R.id.group_number_arrow);
        groupDescView = (TextView) findViewById(R.id.group_desc);
        groupDescLayout = findViewById(R.id.group_desc_layout);
        campusNameView = (TextView) findViewById(R.id.campus_name);
        campusItem = (PrefItemView) findViewById(R.id.campus_layout);
        campusItem.setValueView(campusNameView);
        campusItem.setArrowVisible(false);
        eduDateLayout = findViewById(R.id.edu_date_layout);
        eduDateArrow = (ImageView) findViewById(R.id.edu_date_arrow);
        // The edu date arrow stays hidden until setGroupType finds an empty date, a manager and
        // permission to edit it.
        eduDateArrow.setVisibility(View.GONE);
        eduDateView = (TextView) findViewById(R.id.group_edu_date);
        sendWordLayout = findViewById(R.id.send_word_layout);
        sendWordLayout.setOnClickListener(this);
        sendWordLayout.setVisibility(View.GONE);

        groupImageLayout = findViewById(R.id.group_image_layout);
        groupImageLayout.setOnClickListener(this);

        courseColumnLayout = findViewById(R.id.course_group_column_layout);
        UIAction.setItemTitle(courseColumnLayout, R.string.course_group_add_column);
        courseColumnLayout.setOnClickListener(this);
        // Hidden by default; setGroupType or the "action_show_column" broadcast can show it again.
        ViewUtil.hide(courseColumnLayout);

        courseRangLayout = findViewById(R.id.course_group_rang_layout);
        courseRangLayout.setOnClickListener(this);
        courseRangValue = (TextView) courseRangLayout.findViewById(R.id.value);
        UIAction.setItemTitle(courseRangLayout, R.string.course_group_add_tag);


        sortView = findViewById(R.id.sort_view);
        sortValueView = (TextView) sortView.findViewById(R.id.value);
        UIAction.setItemTitle(sortView, R.string.create_course_sort);

        courseOpenSetLayout = findViewById(R.id.course_onpen_set_layout);
        openSetValueView = (TextView) courseOpenSetLayout.findViewById(R.id.value);
        openSetArrow = courseOpenSetLayout.findViewById(R.id.arrow);
        UIAction.setItemTitle(courseOpenSetLayout, R.string.course_group_add_open_rang);

        teachingTimeView = findViewById(R.id.teaching_time_view);
        UIAction.setItemTitle(teachingTimeView, R.string.create_course_teaching_time);
        teachingTimeValue = (TextView) teachingTimeView.findViewById(R.id.value);

        teachingPlaceView = findViewById(R.id.teaching_place_view);
        UIAction.setItemTitle(teachingPlaceView, R.string.create_course_teaching_place);
        teachingPlaceValue = (TextView) teachingPlaceView.findViewById(R.id.value);

        introductionView = findViewById(R.id.course_introduction_view);
        UIAction.setItemTitle(introductionView, R.string.create_course_introduction);
        introductionValue = (TextView) introductionView.findViewById(R.id.value);

        managersLayout = findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);
        managerAvatarsBar = (ManagerAvatarsBar) findViewById(R.id.manager_avatars);

        // setupPrefItem returns the row's value text view, and that view's R.id.item tag holds the
        // row itself; the row stays hidden until configureEditViews shows it for editors.
        TextView groupSettingView = UIAction.setupPrefItem(this, R.id.group_setting_layout, getContext().getString(R.string.group_setting_title), this);
        UIAction.setBackgroundRes(findViewById(R.id.group_setting_layout), R.drawable.bg_pref_item_none_divider);
        settingItemView = (View) groupSettingView.getTag(R.id.item);
        ViewUtil.hide(settingItemView);

        settingItem = findViewById(R.id.setting_item);
        settingItem.setVisibility(View.GONE);
        settingItem.setOnClickListener(this);
        chatItem = findViewById(R.id.chat_item);
        chatItem.setOnClickListener(this);
        chatItem.setVisibility(View.GONE);

        exitView = (TextView) findViewById(R.id.exit);
        exitView.setOnClickListener(this);

        eduSelector = (EduStartSelector) findViewById(R.id.edu_selector);
        eduSelector.setPickerEventListener(this);
        personInfoEdit = (PersonInfoEditView) findViewById(R.id.person_info_edit);
        // bindGroupInfo adds one inflated row per about-app entry to this container.
        appEntryContainer = (LinearLayout) findViewById(R.id.app_entry_item);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The reference is cleared so that a later bindGroupInfo, which only creates a receiver
        // when the field is null, registers a fresh one.
        if (groupReceiver != null) {
            groupReceiver.unregister();
            groupReceiver = null;
        }
    }

    /**
     * Null until bindGroupInfo or fillFromLocalGroup has read a group record.
     */
    public String getGroupNumber() {
        return groupNumber;
    }

    @Override
    public void onConfirm() {
        eduSelector.hide();
        EduStartSelector.EduInfo eduInfo = eduSelector.getEduInfo();
        if (eduInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        ArrayList<UserProfile> profiles = new ArrayList<>();
        UserProfile.Extension extension = new UserProfile.Extension();
        extension.setGroupNumber(groupNumber);
        extension.setEduType(eduInfo.getStatus());
        // The year is sent as text; for example, a picked year of 2018 is sent as "2018".
        extension.setEduStartYear(String.valueOf(eduInfo.getYear()));
        UserProfile profile = new UserProfile();
        profile.setExtension(extension);
        profiles.add(profile);
        // The 2059 reply dismisses the loading dialog and, on success, asks for the group info
        // again under id 265, so the page shows the saved date.
        new GroupClassRequest(getContext().getApplicationContext()).modifyClass(2059, profiles, userId, this);
        hostFragment.showLoadingRes(R.string.submitting_data, false);
    }

    @Override
    public void onCancel() {
        eduSelector.hide();
    }

    /**
     * Must be called before bindGroupInfo and before any click: bindGroupInfo and
     * getChangeAvatarUtil read userId and appContext but never set them.
     */
    public void setFragment(BaseFragment2 fragment) {
        UserInfo ui = UserInfo.getInstance();
        userId = ui.getUserId();
        appContext = getContext();
        hostFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Touching any other row closes an open edu picker, so it never stays open behind another
        // screen.
        if (id != R.id.edu_date_layout && eduSelector != null) {
            eduSelector.hide();
        }

        if (id == R.id.group_name_layout) {
            if (groupNameView == null) {
                return;
            }

            String groupName = groupNameView.getText().toString();
            Intent intent = NormalActivity.editGroupInfo(appContext, 0, groupId, groupNumber);
            String title = groupNameKey.getText().toString();
            String difNoNullHint = getResources().getString(R.string.hint_input_what, title);
            // Matching the argument order of the call in openIntroEditor, the editor is given
            // inputType 1 and a maximum length of 32.
            EditSingleText.putExtras(intent, title, groupName, difNoNullHint,
                    0, difNoNullHint, 1, true, 32);
            // The 8744 result handler reads this index to know that the returned text is the new
            // name.
            editTargetIndex = 0;
            hostFragment.startActivityForResult(intent, 8744);
        } else if (id == R.id.group_desc_layout) {
            if (groupDescView == null) {
                return;
            }

            String desc = groupDescView.getText().toString();
            // Managers, super managers and users with manage permission get the editor. Everyone
            // else gets a toast when the description is empty, or a read-only page.
            if (isManager || UserInfo.getInstance().superManager || UserPreferences.hasManagePermission(getContext(), userId)) {
                Intent intent = NormalActivity.editGroupInfo(appContext, 1, groupId, groupNumber);
                String title = getResources().getString(R.string.group_info_group_desc);
                EditSingleText.putExtras(intent, title, desc,
                        getResources().getString(R.string.hint_input_what, title),
                        0, null, 3, true, 150);
                editTargetIndex = 1;
                hostFragment.startActivityForResult(intent, 8744);
            } else if (StringUtils.isEmpty(desc)) {
                hostFragment.showToastText(R.string.group_info_group_desc_empty);
            } else {
                hostFragment.startActivity(GroupDescFragment.newIntent(appContext, desc));
            }
        } else if (id == R.id.managers_layout) {
            if (groupId != null && groupNumber != null) {
                // The managers page needs both the id and the number; before a record has loaded,
                // the tap does nothing.
                hostFragment.startActivity(NormalActivity.groupManagers(appContext, groupId, groupNumber, groupNameView.getText().toString(), groupType));
            }
        } else if (id == R.id.title_left_img_btn) {
            hostFragment.getActivity().onBackPressed();
        } else if (id == R.id.exit) {
            showExitMenu();
        } else if (id == R.id.join) {
            if (groupId != null) {
                GroupManager um = new GroupManager(appContext.getApplicationContext());
                um.joinGroup(userId, groupId, new WeakRefResponseListener(this));
                // The join request is answered through onResponse with this layout as listener,
                // which is kept by a weak reference.
                hostFragment.showLoadingRes(R.string.group_info_joining, false);
            }
        } else if (id == R.id.avatar) {
            ViewImage img = new ViewImage();
            boolean loadLogo = true;
            // With no logo URL, the viewer shows a bundled drawable: the class cover for types "2"
            // and "22", and the group cover for the rest. loadLogo is then false.
            if (StringUtils.isEmpty(avatarUrl)) {
                // class, group. default image
                if ("2".equals(groupType) || "22".equals(groupType)) {
                    img.setResId(R.drawable.bg_default_class_cover_image);
                } else {
                    img.setResId(R.drawable.bg_default_group_cover_image);
                }
                loadLogo = false;
            } else {
                img.setUrl(avatarUrl);
            }
            ArrayList<ViewImage> images = new ArrayList<ViewImage>();
            images.add(img);
            Intent intent = ViewImages.newIntent(appContext, images, 0);
            ViewImages.setLoadLogo(intent, loadLogo);
            hostFragment.startActivity(intent);
        } else if (id == R.id.user_avatar) {
            // Offline, the tap is ignored without a message.
            if (!Utility.isNetworkAvailable(appContext)) {
                return;
            }
            getChangeAvatarUtil().showPicker();
        } else if (id == R.id.edu_date_layout) {
            if (eduSelector != null) {
                eduSelector.show();
            }
        } else if (id == R.id.campus_layout) {
            // Without a group number there is nothing to authenticate or show.
            if (StringUtils.isEmpty(groupNumber)) {
                return;
            }
            // With no identify state and no campus code, the campus authentication screen opens;
            // its 8745 result asks for fresh group info. The type argument is 0 for type "2" and 1
            // for every other type.
            if (StringUtils.isEmpty(identify) && StringUtils.isEmpty(campusCode)) {
                int type = !"2".equals(groupType) ? 1 : 0;
                Intent intent = NormalActivity.campusAuth(appContext, groupId, groupNumber, groupNameView.getText().toString(), type);
                hostFragment.startActivityForResult(intent, 8745);
            } else if ("2".equals(identify) || !StringUtils.isEmpty(campusNo)) {
                hostFragment.startActivity(NormalActivity.campusInfo(appContext, campusNo, campusCode));
            }
        } else if (id == R.id.send_word_layout) {
            hostFragment.startActivity(NormalActivity.sendWord(appContext, groupId, groupNumber, groupNameView.getText().toString()));
        } else if (id == R.id.title_right_btn || id == R.id.title_right_img_btn) {
            showExitMenu();
        } else if (id == R.id.group_image_layout) {
            if (groupId == null || groupNumber == null) {
                return;
            }
            String baseUrl = ApiUrls.buildApiUrl(ApiUrls.growthPortfolioPath);
            // The group number, not the id, is sent as the groupId query value; for example,
            // number "1234" gives base + "?groupId=1234&display=1".
            String url = baseUrl + "?groupId=" + groupNumber + "&display=1";
            Intent intent = ViewWebPage.newIntent(appContext, groupNameView.getText().toString(), url);
            ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupNameView.getText().toString(), groupType, "1172");
            ViewWebPage.setShowTitle(intent, true);
            ViewWebPage.setDisplay(intent, "1");
            hostFragment.startActivity(intent);
        } else if (id == R.id.group_number_view) {
            // This row only gets its listener in showQrCodeEntry.
            hostFragment.startActivity(GroupInvitationFragment.newIntent(appContext, groupNumber));
        } else if (id == R.id.chat_item) {
            if (groupNumber == null) {
                return;
            }
            // The chat is opened by group number with type "2" and the trimmed name shown on the
            // page.
            hostFragment.startActivity(Chat.newIntent(appContext, groupNumber, "2", groupNameView.getText().toString().trim()));
        } else if (id == R.id.setting_item) {
            if (groupId != null && groupNumber != null) {
                hostFragment.startActivity(NormalActivity.groupSettings(appContext, groupId, groupNumber, groupNameView.getText().toString(), groupType));
            }
        } else if (id == R.id.course_group_rang_layout) {
            // The tag editor returns through request code 8741. courseText is the JSON from the
            // 2836 reply, or null if that reply has not arrived.
            Intent intent = NormalActivity.courseTags(appContext);
            intent.putExtra("title", isManager ? getResources().getString(R.string.course_group_updata_tag) :
                    getResources().getString(R.string.course_group_add_tag));
            intent.putExtra("course_updata_tag", "TURE");
            intent.putExtra("group_number", groupNumber);
            intent.putExtra("group_id", groupId);
            intent.putExtra("text", courseText);
            intent.putExtra("is_manager", isManager);
            hostFragment.startActivityForResult(intent, 8741);
        } else if (id == R.id.course_group_column_layout) {
            // Non-managers get a read-only column page. Managers get the section editor, which
            // receives the current categories only once they have loaded; its 8742 result stores
            // the edited categories back.
            if (!isManager) {
                hostFragment.startActivity(NormalActivity.courseColumns(appContext, groupId, groupNumber, getResources().getString(R.string.course_group_add_column), "", false));
            } else {
                Intent intent = NormalActivity.courseSections(appContext);
                if (courseCategories != null && courseCategories.getCategories() != null) {
                    intent.putExtra("text", courseCategories.toJson());
                    intent.putExtra("group_number", groupNumber);
                    intent.putExtra("group_id", groupId);
                    intent.putExtra("course_section_edit", true);
                }
                hostFragment.startActivityForResult(intent, 8742);
            }
        } else if (id == R.id.course_onpen_set_layout) {
            // Both rows share one dialog; the flag chooses between the open-range items and the
            // sort items.
            showCourseMenu(true);
        } else if (id == R.id.sort_view) {
            showCourseMenu(false);
        } else if (id == R.id.teaching_time_view) {
            // Each course field editor needs its value view, because openIntroEditor prefills the
            // editor from it.
            if (teachingTimeValue == null) {
                return;
            }
            openIntroEditor(2);
        }  else if (id == R.id.teaching_place_view) {
            if (teachingPlaceValue == null) {
                return;
            }
            openIntroEditor(3);
        } else if (id == R.id.course_introduction_view) {
            if (introductionValue == null) {
                return;
            }
            openIntroEditor(4);
        } else if (id == R.id.group_setting_layout) {
            // The permission screen receives the admin flag and the group number.
            getContext().startActivity(GroupPermissionSwitchFragment.createIntent(getContext(), adminFlag, groupNumber));
        } else if (id == R.id.item) {
            // App entry rows carry the AppInfo2 set as their tag in bindGroupInfo.
            ContentQueries.AppInfo2 appInfo = (ContentQueries.AppInfo2) v.getTag();
            getContext().startActivity(AboutAppFragment.newIntent(getContext(), appInfo.getAppCaName(), groupNumber));
        }
    }

    /**
     * Needs at least a group id or a group number. With openSet false it delegates to
     * submitCourseSort. Otherwise it sends only the open value, 0, 1 or 2, with the group's ids.
     */
    private void submitCourseOpenSet(boolean openSet, String categoryId, int groupOpenSet) {
        if (StringUtils.isEmpty(groupId) && StringUtils.isEmpty(groupNumber)) {
            return;
        }
        if (!openSet) {
            submitCourseSort(categoryId);
        } else {
            CourseListResp.CourseInfo create = new CourseListResp.CourseInfo();
            // The int is boxed to Long because the course model stores isOpen as a Long.
            create.setIsOpen(Long.valueOf(groupOpenSet));
            create.setGroupId(groupId);
            create.setGroupNumber(groupNumber);

            CourseListResp cr = new CourseListResp();
            cr.setCourse(create);

            hostFragment.showLoadingRes(R.string.submitting_data, true);
            GroupManager manager = new GroupManager(getContext().getApplicationContext());
            manager.submitCourse(cr, userId, new WeakRefResponseListener(this));
        }
    }

    /**
     * Sends a course update that carries only the group ids and, when categoryId is not empty, the
     * sort type.
     */
    private void submitCourseSort(String categoryId) {
        CourseListResp.CourseInfo create = new CourseListResp.CourseInfo();
        create.setGroupNumber(groupNumber);
        create.setGroupId(groupId);
        // With an empty categoryId no sort type is set, so the request carries only the ids.
        if (!StringUtils.isEmpty(categoryId)) {
            create.setSortType(categoryId);
        }
        CourseListResp cr = new CourseListResp();
        cr.setCourse(create);

        hostFragment.showLoadingRes(R.string.submitting_data, false);
        GroupManager manager = new GroupManager(getContext().getApplicationContext());
        manager.submitCourse(cr, userId, new WeakRefResponseListener(this));
    }

    private OptionsDialog courseOpenMenu;
    /**
     * One dialog is reused for both menus. Item ids 0 to 2 are open-range choices and 3 to 4 are
     * sort choices, so onItemSelected can tell them apart by id alone. A tap while the dialog is
     * showing is ignored.
     */
    private void showCourseMenu(boolean openSet) {
        if (courseOpenMenu != null && courseOpenMenu.isShowing()) {
            return;
        }

        if (courseOpenMenu == null) {
            courseOpenMenu = new OptionsDialog(getContext());
            courseOpenMenu.setOnItemSelectedListener(this);
        }
        // The dialog is cleared first because its items from the previous menu would otherwise
        // remain.
        courseOpenMenu.clear();
        if (openSet) {
            // The values 1, 2 and 0 match the open values that onItemSelected sends for ids 0, 1
            // and 2.
            courseOpenMenu.addItem(0, R.string.course_group_menu_item_open, Integer.valueOf(1));
            courseOpenMenu.addItem(1, R.string.course_group_menu_item_school, Integer.valueOf(2));
            courseOpenMenu.addItem(2, R.string.course_group_menu_item_close, Integer.valueOf(0));
        } else {
            courseOpenMenu.addItem(3, R.string.create_national_course_sort, Integer.valueOf(1));
            courseOpenMenu.addItem(4, R.string.create_school_course_sort, Integer.valueOf(2));
        }
        courseOpenMenu.show();
    }

    private OptionsDialog exitMenu;

    /**
     * The dialog is built once and cleared on later calls. Item 0 starts the quit in
     * onItemSelected; item 1 is cancel and has no handler.
     */
    private void showExitMenu() {
        if (exitMenu != null && exitMenu.isShowing()) {
            return;
        }
        if (exitMenu == null) {
            exitMenu = new OptionsDialog(getContext());
            exitMenu.setOnItemSelectedListener(this);
        } else {
            exitMenu.clear();
        }

        // The title is "exit group" for type "1", "exit class" for type "2" and a plain "exit" for
        // any other type.
        int title = R.string.exit;
        if ("1".equals(groupType)) {
            title = R.string.exit_group;
        } else if ("2".equals(groupType)) {
            title = R.string.exit_class;
        }
        exitMenu.addItem(0, title);

        exitMenu.addItem(1, R.string.cancel);

        exitMenu.show();
    }

    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 256: {
                // The loading dialog is closed before the check, so it closes on success and on
                // error.
                hostFragment.dismissLoading();
                BaseResp2 br = (GroupResp) response.getData();
                if (br == null || br.getCode() != 1) {
                    UIAction.showResponseError(hostFragment, appContext, response, 0);
                }
                break;
            }
            // On success the host finishes with a result carrying group_id. On failure only the
            // loading dialog closes and the error is shown.
            case 257: {
                BaseResp2 br = (GroupResp) response.getData();
                if (br != null && br.getCode() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("group_id", groupId);
                    hostFragment.finishWithResult(intent);
                } else {
                    hostFragment.dismissLoading();
                    UIAction.showResponseError(hostFragment, appContext, response, 0);
                }
                break;
            }
            // This is the reply to quitGroup. On success the page closes, so the loading dialog is
            // only dismissed on failure.
            case 260: {
                BaseResp2 br = (GroupResp) response.getData();
                if (br != null && br.getCode() == 1) {
                    hostFragment.finishPage();
                } else {
                    hostFragment.dismissLoading();
                    UIAction.showResponseError(hostFragment, appContext, response, 0);
                }
                break;
            }
            // On success the stored file id becomes the displayed avatar, and a broadcast tells
            // other screens. The group number and file id extras are added only when a local
            // record exists.
            case 263: {
                hostFragment.dismissLoading();
                BaseResponse br = (BaseResponse) response.getData();
                if (br != null && br.getCode() == 1) {
                    setIconValue(editTarget);
                    Intent intent = new Intent("cn.soldalix.school.action.EDIT_GROUP_AVATAR");
                    if (null != localGroupInfo) {
                        intent.putExtra("group_number", localGroupInfo.getNumber());
                        intent.putExtra("file_id", editTarget);
                    }
                    GroupManager.broadcast(appContext, intent);
                } else {
                    UIAction.showResponseError(hostFragment, getContext(), response, 0);
                }
                break;
            }
            // Categories go to the edu picker. An empty or missing list returns early, so any
            // earlier list stays in place.
            case 1280: {
                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    ArrayList<CategoryResp.Category> categoryList = categoryResp.getCategories();
                    if (categoryList == null || categoryList.isEmpty()) {
                        return;
                    }

                    setCategoryList(categoryList);
                }
                break;
            }
            // Success has no visible effect; only failures are reported.
            case 2055: {
                BaseResp2 rsp = (GroupResp) response.getData();
                if (rsp == null || rsp.getCode() != 1) {
                    UIAction.showResponseError(hostFragment, appContext, response, 0);
                }
                break;
            }
            case 2059: {
                // The loading dialog shown by onConfirm closes here.
                hostFragment.dismissLoading();
                BaseResp2 rsp = (GroupResp) response.getData();
                if (rsp == null || rsp.getCode() != 1) {
                    UIAction.showResponseError(hostFragment, appContext, response, 0);
                    return;
                }
                GroupManager manager = new GroupManager(appContext.getApplicationContext());
                // The 265 refresh has no case here; the updated page comes from the stored groups
                // table.
                manager.requestGroupInfo(265, groupNumber, userId, new WeakRefResponseListener(this));
                break;
            }
            // GroupManager stores a 265 reply in the groups table, which the host's loader reads
            // again to refill the page; the admin view's 307 reply goes to the extra table, which
            // no loader reads, so the page is filled from it here.
            case 307: {
                fillFromLocalGroup(ContentQueries.GroupInfo2.findGroupById(appContext, ContentUris2.Groups.EXTRA_URI, groupId, userId));
                break;
            }
            // The categories are kept for the manager's column editor, which passes them on as
            // JSON.
            case 2828: {
                CategoryResp data = (CategoryResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(hostFragment, appContext, response, 0);
                    return;
                }
                courseCategories = data;
                break;
            }
            // The full reply is kept as JSON for the tag editor, and the label lists the names of
            // the selected tags.
            case 2836: {
                CategoryResp data = (CategoryResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(hostFragment, appContext, response, 0);
                    return;
                }
                courseText = data.toJson();
                ArrayList<CategoryResp.Category> list = data.getCategories();
                if (list != null && list.size() > 0) {
                    StringBuilder text = new StringBuilder();
                    for (CategoryResp.Category category : list) {
                        if (category == null) {
                            // A null entry ends the handler early, so the label keeps its earlier
                            // text.
                            return;
                        }
                        if (category.getIsSelect() != null
                                && Constants.EnableState.enabled.equals(category.getIsSelect())) {
                            // Names are joined with no separator; for example, selected "Math" and
                            // "Art" show as "MathArt".
                            text.append(category.getName());
                        }
                    }
                    // When nothing is selected, the label keeps whatever it showed before.
                    if (text.toString().length() > 0) {
                        courseRangValue.setText(text.toString());
                    }
                }
                break;
            }
            case 2844: {
                // The loading dialog from a course update closes here; success needs no further
                // change.
                hostFragment.dismissLoading();
                BaseResp2 rsp = (GroupResp) response.getData();
                if (rsp == null || rsp.getCode() != 1) {
                    UIAction.showResponseError(hostFragment, appContext, response, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    private List<GroupRelationInfo> relationInfos;
    private GroupInfo groupInfo;

    /**
     * The user's own non-deleted relation, if found. It decides isManager and gives the relation
     * id used to quit.
     */
    private GroupRelationInfo ownRelation;
    /**
     * Campus authentication state from the group record. "1" and "3" suppress the campus name, and
     * empty or "1" makes setGroupType show an authentication prompt.
     */
    private String identify;
    private ImageView groupNumberArrow;
    private ImageView qrCodeView;

    public void bindGroupInfo(BaseFragment2 fragment, GroupInfo groupInfo, List<GroupRelationInfo> relationInfos,
            String groupId, Uri uri, boolean adminFlag) {
        this.hostFragment = fragment;
        this.relationInfos = relationInfos;
        this.groupId = groupId;
        this.adminFlag = adminFlag;
        // The receiver is registered once per attachment to the window. Both actions read the
        // "text" extra, defaulting to 1: 1 shows the exit button or hides the column row, and any
        // other value does the opposite.
        if (groupReceiver == null) {
            groupReceiver = new MGReceiver(fragment, new MGReceiver.IndexedIntentListener() {
                @Override
                public void onIntentResult(Intent intent, int type) {
                    final String action = intent.getAction();
                    int position = intent.getIntExtra("text", 1);
                    switch (action) {
                        case "action_exit_group":
                            exitView.setVisibility(1 == position ? View.VISIBLE : View.GONE);
                            break;
                        case "action_show_column":
                            courseColumnLayout.setVisibility(1 == position ? View.GONE : View.VISIBLE);
                            break;
                    }
                }
            }, "action_exit_group", "action_show_column");
        }
        // All course rows start hidden here; for type "23", setGroupType and configureCourseViews
        // show them again.
        ViewUtil.hide(courseRangLayout);
        ViewUtil.hide(introductionView);
        ViewUtil.hide(teachingPlaceView);
        ViewUtil.hide(teachingTimeView);
        ViewUtil.hide(sortView);
        ViewUtil.hide(courseOpenSetLayout);

        if (groupInfo != null && Utility.isEmpty((Collection<?>) relationInfos)) {
            this.groupInfo = groupInfo;
            groupNumber = groupInfo.getNumber();
            groupIdView.setText(StringUtils.nullToEmpty(groupNumber));
            groupNameView.setText(StringUtils.nullToEmpty(groupInfo.getName()));
            groupDescView.setText(StringUtils.nullToEmpty(groupInfo.getDesc()));
            identify = groupInfo.getIdentify();
            // The campus name is not shown while identify is "1" or "3".
            if(!"1".equals(identify) && !"3".equals(identify)) {
                campusNameView.setText(StringUtils.nullToEmpty(groupInfo.getCampusName()));
            }
            String year = groupInfo.getEduYear();
            if (StringUtils.isNotEmpty(year)) {
                // The server year goes through the edu_year_fmt string, while fillFromLocalGroup
                // writes the raw year.
                eduDateView.setText(StringUtils.nullToEmpty(getContext().getString(R.string.edu_year_fmt, year)));
            }
            // A null campus number becomes an empty string, so later isEmpty checks treat it as
            // missing.
            campusNo = (groupInfo.getCampusNo() == null ? "" : String.valueOf(groupInfo.getCampusNo()));
            campusCode = groupInfo.getCampusCode();
            setIconValue(groupInfo.getLogo());

            if (relationInfos != null && !relationInfos.isEmpty()) {
                for (GroupRelationInfo relation : relationInfos) {
                    if (relation == null) {
                        continue;
                    }

                    if (StringUtils.isEqual(userId, relation.getUserId())) {
                        if (!"d".equals(relation.getStatus())) {
                            ownRelation = relation;
                            isMember = true;
                            break;
                        }
                    }
                }
            } else {
                localGroupRecord = ContentQueries.Member.queryLatest(appContext, groupNumber, userId, userId);
            }

            // isManager is reset before it is recomputed, so it only stays true when the found
            // relation has type "1".
            isManager = false;
            if (ownRelation != null) {
                isManager = "1".equals(ownRelation.getType());
            }
            // Must run after identify and isManager are set, because setGroupType reads both to
            // configure the campus and edu rows.
            setGroupType(groupInfo.getType());
            showQrCodeEntry();
            if (null != personInfoEdit) {
                personInfoEdit.setDisplayUserType(true);
                personInfoEdit.bind(fragment, userId, userId, groupInfo.getNumber(), groupInfo.getType());
            }

            chatItem.setVisibility(View.GONE);
            if (managerAvatarsBar != null) {
                managerAvatarsBar.refreshManagers(groupNumber, userId);
            }

        } else if (StringUtils.isNotEmpty(groupId)) {
            // Local path: the group row is looked up by id at the caller's content uri.
            localGroupInfo = ContentQueries.GroupInfo2.findGroupById(appContext, uri, groupId, userId);

            if (localGroupInfo != null) {
                groupNumber = localGroupInfo.getNumber();
                groupType = localGroupInfo.getType();
                groupIdView.setText(StringUtils.nullToEmpty(groupNumber));
                if (groupNumber != null) {
                    localGroupRecord = ContentQueries.Member.queryLatest(appContext, groupNumber, userId, userId);
                    if (localGroupRecord != null) {
                        isMember = true;
                    }
                }
                if (localGroupRecord != null) {
                    isManager = "1".equals(localGroupRecord.getType());
                }

                // Fills the views and also sets the type rows through setGroupType before the
                // course data loads.
                fillFromLocalGroup(localGroupInfo);
                if (CommUtils.isCourseGroup(groupType, localGroupInfo.getVType())) {
                    // Only managers load course categories; everyone loads course tags.
                    if (isManager) {
                        loadCourseCategories(userId, groupNumber);
                    }
                    loadCourseTags(userId, groupNumber);
                }

                // The growth portfolio row is hidden for types "1", "2" and "5".
                if ("1".equals(groupType) ||
                        "2".equals(groupType) || "5".equals(groupType)) {
                    groupImageLayout.setVisibility(View.GONE);
                }
                showQrCodeEntry();
            }

            // Admins fetch by group id under 307, and that reply refills the page from the extra
            // table. Others ask for group info by number under 265.
            if (adminFlag) {
                GroupManager um = new GroupManager(appContext);
                um.fetchGroupInfo(userId, groupId, 307, new WeakRefResponseListener(this));
            } else {
                GroupManager um = new GroupManager(appContext.getApplicationContext());
                um.requestGroupInfo(265, groupNumber, userId, new WeakRefResponseListener(this));
            }
            if (managerAvatarsBar != null) {
                managerAvatarsBar.refreshManagers(groupNumber, userId);
            }
            if (null != personInfoEdit) {
                personInfoEdit.setDisplayUserType(true);
                personInfoEdit.bind(fragment, userId, userId, groupNumber, groupType);
            }
            chatItem.setVisibility(View.GONE);
        }

        // Rechecks membership with the groupNumber now set, so either branch ends with a local
        // member row counting as membership.
        if (ContentQueries.Member.queryLatest(appContext, groupNumber, userId, userId) != null) {
            isMember = true;
        }

        // Non-members who are not admins see the join button. Members of type "25" and non-member
        // admins get the exit button hidden. Members of other types except "22" see it with the
        // plain exit text; type "22" members keep its current visibility.
        if (isMember || adminFlag) {
            if (!isMember || "25".equals(groupType)) {
                exitView.setVisibility(View.GONE);
            } else if (!"22".equals(groupType)) {
                exitView.setVisibility(View.VISIBLE);
                exitView.setText(R.string.exit);
            }
            settingItem.setVisibility(View.GONE);
        } else {
            joinView.setVisibility(View.VISIBLE);
            exitView.setVisibility(View.GONE);
            settingItem.setVisibility(View.GONE);
        }

        // The description row is always clickable; onClick decides between editing, showing and
        // toasting.
        groupDescLayout.setOnClickListener(this);
        // Same permission test as the description click. Editors get arrows and clickable name and
        // description rows, and everyone else gets an avatar row that cannot be clicked.
        if (isManager || UserInfo.getInstance().superManager || UserPreferences.hasManagePermission(getContext(), userId)) {
            configureEditViews();
        } else {
            userAvatarItem.setClickable(false);
        }
        // Everything below runs only for type "2".
        if (!"2".equals(groupType)) {
            return;
        }

        //1、缓存机制获取有效期内的分类
        String cacheName = CategoryRequest.buildCacheKey(userId, null, null, "3", null, null, null, null);
        CategoryResp resp = Utility.readCache(appContext, userId, cacheName, CategoryResp.class);
        // Stays 0 when there is no cache or the cache has no timestamp; the value is passed with
        // the category request.
        long lastModify = 0L;
        if (resp != null) {
            setCategoryList(resp.getCategories());

            if (resp.getLastModify() != null) {
                lastModify = resp.getLastModify();
            }
        }
        CategoryRequest request = new CategoryRequest(appContext.getApplicationContext());
        request.requestCategories(userId, lastModify, "3", new WeakRefResponseListener(this));
        // For type "2" this replaces the exit visibility set above with the withdrawal rule.
        updateExitVisibility(groupInfo);

        if (CommUtils.isLiteVersion() || "25".equals(groupType)) {
            return;
        }
        List<ContentQueries.AppInfo2> aboutApps = ContentQueries.AppInfo2.queryAboutApps(getContext(), userId);
        if (!Utility.isNotEmpty((Collection<?>) aboutApps)) {
            return;
        }
        // Holds the previous entry's name, so only back-to-back duplicates are skipped; names A,
        // A, B, A give rows A, B, A.
        String dummyCaName = null;
        for (ContentQueries.AppInfo2 app : aboutApps) {
            if (app != null && StringUtils.isNotEmpty(app.getAppCaName())) {
                if (app.getAppCaName().equals(dummyCaName)) {
                    continue;
                }
            }
            dummyCaName = app.getAppCaName();
            if (!StringUtils.isEmpty(dummyCaName)) {
                // Inflated without attaching, then added by hand. The tag holds the AppInfo2 that
                // onClick reads for R.id.item.
                View convertView = LayoutInflater.from(getContext()).inflate(R.layout.pref_item_a, appEntryContainer, false);
                appEntryContainer.addView(convertView);
                UIAction.setupPrefItem(convertView, R.id.item, dummyCaName, this);
                convertView.setTag(app);
            }
        }
    }

    /**
     * Uses the server record's isWithdraw if a server record was given, otherwise the local one; a
     * missing value counts as 0. The button is hidden only for admins when the value is not 1; for
     * example, admin with 1 gives visible, and any non-admin gives visible.
     */
    private void updateExitVisibility(GroupInfo groupInfo) {
        Integer isWithdraw = null;
        if (groupInfo != null) {
            isWithdraw = groupInfo.isWithdraw;
        } else {
            if (localGroupInfo != null) {
                isWithdraw = localGroupInfo.getIsWithdraw();
            }
        }
        if (isWithdraw == null) {
            isWithdraw = 0;
        }
        if (1 != isWithdraw && adminFlag) {
            exitView.setVisibility(View.GONE);
        } else {
            exitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the tag label from the cache at once, then asks the server for fresh tags.
     */
    private void loadCourseTags(String userId, String groupNumber) {
        String cacheName = CourseManager.buildCourseFileName(userId, "course_tag", groupNumber, null);
        CategoryResp resp = Utility.readCache(appContext, userId, cacheName, CategoryResp.class);
        if (resp != null && resp.getCode() == 1) {
            ArrayList<CategoryResp.Category> list = resp.getCategories();
            if (list != null && list.size() > 0) {
                StringBuilder text = new StringBuilder();
                for (CategoryResp.Category category : list) {
                    // Cached entries count as selected when isSelect equals 1, and their names are
                    // joined with no separator.
                    if (category.getIsSelect() != null && category.getIsSelect() == 1) {
                        text.append(category.getName());
                    }
                }
                if (text.toString().length() > 0) {
                    courseRangValue.setText(text.toString());
                }
            }
        }

        CourseManager manager = new CourseManager(appContext.getApplicationContext());
        manager.requestCourseTagInfos(userId, groupNumber, "course_tag", true, new WeakRefResponseListener(this));
    }

    /**
     * Takes cached categories only when their code is 1, then always asks the server for fresh
     * ones.
     */
    private void loadCourseCategories(String userId, String groupNumber) {
        String cacheName = CourseManager.buildCourseFileName(userId, "course_category", groupNumber, null);
        CategoryResp resp = Utility.readCache(appContext, userId, cacheName, CategoryResp.class);
        if (resp != null && resp.getCode() == 1) {
            courseCategories = resp;
        }

        CourseManager manager = new CourseManager(appContext.getApplicationContext());
        manager.requestCourseCategories("", userId, groupNumber, "course_category", true, false, false,
                new WeakRefResponseListener(this));
    }

    /**
     * Shows the QR icon and arrow, and makes the number row open the invitation page.
     */
    private void showQrCodeEntry() {
        qrCodeView.setVisibility(View.VISIBLE);
        groupNumberArrow.setVisibility(View.VISIBLE);
        groupNumberView.setOnClickListener(this);
    }


    /**
     * Types 2, 3 and 4 are teaching time, teaching place and introduction. The default limits are
     * inputType 1 and 32 characters; the introduction uses inputType 5 and 300.
     */
    private void openIntroEditor(int type) {
        int maxLength = 32;
        String title = null;
        String text = null;
        int inputType = 1;
        if (type == 2) {
            title = getContext().getString(R.string.create_course_teaching_time);
            text = teachingTimeValue.getText().toString();
        } else if (type == 3) {
            title = getContext().getString(R.string.create_course_teaching_place);
            text = teachingPlaceValue.getText().toString();
        } else if (type == 4) {
            title = getContext().getString(R.string.create_course_introduction);
            text = introductionValue.getText().toString();
            inputType = 5;
            maxLength = 300;
        }

        Intent intent = NormalActivity.editCourseInfo(getContext(), type, groupId, groupNumber, true);
        String difNoNullHint = getContext().getString(R.string.hint_input_what, title);
        EditSingleText.putExtras(intent, title, text, difNoNullHint, 0, difNoNullHint, inputType, true, maxLength);
        // The type doubles as editTargetIndex, so the 8744 result writes to the matching value
        // view; for example, type 3 updates teachingPlaceValue.
        editTargetIndex = type;
        hostFragment.startActivityForResult(intent, 8744);
    }

    /**
     * Handles three families: "1" and "19", "2", and "22", "23" and "25". Any other type only
     * updates the field. The campus logic reads the campus text, so that text must be set before
     * this call.
     */
    private void setGroupType(String type) {
        groupType = type;
        if ("1".equals(type) || "19".equals(type)) {
            groupNameKey.setText(R.string.group_info_group_name);
            groupNumberKey.setText(R.string.invitation_title);
            eduDateLayout.setVisibility(View.GONE);
            if ("19".equals(type)) {
                campusItem.setVisibility(View.GONE);
            } else {
                campusItem.setVisibility(View.VISIBLE);
            }
            sendWordLayout.setVisibility(View.GONE);
            // A manager with no campus name gets a clickable authentication prompt when identify
            // is empty, and a non-clickable waiting label when it is "1". Any other identify value
            // leaves the row unchanged.
            if (StringUtils.isEmpty(campusNameView.getText().toString()) && isManager) {
                if (StringUtils.isEmpty(identify)) {
                    campusNameView.setText(getResources().getString(R.string.auth_title));
                    campusItem.setOnClickListener(this);
                    campusItem.setArrowVisible(true);
                } else if ("1".equals(identify)) {
                    campusNameView.setText(getResources().getString(R.string.auth_wait_title));
                    campusItem.setClickable(false);
                    campusItem.setArrowVisible(false);
                }
            } else {
                // Non-managers with no campus name see the same prompts, but the row cannot be
                // clicked. A filled campus name makes the row clickable for anyone.
                if (StringUtils.isEmpty(campusNameView.getText().toString())) {
                    if (StringUtils.isEmpty(identify)) {
                        campusNameView.setText(getResources().getString(R.string.auth_title));
                        campusItem.setClickable(false);
                        campusItem.setArrowVisible(false);
                    } else if ("1".equals(identify)) {
                        campusNameView.setText(getResources().getString(R.string.auth_wait_title));
                        campusItem.setClickable(false);
                        campusItem.setArrowVisible(false);
                    }
                } else {
                    campusItem.setOnClickListener(this);
                    campusItem.setArrowVisible(true);
                }
            }
        } else if ("2".equals(type)) {
            groupNameKey.setText(R.string.class_info_group_name);
            groupNumberKey.setText(R.string.invitation_title);
            // The edu date row is hidden in lite and OEM builds and shown otherwise.
            if (CommUtils.isLiteVersion() || CommUtils.isOemBuild()) {
                eduDateLayout.setVisibility(View.GONE);
            } else {
                eduDateLayout.setVisibility(View.VISIBLE);
            }
            campusItem.setVisibility(View.VISIBLE);

            boolean eduDateEdit = GroupManager.canEditEduDate(appContext, userId);
            if (StringUtils.isEmpty(campusNameView.getText().toString()) && isManager) {
                if (StringUtils.isEmpty(identify)) {
                    campusNameView.setText(getResources().getString(R.string.auth_title));
                    campusItem.setOnClickListener(this);
                    campusItem.setArrowVisible(true);
                } else if ("1".equals(identify)) {
                    campusNameView.setText(getResources().getString(R.string.auth_wait_title));
                    campusItem.setClickable(false);
                    campusItem.setArrowVisible(false);
                }

            } else {
                if (StringUtils.isEmpty(campusNameView.getText().toString())) {
                    if (StringUtils.isEmpty(identify)) {
                        campusNameView.setText(getResources().getString(R.string.auth_title));
                        campusItem.setClickable(false);
                        campusItem.setArrowVisible(false);
                    } else if ("1".equals(identify)) {
                        campusNameView.setText(getResources().getString(R.string.auth_wait_title));
                        campusItem.setClickable(false);
                        campusItem.setArrowVisible(false);
                    }
                } else {
                    campusItem.setOnClickListener(this);
                    campusItem.setArrowVisible(true);
                }
            }
            // The date becomes editable only while it is empty, the user is a manager and
            // GroupManager permits editing.
            if (StringUtils.isEmpty(eduDateView.getText().toString()) && isManager && eduDateEdit) {
                eduDateLayout.setOnClickListener(this);
                eduDateArrow.setVisibility(View.VISIBLE);
            } else {
                eduDateLayout.setClickable(false);
                eduDateArrow.setVisibility(View.GONE);
            }
            if (localGroupInfo != null) {
                String vType = localGroupInfo.getVType();
                // The column row is shown for local vType "3" or "4"; without a local record its
                // visibility is left unchanged.
                courseColumnLayout.setVisibility("3".equals(vType) || "4".equals(vType) ? View.VISIBLE : View.GONE);
            }
        } else if ("22".equals(type) ||
                "23".equals(type) || "25".equals(type)) {
            groupNameKey.setText(R.string.v_group_info_group_name);
            // Type "22" hides the settings, managers and campus rows. Type "25" hides settings and
            // campus. Type "23" shows the course rows and a clickable campus row.
            if ("22".equals(type)) {
                settingItem.setVisibility(View.GONE);
                managersLayout.setVisibility(View.GONE);
                campusItem.setVisibility(View.GONE);
                UIAction.setBackgroundRes(groupNumberView, R.drawable.bg_pref_item_divider_none);
            } else if ("25".equals(type)) {
                settingItem.setVisibility(View.GONE);
                campusItem.setVisibility(View.GONE);
            } else {
                UIAction.setBackgroundRes(groupNumberView, R.drawable.bg_pref_item_divider);
                courseRangLayout.setVisibility(View.VISIBLE);
                courseColumnLayout.setVisibility(View.VISIBLE);
                campusItem.setOnClickListener(this);
                campusItem.setArrowVisible(true);
                configureCourseViews();
            }
            eduDateLayout.setVisibility(View.GONE);
            groupNumberKey.setText(R.string.invitation_title);
        }
    }

    /**
     * Must run after isManager is set. Managers get clickable, visible course rows even when they
     * are empty. Others get arrows hidden, and rows appear only when they have data.
     */
    private void configureCourseViews() {
        if (isManager) {
            courseOpenSetLayout.setOnClickListener(this);
            sortView.setVisibility(View.VISIBLE);
            sortView.setOnClickListener(this);
            teachingTimeView.setVisibility(View.VISIBLE);
            teachingTimeView.setOnClickListener(this);
            teachingPlaceView.setVisibility(View.VISIBLE);
            teachingPlaceView.setOnClickListener(this);
            introductionView.setVisibility(View.VISIBLE);
            introductionView.setOnClickListener(this);
        } else {
            openSetArrow.setVisibility(View.GONE);
            sortView.findViewById(R.id.arrow).setVisibility(View.GONE);
            teachingTimeView.findViewById(R.id.arrow).setVisibility(View.GONE);
            teachingPlaceView.findViewById(R.id.arrow).setVisibility(View.GONE);
            introductionView.findViewById(R.id.arrow).setVisibility(View.GONE);
        }
        courseOpenSetLayout.setVisibility(View.VISIBLE);
        // Sort, teaching time and teaching place come from the course extension JSON stored with
        // the group's message records.
        extensionJson = ContentQueries.MessageRecord2.queryObjByMtEx(appContext, userId, "m_course_apply_extension", groupNumber);
        if (!StringUtils.isEmpty(extensionJson)) {
            CourseListResp.CourseInfo courseInfo = CourseListResp.CourseInfo.parseJson(extensionJson);
            if (courseInfo != null) {
                if (!StringUtils.isEmpty(courseInfo.getSortType()) || isManager) {
                    sortView.setVisibility(View.VISIBLE);
                    // A sort type of "1" shows the national label, and any other value, including
                    // empty for a manager, shows the school label.
                    sortValueView.setText(StringUtils.isSame("1", courseInfo.getSortType()) ? R.string.create_national_course_sort : R.string.create_school_course_sort);
                }
                if (!StringUtils.isEmpty(courseInfo.getTeachTime()) || isManager) {
                    teachingTimeView.setVisibility(View.VISIBLE);
                    teachingTimeValue.setText(StringUtils.nullToEmpty(courseInfo.getTeachTime()));
                }
                if (!StringUtils.isEmpty(courseInfo.getTeachPlace()) || isManager) {
                    teachingPlaceView.setVisibility(View.VISIBLE);
                    teachingPlaceValue.setText(StringUtils.nullToEmpty(courseInfo.getTeachPlace()));
                }
            }
        }

        if (localGroupInfo != null) {
            // The open-range label comes from the local group row; without a local row it keeps
            // its current text.
            setOpenSetText(Long.valueOf(localGroupInfo.getIsOpen()));
            if (!StringUtils.isEmpty(localGroupInfo.getDesc()) || isManager) {
                introductionView.setVisibility(View.VISIBLE);
                introductionValue.setSingleLine(false);
                introductionValue.setText(StringUtils.nullToEmpty(localGroupInfo.getDesc()));
            }
        }
    }

    private void setOpenSetText(Long isOpen) {
        // The same 1, 2 and 0 values as the open-range menu; any other value leaves the label
        // unchanged.
        if (isOpen == 1) // 公开
            openSetValueView.setText(R.string.course_group_menu_item_open);
        else if (isOpen == 2) // 本校公开
            openSetValueView.setText(R.string.course_group_menu_item_school);
        else if (isOpen == 0) { // 不公开
            openSetValueView.setText(R.string.course_group_menu_item_close);
        }
    }

    /**
     * Stores the URL for the avatar viewer and loads it rounded, using the default image for the
     * current groupType.
     */
    private void setIconValue(String iconUrl) {
        avatarUrl = iconUrl;
        ImageLoader.loadRounded(appContext, iconUrl, avatarView, UIAction.getDefaultGroupImage(groupType));
    }

    /**
     * Gives the name and description rows an arrow and click handling on their parent rows, shows
     * the avatar arrow and reveals the settings row.
     */
    private void configureEditViews() {
        setValueViewLayoutParams(groupNameView);
        View v = (View) groupNameView.getParent();
        v.setOnClickListener(this);

        setValueViewLayoutParams(groupDescView);
        v = (View) groupDescView.getParent();
        v.setOnClickListener(this);

        userAvatarItem.setArrowVisible(true);

        ViewUtil.show(settingItemView);
    }

    /**
     * Shifts the value away from the right edge to make room for the arrow. The view needs
     * MarginLayoutParams and a sibling with id arrow.
     */
    private void setValueViewLayoutParams(View valueView) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) valueView.getLayoutParams();
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.pref_item_arrow_value_margin_right);
        valueView.setLayoutParams(layoutParams);
        ViewGroup parent = (ViewGroup) valueView.getParent();
        parent.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
    }


    /**
     * Used by the local path of bindGroupInfo and by the 307 reply. A null record is ignored,
     * leaving the current views as they are.
     */
    public void fillFromLocalGroup(ContentQueries.GroupInfo2 record) {
        if (record == null) {
            return;
        }

        this.localGroupInfo = record;

        groupNumber = record.getNumber();
        groupType = record.getType();
        setIconValue(record.getLogo());
        String name = StringUtils.nullToEmpty(record.getName());
        groupNameView.setText(name);

        groupDescView.setText(StringUtils.nullToEmpty(record.getDesc()));

        identify = record.getIdentify();
        if(!"1".equals(identify) && !"3".equals(identify)) {
            String text = record.getCampus();
            String cTime = record.getCTime();
            // With a creation time, the campus text gets it after a space; for example, campus
            // "North" and time "T" give "North T".
            String campus = !StringUtils.isEmpty(cTime) ? String.format("%s %s", StringUtils.nullToEmpty(text), cTime) : StringUtils.nullToEmpty(text);
            campusNameView.setText(campus);
        } else {
            campusNameView.setText("");
        }
        String year = record.getYear();

        eduDateView.setText(StringUtils.nullToEmpty(year));

        campusNo = record.getPId();
        // The campus code takes the same value as the campus text above.
        campusCode = record.getCampus();

        // Runs last because it reads the campus and edu texts set above to decide clickability.
        setGroupType(record.getType());
        // Refreshes the member row so that quitting after a 307 refill uses current data.
        localGroupRecord = ContentQueries.Member.queryLatest(getContext(), groupNumber, userId, userId);
    }

    private String courseText;
    private TextView courseRangValue;
    private View groupImageLayout;
    private View courseColumnLayout;
    private View courseRangLayout;
    private TextView teachingPlaceValue;
    private TextView teachingTimeValue;
    private TextView introductionValue;
    private ArrayList<CategoryResp.Category> categoryList;
    private View settingItem;
    private View settingItemView;
    private View openSetArrow;
    private LinearLayout appEntryContainer;

    /**
     * A null or empty list is ignored, so the picker keeps its earlier data.
     */
    protected void setCategoryList(ArrayList<CategoryResp.Category> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        categoryList = list;
        eduSelector.setBaseData(categoryList);
    }

    /**
     * 获取上传头像的工具类
     */
    public ImagePickerHelper getChangeAvatarUtil() {
        // Created on first use with appContext and hostFragment, so setFragment or bindGroupInfo
        // must have run. Crop size is 64 by 45.
        if (changeAvatarUtil == null) {
            changeAvatarUtil = new ImagePickerHelper(appContext, hostFragment, this
                    , this);
            changeAvatarUtil.setCropSize(64, 45);
        }
        return changeAvatarUtil;
    }

    @Override
    public void onResult(ImagePickerHelper helper, String id, Response response) {
        if (!StringUtils.isEmpty(id)) {
            editTarget = id;
            GroupManager um = new GroupManager(getContext().getApplicationContext());
            um.updateGroupAvatar(Long.parseLong(groupId), editTarget, userId, new WeakRefResponseListener(this));
        } else {
            // With no id, the upload failed, so the loading dialog closes and the error is shown.
            hostFragment.dismissLoading();
            UIAction.showResponseError(hostFragment, getContext(), response, 0);
        }
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String imagePath) {
        // Uploading starts immediately after selection, and the result arrives in onResult.
        helper.uploadImage(imagePath, R.string.uploading_cover_page, false);
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        int index = item.getId();
        if (dialog == exitMenu) {
            if (index == 0) { // 退出
                if (ownRelation != null) {
                    Long id = ownRelation.getId();
                    if (id != null) {
                        GroupManager um = new GroupManager(getContext().getApplicationContext());
                        um.quitGroup(new long[]{id}, groupNumber, 260,
                                new WeakRefResponseListener(this));
                        hostFragment.showLoadingRes(R.string.group_info_exiting, false);
                    }
                } else if (localGroupRecord != null) {
                    String memberId = localGroupRecord.getRecordId();
                    if (memberId != null) {
                        // The member row id is stored as text; if it cannot be parsed, the
                        // exception is logged and no loading dialog is shown.
                        try {
                            GroupManager um = new GroupManager(getContext().getApplicationContext());
                            um.quitGroup(new long[]{Long.parseLong(memberId)}, groupNumber, 260,
                                    new WeakRefResponseListener(this));
                            hostFragment.showLoadingRes(R.string.group_info_exiting, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (dialog == courseOpenMenu) {
            if (index == 0) {
                // Each label is updated as soon as the request is sent, before any reply arrives.
                submitCourseOpenSet(true, "", 1);
                openSetValueView.setText(R.string.course_group_menu_item_open);
            } else if (index == 1) {
                submitCourseOpenSet(true, "", 2);
                openSetValueView.setText(R.string.course_group_menu_item_school);
            } else if (index == 2) {
                submitCourseOpenSet(true, "", 0);
                openSetValueView.setText(R.string.course_group_menu_item_close);
            } else if (index == 3) {
                // For sort requests the third argument is ignored, since submitCourseOpenSet
                // passes only the category id on.
                submitCourseOpenSet(false, "1", 0);
                sortValueView.setText(R.string.create_national_course_sort);
            } else if (index == 4) {
                submitCourseOpenSet(false, "2", 0);
                sortValueView.setText(R.string.create_school_course_sort);
            }
        }
    }

    /**
     * Closes the dialogs and the image picker; the group receiver is unregistered separately in
     * onDetachedFromWindow.
     */
    public void release() {
        if (exitMenu != null) {
            exitMenu.release();
            exitMenu = null;
        }

        if (managerAvatarsBar != null) {
            managerAvatarsBar.release();
        }

        if (changeAvatarUtil != null) {
            changeAvatarUtil.release();
            changeAvatarUtil = null;
        }
        if (courseOpenMenu != null) {
            if(courseOpenMenu.isShowing()) {
                courseOpenMenu.dismiss();
            }
            courseOpenMenu = null;
        }
    }

    /**
     * Routes each result by request code. 8741 to 8745 come from this layout's editors. 7001 to
     * 7003 go to the image picker, and 1001 goes to the person info editor.
     */
    public void handleActivityResult(final int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8742: {
                if (data == null) {
                    return;
                }

                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                // Text that does not parse leaves the earlier categories in place.
                CategoryResp categoryResp = CategoryResp.fromJson(text);
                if (categoryResp == null) {
                    return;
                }

                courseCategories = categoryResp;
                break;
            }
            case 8743: {
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                SchoolResp.SchoolInfo info = SchoolResp.SchoolInfo.parseJson(json);
                if (info == null) {
                    return;
                }
                // A campus with the same id as the one already shown is ignored.
                if (campusInfo != null && campusInfo.getId() != null && campusInfo.getId().equals(info.getId())) {
                    return;
                }
                campusInfo = info;
                // The name and campus name are joined with two spaces; a null campus name adds
                // only the spaces.
                campusNameView.setText(campusInfo.getName() + "  "
                        + StringUtils.nullToEmpty(campusInfo.getCampusName()));
                break;
            }
            case 8745: {
                // Returning from campus authentication asks for the group info again under 265.
                GroupManager manager = new GroupManager(getContext().getApplicationContext());
                manager.requestGroupInfo(265, groupNumber, userId, new WeakRefResponseListener(this));
                break;
            }
            case 8741: {
                // A new tag text replaces the label; the group-number check and editTargetIndex
                // write below then run as well.
                if (data != null) {
                    String text = data.getStringExtra("course_updata_tag");
                    if (!StringUtils.isEmpty(text)) {
                        courseRangValue.setText(text);
                    }
                }
                // continues with the edited value handling below
            }
            case 8744: {
                if (data == null) {
                    return;
                }

                // The local variable hides the field, so the comparison names the field through
                // GroupInfoLayout.this.
                String groupNumber = data.getStringExtra("group_number");
                String newValue = data.getStringExtra("group_name");
                // Results for another group are ignored; the editor returns the edited text in the
                // "group_name" extra, whichever field was edited.
                if (!StringUtils.isEqual(groupNumber, GroupInfoLayout.this.groupNumber)) {
                    return;
                }

                switch (editTargetIndex) {
                    case 0: { // name
                        groupNameView.setText(newValue);
                        break;
                    }
                    case 1: { // desc
                        groupDescView.setText(newValue);
                        break;
                    }
                    case 2:
                        teachingTimeValue.setText(newValue);
                        break;
                    case 3:
                        teachingPlaceValue.setText(newValue);
                        break;
                    case 4:
                        introductionValue.setText(newValue);
                        break;
                    default:
                        return;
                }
                break;
            }
            // Camera, gallery and crop results are handed to the picker, which is created on
            // demand if needed.
            case 7001:
            case 7002:
            case 7003: {
                getChangeAvatarUtil().onActivityResult(requestCode, resultCode, data);
                break;
            }
            case 1001:
                if (personInfoEdit != null) {
                    personInfoEdit.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Filled from the cache, from the 2828 reply or from the 8742 result, and passed to the
     * manager's column editor.
     */
    private CategoryResp courseCategories;
    private View sortView;
    private View courseOpenSetLayout;
    private TextView sortValueView;
    private TextView openSetValueView;
    private View teachingTimeView;
    private View teachingPlaceView;
    private View introductionView;
    private String extensionJson;

    /**
     * Created in bindGroupInfo and unregistered in onDetachedFromWindow.
     */
    private MGReceiver groupReceiver;
    /**
     * Set in setFragment from getContext(); calls that need the application context call
     * getApplicationContext on it.
     */
    private Context appContext;
}
