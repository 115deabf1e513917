/*
 * Opens a file named by a local path, an attachment record or a download address, downloading it
 * first when no complete local copy exists. After storage permission is granted,
 * onPermissionsGranted fills localPath, downloadUri, fileLength and attachmentRecord from the
 * arguments or the record. It opens a copy whose length matches, and otherwise picks a local path
 * and either starts the download or asks for confirmation. startDownload hands these fields to
 * FileManager; progress arrives in onProgress, is throttled through the Handler, and completion
 * comes back as request 769 in handleResponse, which sets the activity result and opens the file.
 * Video and audio go to VideoPlayer and other types to an outside viewer, with a tip and button
 * shown when none opens it. A back press cancels the download and resets the record status.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGRelativeLayout;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AsyncRunner;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.VideoInserter;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.ui.comm_view.CircleProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * 查看文件
 */
@FragmentName("ViewFileFragment")
public class ViewFileFragment extends BaseFragment2 implements View.OnClickListener, Handler.Callback, BackPressListener, FileManager.ProgressCallback2 {

    private ContentQueries.Attachment attachmentRecord;
    private Handler handler;

    private Uri attachmentUri;
    private String attachmentId;
    /**
     * Starts as the empty string and is replaced only when the arguments contain the key. It is
     * passed on to VideoPlayer for attachments.
     */
    private String appType = "";
    private String downloadUri; // 网络取值
    private String localPath;   // 先从本地读取
    /**
     * A value of 0 means the size is unknown. A record's size string can overwrite it in
     * onPermissionsGranted.
     */
    private long fileLength;

    private CircleProgressBar progressBar;
    private TextView nameView;
    private TextView progressText;
    private TextView statusView;
    private Button actionButton;
    private TextView tipView;

    private String fileName;
    /**
     * Decided in onPermissionsGranted from the existing file's length and passed to the downloader
     * as its resume flag.
     */
    private boolean resumeEnabled;

    /**
     * Set only after a failed open, from FileUtils.isDocumentFile. When true, the action button
     * opens the download page instead of offering other apps.
     */
    private boolean wpsInstalled;
    /**
     * Set once startDownload has queued the download. It stops a second start, and reportDownload
     * uses it to decide whether to reset the record status.
     */
    private boolean downloading;
    private boolean syncPlayTime;
    private boolean fromVs;

    /**
     * Uptime of the last progress message sent, used to space progress updates at least 50 ms
     * apart.
     */
    private long lastProgressTime;
    private AlertDialogExt progressDialog;
    private boolean thirdPartyDownload;
    /**
     * Records that attachModules ran in offline mode, so onDestroyView detaches the modules once
     * and only when they were attached.
     */
    private boolean modulesAttached;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an SD card the activity is finished before the arguments are read, so every
        // field keeps its default.
        if (!Utility.checkSdCardAvailable(getActivity())) {
            getActivity().finish();
            return;
        }

        Bundle data = getArguments();
        if (data != null) {
            attachmentUri = data.getParcelable("attachment_uri");
            attachmentId = data.getString("attachment_id");
            downloadUri = data.getString("download_uri");
            localPath = data.getString("local_uri");
            fileName = data.getString("filename");
            fileLength = data.getLong("length", 0);
            if(data.containsKey("appType")){
                appType = data.getString("appType");
            }
            syncPlayTime = data.getBoolean("sync_play_time", false);
            fromVs = data.getBoolean("from_vs", false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setBackgroundResourceKeepPadding(view.findViewById(R.id.title_bar), R.drawable.transparent);
        if (fromVs) {
            View cancelView = view.findViewById(R.id.cancelBtnId);
            ViewUtil.showIfHidden(cancelView);
            if (cancelView != null) {
                cancelView.setOnClickListener(this);
            }
        } else {
            UIAction.setLeftTitleButton(view, R.string.cancel, this);
        }
        progressBar = (CircleProgressBar) view.findViewById(R.id.progress);
        nameView = (TextView) view.findViewById(R.id.name);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        statusView = (TextView) view.findViewById(R.id.status);
        actionButton = (Button) view.findViewById(R.id.button);
        actionButton.setOnClickListener(this);
        tipView = (TextView) view.findViewById(R.id.tip);
        tipView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_file, container, false);
    }

