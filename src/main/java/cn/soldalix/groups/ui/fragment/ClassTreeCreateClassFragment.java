/*
 * Collects a class name, an optional cover image and permission settings, then submits them as a
 * new group and returns to the main screen. The cover is picked and uploaded through a lazily
 * created ImagePickerHelper, which calls onImageSelected and then onResult with the uploaded
 * file's tag, kept in coverUrl. Permissions live in groupInfo. ensureGroupInfo fills it with
 * all-enabled defaults, and the JSON returned from the permission screen under request code 1
 * replaces it. The OK title button copies these fields into a fresh GroupInfo and calls
 * GroupManager.createGroup, whose reply is expected in handleResponse.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.RoundImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Creates a class group with a cover image and permission settings.
 */
@FragmentName("ClassTreeCreateClassFragment")
public class ClassTreeCreateClassFragment extends BaseFragment implements ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {
    /**
     * Stays null until getImagePicker creates it, so always reach it through that method.
     */
    private ImagePickerHelper imagePicker;
    private EditText nameEdit;
    private TextView permissionText;
    private RoundImageView  avatarView;
    /**
     * Tag returned by the last successful upload, sent as the group logo; null if no cover was
     * uploaded.
     */
    private String coverUrl;
    /**
     * Built on the first successful upload and reused for every later cover display.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Permission settings shown to and returned by the permission screen; null until
     * ensureGroupInfo runs or a result is parsed.
     */
    private GroupInfo groupInfo;

