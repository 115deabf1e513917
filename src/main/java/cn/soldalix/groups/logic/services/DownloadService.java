/*
 * Downloads an APK in the background when started with an intent that carries a URL, file size,
 * version name and build count. As an IntentService it handles intents one at a time on a worker
 * thread, passing each to a shared download controller that it obtains in onCreate and releases in
 * onDestroy. A request is ignored when the URL is empty or the controller is already downloading.
 */
package cn.soldalix.groups.logic.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.CommonFuncManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.utils.StringUtils;

public class DownloadService extends IntentService implements FileManager.ProgressCallback2 {
        private CommonFuncManager.ApkDownloadManager downloadController;

        public DownloadService() {
            super("DownloadService");
        }

        @Override
        public void onCreate() {
            super.onCreate();
            downloadController = CommonFuncManager.ApkDownloadManager.getInstance(getApplicationContext());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases the controller when the service finishes its queue and is destroyed.
            downloadController.release();
        }

        @Override
        protected void onHandleIntent(@Nullable Intent intent) {
            String downloadUrl = intent.getStringExtra("extra_url");
            if (!StringUtils.isEmpty(downloadUrl)) {
                // Drops the request if a download is already running rather than starting a second
                // one.
                if (!downloadController.isDownloading()) {
                    // A missing size reads as 0, and a missing build count as 0 below.
                    Long fileSize = intent.getLongExtra("file_size", 0L);
                    String apkVersion = intent.getStringExtra("apk_version");
                    int buildCount = intent.getIntExtra("apk_build_count", 0);
                    // Registers this service as the listener, so onProgress receives the
                    // controller's progress updates.
                    downloadController.setProgressListener(this);
                    downloadController.startDownload(downloadUrl, fileSize, apkVersion, buildCount, true, null);
                }
            }
        }
    @Override
    public void onProgress(Object tag, long progress, int speed, long size) {

    }
}