    @Override
    protected boolean applyNotchPadding(View rootView, int notchHeight) {
        View titleView = rootView.findViewById(R.id.title_bar);
        if (titleView == null) {
            return false;
        }

        View notch = new View(rootView.getContext());
        notch.setId(R.id.status_view);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, notchHeight);
        ((RelativeLayout)rootView).addView(notch, 0, layoutParams);

        layoutParams = titleView.getLayoutParams();
        ((RelativeLayout.LayoutParams)layoutParams).addRule(RelativeLayout.BELOW, R.id.status_view);

        if(rootView instanceof MGRelativeLayout) {
            ((MGRelativeLayout) rootView).setTranslucentStatus(notchHeight);
        }
        return true;
    }

    /**
     * Status 1 means loading and 2 means done. Every other value, including the 0 used after a
     * failed download, shows the failure text.
     */
    private void updateStatusText(int status) {
        switch (status) {
            case 1:
                statusView.setText(R.string.view_file_loading);
                break;
            case 2:
                statusView.setText(R.string.view_file_load_done);
                break;
            default:
                statusView.setText(R.string.view_file_load_failed);
                break;
        }
    }

    private void updateProgress(int progress) {
        if(!isAdded()) {
            return;
        }
        progressBar.setProgress(progress);
        // A progress of 42 shows as "42%"; the doubled percent sign in the format prints one
        // literal sign.
        progressText.setText(String.format("%d%%", progress));
    }

    @Override
    protected void handleResponse(Response response) {
        // The base class handles the response first, and then the isAdded check guards the view
        // and activity work below.
        super.handleResponse(response);
        if(!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 769:
                // For request 769 the response object is itself the download result. Code 2 counts
                // as success, and -5 counts as success only for third-party downloads.
                int code = ((FileManager.DownloadResult) response).getResultCode();

                /**
                 * 如果是第三方文件返回-5，也是连接第三方文件成功。
                 */
                if (2 == code || (thirdPartyDownload && -5 == code)) {
                    Intent data = new Intent();
                    // The path is taken from the request's download parameters, which
                    // startDownload filled from localPath.
                    data.putExtra("local_uri", ((FileManager.DownloadParams) request.getData()).getFilePath());
                    data.putExtra("download_uri", downloadUri);
                    if (attachmentId != null) {
                        data.putExtra("attachment_id", attachmentId); // 附件ID
                    }
                    getActivity().setResult(Activity.RESULT_OK, data);
                    onDownloadFinished();
                } else {
                    updateStatusText(0);
                }
                break;
        }
    }


    @Override
    public boolean onBackPressed() {
        // The download is cancelled only when there is an address to download from. Returning
        // false leaves the back press to its default handling.
        if (!StringUtils.isEmpty(downloadUri)) {
            reportDownload();
        }

        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Message 1 comes from onProgress, with the percent in arg1.
        switch (msg.what) {
            case 1:
                updateProgress(msg.arg1);
                return true;

        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PermissionManager pm = PermissionManager.getInstance();
        // With this off, denying the permission does not finish the activity.
        pm.setFinishOnCancel(false);
        // Loading of the file continues in onPermissionsGranted below.
        pm.requestPermissionsFromFragment(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // First shortcut: the file at the given path is opened directly when its length equals a
        // known fileLength, or when there is neither an attachment id nor an address to fetch
        // from. For example, fileLength 2048 and a 2048-byte file open at once.
        if (!StringUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if(file.exists() && !file.isDirectory()) {

                if(StringUtils.isEmpty(fileName)) {
                    fileName = file.getName();
                }

                if ((fileLength > 0 && file.length() == fileLength)
                        || (attachmentId == null && StringUtils.isEmpty(downloadUri))) {
                    nameView.setText(StringUtils.formatName(fileName));
                    updateProgress(100);
                    updateStatusText(2);

                    openFile();
                    return;
                }
            }
        }

        // With both a record URI and an id, the stored record supplies the name, size, local path
        // and remote address, replacing the argument values. If no record is found, the fragment
        // closes.
        if(attachmentUri != null && attachmentId != null) {
            ContentQueries.Attachment record = ContentQueries.Attachment.queryByAId(getActivity(), attachmentUri, attachmentId, getCurrentUserId());
            if (record == null) {
                // 没找到记录
                finishSelf();
                return;
            }

            fileName = record.getName();
            String size = record.getSize();
            if(!StringUtils.isEmpty(size)) {
                try {
                    // A size that does not parse leaves fileLength at the value from the
                    // arguments.
                    fileLength = Long.parseLong(size);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            localPath = record.getLUri();
            downloadUri = record.getRUri();
            attachmentRecord = record;

            if(!StringUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if(file.exists() && !file.isDirectory()) {
                    boolean isSameSize;
                    // When the size is unknown, the copy counts as complete only if the record's
                    // status is already 100.
                    if (fileLength > 0) {
                        isSameSize = file.length() == fileLength;
                    } else {
                        isSameSize = attachmentRecord.getLs() == 100;
                    }
                    if (isSameSize) {

                        // The file is complete but its record status is not 100. Unless the
                        // arguments set fix_local_status to false (the default is true), the
                        // status is set to 100 in the background and the result intent is set as
                        // if a download had finished.
                        if (attachmentRecord.getLs() != 100) {
                            Bundle data = getArguments();
                            if (data != null ? data.getBoolean("fix_local_status", true) : true) {
                                // 文件完整但业务状态不对，修复业务状态
                                AsyncRunner.execute(new AsyncTask() {
                                    @Override
                                    protected Object doInBackground(Object[] objects) {
                                        ContentQueries.Attachment.updateLs(getSafeContext(), attachmentUri, attachmentId, getCurrentUserId(), 100);
                                        return null;
                                    }
                                });


                                Intent resultData = new Intent();
                                resultData.putExtra("local_uri", localPath);
                                resultData.putExtra("download_uri", downloadUri);
                                if (attachmentId != null) {
                                    resultData.putExtra("attachment_id", attachmentId); // 附件ID
                                }
                                getActivity().setResult(Activity.RESULT_OK, resultData);
                            }
                        }

                        nameView.setText(StringUtils.formatName(fileName));
                        updateProgress(100);
                        updateStatusText(2);

                        openFile();
                        return;
                    }
                }
            }
        }

        // Reached with no complete local copy. Without an address there is nothing to download, so
        // the fragment closes.
        if (StringUtils.isEmpty(downloadUri)) {
            finishSelf();
            return;
        }

        // Without a record, the name is the MD5-based name of the address, so the same address
        // always maps to the same file. With a record, a random UUID without hyphens is used.
        // Video types go to the video directory, and the extension is appended, as in
        // "<name>.pdf".
        if (StringUtils.isEmpty(localPath)) {
            // 如果本地路径为空，生成一个路径
            String extension = Utility.getFileExtension(fileName);
            String mimeType = FileUtils.getMimeType(fileName);
            String name;
            if(attachmentRecord == null) {
                name = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator().generate(downloadUri);
            }else {
                name = UUID.randomUUID().toString().replaceAll("\\-", "");
            }
            if(mimeType != null && mimeType.contains("video/")){
                localPath = new File(MGApp.getVideoDir(), name).getPath();

            }else{
                localPath = new File(MGApp.getAppFileDir(), name).getPath();
            }
            if (!StringUtils.isEmpty(extension)) {
                localPath = String.format("%s.%s", localPath, extension);
            }
        }

        File file = new File(localPath);
        // An empty file is created so its length reads 0 below. A failure to create it is only
        // printed.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A download is needed when the size is unknown or differs from the file. resumeEnabled is
        // true when the size is unknown or the file is not longer than it. For a longer file, say
        // 1200 bytes against 1000, the file is deleted and the result of the delete becomes the
        // flag.
        boolean needDownload = (fileLength == 0 || fileLength != file.length());
        resumeEnabled = fileLength <= 0L || file.length() <= fileLength || file.delete();
        nameView.setText(StringUtils.formatName(fileName));
        if(needDownload) {
            // On Wi-Fi, or for files under 102400 bytes, the download starts at once; an unknown
            // size of 0 also falls in this case. Otherwise a dialog asks first and shows the size.
            if(Utility.isWifiConnected(getActivity()) || fileLength < 100 * 1024) {
                startDownload();
            } else {
                showDownloadConfirm();
            }

            if (fileLength > 0L) {
                // The progress shows how much of a partial file is already present. For example,
                // 512 of 2048 bytes gives 25.
                int progress = (int) (file.length() * 100 / fileLength);
                updateProgress(progress);
            }
        } else {
            onDownloadFinished();
        }

        // In offline mode the modules are attached here and detached again in onDestroyView.
        if(MGApp.getInstance().isOfflineMode()) {
            MGApp.getInstance().attachModules(getAppContext());
            modulesAttached = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
            case R.id.cancelBtnId:
                getActivity().onBackPressed();
                break;
            case R.id.button:
                // After a failed open, the button either opens the download page and leaves, or
                // hands the file to other apps with a wildcard type.
                if (wpsInstalled) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mo.wps.cn/")));
                    getActivity().onBackPressed();
                } else {
                    FileUtils.openFile(getActivity(), new File(localPath), "*", false);
                }
                break;
        }
    }

    private void onDownloadFinished() {

        // Pending progress messages are removed so a late one cannot overwrite the 100 set below.
        if (handler != null) {
            handler.removeMessages(1);
        }

        // A file opened by its address alone (no attachment record) has no recorded size.
        VideoInserter.insertVideo(getActivity(), localPath, attachmentRecord != null ? attachmentRecord.getSize() : null);
        registerLocalActions(String.format(getString(R.string.video_save_path_fmt), localPath));
        updateProgress(100);
        updateStatusText(2);

        openFile();
    }

    private void showCannotOpen() {
        tipView.setText(R.string.view_file_cant_open);
        tipView.setVisibility(View.VISIBLE);

        actionButton.setText(R.string.view_file_action_open_by_other_apps);
        actionButton.setVisibility(View.VISIBLE);
    }

    private void showWpsNotInstalled() {
        tipView.setText(R.string.view_file_wps_not_installed);
        tipView.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.view_file_action_download_wps);
        actionButton.setVisibility(View.VISIBLE);
    }

    private void openFile() {
        boolean suc;
        String mimeType = FileUtils.getMimeType(fileName);
        boolean isAudio = false;
        if (mimeType != null) {
            isAudio = mimeType.contains("audio/");
        }
        // For video or audio, in dual-panel mode the fragment closes before the player starts;
        // otherwise it closes right after.
        if(Utility.isVideoFile(fileName) || isAudio) {
            if (isInDualPanel()) {
                finishSelf();
            }
            if (StringUtils.isEmpty(attachmentId)) {
                startActivity(VideoPlayer.createIntent(getActivity(), localPath, fileName));
            }else {
              Intent intent = VideoPlayer.createIntentWithAttachment(getActivity(), attachmentUri, appType, localPath, fileName, attachmentId, syncPlayTime);
              startActivity(intent);
            }
            if (!isInDualPanel()) {
                finishSelf();
            }
        }else {
            File file = new File(localPath);
            suc = FileUtils.openFile(getActivity(), file, FileUtils.getMimeType(fileName), false);
            // When no app opens the file, the fragment stays open and shows a tip and an action
            // button instead of closing.
            if (!suc) {
                wpsInstalled = FileUtils.isDocumentFile(getActivity(), fileName);
                if (wpsInstalled) {
                    showWpsNotInstalled();
                } else {
                    showCannotOpen();
                }
                return;
            }
            finishSelf();
        }
    }

    private void reportDownload() {

        // The cancel key matches the tag given in startDownload: the attachment id when there is a
        // record, otherwise the address.
        FileManager.getInstance(getActivity()).cancelDownload(attachmentRecord != null ? attachmentId : downloadUri);

        if (attachmentRecord != null) {
            if (downloading) {
                // Sets the record status to -1 only where it still holds 1, the value
                // startDownload wrote.
                ContentQueries.Attachment.updateLsIfCurrent(getActivity(), attachmentUri, attachmentId, getCurrentUserId(), -1, 1);
            }
        }
    }

    private void showDownloadConfirm() {
        progressDialog = UIAction.createCustomDialog(getActivity());
        progressDialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
        progressDialog.setMessage(getString(R.string.view_file_download_runoff_alert, Utility.formatFileSize(fileLength)));
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog, including through its negative button, triggers the activity's
        // back handling.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().onBackPressed();
            }
        });
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload();
            }
        });

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        progressDialog.show();
    }

    /**
     * Synchronized and guarded by downloading, so confirming the dialog cannot queue a second
     * download after one has started.
     */
    private synchronized void startDownload() {

        if (downloading) {
            return;
        }

        if (!downloadUri.startsWith("http")) {
            if (downloadUri.contains("thirdparty_")) {
                //  出现thirdparty_查看文件 先去查看下载连接.
                thirdPartyDownload = true;
                downloadUri = ApiUrls.buildImportUrl(downloadUri, fileName);
            } else if (!downloadUri.contains("/")) {
                downloadUri = ApiUrls.resolveFileUrl(downloadUri);
            } else {
                downloadUri = String.format("http://%s", downloadUri);
            }
        }

        // The Handler is created lazily with this fragment as its callback, so progress messages
        // reach handleMessage.
        if (handler == null) {
            handler = new Handler(this);
        }

        FileManager.DownloadParams params = new FileManager.DownloadParams();
        params.setUrl(downloadUri);
        params.setFilePath(localPath);
        params.setSize(fileLength);
        params.setUri(attachmentUri);
        params.setRecordId(attachmentId);
        params.setUserId(getCurrentUserId());

        initHandler();
        // Request id 769 is what handleResponse matches. This fragment also receives progress
        // callbacks, and the tag matches the one reportDownload cancels.
        FileManager.getInstance(getActivity()).downloadWithRequestId(params,
                769,
                this,
                null,
                false,
                resumeEnabled,
                attachmentRecord != null ? attachmentId : downloadUri,
                new WeakRefResponseListener(this));

        // Once the download is queued, the record stores the local path with status 1, which
        // reportDownload later resets.
        downloading = true;
        if (attachmentRecord != null) {
            ContentQueries.Attachment.updateLsAndLUri(getActivity(), attachmentUri, attachmentId, getCurrentUserId(), localPath, 1);
        }
        updateStatusText(1);
    }

    @Override
    public void onProgress(Object tag, long offset, int percent, long length) {
        if(!isAdded()) {
            return;
        }

        // The percent is recomputed from offset and length, and updates are skipped when the
        // length is unknown or less than 50 ms have passed. For example, offset 300 of 1200 sends
        // 25.
        if(length > 0L && SystemClock.uptimeMillis() - lastProgressTime > 50L) {
            handler.obtainMessage(1, (int) (offset * 100 / length), 0).sendToTarget();
            lastProgressTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Modules are detached here, and a dialog still on screen is dismissed together with the
        // view.
        if (modulesAttached) {
            MGApp.getInstance().detachModules(getAppContext());
            modulesAttached = false;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
