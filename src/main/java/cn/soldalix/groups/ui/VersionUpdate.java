/*
 * Shows a dialog-styled activity that offers an app update, downloads the package here or hands
 * the download to DownloadService, and installs a package already on disk. onCreate builds the
 * layout, reads action_type, and picks either the cancel-download confirmation or the update
 * offer. For the offer it takes the version info from the intent JSON, or from preferences when
 * that is missing. Download callbacks post messages to a Handler so that handleMessage updates the
 * views: what 0 carries the percentage and what 2 the final response. downloadedPath is set only
 * when a complete file is already on disk, and it decides whether the positive button installs or
 * downloads.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CommonFuncManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.services.DownloadService;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.ApkInstallUtils;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

public class VersionUpdate extends MGBaseFragmentActivity implements View.OnClickListener,
        FileManager.ProgressCallback2, Response.ResponseListener, Handler.Callback {

    private TextView titleView;
    private View titleDivider;
    private TextView contentView;
    private Button negativeButton;
    private Button positiveButton;
    private ViewStub progressStub;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView errorText;
    private ImageView buttonDivider;

    /**
     * The version being offered, taken from the intent JSON or from preferences; it stays null in
     * the confirmation mode (action_type 1).
     */
    private CheckVersionUpdateResp.VersionInfo versionInfo;
    /**
     * Created in onCreate only after the version checks pass, so it stays null in the confirmation
     * mode; onResponse and onProgress post to it.
     */
    private Handler handler;
    /**
     * Path of a package already downloaded in full; when non-null, the positive button installs
     * instead of downloading.
     */
    private String downloadedPath;
    /**
     * 0 for the update offer, 1 for the cancel-download confirmation; it steers both buttons in
     * onClick.
     */
    private int actionType;

    /**
     * Fills the title, description and buttons from the version info, falling back to default
     * strings when the version name or description is empty.
     */
    private void bindVersionInfo(CheckVersionUpdateResp.VersionInfo info) {
        String currentVersion = info.getCurrentVersion();
        if (!StringUtils.isEmpty(currentVersion)) {
            titleView.setText(getString(R.string.version_update_title_fmt, currentVersion));
        } else {
            titleView.setText(R.string.version_update_title);
        }
        titleView.setVisibility(View.VISIBLE);
        titleDivider.setVisibility(View.VISIBLE);

        String versionDesc = info.getVersionDesc();
        if (StringUtils.isEmpty(versionDesc)) {
            versionDesc = getString(R.string.version_update_desc_default);
        }

        contentView.setVisibility(View.VISIBLE);
        contentView.setText(versionDesc);

        int status = info.getStatus();
        // Status 5 hides the cancel button and gives the download button the single-button
        // background, so this dialog offers no way to decline; any other status shows both buttons
        // with the divider between them.
        if (status == 5) {
            negativeButton.setVisibility(View.GONE);
            positiveButton.setText(R.string.version_update_download);
            positiveButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_single);
            positiveButton.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.GONE);
        } else {
            negativeButton.setText(R.string.version_update_cancel);
            negativeButton.setVisibility(View.VISIBLE);
            positiveButton.setText(R.string.version_update_download);
            positiveButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_right);
            positiveButton.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the progress area to 0% and starts the download through the shared
     * ApkDownloadManager; it returns without touching the views when that manager already reports
     * a download running.
     */
    private synchronized void startDownload(String url) {
        CommonFuncManager.ApkDownloadManager manager =
                CommonFuncManager.ApkDownloadManager.getInstance(getApplicationContext());
        if (manager.isDownloading()) {
            return;
        }
        progressStub.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        positiveButton.setText(R.string.version_update_downloading);
        progressText.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        progressText.setText(getString(R.string.version_update_progress_text, 0));
        // Both listeners are registered before the download starts, so progress and the final
        // result reach handleMessage through onProgress and onResponse.
        manager.setProgressListener(this);
        manager.setResponseListener(this);
        manager.startDownload(url, versionInfo.getFileSize(),
                versionInfo.getCurrentVersion(), versionInfo.getBuildCount(), false, null);
    }

    /**
     * Turns the dialog into the cancel-download confirmation: it hides the title, shows the cancel
     * alert text and labels the buttons cancel and ok; onClick cancels the download when ok is
     * pressed in this mode.
     */
    private void enableNfcForeground() {
        titleView.setVisibility(View.GONE);
        titleDivider.setVisibility(View.GONE);
        contentView.setText(R.string.version_update_cancel_alert_content);
        negativeButton.setText(R.string.cancel);
        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setText(R.string.ok);
        positiveButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_right);
        positiveButton.setVisibility(View.VISIBLE);
        buttonDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up every dialog view and applies fixed colours, backgrounds and click listeners; it
     * must run after setContentView and before any other method touches these fields.
     */
    private void initNfc() {
        progressStub = (ViewStub) findViewById(R.id.progress_layout_stub);
        // The stub is inflated at once so the progress bar and texts inside it can be found by id
        // below; setVisibility on an inflated stub applies to its inflated layout, which stays
        // hidden until a download starts or a finished file is found.
        progressStub.inflate();
        progressStub.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title);
        titleDivider = findViewById(R.id.title_divider);
        contentView = (TextView) findViewById(R.id.content);
        // Lets a long release description scroll inside its text view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        negativeButton = (Button) findViewById(R.id.negative);
        negativeButton.setTextColor(getResources()
                .getColorStateList(R.color.mg_alert_dialog_normal_btn_text));
        negativeButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_left);
        negativeButton.setOnClickListener(this);
        positiveButton = (Button) findViewById(R.id.positive);
        positiveButton.setTextColor(getResources()
                .getColorStateList(R.color.mg_alert_dialog_recommend_btn_text));
        positiveButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // A maximum of 100 matches the whole percentage that onProgress computes.
        progressBar.setMax(100);
        progressText = (TextView) findViewById(R.id.progress_text);
        errorText = (TextView) findViewById(R.id.err_text);
        errorText.setText(R.string.version_update_download_failed);

        buttonDivider = (ImageView) findViewById(R.id.btn_divider);
    }

    /**
     * Applies the posted download events; it returns false, leaving the message unhandled, once
     * the activity is finishing or when the what value is unknown.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (isFinishing()) {
            return false;
        }
        switch (msg.what) {
            case 0:// progress
                // arg1 holds the whole percentage, e.g. 512 of 1024 bytes arrives as 50.
                int progress = msg.arg1;
                progressBar.setProgress(progress);
                progressText.setText(getString(R.string.version_update_progress_text, progress));
                return true;

            case 2:// done
                // obj is the Response handed to onResponse, read here as a DownloadResult.
                FileManager.DownloadResult result = (FileManager.DownloadResult) msg.obj;
                // result code 2 means the download succeeded
                if (2 != result.getResultCode()) {
                    // On failure the error text replaces the percentage and the button returns to
                    // the download label, so another tap starts a new attempt.
                    progressText.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    showShortToastRes(R.string.version_update_download_failed);
                    positiveButton.setText(R.string.version_update_download);
                } else {
                    // On success the bar is set to 100% and the activity finishes.
                    progressBar.setProgress(100);
                    progressText.setText(R.string.version_update_download_done);
                    positiveButton.setText(R.string.version_update_install);
                    finish();
                }
                return true;
        }
        return false;
    }

    /**
     * The negative button cancels any running download in the update mode, then closes in both
     * modes. The positive button cancels and closes in the confirmation mode; otherwise it
     * installs a known file or starts a download.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.negative: {
                if (actionType == 0) {
                    CommonFuncManager.ApkDownloadManager.getInstance(getApplicationContext())
                            .cancelDownload();
                }
                finish();
                break;
            }
            case R.id.positive: {
                if (actionType == 1) {
                    CommonFuncManager.ApkDownloadManager.getInstance(getApplicationContext())
                            .cancelDownload();
                    finish();
                } else {
                    // When Utility.checkDownloadAvailable fails, the dialog stays open unchanged.
                    if (!Utility.checkDownloadAvailable(this)) {
                        return;
                    }
                    if (downloadedPath != null) {
                        // A complete file is installed directly rather than downloaded again;
                        // NEW_TASK is added to the install intent before it is started.
                        Intent intent = ApkInstallUtils.createInstallIntent(downloadedPath);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // disableNfcForeground returns true here, so the URL, size, version and
                        // build count go to DownloadService as extras and the dialog closes. A
                        // subclass returning false gets the download in this dialog, with its
                        // progress shown.
                        if (disableNfcForeground()) {
                            Intent intent = new Intent(this, DownloadService.class);
                            intent.putExtra("extra_url", versionInfo.getDownloadUri());
                            intent.putExtra("file_size", versionInfo.getFileSize());
                            intent.putExtra("apk_version", versionInfo.getCurrentVersion());
                            intent.putExtra("apk_build_count", versionInfo.getBuildCount());
                            startService(intent);
                            showLongToast(getString(R.string.download_bg));
                            finish();
                        } else {
                            startDownload(versionInfo.getDownloadUri());
                        }
                    }
                }
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance closes itself instead of restoring, because the version data and
        // download listeners are set up only on a fresh start.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        // The alert layout is wrapped in a FrameLayout so that its dialog_layout child has margin
        // layout params; it gets 40dp top and bottom margins before setContentView.
        FrameLayout rootView = new FrameLayout(this);
        LayoutInflater.from(this).inflate(R.layout.mg_alert_dialog, rootView, true);
        View v = rootView.findViewById(R.id.dialog_layout);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        int margin = UiUtils.dp2px(this, 40);
        params.topMargin = params.bottomMargin = margin;
        setContentView(rootView);

        initNfc();

        Intent intent = getIntent();
        // A missing action_type defaults to 0, the update offer.
        actionType = intent.getIntExtra("action_type", 0);
        if (actionType == 1) { //取消下载动作
            enableNfcForeground();
            return;
        }
        if (intent.hasExtra("version_info")) {
            String jsonString = intent.getStringExtra("version_info");
            // A parse failure only prints the stack trace; versionInfo stays null and the stored
            // preference value is used below.
            try {
                versionInfo = JsonUtils.getGson().fromJson(jsonString, CheckVersionUpdateResp.VersionInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (versionInfo == null) {
            versionInfo = AppPreferences.getNewVersionInfo(this);
        }
        // With no version info, or a build count below 1, there is nothing to offer, so the
        // activity closes.
        if (versionInfo == null || versionInfo.getBuildCount() < 1) {
            finish();
            return;
        }
        handler = new Handler(this);

        bindVersionInfo(versionInfo);
        // An existing package counts as downloaded only when its build count equals the stored
        // newest one and its length equals the expected size. For example, a 3 MB partial file
        // against an expected 10 MB keeps the download button.
        File file = CommonFuncManager.getApkFile(versionInfo.getCurrentVersion(),
                versionInfo.getBuildCount());
        CheckVersionUpdateResp.VersionInfo newVersionInfo =
                AppPreferences.getNewVersionInfo(this);
        if (versionInfo.getBuildCount() == newVersionInfo.getBuildCount() &&
                IoUtils.fileExists(file.getPath()) && file.length() == versionInfo.getFileSize()) {
            downloadedPath = file.getPath();
            progressStub.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
            progressText.setText(R.string.version_update_download_done);
            positiveButton.setText(R.string.version_update_install);
        }

        // The screen stays on while the dialog is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared download manager that startDownload used.
        CommonFuncManager.ApkDownloadManager.getInstance(getApplicationContext()).release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回问题
    }

    @Override
    public void onResponse(Response response) {
        // Hands the final download response to handleMessage as message 2.
        handler.obtainMessage(2, response).sendToTarget();
    }

    @Override
    public void onProgress(Object object, long cur, int total, long max) {
        // The byte counts are divided as floats and the result is truncated to a whole percent,
        // e.g. cur 300 and max 1000 give 30.
        handler.obtainMessage(0, (int) ((float) cur / (float) max * 100), 0)
                .sendToTarget();
    }

    /**
     * Builds the intent for the update offer. It adds the version info as Gson JSON under
     * version_info when one is given (onCreate otherwise reads preferences), sets action_type 0
     * and adds CLEAR_TOP.
     */
    public static Intent createIntent(Context context, CheckVersionUpdateResp.VersionInfo versionInfo) {
        Intent intent = new Intent(context, VersionUpdate.class);
        if (versionInfo != null) {
            intent.putExtra("version_info", JsonUtils.getGson().toJson(versionInfo));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("action_type", 0);
        return intent;
    }

    /**
     * Chooses how onClick downloads: true sends the download to DownloadService and closes the
     * dialog, while false downloads here with visible progress.
     */
    protected boolean disableNfcForeground() {
        return true;
    }
}
