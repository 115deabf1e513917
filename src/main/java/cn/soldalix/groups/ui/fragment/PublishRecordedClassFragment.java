/*
 * Publishes a recorded video to a group. The screen reads the group, video path, duration and
 * orientation from its arguments, shows the duration and thumbnail, and collects a title, an
 * optional description and, for group type "23", a category. Confirming runs submitRecordedClass,
 * which starts RenameVideoTask to rename the file in the background. On success sendRecordedClass
 * builds a "1074" message, saves it through MessageManager, queues it with MessageSender and
 * finishes the screen. The submitting and sending flags, together with a one-second tap throttle,
 * block duplicate submissions; only the failure paths reset them. The category can come from
 * stored preferences, the chapter_info_text argument or the picker result, each later source
 * replacing the earlier one.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageSender;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AsyncRunner;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.ScreenRecorder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.FixedAspectRelativeLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布录播课 fragment
 */
@FragmentName("PublishRecordedClassFragment")
public class PublishRecordedClassFragment extends BaseFragment2 implements View.OnClickListener,
        BackPressListener {

    private EditText titleEdit;

    private TextView courseText;

    private EditText descEdit;

    private FixedAspectRelativeLayout videoLayout;

    private TextView durationText;

    private ImageView thumbImage;

    /**
     * Taken from the arguments and replaced with the renamed file's path once the rename succeeds.
     */
    private String videoPath;

    /**
     * Comes from the "time" argument (0 if absent); used for the on-screen duration and the media
     * duration.
     */
    private long durationMillis;

    /**
     * When true, the video frame's aspect is set to the screen's width divided by its height.
     */
    private boolean landscape;

    private String groupNumber;

    private String groupName;

    /**
     * Holds the cancel-edit dialog opened on back press so onDestroyView can close it.
     */
    private AlertDialogExt progressDialog;

    private String groupType;

    /**
     * 栏目目录
     */
    private CategoryResp.Category category;

    /**
     * 组上传的消息类型
     */
    private String messageType;

    /**
     * Category JSON, applied only when the group type is "23".
     */
    private String chapterInfoText;

    /**
     * Set once a rename is started and cleared only if the rename or the local save fails.
     */
    private boolean submitting;

    /**
     * Set once the message is saved and handed to the sender; it is not reset, because the screen
     * finishes immediately afterwards.
     */
    private boolean sending;

    /** 用于视频文件命名的时间戳 */
    private long startTimeMillis;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_recorded_class, parent, false);
    }

    @Override
    public boolean onBackPressed() {
        // Back press is always consumed; the user must confirm leaving through the cancel-edit
        // dialog.
        progressDialog = UIAction.createCancelEditDialog(getActivity(), this);
        progressDialog.show();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            groupNumber = arguments.getString("group_number");
            groupName = arguments.getString("group_name");
            videoPath = arguments.getString("video_path");
            landscape = arguments.getBoolean("landscape", false);
            durationMillis = arguments.getLong("time", 0);
            groupType = arguments.getString("group_type");
            messageType = arguments.getString("message_type");
            if (arguments.containsKey("chapter_info_text")) {
                chapterInfoText = arguments.getString("chapter_info_text");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Closes the screen when the video path is blank or the file is missing; the return skips
        // the rest of the setup.
        if (StringUtils.isBlank(videoPath) || !IoUtils.isFileExists(videoPath)) {
            finishSelf();
            return;
        }

        // Preloads the category stored for this user, group and type "1074". courseText is null
        // here unless the group type is "23", hence the check.
        category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), groupNumber, "1074");
        if (category != null && courseText != null) {
            courseText.setText(StringUtils.nullToEmpty(category.getName()));
        }

        // For group type "23", a parsable chapter-info category replaces the stored one;
        // courseText was set up for that type in onViewCreated.
        if (!StringUtils.isBlank(chapterInfoText) && "23".equals(groupType)) {
            final CategoryResp.Category category = CategoryResp.Category.fromJson(chapterInfoText);
            if (category != null) {
                this.category = category;
                courseText.setText(StringUtils.nullToEmpty(this.category.getName()));
            }
        }

        // Rounds to whole seconds before splitting. Example: 125600 ms gives 125.6 s, which rounds
        // to 126 and shows "02:06". Minutes are not capped, so 3700 s shows "61:40".
        final int time = Math.round(durationMillis / 1000.0f);
        final int min = time / 60;
        final int second = time % 60;
        durationText.setText(String.format("%02d:%02d", min, second));

        // Taken when setup runs; RenameVideoTask uses it to name the file "<millis>.mp4".
        startTimeMillis = System.currentTimeMillis();
        final String thumbPath = ScreenRecorder.getThumbnailPath(videoPath);
        // The thumbnail is loaded only if external storage is ready and the file exists; otherwise
        // the image view is left unchanged.
        if (IoUtils.isExternalStorageReady() && IoUtils.isFileExists(thumbPath)) {
            ImageLoaderUtils.displayWithoutDefault(thumbImage, thumbPath);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, R.string.publish_recorded_class_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        titleEdit = (EditText) view.findViewById(R.id.class_title);
        titleEdit.setHint(R.string.publish_recorded_class_hint_title);

        final View courseLayout = view.findViewById(R.id.course);
        // Only group type "23" gets a clickable course row and a courseText. For every other type
        // the row is hidden and courseText stays null.
        if ("23".equals(groupType)) {
            courseLayout.setOnClickListener(this);
            courseText = (TextView) courseLayout.findViewById(R.id.value);
            UIAction.setKeyText(courseLayout, R.string.course_group_add_column);
            ((TextView) courseLayout.findViewById(R.id.key)).setText(R.string.course_group_add_column);
            UIAction.setValueHint(courseLayout, R.string.course_group_add_column_hit);
        }else {
            courseLayout.setVisibility(View.GONE);
        }

        descEdit = (EditText) view.findViewById(R.id.input_desc);

        videoLayout = (FixedAspectRelativeLayout) view.findViewById(R.id.video_layout);
        videoLayout.setOnClickListener(this);
        durationText = (TextView) view.findViewById(R.id.time);
        if (landscape) {
            final DisplayMetrics dm = getResources().getDisplayMetrics();
            final int w = dm.widthPixels;
            final int h = dm.heightPixels;
            // Matches the frame to the screen's proportions; for example, 1920 by 1080 pixels
            // gives an aspect of about 1.78.
            videoLayout.setAspect(w / (float) h);
        }
        thumbImage = (ImageView) view.findViewById(R.id.video_thumb);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog if it is still showing and drops the reference, so it does not outlive
        // the view.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment is detached are ignored, because the views they
        // would update may be gone.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 4101 is the request code onClick uses for the category picker. The picker's JSON
                // comes back in the "text" extra; blank or unparsable JSON leaves the current
                // category unchanged.
                case 4101: {
                    if (data != null && data.hasExtra("text")) {
                        final String json = data.getStringExtra("text");
                        if (!StringUtils.isBlank(json)) {
                            final CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                            if (category != null) {
                                this.category = category;
                                courseText.setText(StringUtils.nullToEmpty(this.category.getName()));
                            }
                        }
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns 0 on success, 1 when the source is missing, unreadable or empty, and 2 when both
     * rename and copy fail.
     */
    private class RenameVideoTask extends AsyncTask<Void, Void, Integer> {
        private File renamedFile;

        @Override
        protected Integer doInBackground(Void... params) {
            final File src = new File(videoPath);
            if (!src.exists() || !src.canRead() || src.length() < 1) {
                return 1;// 文件错误
            }
            final File dir = src.getParentFile();
            // The new name is "<startTimeMillis>.mp4" in the same directory as the source.
            renamedFile = new File(dir, String.format("%d.mp4", startTimeMillis));
            // The copy is attempted only if renameTo returns false.
            if (src.renameTo(renamedFile) || IoUtils.copyFile(src, renamedFile)) {
                return 0;
            }
            return 2;
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                case 0:
                    // Updates videoPath so any later preview uses the renamed file.
                    videoPath = renamedFile.getPath();
                    sendRecordedClass(renamedFile);
                    break;
                case 1:
                    showToastRes(R.string.file_not_found);
                    // Both failure results clear submitting and hide the loading indicator, so the
                    // user can retry.
                    submitting = false;
                    dismissLoading();
                    break;
                case 2:
                    showToastRes(R.string.action_failed);
                    submitting = false;
                    dismissLoading();
                    break;
            }
        }
    }

    /**
     * Time of the last accepted confirm tap; any tap within 1000 ms of it is ignored.
     */
    protected long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            synchronized (this) {
                final long now = System.currentTimeMillis();
                // Example: taps at 0 ms and 600 ms trigger only one submit, while a tap at 1200 ms
                // is accepted. submitRecordedClass still blocks it if a submit is in progress.
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    submitRecordedClass();
                }
            }
        } else if (id == R.id.course) {
            // 选择录播目录
            if ("23".equals(groupType)) {
                // Both branches open the picker with request code 4101. Type "23" passes
                // messageType plus a group_type extra; other types pass "1074" and the group type.
                final Intent intent = NormalActivity.createIntent(getActivity(), groupNumber, groupName,
                        "", messageType, "", "");
                intent.putExtra("group_type", groupType);
                startActivityForResult(intent, 4101);
            }else {
                startActivityForResult(NormalActivity.createIntentWithType(getActivity(), groupNumber,
                        groupName, "1074",groupType), 4101);
            }
        } else if (id == R.id.video_layout) {
            // Previews the current videoPath with the player forced to landscape.
            final Intent intent = VideoPlayer.createIntent(getActivity(), videoPath, getString(R.string.publish_recorded_class_preview));
            VideoPlayer.setLandscape(intent, true);
            startActivity(intent);
        }
    }

    protected void submitRecordedClass() {
        // Blocks new submits while a rename is running or a send has started.
        if (sending || submitting) {
            return;
        }

        // Group type "23" requires a category before anything else is checked.
        if ("23".equals(groupType)  && category == null) {
            showToastText(R.string.resource_type_catalog);
            return;
        }

        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isBlank(title)) {
            showToastText(R.string.publish_recorded_class_err_empty_title);
            return;
        }

        // Shows a loading indicator that cannot be dismissed, then starts the rename. Success
        // continues in sendRecordedClass; failure clears the indicator in onPostExecute.
        showLoadingRes(R.string.please_wait, false);
        AsyncRunner.execute(new RenameVideoTask(), new Void[0]);
        submitting = true;
    }

    /**
     * Builds the message from the current form values, so edits made during the rename are
     * included.
     */
    private void sendRecordedClass(File videoFile) {
        final Message message = new Message();
        message.setType("1074");

        String title = titleEdit.getText().toString().trim();
        message.setTitle(title);
        String desc = descEdit.getText().toString().trim();
        if (!StringUtils.isBlank(desc)) {
            message.setDescription(descEdit.getText().toString().trim());
        }

        // Category id and name are attached only when the category has a non-null id.
        if (category != null) {
            Long id = category.getId();
            if (id != null) {
                message.setCategoryId(id);
                message.setCategoryName(category.getName());
            }
        }

        final ArrayList<Media> medias = new ArrayList<Media>(1);
        final Media media = new Media();
        media.setType("video");
        media.setPath(videoFile.getPath());
        media.setSize(String.valueOf(videoFile.length()));
        media.setDuration(durationMillis);
        // The media is named after the message's local id, which is read before initMessage and
        // fillMessage run.
        media.setName(String.format("%s.mp4", message.getLocalId()));
        medias.add(media);
        message.setMedias(medias);
        message.setGroupNumber(groupNumber);

        // The message is initialised and filled with group and user details before it is saved
        // locally.
        Utility.initMessage(message);

        // 保存本地的信息
        Utility.fillMessage(getActivity(), message, groupNumber, getCurrentUserId());
        final MessageManager messageManager = MessageManager.getInstance(getAppContext());
        final String userId = getCurrentUserId();

        // The message is saved locally first, and the sender is given only the saved message's id
        // and group. If saving returns null, the flags and loading indicator are reset so the user
        // can try again.
        final ContentQueries.Message2 message2 = messageManager.saveLocalMessage(message, userId);
        if (message2 != null) {
            sending = true;
            MessageSender.getInstance(getActivity()).sendMessage(message2.getMsgId(), message2.getGroupNumber(), userId);

            // Finishes right after queuing, without waiting for the send to complete.
            finishWithResult(null);
        } else {
            submitting = false;
            dismissLoading();
        }
    }
}
