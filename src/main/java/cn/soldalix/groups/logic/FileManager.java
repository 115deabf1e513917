/*
 * Uploads files as multipart POSTs and downloads files by GET through one process-wide instance,
 * running each transfer as a Runnable that reports its outcome to a ResponseListener. Uploads run
 * on a small thread pool, on a fresh thread, or on the caller's thread, and their byte progress is
 * throttled before it reaches the caller. Asynchronous downloads always get their own thread;
 * startDownload may redirect the target to a temporary file and add a Range header to continue a
 * partial file. Downloads started with a label are kept in downloadTasks so cancelDownload can
 * find them. DownloadTask sends progress to its own weakly held callback and, if asked, to the
 * static progressListeners list, and on success writes the local path into a content provider row.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.MGOkHttpUtil;
import cn.soldalix.groups.logic.transport.http.OkHttpDownloadCallback;
import cn.soldalix.groups.logic.transport.http.OkHttpJsonCallback;
import cn.soldalix.groups.logic.transport.http.OkHttpUtil;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.SecurityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.TimedEventListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 文件管理类
 */
public class FileManager extends BaseManager {

    /**
     * 文件上传和下载线程进度通知存储器
     */
    protected static final ArrayList<ProgressCallback2> progressListeners = new ArrayList<ProgressCallback2>();
    /**
     * Published once by getInstance; volatile so other threads never see a partly built instance
     * under double-checked locking.
     */
    private static volatile FileManager instance;
    /**
     * Running downloads keyed by the label given to startDownload; read and written only under
     * this object's monitor (startDownload, cancelDownload, removeTask).
     */
    private HashMap<String, CancelToken> downloadTasks;
    /**
     * Runs uploads only; downloads start their own threads.
     */
    private ThreadPoolExecutor executor;

