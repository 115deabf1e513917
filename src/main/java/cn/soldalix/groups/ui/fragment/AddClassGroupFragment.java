/*
 * Lets the user enter a name and optionally pick an icon, then either creates a child group under
 * the group id from the arguments or renames an existing group. EditSingleTextFragment supplies
 * the text input and calls returnText with the entered text. returnText sends saveGroup in create
 * mode or updateGroupName in edit mode, with a WeakRefResponseListener wrapping this fragment, and
 * handleResponse closes the screen when the GroupResp code is 1. Picking an icon runs from onClick
 * through ImagePickerHelper.show, forwarded activity results, onImageSelected (upload) and
 * onResult, which stores the uploaded path in avatarUrl for returnText to use as the logo.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

@FragmentName("AddClassGroupFragment")
public class AddClassGroupFragment extends EditSingleTextFragment implements ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {

    /**
     * Built on first use by getPicker() and set back to null in onDestroyView, so other code
     * should go through getPicker() rather than this field.
     */
    private ImagePickerHelper picker;

    private ImageView avatarView;

    /**
     * Path returned by a successful upload in onResult. When it is blank, returnText leaves the
     * logo unset, and it is only read in create mode.
     */
    private String avatarUrl;

    private String subTitle;

    private String groupId;

    /**
     * Argument key read in onCreate. A true value selects rename mode, and a missing value means
     * create mode.
     */
    public static String EDIT_KEY = "edit";

    private boolean editMode;

    /**
     * Current group name from the "text" argument. In edit mode, a submission that
     * StringUtils.isSameText matches against it closes the screen without a request.
     */
    public String text;

    /**
     * Name submitted in edit mode, kept so the 263 branch of handleResponse can hand it back to
     * the caller under the "text" extra.
     */
    private String inputText;

    private ImagePickerHelper getPicker() {
        if (picker == null) {
            // This fragment is passed for all three listener parameters, so selections come back
            // to onImageSelected and upload results to onResult.
            picker = new ImagePickerHelper(getActivity(), this,
                    this, this);
            picker.setAspectRatio(64, 45);
        }
        return picker;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_icon_single;
    }

    private void loadAvatar(final String url) {
        // With a blank url or image loading turned off, any pending display task is cancelled
        // first so it cannot replace the default class-group icon set next.
        if (StringUtils.isBlank(url) || !IoUtils.canLoadImages()) {
            ImageLoaderUtils.cancelDisplayTask(avatarView);
            avatarView.setImageResource(R.drawable.ic_class_group);
        } else {
            // The options cache in memory and on disk, respect EXIF orientation and scale EXACTLY.
            // They use the default icon while loading, on failure and for an empty uri, and
            // post-process with CircleBitmapProcessor.
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder action = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
            action.cacheInMemory(true);
            action.cacheOnDisk(true);
            action.considerExifParams(true);
            action.imageScaleType(ImageScaleType.EXACTLY);
            action.showImageOnLoading(R.drawable.ic_class_group);
            action.showImageOnFail(R.drawable.ic_class_group);
            action.showImageForEmptyUri(R.drawable.ic_class_group);
            action.postProcessor(new ImageLoaderUtils.CircleBitmapProcessor(true));
            com.nostra13.universalimageloader.core.DisplayImageOptions options = action.build();

            // The uploaded path is turned into a thumbnail url through ApiUrls, so the view shows
            // the thumbnail and not the full image.
            String avatarThumbnailUrl = ApiUrls.getThumbnailUrl(url);
            ImageLoaderUtils.displayWithOptions(avatarView, avatarThumbnailUrl, options);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // The base class handles the grant first, then the picker receives the same request code
        // and permissions so it can act on them.
        super.onPermissionsGranted(requestCode, permissions);
        getPicker().onPermissionsGranted(requestCode, permissions);
    }

    @Override
    public void onResult(ImagePickerHelper helper, String imagePath, Response r) {
        // Loading is dismissed on both outcomes. A blank imagePath is treated as a failure, and
        // the message carried by r is shown.
        dismissLoading();
        if (!StringUtils.isBlank(imagePath)) {
            avatarUrl = imagePath;
            loadAvatar(imagePath);
        } else {
            UIAction.showResponseMessage(this, getAppContext(), r, 0);
        }
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String path) {
        // Selection starts the upload at once. avatarUrl is only set when onResult runs, so a name
        // submitted before the upload ends carries no logo.
        helper.uploadImage(path, R.string.class_group_icon_loading, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, and returning here keeps them from
        // touching the UI or the app context.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            // 279 is the id passed to saveGroup in returnText. For either id, a null body or a
            // code other than 1 shows the server message and keeps the screen open for another
            // try.
            case 263:
            case 279:
                dismissLoading();
                GroupResp respone = (GroupResp) response.getData();
                if (respone == null || respone.getCode() != 1) {
                    UIAction.showResponseMessage(this, getAppContext(), response, 0);
                    return;
                }
                // For 263, the name saved in inputText goes back to the caller as the "text"
                // extra. For 279, the screen closes without a result.
                if (263 == request.getRequestId()) {
                    Intent intent = new Intent();
                    intent.putExtra("text", inputText);
                    finishWithResult(intent);
                    break;
                } else {
                    finishSelf();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }

    }

    @Override
    protected void returnText(String text) {

        // Create mode. groupId must be a numeric string, because Long.valueOf throws for null or
        // non-numeric text, so the group_id argument is required here.
        if (!editMode) {
            GroupInfo info = new GroupInfo();
            info.setType("18");
            info.setName(text);
            if (!StringUtils.isBlank(avatarUrl)) {
                info.setLogo(avatarUrl);
            }
            info.setParentId(Long.valueOf(groupId));
            info.setStatus("1");

            // The loading indicator goes up before the request is sent and is dismissed in the
            // 263/279 branch of handleResponse.
            showLoadingRes(R.string.submitting_data, false);
            initHandler();
            new GroupManager(getAppContext()).saveGroup(279, info, getCurrentUserId(), new WeakRefResponseListener(this));
        } else {
            // Edit mode: an unchanged name closes the screen with no network call.
            if (StringUtils.isSameText(text, this.text)) {
                finishSelf();
            } else {
                initHandler();
                new GroupManager(getAppContext()).updateGroupName(Long.parseLong(groupId), text, null, getCurrentUserId(), new WeakRefResponseListener(this));
                showLoadingRes(R.string.submitting_data, false);
                // Stored for handleResponse, which returns this exact text on success.
                inputText = text;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 7001 to 7003 belong to the picker and are routed to it. All other codes go
        // to the base class.
        switch (requestCode) {
            case 7001:
            case 7002:
            case 7003:
                getPicker().handleActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_item:
                // The picker only opens when Utility.checkSdCardAvailable passes. Otherwise the
                // click does nothing further.
                if (!Utility.checkSdCardAvailable(getActivity())) {
                    return;
                }
                getPicker().show();
                break;
            default:
                super.onClick(v);
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, groupId and text stay null and editMode stays false, so a later
        // create-mode submit would fail on Long.valueOf.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            bundle.getString("group_number");
            subTitle = bundle.getString("sub_title");
            editMode = bundle.getBoolean(EDIT_KEY, false);
            text = bundle.getString("text");
        }
    }

    @Override
    public void onDestroyView() {
        // The picker holds this fragment as its callbacks, so it is cancelled and dropped with the
        // view. getPicker() builds a new one for the next view.
        super.onDestroyView();
        if (picker != null) {
            picker.cancel();
            picker = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.avatar_item).setOnClickListener(this);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        // The view always starts with the default icon, because this fragment only calls
        // loadAvatar after an upload, never for an existing logo.
        avatarView.setImageResource(R.drawable.ic_class_group);

        if (!StringUtils.isBlank(subTitle)) {
            UIAction.setSubTitleText(this, subTitle);
        }
    }
}
