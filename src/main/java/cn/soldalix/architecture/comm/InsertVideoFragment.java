/*
 * Builds or edits a video link attachment and returns it as a MediaQuery.MediaItem. An optional
 * JSON item in the "json" argument switches to edit mode, filling title, URL and thumbnail and
 * keeping the item's name. Picking a cover shows it and uploads it at once as request 768;
 * handleResponse keeps the returned file id in coverUrl, or clears the pick on failure. The
 * confirm button checks title and URL, then packs the URL, title and cover into both the item and
 * a url Media carried as JSON in its groupKey.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2.ResultCallback;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.UUID;

/**
 *  创建或编辑视频附件
 */
@FragmentName("InsertVideoFragment")
public class InsertVideoFragment  extends BaseFragment  {
    /**
     * Cast to EditText in onActivityCreated, so the hint item must be an EditText.
     */
    private TextView titleView;
    private TextView urlView;
    private ImageView coverImageView;
    private String jsonArgs;
    private String coverPath;//本地封面文件
    private String coverUrl;//后台提供的封面url
    /**
     * Name of the item being edited; reused on confirm so the result keeps the same name.
     */
    private String editId;

    @Override
    protected void handleResponse(Response response) {
        // Responses with any other request id are ignored here.
        if (response.getRequestInfo().getRequestId() == 768) {//封面文件上传
            dismissLoading();
            FileResp fileResp = (FileResp) response.getData();
            if (fileResp != null) {
                int code = fileResp.getCode();
                // Only code 1 with a non-empty file id sets coverUrl. Any other result clears the
                // picked cover and its id, and says that the upload failed.
                if (code == 1) {
                    FileResp.FileInfo info = fileResp.getFile();
                    if (info != null && StringUtils.isNotEmpty(info.getId())) {
                        coverUrl = info.getId();
                        return;
                    }
                }
            }
            // Example: any code other than 1, or code 1 with an empty id, ends here, and a later
            // confirm then sends neither thumbnail nor remark.
            coverPath = null;
            coverUrl = null;
            showToastRes(R.string.action_failed);
        }
    }

    @Override
    protected void onRightImageButtonClick(View v, int token) {
        super.onRightImageButtonClick(v, token);
        String title = titleView.getText().toString();
        String url = urlView.getText().toString();
        // When validateInputRes returns true, confirm stops and no result is set.
        if (validateInputRes(title, 0, R.string.publish_school_dll_hint_title)) {
            return;
        }
        if (validateInputRes(url, 0, R.string.add_resource_url_title_short)) {
            return;
        }
        //用MediaItem返回参数
        MediaQuery.MediaItem response = new MediaQuery.MediaItem();
        // Create mode gets a fresh random UUID on each confirm; edit mode keeps editId.
        response.name = StringUtils.isNotEmpty(editId)? editId : UUID.randomUUID().toString();
        response.setSourceType(3);
        response.setDisplayName(title);
        response.setUniqueKey(url);

        // Only a cover picked in this session sets a thumbnail; the thumbnail read from the edit
        // JSON is shown but is not kept in coverPath.
        if (StringUtils.isNotEmpty(coverPath)) {
            response.setThumbnailPath(coverPath);
        }
        //groupKey参数放Media对象
        Media media = new Media();
        media.setType("url");
        media.setExtension("video");
        media.setFileId(url);
        media.setFileName(title);
        // Remark carries the uploaded cover's file id, which is set only after a successful
        // upload.
        if (StringUtils.isNotEmpty(coverUrl)) {
            media.setRemark(coverUrl);
        }
        // The Media travels as JSON in groupKey before the item is handed back through
        // setResultObject.
        response.setGroupKey(media.toJson());
        setResultObject(response);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Empty JSON means create mode; JSON that parses to null leaves the form blank.
        if (StringUtils.isNotEmpty(jsonArgs)) {
            MediaQuery.MediaItem response = JsonUtils.getGson().fromJson(jsonArgs, MediaQuery.MediaItem.class);
            if (response == null) {
                return;
            }
            editId= response.name;
            titleView.setText(response.getDisplayName());
            ((EditText)titleView).setSelection(response.getDisplayName().length());

            urlView.setText(response.getUniqueKey());

            String thumbnailPath = response.getThumbnailPath();
            if (StringUtils.isNotEmpty(thumbnailPath)) {
                ImageLoader.loadRoundedCorners(getActivity(), thumbnailPath, coverImageView);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.video_cover == v.getId()) {
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.putMaxCount(intent, 1);
            SelectImages.putCaptureEnabled(intent, true);
            startActivityWithCallback(intent, 4108, new ResultCallback() {
                @Override
                public void onResult(int resultCode, int resultCode1, Intent data) {
                    if (data == null) {
                        return;
                    }
                    String[] newPhotos = data.getStringArrayExtra("selected_paths");
                    if (newPhotos == null || newPhotos.length == 0) {
                        return;
                    }
                    // coverPath is set before the empty check, so an empty first path replaces an
                    // earlier pick and no upload starts.
                    coverPath = newPhotos[0];
                    if (StringUtils.isEmpty(coverPath)) {
                        return;
                    }
                    ImageLoader.loadRoundedCorners(getActivity(), coverPath, coverImageView);

                    // The progress shown here is dismissed in handleResponse when request 768
                    // answers.
                    showProgress(R.string.please_wait);
                    initHandler();
                    // Request id 768 ties this upload to the matching branch in handleResponse.
                    FileManager.getInstance(getAppContext()).uploadFile(coverPath, null, null, 768, null, InsertVideoFragment.this.createWeakResponseListener(), true, true, null);
                }
            });
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views exist; onActivityCreated parses it once they do.
        jsonArgs = getArguments().getString("json");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.insert_video_title);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        titleView = UIAction.setHintItem(view, R.id.video_title, R.string.publish_school_dll_hint_title, false);
        urlView =  UIAction.setHintItem(view, R.id.video_url, R.string.add_resource_url_title_short, false);
        //封面
        view.findViewById(R.id.video_cover).setOnClickListener(this);
        // The icon inside the cover row shows the preview; the row itself was made clickable just
        // above.
        coverImageView = (ImageView) view.findViewById(R.id.icon);
    }

    /**
     * Pass the JSON of an existing item to edit it, or an empty value to create a new one.
     */
    public static Intent createIntent(Context context, String jsonArgs) {
        return NormalActivityUtil.createFragmentIntent(context, InsertVideoFragment.class)
                .putExtra("json", jsonArgs);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.insert_video_layout;
    }

}