    public static Intent newIntent(Context context) {
        return BaseFragment.createIntent(context, ClassTreeCreateClassFragment.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.class_tree_creae_group;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        super.onPermissionsDenied(requestCode, deniedPermissions);
        // Forwarded so the picker can finish the request that asked for these permissions.
        getImagePicker().handleUploadResponseOrGranted(requestCode, deniedPermissions);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 256:
                dismissLoading();
                // Only a body with code 1 counts as success; a null body or any other code shows
                // the response error and leaves the user on this screen.
                GroupResp t = (GroupResp) response.getData();
                if (t != null && t.getCode() == 1) {
                    showToastText(R.string.action_successful);
                    // CLEAR_TOP brings back a running main activity and closes this screen and any
                    // others above it in the task.
                    startActivity(MGApp.getInstance().getMainActivityIntent(getActivity(), false).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    showResponseError(response);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both the avatar container and the image itself open the picker.
        view.findViewById(R.id.user_avatar).setOnClickListener(this);
        avatarView = (RoundImageView) view.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        View nameItem = view.findViewById(R.id.name_item);
        UIAction.setItemValueRightAligned(view, R.id.name_item, R.string.class_tree_create_class_name);
        // The name field is the value view inside the row that setItemValueRightAligned just
        // labelled.
        nameEdit = (EditText) nameItem.findViewById(R.id.value);
        nameEdit.setGravity(Gravity.RIGHT);
        nameEdit.setHint(R.string.hint_should);

        permissionText = UIAction.setItemValueRightAlignedClickable(view, R.id.permission_item, R.string.class_tree_create_permission_setting, this);
        permissionText.setText(R.string.class_tree_create_default);

        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        showTitle(R.string.create_group_class_title);
        focusAndShowKeyboard(nameEdit);
    }

    private ImagePickerHelper getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePickerHelper(getActivity(), this, this, this);
            // Asks the picker for a 64 by 45 aspect ratio for the cover image.
            imagePicker.setAspectRatio(64, 45);
        }
        return  imagePicker;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_avatar:
            case R.id.avatar:
                // Without an available SD card the method returns without opening the picker.
                if (!Utility.checkSdCardAvailable(getActivity())) {
                    return;
                }
                getImagePicker().show();
                break;
            case R.id.permission_item:
                // Defaults are created first so the permission screen always receives a JSON
                // object, even when the user has not changed anything yet.
                ensureGroupInfo();
                String value = groupInfo.toJsonString();
                Intent intent =  ClassTreeCreateClassPermissionFragment.newIntent(getActivity(), value);
                // Request code 1 is matched in onActivityResult to read the edited settings back.
                startActivityForResult(intent, 1);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Creates the default group permission settings if none exist yet.
     */
    private void ensureGroupInfo() {
        // Settings that already exist, whether defaults or parsed results, are never overwritten
        // here.
        if (groupInfo == null) {
            groupInfo = new GroupInfo();
            // The view type is stored as the string form of the enabled value, unlike the other
            // flags; onActivityResult compares it the same way.
            groupInfo.setViewType(String.valueOf(Constants.EnableState.enabled));
            groupInfo.setIsNew(Constants.EnableState.enabled);
            groupInfo.setIsReview(Constants.EnableState.enabled);
            groupInfo.setIsInvite(Constants.EnableState.enabled);
            groupInfo.setIsAddressList(Constants.EnableState.enabled);
            groupInfo.setIsAudit(Constants.EnableState.enabled);
            groupInfo.setIsModifyNickname(Constants.EnableState.enabled);
            groupInfo.setIsWithdraw(Constants.EnableState.enabled);
        }
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String path) {
        // Starts the upload; its outcome arrives in onResult, which also dismisses the loading
        // indicator.
        helper.uploadImage(path, R.string.uploading_cover_page, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored.
        if (!isAdded())
            return;

        // Cancelled results are dropped for every request code, including the picker's, so the
        // picker only ever sees RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // These three codes belong to the image picker and are handed back to it.
            case 7001:
            case 7002:
            case 7003:
                getImagePicker().handleActivityResult(requestCode, resultCode, data);
                break;
            case 1:
                if (data == null) {
                    return;
                }
                String poptStr = data.getStringExtra("text");
                // An empty result leaves both groupInfo and the permission label unchanged.
                if (StringUtils.isEmpty(poptStr)) {
                    return;
                } else  {
                    // The parsed settings replace groupInfo; if parsing yields null, groupInfo
                    // becomes null and the submit handler restores the defaults through
                    // ensureGroupInfo.
                    groupInfo = GroupInfo.parseJson(poptStr);
                    if (groupInfo != null) {
                        // The default label appears only when every flag matches what
                        // ensureGroupInfo sets and there is no extension; any other combination
                        // shows the personalised label.
                        if(Constants.EnableState.enabled.equals(groupInfo.getIsNew()) &&
                                Constants.EnableState.enabled.equals(groupInfo.getIsReview()) &&
                                Constants.EnableState.enabled.equals(groupInfo.getIsInvite()) &&
                                Constants.EnableState.enabled.equals(groupInfo.getIsAddressList()) &&
                                Constants.EnableState.enabled.equals(groupInfo.getIsAudit()) &&
                                Constants.EnableState.enabled.equals(groupInfo.getIsModifyNickname()) &&
                                Constants.EnableState.enabled.equals(groupInfo.getIsWithdraw()) &&
                                String.valueOf(Constants.EnableState.enabled).equals(groupInfo.getViewType()) &&
                                StringUtils.isEmpty(groupInfo.getExtension())) {
                            permissionText.setText(R.string.class_tree_create_default);
                        } else {
                            permissionText.setText(R.string.class_tree_create_personality);
                        }
                    }
                }
                break;
            default:
                // Other codes that come with no data are not passed on to the superclass.
                if (data == null) {
                    return;
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onResult(ImagePickerHelper helper, String resultTag, Response response) {
        dismissLoading();
        // A non-empty tag means the upload succeeded; otherwise the response message is shown and
        // coverUrl keeps its previous value.
        if (!StringUtils.isEmpty(resultTag)) {
                coverUrl = resultTag;
                // The request data holds the local path that was uploaded, which lets the cover be
                // shown without downloading it.
                FileManager.FileRequestData data = (FileManager.FileRequestData) response.getRequestInfo().getData();
                String path = data.getPath();
                if (imageOptions == null) {
                    com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
                    builder.cacheInMemory(true);
                    builder.imageScaleType(ImageScaleType.EXACTLY);
                    builder.showImageOnLoading(R.drawable.bg_create_group_cover_page);
                    builder.showImageOnFail(R.drawable.bg_create_group_cover_page);
                    builder.showImageForEmptyUri(R.drawable.bg_create_group_cover_page);
                    imageOptions = builder.build();
                }
                // The local file is preferred; if it no longer exists, the uploaded copy is loaded
                // through its resolved URL.
                if (IoUtils.isFileExists(path)) {
                    ImageLoaderUtils.displayResolved(avatarView, path, imageOptions,null, R.drawable.bg_create_group_cover_page);
                } else {
                    ImageLoaderUtils.displayResolved(avatarView, ApiUrls.resolveFileUrl(coverUrl), imageOptions,null, R.drawable.bg_create_group_cover_page);
                }
        } else {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }

    }

    @Override
    protected void onRightImageButtonClick(View v, int flag) {
        String name = nameEdit.getText().toString();
        // An empty name stops submission with a prompt that names the missing field.
        if (StringUtils.isEmpty(name)) {
            showMessage(getString(R.string.please_input_fmt, getString(R.string.class_tree_create_class_name)));
            return;
        }
        if (groupInfo == null) {
            ensureGroupInfo();
        }
        // A fresh object carries only the name, cover, permission flags and extension, so nothing
        // else from the parsed settings is sent.
        GroupInfo groupInfo1 = new GroupInfo();
        groupInfo1.setName(name);
        groupInfo1.setLogo(coverUrl);
        groupInfo1.setViewType(groupInfo.getViewType());
        groupInfo1.setIsNew(groupInfo.getIsNew());
        groupInfo1.setIsReview(groupInfo.getIsReview());
        groupInfo1.setIsInvite(groupInfo.getIsInvite());
        groupInfo1.setIsAddressList(groupInfo.getIsAddressList());
        groupInfo1.setIsAudit(groupInfo.getIsAudit());
        groupInfo1.setIsModifyNickname(groupInfo.getIsModifyNickname());
        groupInfo1.setIsWithdraw(groupInfo.getIsWithdraw());
        groupInfo1.setExtension(groupInfo.getExtension());
        // Every group created from this screen is sent with type "2".
        groupInfo1.setType("2");
        showProgress(R.string.submitting_data);
        GroupManager request = new GroupManager(getAppContext());
        // The reply is expected in handleResponse, which dismisses the progress shown above.
        request.createGroup(groupInfo1, getCurrentUserId(), createWeakResponseListener());
    }
}
