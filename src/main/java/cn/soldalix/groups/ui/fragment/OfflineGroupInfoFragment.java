/*
 * Shows one group's details from a JSON argument, refreshes them from the server, and lets the
 * user edit the name, description and cover. onCreate parses the argument into groupInfo and
 * copies its ids into fields. onViewCreated binds the views and registers a local receiver, and
 * onActivityCreated draws the parsed data through showGroupInfo before requesting fresh data under
 * id 307, whose reply runs showGroupInfo again. A name-edit broadcast reaches handleMessage
 * through a Handler and repeats that request. A cover change runs pick, upload, avatar update
 * under id 263 and a local broadcast, in that order, and onDestroyView cancels the picker and
 * unregisters the receiver.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.view.EduStartSelector;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.PrefItemView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线群信息
 */
@FragmentName("OfflineGroupInfoFragment")
public class OfflineGroupInfoFragment extends BaseFragment2
        implements View.OnClickListener, ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback, Handler.Callback {

    /**
     * Raw group JSON taken from the fragment arguments; it is only read in onCreate, where it is
     * parsed.
     */
    private String json;

    /**
     * Last group data shown; each successful fetch replaces it in showGroupInfo. Null means
     * onCreate found no usable argument, and the view and activity setup steps then return early.
     */
    private GroupInfo groupInfo;

    /**
     * Group number from getGroupId(), distinct from groupId; it keys the fetch, the manager bar,
     * the QR screen and the group intents.
     */
    private String groupNumber;

    /**
     * Numeric id from getId() turned into a string; onResult parses it back with Long.parseLong
     * for the avatar update.
     */
    private String groupId;
    // 群类型
    private String groupType;

    // 群头像
    private String groupAvatar;

    // 用户角色
    private boolean isManager;

    /**
     * Verification state from getIdentify(); an empty value, "1", "2" and "3" change what the
     * campus row shows and where tapping it leads.
     */
    private String authStatus;

    /**
     * Created lazily by getImagePicker and set back to null in onDestroyView, so a later call
     * builds a fresh helper.
     */
    private ImagePickerHelper imagePicker;

    /**
     * File id returned by the upload, kept until the 263 reply so the new cover can be drawn and
     * broadcast.
     */
    private String coverFileId;

    private EduStartSelector eduSelector;

    /**
     * Parent id as a string, or an empty string when getParentId() is null; a non-empty value lets
     * the campus row open the school info screen.
     */
    private String campusId;

    /**
     * Local receiver for the group-name edit action; it is non-null only between
     * registerEditNameReceiver and unregisterEditNameReceiver.
     */
    private UIAction.CommonReceiver actionReceiver2;

    private String campusName;

    /**
     * School picked on the result with request code 5; a new pick with the same campus id is
     * ignored.
     */
    private SchoolResp.SchoolInfo selectedUser;
    //群号
    private View groupNumberView;
    //二维码
    private ImageView groupQrCode;

    private View groupImageLayout;
    //群描述
    private TextView groupDescView;
    //管理员布局
    private View managersLayout;
    //群设置布局
    private View settingItem;

    private TextView groupNameKey;

    private TextView groupNumberKey;

    private TextView groupIdView;

    private TextView groupNameView;

    private TextView campusNameView;

    private TextView eduDateView;

    //入学年份布局
    private View eduDateLayout;
    //箭头
    private ImageView eduDateArrow;

    private ImageView avatarView;

    private PrefItemView userAvatarItem;

    private ImageView groupNumberArrow;

    private PrefItemView campusLayout;

    private Button homePageButton;

    private ManagerAvatarsBar managerAvatars;

    /**
     * Built once, with this fragment passed for all three listener parameters, and given a 64 by
     * 45 aspect ratio before first use.
     */
    private ImagePickerHelper getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePickerHelper(getActivity(), this, this, this);
            imagePicker.setAspectRatio(64, 45);
        }
        return imagePicker;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty argument or a failed parse closes the screen, and groupInfo stays null.
        json = getArguments().getString("json");
        if (StringUtils.isEmpty(json)) {
            finishSelf();
            return;
        }
        groupInfo = GroupInfo.parseJson(json);
        if (groupInfo == null) {
            finishSelf();
            return;
        }
        groupType = groupInfo.getType();
        groupId = String.valueOf(groupInfo.getId());
        groupNumber = groupInfo.getGroupId();
        // An empty string rather than "null" keeps the isEmpty check in the campus click working
        // when there is no parent.
        campusId = groupInfo.getParentId() == null ? "" : String.valueOf(groupInfo.getParentId());
        campusName = groupInfo.getSchoolName();
        // Set to true here and never changed elsewhere in this class, so the manager branches
        // below are the ones taken and enableEditing runs on every redraw.
        isManager = true;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_offline_group_info, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling and nulling the picker means the next getImagePicker call builds a new helper
        // for the new view.
        if (imagePicker != null) {
            imagePicker.cancel();
            imagePicker = null;
        }
        if (managerAvatars != null) {
            managerAvatars.release();
        }
        // Pairs with the registration in onViewCreated, so a recreated view ends up with exactly
        // one receiver again.
        unregisterEditNameReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips all view binding when onCreate closed the screen, so the view fields stay null in
        // that case.
        if (groupInfo == null) {
            return;
        }

        UIAction.setTitle(this, StringUtils.nullToEmpty(groupInfo.getName()));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        avatarView = (ImageView) view.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        userAvatarItem = (PrefItemView) view.findViewById(R.id.user_avatar);
        // The avatar image is shown as this row's value; its arrow stays hidden until
        // enableEditing turns it on.
        userAvatarItem.setValueView(avatarView);
        userAvatarItem.setArrowVisible(false);
        userAvatarItem.setOnClickListener(this);

        groupNameKey = (TextView) view.findViewById(R.id.group_name_key);

        groupNumberKey = (TextView) view.findViewById(R.id.group_number_key);

        groupIdView = (TextView) view.findViewById(R.id.group_id);

        groupNameView = (TextView) view.findViewById(R.id.group_name);


        groupDescView = (TextView) view.findViewById(R.id.group_desc);

        campusNameView = (TextView) view.findViewById(R.id.campus_name);

        eduDateView = (TextView) view.findViewById(R.id.group_edu_date);

        managersLayout = view.findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);

        settingItem = view.findViewById(R.id.setting_item);
        // The settings row is hidden here, and no code in this class makes it visible again.
        settingItem.setVisibility(View.GONE);
        settingItem.setOnClickListener(this);

        managerAvatars = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);

        groupImageLayout = view.findViewById(R.id.group_image_layout);
        groupImageLayout.setOnClickListener(this);

        groupNumberView = view.findViewById(R.id.group_number_view);
        groupQrCode = (ImageView) view.findViewById(R.id.group_q_code);
        groupNumberArrow = (ImageView) view.findViewById(R.id.group_number_arrow);

        eduSelector = (EduStartSelector) view.findViewById(R.id.edu_selector);

        eduDateLayout = view.findViewById(R.id.edu_date_layout);
        eduDateArrow = (ImageView) view.findViewById(R.id.edu_date_arrow);
        //默认入学年份隐藏
        eduDateArrow.setVisibility(View.GONE);

        campusLayout = (PrefItemView) view.findViewById(R.id.campus_layout);
        campusLayout.setValueView(campusNameView);
        // The arrow is turned on later only by updateLayoutForType, in the branches that make this
        // row clickable.
        campusLayout.setArrowVisible(false);

        // Registered after the views exist, because a broadcast leads to requestGroupInfo and then
        // to showGroupInfo, which writes into those views.
        registerEditNameReceiver();
        homePageButton = (Button) view.findViewById(R.id.home_page);
        homePageButton.setOnClickListener(this);

    }

    private void registerEditNameReceiver() {
        if (actionReceiver2 == null) {
            IntentFilter inf;
            // The Handler sends messages to handleMessage on this fragment, which acts only on
            // message 1 and then refetches the group.
            actionReceiver2 = new UIAction.CommonReceiver(this, new Handler(this),
                    1, "cn.soldalix.school.action.EDIT_GROUP_NAME");
            inf = new IntentFilter();
            inf.addAction("cn.soldalix.school.action.EDIT_GROUP_NAME");
            // Registration and the later unregistration both use the application context, so they
            // reach the same LocalBroadcastManager instance.
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(actionReceiver2, inf);
        }
    }

    private void unregisterEditNameReceiver() {
        if (actionReceiver2 != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(actionReceiver2);
            actionReceiver2 = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (groupInfo == null) {
            return;
        }
        // Draws the parsed argument first so the screen fills at once, then asks the server for
        // current data, whose reply redraws it.
        showGroupInfo(groupInfo);
        requestGroupInfo();
    }

    private void showGroupInfo(GroupInfo info) {
        if(info == null){
            return;
        }

        UIAction.setTitle(this, StringUtils.nullToEmpty(info.getName()));

        // The fields are refreshed before any view work because loadAvatar and updateLayoutForType
        // read groupType, and updateLayoutForType also reads authStatus.
        groupInfo = info;
        groupType = info.getType();
        groupId = String.valueOf(groupInfo.getId());
        groupNumber = groupInfo.getGroupId();
        campusId = info.getParentId() == null ? "" : String.valueOf(info.getParentId());
        campusName = info.getSchoolName();

        // Type "2" and type "1" get a home page button with different labels; every other type
        // hides the button.
        if ("2".equals(groupType)) {
            homePageButton.setText(R.string.class_home_page_title);
            homePageButton.setVisibility(View.VISIBLE);
        } else if ("1".equals(groupType)) {
            homePageButton.setText(R.string.department_home_page_title);
            homePageButton.setVisibility(View.VISIBLE);
        } else {
            homePageButton.setVisibility(View.GONE);
        }

        // Runs after groupType is set, because the fallback cover depends on the type.
        loadAvatar(info.getLogo());

        String name = StringUtils.nullToEmpty(info.getName());
        //群名称显示
        groupNameView.setText(name);
        // 群信息
        groupDescView.setText(StringUtils.nullToEmpty(info.getDescription()));

        authStatus = info.getIdentify();
        // Worked example: schoolName "A" with campus "B" gives "A B", and an empty campus gives
        // "A". For status "1" or "3" the text is left empty, so updateLayoutForType decides which
        // label, if any, to show.
        if ("1".equals(this.authStatus)
                || "3".equals(this.authStatus)) {
            campusNameView.setText("");
        }else {
            String schoolName = info.getSchoolName();
            String campus = info.getCampus();
            String n;
            if (!StringUtils.isEmpty(campus)) {
                n = String.format("%s %s", StringUtils.nullToEmpty(schoolName),
                        campus);
            } else {
                n = StringUtils.nullToEmpty(schoolName);
            }
            // This text must be set before updateLayoutForType runs, since that method reads it
            // back to choose between a status label and a clickable school row.
            campusNameView.setText(n);
        }


        // 年级入学年份
        eduDateView.setText(StringUtils.nullToEmpty(info.getYear()));
        //群号
        groupIdView.setText(StringUtils.nullToEmpty(groupNumber));

        //个性化配置
        updateLayoutForType(info.getType());

        String qrCode = info.getQrcode();
        //群二维码图片的显示
        updateQrCodeVisibility(qrCode);

        // Reloads the manager avatars on every redraw, keyed by group number and the current user.
        if (managerAvatars != null) {
            managerAvatars.refreshManagers(groupNumber, getCurrentUserId());
        }
        // Calling this on each refresh only sets margins, visibility and listeners again, so
        // repeating it changes nothing.
        if (isManager) {
            enableEditing();
        }
    }

    /**
     * With an empty QR value the code and arrow are hidden and the listener is removed, so the
     * number row does nothing; otherwise a tap opens the QR screen through onClick.
     */
    private void updateQrCodeVisibility(String qrCode) {
        if (StringUtils.isEmpty(qrCode)) {
            groupQrCode.setVisibility(View.GONE);
            groupNumberArrow.setVisibility(View.GONE);
            groupNumberView.setOnClickListener(null);
        } else {
            groupQrCode.setVisibility(View.VISIBLE);
            groupNumberArrow.setVisibility(View.VISIBLE);
            groupNumberView.setOnClickListener(this);
        }
    }

    /**
     * 根据群类型隐藏控件和个性化修改
     *
     * @param type 群类型
     */
    private void updateLayoutForType(String type) {
        // Also stores the type, so the later checks and clicks use the same value that drove this
        // layout.
        this.groupType = type;
        // Types "1" and "19" share the labels and hide the year row, and "19" also hides the
        // school row. A type that matches none of the branches below keeps the layout from the
        // XML.
        if ("1".equals(groupType) || "19".equals(groupType)) {
            groupNameKey.setText(R.string.group_info_group_name);
            groupNumberKey.setText(R.string.group_number);
            //入学年份隐藏
            eduDateLayout.setVisibility(View.GONE);
            //学校隐藏
            if ("19".equals(groupType)) {
                campusLayout.setVisibility(View.GONE);
            } else {
                campusLayout.setVisibility(View.VISIBLE);
            }
            // Worked example for type "1" with isManager true and empty campus text: an empty
            // authStatus shows the auth label and makes the row open the school picker; "1" shows
            // the waiting label and disables the row; "3" matches neither branch and leaves the
            // row as it was.
            if (StringUtils.isEmpty(campusNameView.getText().toString()) && isManager) {
                if (StringUtils.isEmpty(this.authStatus)) { //不是认证状态
                    campusNameView.setText(getString(R.string.auth_title));
                    campusLayout.setOnClickListener(this);
                    campusLayout.setArrowVisible(true);
                } else if ("1".equals(authStatus)) { //审核中
                    campusNameView.setText(getString(R.string.auth_wait_title));
                    campusLayout.setClickable(false);
                    campusLayout.setArrowVisible(false);
                }
            } else {
                // The empty-text case here can only run when isManager is false; with isManager
                // fixed true, only a non-empty school name leads here, and that makes the row
                // clickable.
                if (StringUtils.isEmpty(campusNameView.getText().toString())) {
                    //认证状态
                    if (StringUtils.isEmpty(this.authStatus)) {
                        campusNameView.setText(getString(R.string.auth_title));
                        campusLayout.setClickable(false);
                        campusLayout.setArrowVisible(false);
                    } else if ("1".equals(authStatus)) { //审核中
                        campusNameView.setText(getString(R.string.auth_wait_title));
                        campusLayout.setClickable(false);
                        campusLayout.setArrowVisible(false);
                    }
                } else {
                    //学校部分
                    campusLayout.setOnClickListener(this);
                    campusLayout.setArrowVisible(true);

                }

            }


        } else if ("2".equals(groupType)) {
            //班级
            groupNameKey.setText(R.string.class_info_group_name);
            groupNumberKey.setText(R.string.group_info_group_id);
            //入学年份
            if (CommUtils.isFeatureDisabledC() || CommUtils.isEnabledAlwaysFlag()) {
                eduDateLayout.setVisibility(View.GONE);
            } else {
                eduDateLayout.setVisibility(View.VISIBLE);
            }
            //学校
            campusLayout.setVisibility(View.VISIBLE);
            // Read once for the year row rule further down in this branch.
            boolean hasGroup = GroupManager.hasGroupOfType(getActivity(), getCurrentUserId());
            // Same campus rules as for type "1"; only the labels and the year row differ.
            if (StringUtils.isEmpty(campusNameView.getText().toString()) && isManager) {

                if (StringUtils.isEmpty(this.authStatus)) { //不是认证状态
                    campusNameView.setText(getString(R.string.auth_title));
                    campusLayout.setOnClickListener(this);
                    campusLayout.setArrowVisible(true);
                } else if ("1".equals(authStatus)) { //审核中
                    campusNameView.setText(getString(R.string.auth_wait_title));
                    campusLayout.setClickable(false);
                    campusLayout.setArrowVisible(false);
                }
            } else {
                if (StringUtils.isEmpty(campusNameView.getText().toString())) {
                    //认证状态
                    if (StringUtils.isEmpty(this.authStatus)) {
                        campusNameView.setText(getString(R.string.auth_title));
                        campusLayout.setClickable(false);
                        campusLayout.setArrowVisible(false);
                    } else if ("1".equals(authStatus)) { //审核中
                        campusNameView.setText(getString(R.string.auth_wait_title));
                        campusLayout.setClickable(false);
                        campusLayout.setArrowVisible(false);
                    }

                } else {
                    //学校部分
                    campusLayout.setOnClickListener(this);
                    campusLayout.setArrowVisible(true);
                }

            }
            //入学年份
            String eduDate = eduDateView.getText().toString();
            // The year row opens the selector only when no year is set, the user is a manager and
            // hasGroup is true; otherwise it is made non-clickable and its arrow is hidden.
            if (StringUtils.isEmpty(eduDate) && isManager && hasGroup) {
                eduDateLayout.setOnClickListener(this);
                eduDateArrow.setVisibility(View.VISIBLE);
            } else {
                eduDateLayout.setClickable(false);
                eduDateArrow.setVisibility(View.GONE);
            }

        } else if ("22".equals(groupType) || "23".equals(groupType)) {
            // Types "22" and "23" share the name label. "22" hides the settings, managers and
            // school rows and drops the divider under the number row, while "23" keeps the divider
            // and makes the school row clickable.
            this.groupNameKey.setText(R.string.v_group_info_group_name);
            if ("22".equals(groupType)) {  //隐藏群配置、群成员、学校
                settingItem.setVisibility(View.GONE);
                managersLayout.setVisibility(View.GONE);
                campusLayout.setVisibility(View.GONE);
                UIAction.setBackgroundResource(this.groupNumberView, R.drawable.bg_pref_item_divider_none);
            } else {
                UIAction.setBackgroundResource(this.groupNumberView, R.drawable.bg_pref_item_divider);
                campusLayout.setOnClickListener(this);
                campusLayout.setArrowVisible(true);
            }
            //入学年份布局隐藏
            eduDateLayout.setVisibility(View.GONE);
            groupNumberKey.setText(R.string.group_number);
        }
    }

    /**
     * Shows the arrows and makes the parents of the name and description views clickable; the
     * click then reaches onClick with the parent's id.
     */
    private void enableEditing() {
        // 设置可编辑状态显示
        showArrow(groupNameView);
        ((View) groupNameView.getParent()).setOnClickListener(this);

        showArrow(groupDescView);
        ((View) groupDescView.getParent()).setOnClickListener(this);

        userAvatarItem.setArrowVisible(true);
    }

    private void showArrow(View view) {
        // Expects the value view to have margin layout params and a sibling with id arrow; the
        // right margin leaves room for that arrow.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int margin = getResources().getDimensionPixelSize(R.dimen.pref_item_arrow_value_margin_right);
        layoutParams.rightMargin = margin;
        view.setLayoutParams(layoutParams);

        ViewGroup parent = (ViewGroup) view.getParent();
        View arrow = parent.findViewById(R.id.arrow);
        arrow.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses a fallback cover by type: "2" and "22" get the class cover, "23" the course cover,
     * and all others the group cover. It is shown directly for an empty id or no storage, and
     * otherwise serves as the loading, failure and empty-URI image.
     */
    private void loadAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
        int cover;
        if ("2".equals(groupType)
                || "22".equals(groupType)) {
            cover = R.drawable.ic_class_cover_small;
        } else if ("23".equals(groupType)) {
            cover = R.drawable.ic_course_cover_small;
        } else {
            cover = R.drawable.ic_group_cover_small;
        }

        if (StringUtils.isEmpty(groupAvatar) || !IoUtils.isStorageAvailable()) {
            // Cancels any pending load first, so a late result cannot overwrite the fallback.
            ImageLoaderUtils.cancelDisplayTask(avatarView);
            avatarView.setImageResource(cover);
            return;
        }

        DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);

        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(cover);
        builder.showImageOnFail(cover);
        builder.showImageForEmptyUri(cover);

        builder.postProcessor(new ImageLoaderUtils.CircleBitmapProcessor(true));

        DisplayImageOptions options = builder.build();
        // Only the display uses the thumbnail URL; the raw value stays in groupAvatar for the
        // full-size viewer and the home page.
        String thumbnailUrl = ApiUrls.getThumbnailUrl(groupAvatar);
        ImageLoaderUtils.displayWithOptions(avatarView, thumbnailUrl, options);
    }


    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; touching views or resources then
        // would fail, so they are dropped.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 307: { //获取群信息
                GroupResp r = (GroupResp) response.getData();
                // A missing body or a code other than 1 leaves the current display as it is.
                if (r == null || r.getCode() != 1) {
                    return;
                }
                GroupInfo info1 = r.getGroupInfo();
                if (info1 == null) {
                    return;
                }
                showGroupInfo(info1);
            }
            break;
            case 263: {//修改封面
                // Closes the loading shown during the cover flow, whatever the outcome.
                dismissLoading();
                BaseResp2 r = (BaseResp2) response.getData();
                if (r != null && r.getCode() == 1) {
                    // coverFileId was set in onResult before this request was sent, so it names
                    // the cover the server just accepted.
                    loadAvatar(coverFileId);
                    Intent intent = new Intent("cn.soldalix.school.action.EDIT_GROUP_AVATAR");
                    // Without groupInfo the broadcast still goes out, only without the group
                    // number and file id extras.
                    if (groupInfo != null) {
                        intent.putExtra("group_number", groupInfo.getGroupId());
                        intent.putExtra("file_id", coverFileId);
                    }
                    GroupManager.sendLocalBroadcast(getActivity(), intent);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                // Other ids, including 265 sent after the school picker, go to the base class.
                super.handleResponse(response);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        switch (requestCode) {
            // Codes 7001 to 7003 belong to the image picker and are handed to it unchanged.
            case 7001:
            case 7002:
            case 7003:
                getImagePicker().handleActivityResult(requestCode, resultCode, data);
                return;
            // After the school picker, started with code 7 from the campus row, updateGroupInfo is
            // called under request id 265, whose reply goes to the base class.
            case 7:
                initHandler();
                GroupManager manager = new GroupManager(getActivity()
                        .getApplicationContext());
                // 获取群信息
                manager.updateGroupInfo(265,
                        groupNumber, getCurrentUserId(),
                        new WeakRefResponseListener(this));
                break;
            case 5:
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                SchoolResp.SchoolInfo schoolInfo = SchoolResp.SchoolInfo.parseJson(text);
                if (schoolInfo == null) {
                    return;
                }
                // Picking the same campus id as the last pick returns early and keeps the current
                // text.
                if (selectedUser != null
                        && selectedUser.getCampusId() != null
                        && selectedUser.getCampusId().equals(schoolInfo.getCampusId())) {
                    return;
                }
                selectedUser = schoolInfo;
                String realCampusName = StringUtils.nullToEmpty(selectedUser.getCampusName());
                // Example: name "X" and an empty campus name give "X" followed by two spaces; two
                // spaces here, against the single space used in showGroupInfo.
                String n = String.format("%s  %s", selectedUser.getName(), realCampusName);
                campusNameView.setText(n);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Forwarded so the picker can carry on with a request that was waiting for permission.
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Two passes: this first one closes the year selector on any click except back and the
        // year row itself, and the second one runs the action.
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.edu_date_layout:
                break;

            default:
                if (eduSelector != null) {
                    eduSelector.hide();
                }
                break;
        }

        switch (id) {
            // 群资料
            case R.id.group_name_layout: {
                if (groupNameView == null) {
                    return;
                }

                String currentValue = groupNameView.getText().toString();
                // Edit mode 0 with both group ids; the editor's result comes back on request code
                // 2, which onActivityResult hands to the base class.
                Intent intent = NormalActivity.createEditGroupIntent(getActivity(),
                        0, groupId, groupNumber);
                String title = groupNameKey.getText().toString();
                // The title and hint reuse the row label, so the type-specific label set in
                // updateLayoutForType carries into the editor.
                String hint = getString(R.string.hint_input_what, title);
                EditSingleText.putTextExtras(intent, title, currentValue,
                        hint, 0, hint, 1, true,
                        16);
                startActivityForResult(intent, 2);
            }
            break;

            case R.id.group_desc_layout: {
                if (groupDescView == null) {
                    return;
                }

                String value = groupDescView.getText().toString();
                // Edit mode 1 for the description, started under the same request code 2 as the
                // name.
                Intent intent = NormalActivity.createEditGroupIntent(getActivity(),
                        1, groupId, groupNumber);
                String title = getString(R.string.group_info_group_desc);
                EditSingleText.putTextExtras(intent, title, value,
                        getString(R.string.hint_input_what, title), 0, null,
                        3, true,
                        100);
                startActivityForResult(intent, 2);
            }
            break;

            case R.id.managers_layout: {
                // Both ids are needed by the member screen, so nothing opens while either is null.
                if (groupId != null && groupNumber != null) {
                    Intent intent = NormalActivity.createGroupMembersIntent(getActivity(), groupId, groupNumber, groupNameView.getText().toString(), groupType);
                    // The role extra is "1" for every caller of this screen.
                    intent.putExtra("group_role", "1");
                    startActivity(intent);
                }
            }
            break;

            case R.id.avatar: {
                ViewImage viewImage = new ViewImage();
                boolean enableSave;
                // With no avatar id the viewer shows a default drawable chosen by type and saving
                // is off; otherwise it shows the remote image with saving allowed.
                if (StringUtils.isEmpty(groupAvatar)) {
                    if ("2".equals(groupType)
                            || "22".equals(groupType)) {
                        viewImage.setDrawableResId(R.drawable.bg_default_class_cover_image);
                    } else {
                        viewImage.setDrawableResId(R.drawable.bg_default_group_cover_image);
                    }
                    enableSave = false;
                } else {
                    viewImage.setRemoteUri(groupAvatar);
                    enableSave = true;
                }
                ArrayList<ViewImage> imageList = new ArrayList<>();
                imageList.add(viewImage);

                Intent intent = ViewImages.createIntentFromList(getActivity(), imageList, 0);
                ViewImages.setSaveEnabled(intent, enableSave);
                startActivity(intent);
            }
            break;

            case R.id.user_avatar: {
                // The picker opens only when the SD card check passes.
                if (!Utility.checkSdCardAvailable(getActivity())) {
                    return;
                }
                getImagePicker().show();
            }
            break;

            //入学年份
            case R.id.edu_date_layout: {
                if (eduSelector != null) {
                    eduSelector.show();
                }
            }
            break;

            case R.id.campus_layout:
                // Without a group number the row does nothing.
                if (StringUtils.isEmpty(groupNumber)) {
                    return;
                }

                // Worked example: with authStatus and campusName both empty, a type "1" group
                // starts the school picker with typeA 1 and a type "2" group with 0; its result
                // returns on code 7. Otherwise status "2" or a known campusId opens the school
                // info screen, and any other state does nothing.
                if (StringUtils.isEmpty(authStatus) && StringUtils.isEmpty(campusName)) {
                    //未认证时选择学校
                    int typeA = !"2".equals(groupType) ? 1 : 0;
                    startActivityForResult(NormalActivity.createSelectSchoolIntent(getActivity(),
                            groupId, groupNumber, groupNameView.getText().toString(), typeA), 7);

                } else if ("2".equals(this.authStatus) || !StringUtils.isEmpty(this.campusId)) {
                    startActivity(NormalActivity.createSchoolInfoIntent(getActivity(), campusId, campusName));
                }
                break;
            case R.id.send_word_layout:
                Intent intent = NormalActivity.createSendWordIntent(getActivity(), groupId, groupNumber, groupNameView.getText().toString());
                startActivity(intent);
                break;
            //群图像
            case R.id.group_image_layout:
                // Both ids are passed to the web page, so it is not opened while either is null.
                if (groupId == null || groupNumber == null) {
                    return;
                }

                // The page URL comes from the portfolio path, and the intent carries the group
                // extras, the fixed value "1172", year book mode on and display model "1".
                String url = ApiUrls.buildApiUrl(ApiUrls.growthPortfolioPath);

                String title = groupNameView.getText().toString();
                Intent portfolioIntent = ViewWebPage.createIntent(getActivity(), title, url);
                ViewWebPage.putGroupExtras(portfolioIntent, groupId, groupNumber,
                        groupNameView.getText().toString(), groupType, "1172");
                ViewWebPage.setYearBook(portfolioIntent, true);
                ViewWebPage.setDisplayModel(portfolioIntent, "1");
                startActivity(portfolioIntent);
                break;
            case R.id.group_number_view: {
                // Reached only when updateQrCodeVisibility attached the listener, which means a QR
                // value exists.
                startActivity(NormalActivity.createGroupQrCodeIntent(getActivity(),
                        groupNumber,
                        ContentUris2.GroupUris.uri));
            }
            break;

            case R.id.setting_item: {
                if (groupId == null || groupNumber == null) {
                    return;
                }
                startActivity(NormalActivity.createGroupSettingIntent(getActivity(),
                        groupId, groupNumber, groupNameView.getText().toString(), groupType));
            }
            break;

            case R.id.home_page:
                // The title is trimmed for this screen only; the other intents pass the name as
                // shown.
                Intent homePageIntent = NormalActivity.createGroupHomePageIntent(getActivity(),
                        groupId, groupNumber, groupNameView.getText().toString().trim(), groupType);
                // The avatar extra is added only when an avatar is known, and the online flag is
                // always true.
                if (!StringUtils.isEmpty(groupAvatar)) {
                    homePageIntent.putExtra("group_avatar", groupAvatar);
                }
                homePageIntent.putExtra("group_online", true);
                startActivity(homePageIntent);
                break;
        }
    }

    @Override
    public void onImageSelected(ImagePickerHelper imagePickerHelper, String path) {
        // Starts the upload with the cover progress message; its outcome comes back through
        // onResult.
        imagePickerHelper.uploadImage(path, R.string.uploading_cover_page, false);
    }

    @Override
    public void onResult(ImagePickerHelper imagePickerHelper, String path, Response response) {
        // A non-empty path is taken as the uploaded file id and sent as the new avatar, whose
        // reply arrives as 263. An empty one ends the flow, closing the loading and showing the
        // response message.
        if (!StringUtils.isEmpty(path)) {
            this.coverFileId = path;
            initHandler();
            GroupManager manager = new GroupManager(getActivity());
            // groupId holds the string form of getId(), so it parses back to the same number.
            manager.updateGroupAvatar(Long.parseLong(groupId),
                    coverFileId,
                    getCurrentUserId(),
                    new WeakRefResponseListener(this));
        } else {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A detached fragment ignores the message; returning false in every case lets the Handler
        // run its own handling too.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 1:
                requestGroupInfo();
                break;
            default:
                break;
        }
        return false;
    }

    private void requestGroupInfo() {
        // The reply arrives in handleResponse under id 307, and a valid group there is redrawn
        // through showGroupInfo.
        initHandler();
        GroupManager manager = new GroupManager(getActivity()
                .getApplicationContext());
        // 获取群信息
        manager.getGroupInfo(getCurrentUserId(), groupNumber,
                307, new WeakRefResponseListener(this));
    }
}