    private FileManager(Context context) {
        super(context.getApplicationContext());
        downloadTasks = new HashMap<String, CancelToken>();
        // Two core threads, at most eight, idle extra threads kept 60 seconds; the queue is
        // unbounded, so extra tasks wait in it rather than starting threads beyond the core size.
        executor = new ThreadPoolExecutor(2, 8, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Only the first caller's context is used, reduced to the application context; later calls
     * ignore their argument and return the same instance.
     */
    public static FileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    instance = new FileManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the same monitor as startDownload and cancelDownload, so a finishing task
     * and a cancel on the same label do not corrupt the map.
     */
    private synchronized void removeTask(String key) {
        downloadTasks.remove(key);
    }

    /**
     * 上传文件
     *
     * @param filePath 文件的路径
     * @param fileName 文件名. 文件上传到服务器的名称. 如果fileName为null, 那么使用文件路径中的文件名
     * @param json     上传文件所需的json数据
     * @param callback 进度值回调. 可以为空
     */
    public void upload(String filePath, String fileName, Object json, ProgressCallback2 callback, ResponseListener listener) {
        // Request id 768 marks a plain upload; it runs asynchronously on the pool, with no extra
        // text form fields.
        uploadFile(filePath, fileName, json, 768, callback, listener, true, false, null);
    }

    public void uploadWithRequestId(String filePath, String fileName, Object json, int requestId, ProgressCallback2 callback, ResponseListener listener) {
        uploadFile(filePath, fileName, json, requestId, callback, listener, true, false, null);
    }

    /**
     * Builds a multipart form whose optional text fields come first and the file part last, then
     * runs it on the pool, on a new thread, or on the calling thread, chosen by the two boolean
     * flags. The Request sent back in the Response carries a FileRequestData holding the path and
     * the json payload.
     */
    public void uploadFile(String filePath, String fileName, Object json, int requestIdType, ProgressCallback2 callback, ResponseListener listener,
                           boolean asynchronous, boolean waitWhenWorkingQueueSizeOut, HashMap<String, String> textParams) {
        Request requestInfo = new Request();
        requestInfo.setRequestId(requestIdType);

        FileRequestData requestData = new FileRequestData();
        requestData.setPath(filePath);
        requestData.setPayload(json);

        requestInfo.setData(requestData);

        // Fixed boundary string; any text field or file content containing it would split the body
        // at that point.
        final MultipartBody.Builder mulPartBuilder = new MultipartBody.Builder("AaB03x");
        mulPartBuilder.setType(MultipartBody.FORM);

        // Null or empty textParams adds no text parts; entries are added in the map's iteration
        // order.
        if (textParams != null && !textParams.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = textParams.entrySet();
            for (Map.Entry<String, String> e : entrySet) {
                mulPartBuilder.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        File file = new File(filePath);
        // The body streams the file when the request is written, so the file must still exist when
        // the task runs, not only when this method is called.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        if (callback != null) {
            // The json payload becomes the tag passed back in each progress call, and the file
            // length is taken now as the total.
            ThrottledProgressListener progressListener = new ThrottledProgressListener(json, file.length(), callback);
            body = new OkHttpUtil.ProgressiveRequestBody(body, progressListener);
        }
        String attachName;
        // A null fileName falls back to the last path segment; for example "/sdcard/a/photo.jpg"
        // uploads as "photo.jpg".
        if (fileName == null) {
            attachName = file.getName();
        } else {
            attachName = fileName;
        }
        Headers.Builder headerBuilder = new Headers.Builder();
        // The name is percent-encoded with Uri.encode, so quotes and non-ASCII characters cannot
        // break the header value.
        headerBuilder.set("Content-Disposition", String.format("form-data; name=\"file\"; filename=\"%s\"", Uri.encode(attachName)));
        headerBuilder.set("Content-Transfer-Encoding", "binary");

        mulPartBuilder.addPart(headerBuilder.build(), body);
        final UploadTask runnable = new UploadTask(requestInfo, listener, ApiUrls.getUploadUrl(), "POST", mulPartBuilder.build());
        if (asynchronous) {
            // When waitWhenWorkingQueueSizeOut is false the task always goes to the pool; when it
            // is true the task goes to the pool only while it holds fewer than eight threads,
            // otherwise to its own thread.
            if (!waitWhenWorkingQueueSizeOut || executor.getPoolSize() < 8) {
                executor.submit(runnable);
            } else {
                new Thread(runnable).start();
            }
        } else {
            // Synchronous mode blocks the caller for the whole request and runs the listener on
            // the caller's thread.
            runnable.run();
        }
    }

    /**
     * 通知进度. 通知全局的进度监听器
     */
    protected static synchronized void notifyProgress(Object progressKey, long elapsedTime, int delta, long total) {
        // Holding the class lock while calling out means a listener that blocks delays every other
        // transfer reporting progress.
        for (ProgressCallback2 callback : progressListeners) {
            callback.onProgress(progressKey, elapsedTime, delta, total);
        }
    }

    /**
     * 获取下载临时文件的文件名
     *
     * @param filePath 下载的文件路径
     */
    private static String getTempFileName(String filePath) {
        // For example "/sdcard/a.apk" gives "/sdcard/a.apk.mfedownload".
        return String.format("%s.mfedownload", filePath);
    }

    /**
     * 下载文件
     *
     * @param callback    进度对象
     * @param progressKey 传递给注册的全局ProgressCallback的参数, 如果附加参数为"use_request_as_progress_key". 则progressKey为Request对象
     */
    public CancelToken download(DownloadParams params, ProgressCallback2 callback, Object progressKey, ResponseListener listener) {
        // Request id 769, asynchronous, with no global progress notification, no resume from a
        // partial file and no label, so the task cannot be cancelled through cancelDownload.
        return startDownload(params, 769, callback, progressKey, false, false, null, listener, true);
    }

    public CancelToken downloadWithRequestId(DownloadParams params, int requestId, ProgressCallback2 callback, Object progressKey, boolean isAddProgressListener,
                                             boolean isRepairTask, String runLableKey, ResponseListener listener) {
        return startDownload(params, requestId, callback, progressKey, isAddProgressListener, isRepairTask, runLableKey, listener, true);
    }

    /**
     * Builds the Request around params, decides the target path and any Range header, creates the
     * DownloadTask and either starts it on a new thread or runs it inline. The whole method is
     * synchronized, so a synchronous download keeps the manager's monitor for its full length,
     * blocking other startDownload and cancelDownload calls meanwhile.
     */
    public synchronized CancelToken startDownload(DownloadParams params, int requestId, ProgressCallback2 callback, Object progressKey,
                                                  boolean isAddProgressListener, boolean isRepairTask, String runLableKey, ResponseListener listener, boolean asyn) {
        Request requestInfo = new Request();
        requestInfo.setRequestId(requestId);
        requestInfo.setData(params);

        // The marker string swaps in the Request itself as the key, so progress listeners can
        // match events to the Request returned in the Response.
        Object tempProgressKey = "use_request_as_progress_key".equals(progressKey) ? requestInfo : progressKey;
        // Resumable downloads write to "<filePath>.mfedownload" and record it as customPath in
        // params.
        if (params.isResumable()) {
            params.setCustomPath(getTempFileName(params.getFilePath()));
        }
        Map<String, String> requestHeaders = null;

        // Resume point: the customPath if set, else the final path. A file larger than 20480 bytes
        // (20L << 10) is continued; for example an existing 51200-byte file sends "Range:
        // bytes=51200-". Smaller or missing files download from the start with no extra header.
        if (isRepairTask) {
            String downloadPath = params.getCustomPath();
            if (StringUtils.isEmpty(downloadPath)) {
                downloadPath = params.getFilePath();
            }
            File file = new File(downloadPath);
            if (file.exists()) {
                long existSize = file.length();
                if (existSize > (20L << 10)) {
                    requestHeaders = new HashMap<String, String>();
                    requestHeaders.put("Range", "bytes=" + existSize + "-");
                }
            }
        }

        // The task gets the application context, so it does not hold an Activity while it runs.
        DownloadTask runnable = new DownloadTask(getContext().getApplicationContext(), requestInfo, listener, params.getUrl(), "GET", callback, tempProgressKey, isAddProgressListener,
                runLableKey, requestHeaders);

        // Params keeps only weak references to the task, as progress listener and as cancel token,
        // so it does not keep a finished task alive.
        params.setProgressListener(runnable);
        params.setTask(runnable);
        // Each asynchronous download gets its own thread rather than the executor; only then is a
        // non-null label registered for cancelDownload.
        if (asyn) {
            new Thread(runnable).start();
            if (runLableKey != null) {
                downloadTasks.put(runLableKey, runnable);
            }
        } else {
            runnable.run();
        }

        return runnable;
    }

    /**
     * Sets the task's cancelled flag and drops the label; DownloadTask.run checks the flag once,
     * before it sends the request. An unknown label only removes nothing.
     */
    public synchronized void cancelDownload(String runLabelKey) {
        CancelToken task = downloadTasks.get(runLabelKey);
        if (task != null) {
            task.cancel();
        }
        downloadTasks.remove(runLabelKey);
    }

    /**
     * 生成文件保存的文件名称
     *
     * @param destinationUrl 用于标识的url
     * @param extensionName  扩展名
     */
    public static String buildFileName(String destinationUrl, String extensionName) {
        // Hex MD5 of the URL bytes, plus "." and the extension when it is not empty; for example
        // extension "jpg" gives "<md5>.jpg", while null or "" gives the bare hash. The same URL
        // always maps to the same name.
        return String.format("%1$s%2$s", SecurityUtil.md5(destinationUrl.getBytes()),
                StringUtils.isEmpty(extensionName) ? "" : "." + extensionName);
    }

    /**
     * 带进度通知回调的下载文件/上传文件对象
     */
    public interface ProgressCallback2 {

        /**
         * 进度(文件上传或者下载)改变
         *
         * @param progressKey 进度通知标识. 进度对象
         * @param elapsedTime 到目前为止的耗时
         * @param delta       与上次通知时进度的差值
         * @param total       总数
         */
        public void onProgress(Object progressKey, long elapsedTime, int delta, long total);
    }

    /**
     * 请求参数
     */
    public static class DownloadParams {
        /**
         * 下载地址
         */
        private String url;

        /**
         * 文件路径
         */
        private String filePath;

        /**
         * Temporary target set only by startDownload for resumable downloads; null otherwise.
         */
        private String customPath;

        /**
         * 文件大小
         */
        private long size;

        /**
         * 进度监听器
         */
        private WeakReference<TimedEventListener> progressListener;

        /**
         * 任务
         */
        private WeakReference<CancelToken> task;

        /**
         * 进度通知标识
         */
        private Object progressKey;

        /**
         * 请求码
         */
        private int requestCode;

        /**
         * Content provider target and row keys used after a successful download: rowId is tried
         * first, then recordId together with userId.
         */
        private Uri uri;
        private long rowId;
        private String recordId;

        private String userId;

        private boolean resumable;

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public String getUrl() {
            return url;
        }

        public final String getCustomPath() {
            return customPath;
        }

        public long getSize() {
            return size;
        }

        /**
         * Returns null both when no listener was set and when the listener has already been
         * collected.
         */
        public TimedEventListener getProgressListener() {
            final WeakReference<TimedEventListener> l = progressListener;
            return l == null ? null : l.get();
        }

        public String getFilePath() {
            return filePath;
        }

        public String getRecordId() {
            return recordId;
        }

        public long getRowId() {
            return rowId;
        }

        public Uri getUri() {
            return uri;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isResumable() {
            return resumable;
        }

        /**
         * Private, so only the enclosing FileManager can redirect a download to its temporary
         * file.
         */
        private void setCustomPath(String customPath) {
            this.customPath = customPath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public CancelToken getTask() {
            final WeakReference<CancelToken> task = this.task;
            return (task == null) ? null : task.get();
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setProgressListener(TimedEventListener progressListener) {
            this.progressListener = new WeakReference<TimedEventListener>(progressListener);
        }

        public void setTask(CancelToken task) {
            this.task = new WeakReference<CancelToken>(task);
        }

        public void setSize(long size) {
            this.size = size;
        }

        public Object getProgressKey() {
            return progressKey;
        }

        public void setProgressKey(Object progressKey) {
            this.progressKey = progressKey;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public void setResumable(boolean resumable) {
            this.resumable = resumable;
        }
    }

    /**
     * Response subtype that also carries the download's numeric result code.
     */
    public static class DownloadResult extends Response {
        private int resultCode;

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }
    }

    /**
     * One download: a Runnable for the thread, a TimedEventListener that params hands to the
     * transfer for progress, and a CancelToken stored in downloadTasks.
     */
    private class DownloadTask implements Runnable, TimedEventListener, CancelToken {
        /**
         * 下载完成
         */
        private final int DOWNLOAD_SUCCESS = 2;

        /**
         * 断点下载
         */
        @SuppressWarnings("unused")
        private final int DOWNLOAD_CONINUE = 3;

        /**
         * 下载失败
         */
        @SuppressWarnings("unused")
        private final int DOWNLOAD_ERROR = -6;

        private String url;

        private String method;

        private Response.ResponseListener listener;

        private Request request;

        /**
         * 进度回调. 弱引用，用来传递信息
         */
        private WeakReference<ProgressCallback2> progressCallback;

        /**
         * 进度通知标识.
         */
        private Object progressKey;

        /**
         * 是否需要通知全局的进度回调
         *
         * @see #progressListeners
         */
        private boolean notifyGlobal;
        /**
         * 运行线程的Key
         */
        private String taskKey;

        private final Map<String, String> headers;

        /**
         * Volatile because cancel is called from another thread than the one running run.
         */
        private volatile boolean cancelled;

        private Context context;

        public DownloadTask(Context context, Request request,
                            ResponseListener listener, String url,
                            String method, ProgressCallback2 progressCallback,
                            Object progressKey, boolean notifyGlobal,
                            String taskKey, Map<String, String> headers) {
            this.context = context;
            this.request = request;
            this.listener = listener;
            this.url = url;
            this.method = method;
            if (progressCallback != null) {
                this.progressCallback = new WeakReference<ProgressCallback2>(progressCallback);
            }
            this.progressKey = progressKey;
            this.notifyGlobal = notifyGlobal;
            this.taskKey = taskKey;
            this.headers = headers;
        }

        /**
         * 更新下载状态
         *
         * @param status 下载状态
         */
        private void updateDownloadState(int status) {
            // Only the success status changes anything. It needs a Uri and either a positive rowId
            // or a non-empty recordId; it sets "lUri" to the file path and "ls" to 100.
            switch (status) {
                case DOWNLOAD_SUCCESS: {
                    final DownloadParams reqData = (DownloadParams) request.getData();
                    final Uri uri = reqData.getUri();
                    if (uri == null) {
                        break;
                    }

                    final String tableId = reqData.getRecordId();
                    final long rowId = reqData.getRowId();
                    if ((rowId > 0) || !StringUtils.isEmpty(tableId)) {
                        final ContentValues values = new ContentValues(1);
                        values.put("lUri", reqData.getFilePath());
                        values.put("ls", 100);
                        final ContentResolver resolver = context.getContentResolver();
                        int updated = 0;
                        // Matches by _id first; when that updates no row or rowId is not positive,
                        // falls back to aId plus userId if recordId is set.
                        if (rowId > 0) {
                            updated = resolver.update(uri, values, "_id=?", new String[]{String.valueOf(rowId)});
                        }
                        if (updated < 1 && !StringUtils.isEmpty(tableId)) {
                            resolver.update(uri, values, "aId=? AND userId=?", new String[]{tableId, reqData.getUserId()});
                        }
                    }
                }
                break;
            }
        }

        @Override
        public boolean cancel() {
            // Always returns true, even when the task has already run.
            this.cancelled = true;
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @SuppressWarnings("unused")
        @Override
        public void run() {

            // A cancel that arrives before the thread starts skips the request, the listener and
            // removeTask alike.
            if (isCancelled()) {
                return;
            }

            int code = 0;
            okhttp3.Response response = null;
            try {
                response = MGOkHttpUtil.execute(url, method, headers, false, null);
            } catch (Exception e) {
                // Code stays 0 when the request fails, except -1 for an unknown host, which the
                // message mapping below treats as a network error and leaves without text.
                if (e instanceof UnknownHostException) {
                    code = -1;
                }
                FileLogger.errorWithThrowable("FileManager", "DownloadRunnable execute error", e);
            }

            // The callback reads the body into the file described by the DownloadParams and
            // reports the result code; an exception here keeps the code set before the call.
            if (response != null) {
                OkHttpDownloadCallback callback = null;
                try {
                    callback = new OkHttpDownloadCallback((DownloadParams) request.getData());
                    callback.onResponse(null, response);
                    code = callback.getExecCode();
                } catch (Exception e) {
                    FileLogger.errorWithThrowable("FileManager", "DownloadRunnable onResponse error", e);
                }

            }

            // Without a listener the result is only applied to the content provider, and the label
            // is removed so cancelDownload no longer finds the task.
            if (listener == null) {
                updateDownloadState(code);

                // 将任务从队列中移除
                final String taskKey = this.taskKey;
                if (taskKey != null) {
                    removeTask(taskKey);
                }
                return;
            }

            String message = null;
            final DownloadResult result = new DownloadResult();
            result.setRequestInfo(request);
            result.setResultCode(code);
            result.setData(response);
            // Codes 2 and 3 count as success and leave the message null; any other code falls to
            // the mapping below.
            switch (code) {
                case DOWNLOAD_CONINUE:
                case DOWNLOAD_SUCCESS: {
                    updateDownloadState(code);
                    break;
                }

                default: {
                    if (response != null) {
                        response.code();
                    }
                    // -6 and every unlisted code, including 0, give the generic failure text; -4
                    // gives the timeout text; -1, -2, -3 and -5 leave the message null.
                    if (code == DOWNLOAD_ERROR) {
                        message = context.getString(R.string.action_failed);
                    } else if (code == -4) {
                        message = context.getString(R.string.network_timeout);
                    } else if ((code != -1) && (code != -3) && (code != -5) && (code != -2)) {
                        // 网络错误不设置提示信息
                        message = context.getString(R.string.action_failed);
                    }
                }
            }
            result.setMessage(message);
            listener.onResponse(result);

            // 将任务从队列中移除
            final String taskKey = this.taskKey;
            if (taskKey != null) {

                removeTask(taskKey);
            }
        }

        @Override
        public void onEvent(long elapsedTime, int delta, long total) {
            // The per-task callback is weak, so a caller that is gone simply stops receiving
            // progress; the global list is called only when notifyGlobal is set.
            final WeakReference<ProgressCallback2> listener = progressCallback;
            if (listener != null) {
                final ProgressCallback2 tmp = listener.get();
                if (tmp != null) {
                    tmp.onProgress(progressKey, elapsedTime, delta, total);
                }
            }
            if (notifyGlobal) {
                notifyProgress(progressKey, elapsedTime, delta, total);
            }
        }
    }

    /**
     * Runs one multipart upload and reports the parsed FileResp and its business code; the code
     * stays 0 and data null when the request or the parsing fails, and -1 for an unknown host.
     */
    private static class UploadTask implements Runnable {
        private ResponseListener listener;

        private String url;

        private String method;

        private RequestBody body;

        private final Request request;

        public UploadTask(Request requestInfo, ResponseListener listener,
                          String url, String method, RequestBody body) {
            this.request = requestInfo;
            this.listener = listener;
            this.url = url;
            this.method = method;
            this.body = body;
        }

        @SuppressWarnings("unused")
        @Override
        public void run() {
            int code = 0;
            Object data = null;
            okhttp3.Response response = null;
            try {
                response = MGOkHttpUtil.execute(url, method, null, false, body);
            } catch (Exception e) {
                if (e instanceof UnknownHostException) {
                    code = -1;
                }
                FileLogger.errorWithThrowable("FileManager", "UploadRunnable execute error", e);
            }

            if (response != null) {
                OkHttpJsonCallback callback = null;
                try {
                    callback = new OkHttpJsonCallback(FileResp.class);
                    callback.onResponse(null, response);
                    code = callback.getExecCode();
                    data = callback.getData();
                } catch (Exception e) {
                    FileLogger.errorWithThrowable("FileManager", "UploadRunnable onResponse error", e);
                }

            }

            final ResponseListener listener = this.listener;
            // With no listener the result is simply dropped.
            if (listener == null) {
                return;
            }

            final Response result = new Response();
            result.setRequestInfo(request);
            result.setData(data);
            result.setBusinessCode(code);

            listener.onResponse(result);
        }
    }

    /**
     * Adds up byte deltas and calls the callback only once the sum reaches about a 25th of the
     * file, so the callback fires about 25 times per upload.
     */
    private static class ThrottledProgressListener implements TimedEventListener {
        private long notifyThreshold;
        private long totalBytes;
        private int pendingBytes;
        private Object tag;
        private ProgressCallback2 callback;

        public ThrottledProgressListener(Object tag, long total, ProgressCallback2 callback) {
            this.tag = tag;
            totalBytes = total;
            this.callback = callback;
            // For example a 1,000,000-byte file gives a threshold of 40,000; a file under 25 bytes
            // gives 0, which reports every event.
            notifyThreshold = total / 25;
        }

        @Override
        public void onEvent(long elapsed, int delta, long total) {
            pendingBytes = pendingBytes + delta;
            // The reported delta is the sum since the last call, not the single event's delta, and
            // the counter restarts at 0.
            if (pendingBytes >= notifyThreshold) {
                callback.onProgress(tag, elapsed, pendingBytes, totalBytes);
                pendingBytes = 0;
            }
        }
    }

    /**
     * 上传文件请求数据
     */
    public static class FileRequestData {

        /**
         * 文件路径
         */
        private String path;

        /**
         * 业务相关的数据
         */
        private Object payload;

        /**
         * Path and payload are carried in the upload Request so the listener can tell which file
         * and business data the Response belongs to.
         */
        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public Object getPayload() {
            return payload;
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }
    }
}
