/*
 * Builds the publish form for a cloud classroom on top of LivePublishFragment's fields: name,
 * start time, settings, cover and a visibility method picked from an options dialog. The methods
 * are 1, 2 and 3; method 2 opens the invite screen and method 3 opens the audience picker, whose
 * members and groups come back through onActivityResult codes 1 and 2. buildMessage checks the
 * inputs in a fixed order, returns null on the first failure or while a cover is still uploading,
 * and otherwise fills the Message with recipients and an ActivityInfo JSON. Groups of type "3" or
 * "4" are left out in the count, the validity check and the recipient list alike.
 */
package cn.soldalix.architecture.cloud_classroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.architecture.cloud_classroom.setting.PublishCloudClassroomSettingsFragment;
import cn.soldalix.architecture.live.LivePublishFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NumberParser;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishCloudClassroomFragment")
public class PublishCloudClassroomFragment extends LivePublishFragment implements OptionsDialog.OnItemSelectedListener {

    /**
     * The chosen method is shown as this item's hint text rather than as its value.
     */
    private TextView typeItemView;
    private View personItemView;

    /**
     * Created on first use and set to null after each selection, so the next open builds a new
     * dialog.
     */
    private OptionsDialog typeDialog;


    /**
     * 类型选择对话框
     */
    private void showTypeDialog() {
        // A tap while the dialog is showing does not stack a second one.
        if (typeDialog != null && typeDialog.isShowing()) {
            return;
        }
        if (typeDialog == null) {
            typeDialog = new OptionsDialog(getActivity());
            typeDialog.setOnItemSelectedListener(this);
            // The item ids 1, 2 and 3 become selectedMethod, which buildMessage branches on.
            typeDialog.addItem(1, R.string.publish_cloud_class_room_method_public);
            typeDialog.addItem(2, R.string.publish_cloud_class_room_method_invite);
            typeDialog.addItem(3, R.string.publish_cloud_class_room_method_no_public);
        }
        typeDialog.show();
    }


