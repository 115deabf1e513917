/*
 * Bundles unrelated client features: version-update checks, welcome-cover and open-page lists,
 * popup lists, device-info and log uploads, and APK download with its notifications. Each request
 * method tags a Request with a numeric id and enqueues it through the inherited proxy. onResponse
 * switches on that id to store results in AppPreferences or Utility cache files and to start image
 * downloads through FileManager, and passes ids it does not handle to BaseManager. Uploads run on
 * plain new threads that write a file and then hand it to FileManager.upload. ApkDownloadManager
 * is a process-wide singleton that tracks the current download by sequence number, throttles
 * progress, and forwards results to weakly held listeners and a DownloadNotification.
 */
package cn.soldalix.groups.logic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.api.CommonFuncServer;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.CoverList;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.OpenPageResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.VersionUpdate;
import cn.soldalix.groups.utils.ApkInstallUtils;
import cn.soldalix.groups.utils.CrashHandler;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 杂项功能管理类
 * <p>
 * 注: 只作为不方分类的接口使用。不建议混乱使用。
 *
 */
public class CommonFuncManager extends BaseManager implements Response.ResponseListener {

    public CommonFuncManager(Context context) {
        super(context);
    }

    /**
     * Builds a new CommonFuncServer against the main server URL on every call, with the common
     * headers; returns null when no proxy is set. getUpdateServer below is the same but rooted at
     * the base URL, which the version check uses.
     */
    private CommonFuncServer getMainServer() {
        return proxy != null ? proxy.createHttpServer(ApiUrls.getServerUrl(),
                MGApp.getCommonHeaders(getContext()), CommonFuncServer.class) : null;
    }

    private CommonFuncServer getUpdateServer() {
        return proxy != null ? proxy.createHttpServer(ApiUrls.getBaseUrl(),
                MGApp.getCommonHeaders(getContext()), CommonFuncServer.class) : null;
    }

    /**
     * 检查新版本更新
     *
     * @param l 响应回调
     */
    public void checkVersionUpdate2(Response.ResponseListener l) {
        Request request = new Request();
        int requestId = 512;
        request.setRequestId(requestId);
        // Request id 512 is the case onResponse uses to store the new version info.
        proxy.enqueue(getUpdateServer().checkVersionUpdate(), getContext(), request, l, this);
    }

    /**
     * 查询开屏列表接口
     */
    public void queryOpenList2(String selectedCoverId, Response.ResponseListener listener){
        int requestId = 518;
        // Id 518 is the onResponse case that caches or clears the open page; no request data is
        // attached because that case reads only the response.
        enqueueRequest(getMainServer().queryOpenList(selectedCoverId), requestId, null, listener);
    }

