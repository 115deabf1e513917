/*
 * Shows a course group's details, namely cover image, name, number, description, course title, the
 * user's nickname and managers, read from the local content store, and lets the user edit them,
 * switch two per-group member settings, open the QR code page and leave the course. onViewCreated
 * finds the views, then bindCourseInfo loads the group by groupId, fills them, caches groupInfo,
 * memberInfo and the two settings lists, and decides whether the editable rows respond to clicks.
 * Clicks route through onClick either to editor activities, whose results come back in
 * onActivityResult and trigger a rebind, or to network requests whose replies land in
 * handleResponse keyed by request id. A cover change runs from picker to upload to
 * updateGroupAvatar, with pendingAvatarUrl holding the new URL until a successful reply commits
 * it.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 课程的相关信息
 */
@FragmentName("CourseInfoDetailFragment")
public class CourseInfoDetailFragment extends BaseFragment2 implements View.OnClickListener,
        OptionsDialog.OnItemSelectedListener, ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {

    /**
     * Shows the cover; bindCourseInfo attaches the click listener that opens it in a view-only
     * image viewer.
     */
    private ImageView avatarView;
    /**
     * Row that opens the cover picker; it gets a listener only for members whose type is "1",
     * otherwise it is made unclickable.
     */
    private View avatarItem;

    private TextView nameView;
    private View nameItem;

    /**
     * Shows the group number, which bindCourseInfo takes from the stored group record.
     */
    private TextView numberView;
    private TextView infoView;
    private View infoItem;

    /**
     * The QR icon, its arrow and the group-number row's click listener are switched together by
     * updateQrCodeVisibility, depending on whether the group has a QR code value.
     */
    private ImageView qrCodeView;
    private ImageView groupNumberArrow;
    private View groupNumberView;

    /**
     * The three edit arrows start hidden in onViewCreated and become visible only when
     * bindCourseInfo finds the member type is "1".
     */
    private ImageView avatarArrow;
    private ImageView nameArrow;
    private ImageView infoArrow;

    //我在本群中的昵称
    private TextView myNicknameView;

    /**
     * Its text doubles as the label key passed to the nickname editor.
     */
    private TextView nicknameKeyView;

    /**
     * Assigned only at the end of a successful bindCourseInfo, so it stays null until the group is
     * found; click branches that need it return early while it is null.
     */
    private ContentQueries.GroupInfo2 groupInfo;

    // 选择图像助手
    private ImagePickerHelper avatarPicker;

    // 头像地址
    private String avatarUrl;

    /**
     * Uploaded cover URL waiting for confirmation; it is copied into avatarUrl only when a 263
     * reply reports code 1, so a failed update leaves the previous cover in place.
     */
    private String pendingAvatarUrl;

    /**
     * From the "group_id" argument; onCreate finishes the screen when it is empty. It is the key
     * for the local group lookup and is parsed as a long for updateGroupAvatar.
     */
    private String groupId;

    /**
     * Starts from the "group_number" argument and is overwritten by bindCourseInfo with the stored
     * number; member lookups, settings queries and outgoing requests all use it.
     */
    private String groupNumber;
    /**
     * Forwarded unchanged to modifyPersonInfo and to the nickname editor.
     */
    private String groupType;

    //课程名称
    private TextView courseTitleTView;
    /**
     * The current user's latest member record in this group; while it is null the setting toggles,
     * nickname editing and leaving the course do nothing.
     */
    private ContentQueries.Member memberInfo;

    /**
     * Built lazily by showMoreMenu and dismissed, cleared and dropped in onDestroyView.
     */
    private OptionsDialog actionMenu;

    private ManagerAvatarsBar managerAvatarsBar;
    private View managersLayout;

    //消息免打扰的相关设置
    private View disturbOnLayout;
    /**
     * The checked state is what the click handler sends to the server as the text "true" or
     * "false".
     */
    private CheckBox disturbOnCheckBox;

    /**
     * In both lists the last element is taken as the current value; when one exists its id goes
     * into the update so that record is changed rather than a new one being added.
     */
    private ArrayList<ContentQueries.MessageRecord2> disturbOnSettings;
    private ArrayList<ContentQueries.MessageRecord2> mobileOnSettings;
    private CheckBox mobileOnCheckBox;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_detail, container, false);
    }

    /**
     * Replies to requests sent with a WeakRefResponseListener arrive here; they are dropped once
     * the fragment is no longer added, so a late reply never touches a detached view.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // 260 is the request id that exitCourse passes to exitGroup; a code of 1 closes
            // this screen, and anything else shows the server message.
            case 260: {
                dismissLoading();
                BaseResp2 resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    finishSelf();
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
            break;
            // Only failures are reported here; a reply with code 1 causes no visible change.
            case 2055: {
                BaseResp2 resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
            break;
            // On code 1 the loading dialog is closed and the screen finishes with an empty result
            // intent; any other reply shows the server message and keeps the screen open.
            case 3585: {
                BaseResp2 resp = (SubscriberResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    dismissLoading();
                    finishWithResult(new Intent());
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
            break;
            // On code 1 the pending cover is displayed and becomes avatarUrl, so the full-size
            // viewer opens the new image from then on.
            case 263: {
                dismissLoading();
                BaseResp2 resp = (BaseResp2) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ImageLoaderUtils.displaySubscriber(avatarView, pendingAvatarUrl);
                    avatarUrl = pendingAvatarUrl;
                    showToastText(R.string.action_successful);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Dispatches every click by view id; rows whose listeners were never set, or were removed by
     * updateQrCodeVisibility, never reach their branch here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            //更多资料修改
            showMoreMenu();
        } else if (id == R.id.avatar_item) {
            // Cover editing needs external storage for the picked file, so the picker is not shown
            // when the check fails.
            if (!Utility.checkSdCardAvailable(getActivity())) {
                return;
            }
            getAvatarPicker().show();
        } else if (id == R.id.name_item) {
            if (nameView == null) {
                return;
            }
            String oldValue = nameView.getText().toString();
            // The current name is passed as the editor's starting value; request code 1 makes
            // onActivityResult rebind the whole screen when the edit succeeds.
            Intent intent = NormalActivity.editGroupInfo(getActivity(), 0, groupId, groupNumber);
            String key = getString(R.string.course_info_name);
            String hint = getString(R.string.hint_input_what, key);
            EditSingleText.putExtras(intent, key, oldValue, hint, 0, hint, 1, true, 16);
            startActivityForResult(intent, 1);
        } else if (id == R.id.info_item) {
            if (infoView == null) {
                return;
            }
            String oldValue = infoView.getText().toString();
            // Uses the same request code 1 as the name editor, so a saved description also
            // triggers a full rebind.
            Intent intent = NormalActivity.editGroupInfo(getActivity(), 1, groupId, groupNumber);
            String key = getString(R.string.course_info_info);
            EditSingleText.putExtras(intent, key, oldValue, getString(R.string.hint_input_what, key),
                    0, null, 3, true, 100);

            startActivityForResult(intent, 1);
        } else if (id == R.id.avatar) {
            // With no cover URL the bundled default drawable is shown instead, so the viewer
            // always receives exactly one image, opened read-only at index 0.
            ViewImage viewImage = new ViewImage();
            if (StringUtils.isEmpty(avatarUrl)) {
                viewImage.setResId(R.drawable.bg_default_subscriber_cover_image);
            } else {
                viewImage.setUrl(avatarUrl);
            }
            ArrayList<ViewImage> images = new ArrayList<ViewImage>();
            images.add(viewImage);
            Intent intent = ViewImages.newIntent(getActivity(), images, 0);
            ViewImages.setViewOnly(intent, true);
            startActivity(intent);
        } else if (id == R.id.managers_layout) {
            if (null == groupInfo) {
                return;
            }
            startActivity(NormalActivity.groupManagers(getActivity(), groupInfo.getGroupId(),
                    groupInfo.getNumber(), groupInfo.getName(), groupInfo.getType()));
        } else if (id == R.id.course_title_layout) {//设置课程名称
            if (null == groupInfo) {
                return;
            }
            Intent intent = NormalActivity.courseTitle(getActivity(), groupInfo.getNumber(),
                    groupInfo.getName());
            startActivity(intent);
        } else if (id == R.id.course_score_layout) {//课程分数
            if (null == groupInfo) {
                return;
            }
            // The template is passed with its %1$s and %2$d placeholders still in place, together
            // with the group number, to the score page.
            String url = "/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d";
            String title = getString(R.string.college_course_score_title);
            Intent intent = NormalActivity.scorePage(getActivity(), groupInfo.getNumber(), title, url);
            startActivity(intent);
        } else if (id == R.id.disturb_on_layout || id == R.id.disturb_on) {
            // The flag is taken from the checkbox's checked state at the moment of the click, as
            // the text "true" or "false".
            String setFlag = "true";
            if (!disturbOnCheckBox.isChecked()) {
                setFlag = "false";
            }

            if (memberInfo == null) {
                return;
            }

            // The profile names the member record, the user and the group number, and carries one
            // metadata entry holding the new setting.
            UserProfile profile = new UserProfile();
            profile.setId(memberInfo.getRecordId());
            profile.setUserId(getCurrentUserId());
            profile.setGroupId(groupNumber);
            profile.setUserType(memberInfo.getUserType());
            //设置扩展数据
            ContentQueries.MessageRecord2 record = null;
            // With an existing record its id is sent so that setting is updated; without one a new
            // entry is built whose extension is the group number, tying the setting to this group.
            // Example: an empty list sends type m_disturb_on, the user id, extension groupNumber
            // and the flag.
            if (disturbOnSettings != null && !disturbOnSettings.isEmpty()) {
                record = disturbOnSettings.get(disturbOnSettings.size() - 1);
            }
            UserProfile.MetaData2 metaData2 = new UserProfile.MetaData2();
            if (record != null) {
                //修改扩展数据
                metaData2.setId(record.getMId());
                metaData2.setMetaType("m_disturb_on");
                metaData2.setUserId(getCurrentUserId());
            } else {
                metaData2.setMetaType("m_disturb_on");
                metaData2.setUserId(getCurrentUserId());
                metaData2.setExtension(groupNumber);
            }
            metaData2.setObj(setFlag);
            ArrayList<UserProfile.MetaData2> mate = new ArrayList<UserProfile.MetaData2>();
            mate.add(metaData2);
            profile.setMetaDatas(mate);

            ArrayList<UserProfile> userProfiles = new ArrayList<UserProfile>();
            userProfiles.add(profile);

            // The reply comes back through the weak listener into handleResponse.
            GroupClassRequest request = new GroupClassRequest(getActivity().getApplicationContext());
            request.modifyPersonInfo(userProfiles, groupType, getCurrentUserId(),
                    new WeakRefResponseListener(this));

        } else if (id == R.id.group_switch_layout) {
            if (null == groupInfo) {
                return;
            }
        } else if (id == R.id.mobile_on_layout || id == R.id.mobile_on) {
            // Same flow as the do-not-disturb toggle, but for the m_show_mobile setting and its
            // own record list.
            String setFlag = "true";
            if (!mobileOnCheckBox.isChecked()) {
                setFlag = "false";
            }

            if (memberInfo == null) {
                return;
            }

            UserProfile profile = new UserProfile();
            profile.setId(memberInfo.getRecordId());
            profile.setUserId(getCurrentUserId());
            profile.setGroupId(groupNumber);
            profile.setUserType(memberInfo.getUserType());
            //设置扩展数据
            ContentQueries.MessageRecord2 record = null;
            if (mobileOnSettings != null && !mobileOnSettings.isEmpty()) {
                record = mobileOnSettings.get(mobileOnSettings.size() - 1);
            }
            UserProfile.MetaData2 metaData2 = new UserProfile.MetaData2();
            if (record != null) {
                //修改扩展数据
                metaData2.setId(record.getMId());
                metaData2.setMetaType("m_show_mobile");
                metaData2.setUserId(getCurrentUserId());
            } else {
                metaData2.setMetaType("m_show_mobile");
                metaData2.setUserId(getCurrentUserId());
                metaData2.setExtension(groupNumber);
            }
            metaData2.setObj(setFlag);
            ArrayList<UserProfile.MetaData2> mate = new ArrayList<UserProfile.MetaData2>();
            mate.add(metaData2);
            profile.setMetaDatas(mate);

            ArrayList<UserProfile> userProfiles = new ArrayList<UserProfile>();
            userProfiles.add(profile);

            GroupClassRequest request = new GroupClassRequest(getActivity().getApplicationContext());
            request.modifyPersonInfo(userProfiles, groupType, getCurrentUserId(),
                    new WeakRefResponseListener(this));

        } else if (id == R.id.group_nickname_layout) {
            // Needs the group id, the group number and the member record; request code 5 makes
            // onActivityResult reload only the member record and the nickname.
            if (groupId == null || groupNumber == null) {
                return;
            }
            if (memberInfo == null) {
                return;
            }
            String itemId = memberInfo.getRecordId();
            Intent intent = NormalActivity.editNickName(getActivity(), itemId, groupNumber,
                    memberInfo.getPersonId(), memberInfo.getName(),
                    memberInfo.getUserType(), groupType, EditNickNameFragment.class);
            EditSingleText.putExtras(intent, this.nicknameKeyView.getText().toString(), memberInfo.getName(),
                    getString(R.string.set_my_info_in_group_hint_name), R.string.set_my_info_in_group_hint_name,
                    getString(R.string.set_my_info_in_group_hint_name), 1, true, 20);
            startActivityForResult(intent, 5);
        } else if (id == R.id.group_number_view) {
            // This branch is reachable only when updateQrCodeVisibility has attached the listener,
            // that is when the group has a non-empty QR code value.
            Intent intent = NormalActivity.groupQrCode(getActivity(), groupNumber, ContentUris2.GroupUris.CONTENT_URI);
            startActivity(intent);
        } else if (id == R.id.exit_view) {
            exitCourse();
        }
    }

    /**
     * Reuses a single dialog and returns while it is already showing, so repeated taps do not
     * stack dialogs. Only item 0 (exit) is acted on in onItemSelected.
     */
    private void showMoreMenu() {
        if (actionMenu != null && actionMenu.isShowing()) {
            return;
        }
        if (actionMenu == null) {
            actionMenu = new OptionsDialog(getActivity());
            actionMenu.setOnItemSelectedListener(this);
            actionMenu.addItem(0, R.string.exit_course);
            actionMenu.addItem(1, R.string.cancel);
        }
        actionMenu.show();
    }

    /**
     * Picker request codes 7001 to 7003 are forwarded before the RESULT_OK check, so the picker
     * also sees cancelled results. Other non-OK results go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (requestCode == 7001 || requestCode == 7002 || requestCode == 7003) {
            getAvatarPicker().handleActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // A saved name or description can change several fields, so the whole screen is
            // rebound from the store.
            case 1: {
                bindCourseInfo();
            }
            break;
            case 5: {
                // Reloads only the member record, so the new nickname shows without rereading the
                // group.
                if (groupNumber == null) {
                    return;
                }
                memberInfo = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
                if (memberInfo != null) {
                    myNicknameView.setText(StringUtils.nullToEmpty(memberInfo.getName()));
                }
            }
            break;
            default: {
            }
            break;
        }
    }

    /**
     * The manager avatars are refreshed only when the group was found, using the group number that
     * bindCourseInfo just stored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (bindCourseInfo()) {
            if (managerAvatarsBar != null) {
                managerAvatarsBar.refreshManagers(groupNumber, getCurrentUserId());
            }
        }
    }

    /**
     * Returns false and leaves every view untouched when the group is missing from the local
     * store. Otherwise it fills the views and member state and returns true. It runs on first
     * creation and again after a name or description edit.
     */
    private boolean bindCourseInfo() {
        ContentQueries.GroupInfo2 gi = ContentQueries.GroupInfo2.findGroupById(getActivity(), ContentUris2.GroupUris.CONTENT_URI,
                groupId, getCurrentUserId());
        if (gi == null) {
            return false;
        }
        this.groupNumber = gi.getNumber();

        avatarUrl = gi.getLogo();
        ImageLoaderUtils.displaySubscriber(avatarView, avatarUrl);
        avatarView.setOnClickListener(this);

        String name = gi.getName();
        nameView.setText(StringUtils.nullToEmpty(name));

        String number = gi.getNumber();
        numberView.setText(StringUtils.nullToEmpty(number));

        String info = gi.getDesc();
        infoView.setText(StringUtils.nullToEmpty(info));

        //课程名称的设置
        String title = gi.getTitle();
        courseTitleTView.setText(StringUtils.nullToEmpty(title));

        //当前用户的Member信息
        memberInfo = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());

        // 课程二维码相关
        updateQrCodeVisibility(gi.getQCode());

        // 成员类型为"1"时资料可修改
        boolean isTeacher = false;
        // A member whose type is "1" gets the edit arrows and row listeners; everyone else,
        // including a user with no member record, gets hidden arrows and rows set unclickable.
        // Because setting a click listener makes a view clickable, a rebind after the type changes
        // flips the rows either way.
        if (memberInfo != null) {
            isTeacher = "1".equals(memberInfo.getType());

            //我在本群中的昵称显示
            myNicknameView.setText(StringUtils.nullToEmpty(memberInfo.getName()));
        }
        if (isTeacher) {
            avatarArrow.setVisibility(View.VISIBLE);
            nameArrow.setVisibility(View.VISIBLE);
            infoArrow.setVisibility(View.VISIBLE);
            avatarItem.setOnClickListener(this);
            nameItem.setOnClickListener(this);
            infoItem.setOnClickListener(this);
        } else {
            avatarArrow.setVisibility(View.GONE);
            nameArrow.setVisibility(View.GONE);
            infoArrow.setVisibility(View.GONE);
            avatarItem.setClickable(false);
            nameItem.setClickable(false);
            infoItem.setClickable(false);
        }
        groupInfo = gi;
        //消息免打扰的设置
        disturbOnSettings = ContentQueries.MessageRecord2.queryList(getActivity(), getCurrentUserId(), "m_disturb_on", getCurrentUserId(), groupNumber);
        // Do-not-disturb defaults to unchecked: an empty list, a null last record or any value
        // other than a case-insensitive TRUE leaves the box unchecked. Example: "True" checks it,
        // while "yes" or null does not.
        if (disturbOnSettings != null && !disturbOnSettings.isEmpty()) {
            ContentQueries.MessageRecord2 record = disturbOnSettings.get(disturbOnSettings.size() - 1);
            if (record != null) {
                String AnswerOnString = record.getObj();
                if ("TRUE".equalsIgnoreCase(AnswerOnString)) {
                    disturbOnCheckBox.setChecked(true);
                } else {
                    disturbOnCheckBox.setChecked(false);
                }
            } else {
                disturbOnCheckBox.setChecked(false);
            }
        } else {
            disturbOnCheckBox.setChecked(false);
        }
        //是否展示手机号码的设置
        mobileOnSettings = ContentQueries.MessageRecord2.queryList(getActivity(), getCurrentUserId(), "m_show_mobile", getCurrentUserId(), groupNumber);
        // Showing the phone number defaults to checked when there is no record or the last one is
        // null, but a stored value other than a case-insensitive TRUE unchecks it.
        if (mobileOnSettings != null && !mobileOnSettings.isEmpty()) {
            ContentQueries.MessageRecord2 record = mobileOnSettings.get(mobileOnSettings.size() - 1);
            if (record != null) {
                String AnswerOnString = record.getObj();
                mobileOnCheckBox.setChecked("TRUE".equalsIgnoreCase(AnswerOnString));
            } else {
                mobileOnCheckBox.setChecked(true);
            }
        } else {
            mobileOnCheckBox.setChecked(true);
        }
        return true;
    }

    /**
     * Reads the group id, number and type from the arguments; an empty group id finishes the
     * screen at once.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupType = args.getString("group_type");
        if (StringUtils.isEmpty(groupId)) {
            finishSelf();
            return;
        }
    }

    /**
     * Releases the manager bar, cancels the picker and drops it so getAvatarPicker creates a fresh
     * one for the next view, and dismisses and drops the menu so it is rebuilt on demand.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (managerAvatarsBar != null) {
            managerAvatarsBar.release();
        }

        if (avatarPicker != null) {
            avatarPicker.cancel();
            avatarPicker = null;
        }

        if (actionMenu != null) {
            actionMenu.dismiss();
            actionMenu.clearItems();
            actionMenu = null;
        }
    }

    /**
     * Finds the views and wires the rows that are always clickable. The cover, name and
     * description rows and the cover image are wired later by bindCourseInfo, and their arrows
     * start hidden until it decides.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, R.string.info_course_title);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_more, this);

        this.avatarItem = view.findViewById(R.id.avatar_item);
        this.avatarView = (ImageView) view.findViewById(R.id.avatar);
        this.avatarArrow = (ImageView) view.findViewById(R.id.avatar_arrow);
        this.avatarArrow.setVisibility(View.GONE);
        this.nameItem = view.findViewById(R.id.name_item);
        this.nameView = (TextView) view.findViewById(R.id.name);
        this.nameArrow = (ImageView) view.findViewById(R.id.name_arrow);
        this.nameArrow.setVisibility(View.GONE);
        this.numberView = (TextView) view.findViewById(R.id.number);
        this.infoItem = view.findViewById(R.id.info_item);
        this.infoView = (TextView) view.findViewById(R.id.info);
        this.infoArrow = (ImageView) view.findViewById(R.id.info_arrow);
        this.infoArrow.setVisibility(View.GONE);

        this.managersLayout = view.findViewById(R.id.managers_layout);
        this.managersLayout.setOnClickListener(this);
        view.findViewById(R.id.course_score_layout).setOnClickListener(this);

        view.findViewById(R.id.course_title_layout).setOnClickListener(this);

        //课程名称的设置
        this.courseTitleTView = (TextView) view.findViewById(R.id.course_title);

        //消息免打扰的相关按钮的设定；默认隐藏
        this.disturbOnLayout = view.findViewById(R.id.disturb_on_layout);
        this.disturbOnLayout.setOnClickListener(this);
        this.disturbOnLayout.setVisibility(View.GONE);
        this.disturbOnCheckBox = (CheckBox) view.findViewById(R.id.disturb_on);
        this.disturbOnCheckBox.setOnClickListener(this);
        managerAvatarsBar = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);

        view.findViewById(R.id.group_nickname_layout).setOnClickListener(this);
        this.nicknameKeyView = (TextView) view.findViewById(R.id.group_nickname_key);
        this.nicknameKeyView.setText(R.string.info_group_nick_name);

        this.myNicknameView = (TextView) view.findViewById(R.id.group_my_nickname);
        //是否展示手机号码的数据绑定,默认是展示手机号
        view.findViewById(R.id.mobile_on_layout);
        TextView mobileOnTextView = (TextView) view.findViewById(R.id.mobile_on_key);
        this.mobileOnCheckBox = (CheckBox) view.findViewById(R.id.mobile_on);
        this.mobileOnCheckBox.setOnClickListener(this);

        qrCodeView = (ImageView) view.findViewById(R.id.group_q_code);
        groupNumberArrow = (ImageView) view.findViewById(R.id.group_number_arrow);
        groupNumberView = view.findViewById(R.id.group_number_view);
        //“退出课程”按钮事件
        view.findViewById(R.id.exit_view).setOnClickListener(this);
    }

    /**
     * Only item 0 of this fragment's own menu leaves the course; any other selection does nothing
     * here.
     */
    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem optionItem) {
        if (actionMenu == optionsDialog && optionItem.getId() == 0) {
            exitCourse();
        }
    }

    /**
     * Needs the member record id, which is parsed as a long and sent as a single-element array.
     * Example: record id "42" sends {42}. Without a member record nothing happens. If parsing or
     * the call throws, the error is logged and no loading dialog appears, because it is shown only
     * after the request is sent.
     */
    private void exitCourse() {
        initHandler();
        final String memberId = memberInfo == null ? null : memberInfo.getRecordId();
        if (memberId != null) {
            try {
                initHandler();
                GroupManager mGroupManager = new GroupManager(getActivity().getApplicationContext());
                mGroupManager.exitGroup(new long[]{Long.parseLong(memberId)}, groupNumber,
                        260, new WeakRefResponseListener(this));
                showLoadingRes(R.string.group_info_exiting, false);
            } catch (Exception e) {
                FileLogger.errorWithThrowable("CourseInfoDetailFragment", "exitGroup error", e);
            }
        }
    }

    /**
     * Created on first use with this fragment in all three callback roles and a fixed 64 by 45
     * aspect ratio, and kept until onDestroyView.
     */
    private ImagePickerHelper getAvatarPicker() {
        if (avatarPicker == null) {
            avatarPicker = new ImagePickerHelper(getActivity(), this, this, this);
            avatarPicker.setAspectRatio(64,45);
        }
        return avatarPicker;
    }

    /**
     * The chosen file is uploaded at once, with the uploading-avatar message shown while the
     * upload runs.
     */
    @Override
    public void onImageSelected(ImagePickerHelper picker, String filePath) {
        picker.uploadImage(filePath, R.string.uploading_avatar, false);
    }

    /**
     * A non-empty upload path becomes the pending cover and is sent to updateGroupAvatar with
     * groupId parsed as a long. The loading dialog is left open here and the reply arrives in
     * handleResponse. An empty path closes the loading dialog and shows the upload response's
     * message.
     */
    @Override
    public void onResult(ImagePickerHelper picker, String uploadImagePath, Response response) {
        if (!StringUtils.isEmpty(uploadImagePath)) {
            String userId = getCurrentUserId();
            //这里调用更改课程/班级时修改头像的回调方法
            this.pendingAvatarUrl = uploadImagePath;
            UserInfo2 userInfo2 = new UserInfo2();
            userInfo2.setUserId(userId);
            userInfo2.setAvatar(pendingAvatarUrl);
            initHandler();
            GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
            groupManager.updateGroupAvatar(Long.parseLong(groupId), pendingAvatarUrl, userId, new WeakRefResponseListener(CourseInfoDetailFragment.this));

            return;
        }
        dismissLoading();
        UIAction.showResponseMessage(this, getActivity(), response, 0);
    }

    /**
     * An empty QR value hides the icon and arrow and removes the row's listener, so its clicks no
     * longer reach onClick; a non-empty value shows both and reattaches it.
     */
    private void updateQrCodeVisibility(String qCode) {
        if(StringUtils.isEmpty(qCode)) {
            qrCodeView.setVisibility(View.GONE);
            groupNumberArrow.setVisibility(View.GONE);
            groupNumberView.setOnClickListener(null);
        } else {
            qrCodeView.setVisibility(View.VISIBLE);
            groupNumberArrow.setVisibility(View.VISIBLE);
            groupNumberView.setOnClickListener(this);
        }
    }
}