    /**
     * -1 only until onViewCreated sets the default of 1; buildMessage rejects -1 with the type
     * prompt.
     */
    private int selectedMethod = -1;
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        selectedMethod = item.getId();
        if (selectedMethod == 1) {
            ViewUtil.refreshVisibility(personItemView);
            typeItemView.setHint(R.string.publish_cloud_class_room_method_public);
        } else if (selectedMethod == 2) {
            ViewUtil.refreshVisibility(personItemView);
            typeItemView.setHint(R.string.publish_cloud_class_room_method_invite);
            // The invite screen uses request code 5, which this class's onActivityResult passes to
            // super.
            PublishInviteFragment.startForResult(this, mSetting, 5);
        } else if (selectedMethod == 3) {
            ViewUtil.refreshVisibility(personItemView);
            // When the parent's select-all flag is set, the person item shows an all-members
            // label, picking the variant by whether groupType is "5".
            if (mSelectAll) {
                if (!"5".equals(groupType)) {
                    mPersonText.setText(R.string.publish_notice_members_all);
                } else {
                    mPersonText.setText(R.string.all);
                }
            }
            typeItemView.setHint(R.string.publish_cloud_class_room_method_no_public);
            pickAudience();
        }
        ViewUtil.closeWidget(dialog);
        typeDialog = null;
    }


    /**
     * True when at least one chosen group is of a type that buildMessage sends.
     */
    private boolean hasSendableGroup() {
        if (mGroups != null) {
            for (GroupInfo info : mGroups) {
                if (!"3".equals(info.getType()) && !"4".equals(info.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected String getCategoryType() {
        return "302";
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_cloud_class_room;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }


    @Override
    protected Message buildMessage(boolean filesPicked) {
        // Checks run in this order, and the first failure returns null: parent checks, name, start
        // time, method, then method-specific rules, then a pending cover upload.
        Message s = super.buildMessage(filesPicked);
        if (s == null) {
            return null;
        }
        // 名称
        String name = mNameInput.getText().toString();
        // A true result from validateInputRes means the value failed and stops the build.
        if (validateInputRes(name, 0, R.string.publish_cloud_class_room_name)) {
            return null;
        }
        if (validateInputRes(mStartTime, 1, R.string.meeting_start_time)) {
            return null;
        }
        if (selectedMethod == -1) {
            // Called with null for the prompt it shows; its result is ignored and null is returned
            // anyway.
            validateInputRes((String) null, 1, R.string.publish_acadmic_research_type_key);
            return null;
        } else if (selectedMethod == 2) {
            String inviteCode = mSetting.inviteCode;
            // Method 2 needs an invite code of at least 6 characters unless personal info is
            // required. Example: "abc12" has 5 characters and is rejected while requiredPersonInfo
            // is false.
            if ((StringUtils.isEmpty(inviteCode) || inviteCode.length() < 6) && !mSetting.requiredPersonInfo) {
                validateInputRes((String) null, 0, R.string.publish_cloud_class_room_invite_code_tips);
                return null;
            }
        } else if (selectedMethod == 3) {
            // Method 3 needs at least one picked member or at least one group not typed "3" or
            // "4".
            if (Utility.isCollectionEmpty(mSelected) && !hasSendableGroup()) {
                validateInputRes((String) null, 1, R.string.video_meeting_person);
                return null;
            }
        }

        // A picked cover path without an uploaded value starts the upload and returns null, so no
        // message is built yet.
        if (StringUtils.isNotEmpty(mPath) && StringUtils.isEmpty(mValue)) {
            showProgress(R.string.submitting_data);
            uploadImage(mPath);
            return null;
        }

        if (selectedMethod == 1 || selectedMethod == 2) {
            // Methods 1 and 2 clear the private flag, while method 3 lists recipients and marks
            // the message private with "1".
            s.setIsPrivate(null);
        } else {
            List<PraiseInfo> submitList = new ArrayList<PraiseInfo>();
            List<GroupRelationInfo> relationInfos = this.mSelected;
            if (relationInfos != null && !relationInfos.isEmpty()) {
                PraiseInfo praiseInfo;
                for (GroupRelationInfo relationInfo : this.mSelected) {
                    praiseInfo = new PraiseInfo();
                    submitList.add(praiseInfo);
                    praiseInfo.setUserId(relationInfo.getUserIdLong());
                    praiseInfo.setName(relationInfo.getName());
                    praiseInfo.setAvatar(relationInfo.getAvatar());
                    // Each recipient, member or group, gets type "cc".
                    praiseInfo.setType("cc");
                    praiseInfo.setUserType(relationInfo.getUserType());
                }
            }

            List<GroupInfo> groupInfos = this.mGroups;
            if (groupInfos != null && !groupInfos.isEmpty()) {
                PraiseInfo praiseInfo;
                for (GroupInfo relationInfo : this.mGroups) {
                    String groupType = relationInfo.getType();
                    if ("3".equals(groupType) || "4".equals(groupType)) {
                        continue;
                    }
                    praiseInfo = new PraiseInfo();
                    submitList.add(praiseInfo);
                    praiseInfo.setUserId(relationInfo.getId());
                    praiseInfo.setName(relationInfo.getName());
                    praiseInfo.setUserId(NumberParser.parseLong(relationInfo.getGroupId()));
                    praiseInfo.setType("cc");
                    // A group typed "2" is sent as user type "class" and any other kept group as
                    // "group".
                    praiseInfo.setUserType("2".equals(relationInfo.getType()) ? "class" : "group");
                }
            }
            s.setToUsers(submitList);
            s.setIsPrivate("1");
        }

        ActivityInfo info = new ActivityInfo();
        info.setTitle(name);
        // The picked start time is converted to the server's format before it goes into the JSON.
        info.startTime = DateUtils.formatServerTime(getActivity(), mStartTime);
        // With no uploaded cover value, the default cover is used.
        if (StringUtils.isEmpty(mValue)) {
            info.cover = mDefaultCover;
        } else {
            info.cover = mValue;
        }

        // The boolean settings are sent as strings such as "true".
        info.allowReply = String.valueOf(mSetting.allowReply);
        info.showUserList = String.valueOf(mSetting.showUserList);
        info.allowSpeak = String.valueOf(mSetting.allowSpeak);
        info.allowShare = String.valueOf(mSetting.allowShare);
        info.showRecording = String.valueOf(mSetting.showRecording);
        info.inviteCode = mSetting.inviteCode;
        info.requiredPersonInfo = mSetting.requiredPersonInfo;
        s.setMsgJson(info.toJson());
        return s;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNameInput = (EditText) UIAction.setupEditItem(view, R.id.live_name_item, R.string.publish_cloud_class_room_name, false);
        // The name field gets focus first, since the name is the first value buildMessage checks.
        mNameInput.requestFocus();

        //设置模块
        mSettingText = UIAction.setupClickItem(view, R.id.live_setting, R.string.publish_cloud_class_room_setting, this, true);
        // The settings item shows no hint text.
        mSettingText.setHint("");

        ViewUtil.makeVisible(view.findViewById(R.id.type_item));
        typeItemView = UIAction.setupClickItem(view, R.id.type_item, R.string.publish_acadmic_research_type_key, this, false);
        typeItemView.setHint(R.string.publish_cloud_class_room_method_public);// 默认公开
        // Defaults to method 1, so publishing without opening the type dialog is public.
        selectedMethod = 1;// 默认公开
        personItemView = view.findViewById(R.id.person_item);
        ViewUtil.refreshVisibility(personItemView);
        ViewUtil.refreshVisibility(view.findViewById(R.id.visual_range));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go to super, and OK results without data are ignored.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    // An empty member result clears the selection but leaves mPersonText as it
                    // was.
                    this.mSelected = null;
                    break;
                }
                mSelected = Utility.fromJsonList(text, GroupRelationInfo.class);
                // Shows the number of picked members.
                mPersonText.setText(getString(R.string.publish_notice_members_fmt,mSelected.size()));
                break;
            case 2:
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    this.mGroups = null;
                    break;
                }
                List<GroupInfo> groupInfos = Utility.fromJsonList(json, GroupInfo.class);
                if (Utility.isCollectionEmpty(groupInfos)) {
                    this.mGroups = null;
                    break;
                }
                this.mGroups = groupInfos;
                // Counts only groups not typed "3" or "4". Example: groups typed "1", "3" and "2"
                // give a size of 2, and a size of 0 clears the label.
                int size = 0;
                if (Utility.isCollectionNotEmpty(mGroups)) {
                    for (GroupInfo info : mGroups) {
                        if ("3".equals(info.getType()) || "4".equals(info.getType())) {
                            continue;
                        }
                        size ++;
                    }
                }

                if (size > 0) {
                    mPersonText.setText(getString(R.string.publish_school_notice_members_fmt, size));
                } else {
                    mPersonText.setText("");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.live_setting) {//直播配置
            // The settings screen uses request code 4, which falls to super in onActivityResult.
            PublishCloudClassroomSettingsFragment.startSettings(this, mSetting, mPath, mDefaultCover, 4);
        } else if (i == R.id.type_item) {//类型选择
            showTypeDialog();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a type dialog still open when the view goes away.
        ViewUtil.closeWidget(typeDialog);
    }
}