    /**
     * Dispatches on the request id set by the methods here: 515 welcome covers, 518 open page, 513
     * file cleanup, 512 version check; any other id goes to BaseManager.
     */
    @Override
    public void onResponse(Response response) {
        final Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 515: {
                CoverList coverList = (CoverList) response.getData();
                // A null body or any code other than 1 leaves the cached covers and the cover time
                // untouched.
                if (coverList == null || coverList.getCode() != 1) {
                    break;
                }

                // The check time is recorded as soon as the server answers with code 1, even when
                // the cover list turns out empty.
                AppPreferences.saveWelcomeCoverTime(getContext(), new Date());

                List<CoverList.CoverItem> coverItems = coverList.getCovers();
                if (coverItems == null || coverItems.isEmpty()) {
                    break;
                }

                // The same name serves as both cache file and key, so readers must call
                // getWelcomeCoverFileName for both.
                Utility.saveObjectToCache(getContext(), getWelcomeCoverFileName(), getWelcomeCoverFileName(), coverList);

                // Each cover image is fetched into an external file named after its file id, for
                // example id 42 becomes "42.png"; the download is fire-and-forget, with no
                // callbacks.
                for (CoverList.CoverItem item : coverItems) {
                    FileManager.DownloadParams params = new FileManager.DownloadParams();
                    params.setUrl(ApiUrls.resolveFileUrl(item.getFileId()));
                    // 都使用png文件后缀名
                    params.setFilePath(AppDirFiles.getExternalFile(String.format("%s.png", item.getFileId())).getPath());
                    FileManager.getInstance(getContext()).download(params, null, null, null);
                }
                break;
            }
            case 518
                    :{
                OpenPageResp openPageResp = (OpenPageResp) response.getData();
                if (openPageResp != null && openPageResp.getCode() == 1) {
                    OpenPageResp.OpenPage openPage = openPageResp.getOpenPage();
                    // An answer with code 1 but no page clears the "518" cache entry, so a page
                    // cached earlier is no longer shown.
                    if (openPage == null) {
                        Utility.deleteCacheFile(getContext(), String.valueOf(518),
                                String.valueOf(518));
                        break;
                    }

                    // Cache file and key are both "518", the same pair the delete calls use.
                    Utility.saveObjectToCache(getContext(), String.valueOf(518), String.valueOf(518),openPage);

                    FileManager.DownloadParams params = new FileManager.DownloadParams();
                    params.setUrl(ApiUrls.resolveFileUrl(openPage.getFileId()));
                    // 都使用png文件后缀名
                    params.setFilePath(AppDirFiles.getExternalFile(String.format("%s.png", openPage.getFileId())).getPath());
                    FileManager.getInstance(getContext()).download(params, null, null, null);
                } else {
                    // A failed or null answer also drops the cached page.
                    Utility.deleteCacheFile(getContext(), String.valueOf(518),
                            String.valueOf(518));
                }
                break;
            }
            // After the server confirms with code 1, the local file whose path is in the request's
            // FileRequestData is removed.
            case 513: {
                FileResp fileResp = (FileResp) response.getData();
                if (fileResp == null || fileResp.getCode() != 1) {
                    break;
                }
                try {
                    // The cast and path lookup sit inside the try, so a request without
                    // FileRequestData only prints a stack trace.
                    FileManager.FileRequestData data = (FileManager.FileRequestData) request.getData();
                    File file = new File(data.getPath());
                    if (file.exists()) {
                        boolean result = file.delete();
                        if (!result) {
                            // If the immediate delete fails, the file is scheduled for deletion
                            // when the VM exits.
                            file.deleteOnExit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 512: {
                CheckVersionUpdateResp resp = (CheckVersionUpdateResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    break;
                }

                CheckVersionUpdateResp.VersionInfo versionInfo = resp.getVersion();

                // No version info or an empty download URI means no update; only then is the check
                // time saved.
                if (versionInfo == null || StringUtils.isEmpty(versionInfo.getDownloadUri())) {
                    // 保存上次检查更新时间
                    AppPreferences.saveVersionCheckTime(getContext(), new Date());
                    break;
                }
                AppPreferences.saveNewVersionInfo(getContext(), versionInfo);
                // Business code 1 on the response marks that an update was found and stored.
                response.setBusinessCode(1);
                break;
            }

            default: {
                super.onResponse(response);
                break;
            }
        }
    }

    public void uploadClientInfo() {
        // Runs on a new thread each call, so repeated calls can write the same "clientinfo" file
        // at the same time.
        new Thread(new ClientInfoUploadTask(getContext())).start();
    }

    /**
     * Builds a newline-separated report of device, system and environment info, language and app
     * version, writes it to the private "clientinfo" file and uploads it.
     */
    class ClientInfoUploadTask implements Runnable {

        private Context context;

        public ClientInfoUploadTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            FileOutputStream out = null;
            try {
                Context context = this.context;
                StringBuilder builder = new StringBuilder();
                CrashHandler.appendDeviceInfo(context, builder, "\n");
                builder.append("\n");
                CrashHandler.appendSystemInfo(context, builder, "\n");
                builder.append("\n");
                CrashHandler.appendEnvironmentInfo(context, builder, "\n");

                // The locale lookup has its own try, so a failure only drops the "Lang" line.
                try {
                    Locale locale = Locale.getDefault();
                    if (locale != null) {
                        builder.append("\n");
                        builder.append("Lang: ").append(locale.getLanguage());
                    }

                } catch (Exception e) {
                    // ignore
                }

                // A missing package only drops the version line, which reads like
                // "AppVersion=2.3.1_231" (version name, underscore, version code).
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    builder.append("\n");
                    builder.append("AppVersion=").append(pi.versionName).append("_").append(pi.versionCode);

                } catch (PackageManager.NameNotFoundException e) {
                    // ignore
                }

                String message = builder.toString();
                // MODE_PRIVATE truncates any earlier report before the new bytes are written.
                out = context.openFileOutput("clientinfo", Context.MODE_PRIVATE);
                byte[] data = message.getBytes("UTF-8");
                out.write(data, 0, data.length);

                File clientinfoFile = new File(context.getFilesDir(), "clientinfo");
                // Uploads only when the file holds at least one byte, under
                // "<userId>_clientinfo_<clientId>.log".
                if (clientinfoFile.exists() && clientinfoFile.length() >= 1) {
                    FileManager.getInstance(CommonFuncManager.this.getContext()).
                            upload(clientinfoFile.getPath(), String.format("%s_clientinfo_%s.log",
                                    UserInfo.getInstance().getUserId(), UserInfo.getInstance().getClientId()), null, null, null);
                }
            } catch (Exception e) {
                // Any failure, including the write or the upload call, is only logged; the stream
                // is still closed in finally.
                FileLogger.errorWithThrowable("CommonFuncManager", "uploadClientInfo error", e);
            } finally {
                IoUtils.closeQuietly(out);
            }
        }
    }

    public void checkWelcomeCover2(long coverId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(515);
        // Id 515 is the onResponse case that caches the cover list and downloads its images.
        proxy.enqueue(getMainServer().checkWelcomeCover(coverId), getContext(), request, this, listener);
    }

    public void getPopupsList2(String clientId, Response.ResponseListener listener) {
        Request request = new Request();
        int requestId = 517;
        request.setRequestId(requestId);
        // Id 517 has no case in onResponse, so its response goes to BaseManager; the client id
        // travels as request data.
        request.setData(clientId);
        proxy.enqueue(getMainServer().getPopupsList(clientId), getContext(), request, this, listener);
    }

    /**
     * The type picks which FileLogger log file is zipped and uploaded, on a new thread.
     */
    public void uploadLogFile(int type) {
        // 将错误信息压缩上传粗存储器
       new Thread(new LogUploadTask(type)).start();
    }

    class LogUploadTask implements Runnable {

        private int type;

        public LogUploadTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            // Nothing is uploaded when storage is unavailable or the log file is missing or empty.
            if (!IoUtils.isStorageAvailable()) {
                return;
            }
            File logFile = FileLogger.getLogFile(type);
            if (!logFile.exists() || logFile.length() < 1) {
                return;
            }

            // The zip is always written to the same "logUpload" file in the app cache, replacing
            // its earlier content.
            File zipFile = new File(MGApp.getAppCacheDir(), "logUpload");
            if (!zipFile.exists()) {
                try {
                    zipFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            InputStream filein = null;
            ZipOutputStream zipout = null;
            try {
                filein = new FileInputStream(logFile);
                zipout = new ZipOutputStream(new FileOutputStream(zipFile));
                // The log becomes a single entry at the highest deflate level, copied in 16 KB
                // chunks until read returns -1.
                zipout.setLevel(Deflater.BEST_COMPRESSION);
                zipout.putNextEntry(new ZipEntry(new String(logFile.getName().getBytes("8859_1"), "GB2312")));
                int realLength;
                byte[] buffer = new byte[16 * 1024];
                while ((realLength = filein.read(buffer, 0, buffer.length)) != -1) {
                    zipout.write(buffer, 0, realLength);
                }
                filein.close();
                zipout.flush();
            } catch (Exception e) {
                // On any error the upload is skipped; finally still closes the input, the entry
                // and the zip stream.
                FileLogger.errorWithThrowable("CommonFuncManager","uploadLogFile error",e);
                return;
            } finally {
                IoUtils.closeQuietly(filein);
                if (zipout != null) {
                    try {
                        zipout.closeEntry();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                IoUtils.closeQuietly(zipout);
            }
            UserInfo userInfo = UserInfo.getInstance();
            // Note the name order differs from the client-info upload:
            // "<clientId>_<userId>.log.zip".
            FileManager.getInstance(CommonFuncManager.this.getContext()).
                    upload(zipFile.getPath(), String.format("%s_%s.log.zip", userInfo.getClientId(), userInfo.getUserId()), null, null, null);
        }
    }

    /**
     * Singleton that runs one APK download at a time, updates an optional progress notification,
     * opens the installer when the current download ends with result code 2, and forwards progress
     * and results to weakly held listeners.
     */
    public static class ApkDownloadManager extends BaseManager implements Response.ResponseListener, FileManager.ProgressCallback2 {
        private static volatile ApkDownloadManager instance;
        /**
         * Token for the download in flight, used only by cancelDownload.
         */
        private CancelToken downloadTask;
        private boolean downloading;
        private DownloadNotification notification;
        /**
         * lastPercent and lastUpdateTime throttle progress updates in onProgress.
         */
        private int lastPercent;
        private long lastUpdateTime;
        private WeakReference<FileManager.ProgressCallback2> progressListener;
        /**
         * Incremented on each startDownload and sent as the request code; onResponse ignores
         * results whose code is not the latest value.
         */
        private int taskSeq;
        private WeakReference<Response.ResponseListener> responseListener2;

        private ApkDownloadManager(Context context) {
            super(context);
        }

        /**
         * Double-checked locking on a volatile field; the Context passed on the first call is the
         * one kept, later ones are ignored.
         */
        public static ApkDownloadManager getInstance(Context context) {
            if (instance == null) {
                synchronized (ApkDownloadManager.class) {
                    if (instance == null) {
                        instance = new ApkDownloadManager(context);
                    }
                }
            }
            return instance;
        }

        public void setProgressListener(FileManager.ProgressCallback2 l) {
            // Held weakly, so a listener that is no longer referenced elsewhere simply stops
            // receiving progress.
            progressListener = new WeakReference<>(l);
        }

        public boolean isDownloading() {
            return downloading;
        }

        public void release() {
            // Drops both listeners; the download itself keeps running and notifying.
            progressListener = null;
            this.responseListener2 = null;
        }

        @Override
        public void onResponse(Response response) {
            int requestId = response.getRequestInfo().getRequestId();
            if (requestId == 514) {
                FileManager.DownloadParams data = (FileManager.DownloadParams) response.getRequestInfo().getData();
                int requestCode = data.getRequestCode();
                // A result from an older download, started before the latest startDownload, is
                // dropped without touching state.
                if (this.taskSeq != requestCode) {
                    return;
                }
                // Only result code 2 launches the installer; NEW_TASK is needed because the
                // context used here may not be an activity.
                if (2 == ((FileManager.DownloadResult)response).getResultCode()) {
                    Intent intent = ApkInstallUtils.getInstallIntent(data.getFilePath());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);

                    File apkFile = new File(data.getFilePath());
                    // The expected size comes from the version info saved by the 512 check; a
                    // mismatch with the file on disk is only logged as a warning.
                    CheckVersionUpdateResp.VersionInfo versionInfo = AppPreferences.getNewVersionInfo(getContext());
                    long size = versionInfo.getFileSize();
                    long fileSize = apkFile.exists() ? apkFile.length() : 0;
                    if (apkFile.exists() && apkFile.length() != size) {
                        FileLogger.warn("ApkDownloadManager",
                                String.format("download update size mismatch. info: %d, actual: %d, versionCode: %s",
                                        size, fileSize, versionInfo.getBuildCount()));
                    }
                }

                // For any result of the current task, the download is marked finished, the
                // notification removed and the result forwarded.
                downloading = false;

                if (notification != null) {
                    notification.cancel2();
                }

                if (this.responseListener2 == null) return;

                Response.ResponseListener l = responseListener2.get();
                if (l != null) {
                    l.onResponse(response);
                }
            }
        }

        public void setResponseListener(Response.ResponseListener l) {
            responseListener2 = new WeakReference<Response.ResponseListener>(l);
        }

        @Override
        public void onProgress(Object data, long progress, int current, long total) {
            // Progress after cancelDownload or completion is ignored.
            if (!downloading) {
                return;
            }

            // An update passes only if at least 2000 ms of uptime have passed and the percent rose
            // by at least 5; e.g. 3,000,000 of 10,000,000 bytes gives 30, which passes after 24
            // but not after 26.
            long now = SystemClock.uptimeMillis();
            if (now - lastUpdateTime < 2000) {
                return;
            }

            final int percent = (int) (progress * 100 / total);
            if (percent - lastPercent < 5) {
                return;
            }

            lastPercent = percent;
            lastUpdateTime = now;

            if (notification != null) {
                notification.onProgress(data, progress, current, total);
            }

            if (progressListener == null) return;

            FileManager.ProgressCallback2 l = progressListener.get();
            if (l != null) {
                l.onProgress(data, progress, current, total);
            }
        }

        /**
         * Cancels the transfer and the notification and clears the flag, so later progress
         * callbacks are dropped.
         */
        public void cancelDownload() {
            FileLogger.info("ApkDownloadManager", "cancel");
            if (downloadTask != null) {
                downloadTask.cancel();
            }
            if (notification != null) {
                notification.cancel2();
            }
            downloading = false;
        }

        /**
         * Synchronized so the sequence increment and the swap of task and notification happen
         * together; always returns true.
         */
        public synchronized boolean startDownload(String url, long size, String versionName, int versionCode,
                                                  boolean showNotification, String path) {
            FileLogger.info("ApkDownloadManager", "download " + url);
            FileManager.DownloadParams params = new FileManager.DownloadParams();
            params.setUrl(url);
            // With no path given, the file goes to getApkFile for this version.
            params.setFilePath(path != null ? path : getApkFile(versionName, versionCode).getPath());
            params.setSize(size);
            // Pre-increment, so the first download gets request code 1.
            params.setRequestCode(++taskSeq);

            FileManager fileManager = FileManager.getInstance(getContext());
            downloadTask = fileManager.downloadWithRequestId(params, 514, this, null, false, false, null, this);
            // Resetting the time to now delays the first progress update by at least 2 s.
            lastPercent = 0;
            lastUpdateTime = SystemClock.uptimeMillis();
            downloading = true;

            Context context = getContext();
            // A new notification replaces the field on each start; it stays null when not
            // requested.
            notification = showNotification ? new DownloadNotification(context) : null;
            if (notification != null && showNotification) {
                notification.show(context.getString(R.string.version_update_notification_ticker_text),
                        context.getString(R.string.version_update_notification_content, versionName));
            }

            return true;
        }
    }

    /**
     * Path in the app cache, e.g. version "1.2.0" code 120 gives
     * apk/<toFileName("1.2.0")>_120_version.apk; the same version always maps to the same file.
     */
    public static File getApkFile(String versionName, int versionCode) {
        return new File(MGApp.getAppCacheDir(), String.format("apk/%1$s_%2$s_version.apk",
                StringUtils.toFileName(versionName), String.valueOf(versionCode)));
    }

    /**
     * Posts or cancels the "new version available" notification; both use id 4098, so a new post
     * replaces the old one.
     */
    public static class UpdateNotification {
        public static void showUpdateNotification(Context context, CheckVersionUpdateResp.VersionInfo info) {
            // Without a download URI no notification is shown.
            if (StringUtils.isEmpty(info.getDownloadUri())) {
                return;
            }

            // The title includes the version name when one is present; an empty description falls
            // back to a default string.
            String title;
            String versionName = info.getCurrentVersion();
            if (!StringUtils.isEmpty(versionName)) {
                title = context.getString(R.string.version_update_title_fmt, versionName);
            } else {
                title = context.getString(R.string.version_update_title);
            }
            String desc = info.getVersionDesc();
            if (StringUtils.isEmpty(desc)) {
                desc = context.getString(R.string.version_update_desc_default);
            }

            Context appContext = context.getApplicationContext();
            android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(appContext);
            builder.setTicker(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            builder.setContentTitle(title);
            builder.setContentText(desc);

            Intent intent = VersionUpdate.createIntent(appContext, info);
            // FLAG_UPDATE_CURRENT makes a repeated post carry the latest version info into the
            // VersionUpdate screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.ic_notify);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

            Notification notification = builder.build();

            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            nm.notify(4098, notification);
        }

        public static void cancelUpdateNotification(Context context) {
            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            nm.cancel(4098);
        }
    }

    /**
     * Ongoing progress notification with id 4099, built from a custom layout and rebuilt on every
     * update.
     */
    public static class DownloadNotification implements FileManager.ProgressCallback2 {
        private Context context;
        private CharSequence content;
        private NotificationManagerCompat notificationManager;
        private CharSequence title;

        public DownloadNotification(Context context) {
            this.context = context.getApplicationContext();
            this.notificationManager = NotificationManagerCompat.from(context);
        }

        /**
         * Stores title and text for later rebuilds and posts the notification at 0 percent.
         */
        public void show(CharSequence title, CharSequence content) {
            this.title = title;
            this.content = content;
            showProgress(0);
        }

        private void showProgress(int progress) {
            android.support.v4.app.NotificationCompat.Builder builder =
                    NotificationHelper.createBuilder(context, "channel_vxiao_download");
            RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.download_notification);
            remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
            remoteViews.setTextViewText(R.id.text, this.content);
            remoteViews.setTextColor(R.id.text, this.context.getResources().getColor(R.color.first_text_color));
            // The bar's maximum is 100, so callers pass a percent.
            remoteViews.setProgressBar(android.R.id.progress, 100, progress, false);
            builder.setContent(remoteViews);

            Notification notification = builder.build();
            // Ongoing and no-clear, so the user cannot swipe it away; only cancel2 removes it.
            notification.flags |= (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
            notification.icon = R.drawable.ic_notify;
            notification.tickerText = this.title;
            notification.when = System.currentTimeMillis();

            this.notificationManager.notify(4099, notification);
        }

        @Override
        public void onProgress(Object data, long progress, int total, long current) {
            // Percent is 100 times the second argument divided by the fourth, e.g. 50 and 200 give
            // 25.
            showProgress((int) (100 * progress / current));
        }

        public void cancel2() {
            this.notificationManager.cancel(4099);
        }
    }

    /**
     * Used as both cache file name and key for the welcome cover list saved in onResponse.
     */
    public static String getWelcomeCoverFileName() {
        return "welcomeCoverFile";
    }
}
