/*
 * Uploads the media attached to a message one after another, starting from a given index, and
 * writes each server file id back into its Media. uploadNext walks the list, skipping entries that
 * are null, marked "d", or whose file id does not name an existing local file, and sends the first
 * real file through FileManager. The response is posted to a Handler on the constructing thread
 * and handled by handleResponse, whose success path advances index and calls uploadNext again. The
 * callback gets progress after each upload and onAllUploaded at the end, or onUploadFailed on the
 * first failed response, which stops the chain.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;

import java.io.File;
import java.util.List;

public class MediaUploader implements Response.ResponseListener, Handler.Callback {

    private Handler handler;

    /**
     * Position of the media being uploaded. It only advances after that media's response or skip,
     * so onMediaUploaded writes into the same entry that was sent.
     */
    private int index;

    private Context context;

    private cn.soldalix.groups.logic.transport.data.Message message;

    private UploadCallback callback;

    private FileManager repository;

    public MediaUploader(Context context,
                         cn.soldalix.groups.logic.transport.data.Message message,
                         int index,
                         UploadCallback callback) {
        this.index = 0;
        this.context = context;
        this.message = message;
        this.index = index;
        this.callback = callback;
        handler = new Handler(this);
        // Uploading starts inside the constructor, so the callback must be ready before
        // construction.
        uploadNext();
    }

    private void onMediaUploaded(String id, String examId) {
        List<Media> dataList = message.getMedias();
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        Media data = dataList.get(index);
        if (data == null) {
            return;
        }
        // Replaces the local path held in fileId with the server id, and sets remark to the
        // server's remark.
        data.setRemark(examId);
        data.setFileId(id);
        index++;
        if (callback != null) {
            // Example: with 3 medias, index is 2 after the second upload, 2/3 is about 0.667, and
            // the callback gets 66 once the int cast truncates.
            float progress = index / (float) dataList.size();
            if (context instanceof Activity) {
                // If the Activity is finishing, the method returns before uploadNext, so the
                // remaining medias are not sent; this check only runs when a callback is set.
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            callback.onProgress((int)(progress * 100));
        }
        uploadNext();
    }

    private FileManager getRepository() {
        if (null == repository) {
            repository = FileManager.getInstance(context.getApplicationContext());
        }
        return repository;
    }

    private void uploadNext() {
        if (message == null) {
            if (callback != null) {
                callback.onUploadFailed(null, index);
            }
            return;
        }

        List<Media> dataList = message.getMedias();
        // An empty or missing media list ends here without any callback.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // On completion index is reset to 0 first, so onAllUploaded always receives 0.
        if (index == dataList.size()) {
            index = 0;
            if (callback != null) {
                callback.onAllUploaded(message, index);
            }
            return;
        }
        Media data = dataList.get(index);
        // Each skip recurses into uploadNext, so a run of skipped entries adds one stack frame per
        // entry.
        if (data == null) {
            index++;
            uploadNext();
            return;
        }
        // Entries with status "d" are never uploaded.
        if ("d".equals(data.getStatus())) {
            index++;
            uploadNext();
            return;
        }
        // Before upload, fileId holds a local path; null becomes "", which never exists as a file.
        File file = new File(data.getFileId() == null ? "" : data.getFileId());
        boolean fileBool = file.exists();
        if (fileBool) {
            getRepository().upload(data.getFileId(), null, null, null, new WeakRefResponseListener(this));
        } else {
            // Every branch below only advances index and moves on; only the existing-file branch
            // above sends anything.
            boolean isVideo = "url".equals(data.getType()) && "video".equals(data.getExtension());
            if (isVideo) {
                index++;
                uploadNext();
             } else {
                if (!"d".equals(data.getStatus()) && !StringUtils.isBlank(data.getFileId())) {
                    file = new File(data.getFileId());
                    if (file.exists()) {
                        index++;
                        uploadNext();
                    } else {
                        index++;
                        uploadNext();
                    }
                } else {
                    index++;
                    try {
                        uploadNext();
                    } finally {

                    }
                }
            }
        }
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        handleResponse((Response) msg.obj);
        return true;
    }

    @Override
    public void onResponse(Response response) {
        // Read once into a local, so the null check and the send use the same value even if
        // release runs in between; after release the response is dropped.
        Handler handler = this.handler;
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    public void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        // Only this request id is handled. A failure reports the index of the media being uploaded
        // and stops the chain.
        if (request.getRequestId() == 768) {
            FileResp resp = (FileResp)response.getData();
            if (resp == null || resp.getCode() != 1) {
                if (callback != null) {
                    callback.onUploadFailed(message, index);
                }
                return;
            }
            FileResp.FileInfo fileInfo = resp.getFile();
            if (fileInfo == null || StringUtils.isEmpty(fileInfo.getId())) {
                if (callback != null) {
                    callback.onUploadFailed(message, index);
                }
                return;
            }
            onMediaUploaded(fileInfo.getId(), fileInfo.getRemark());
        }
    }

    public void release() {
        Handler handler = this.handler;
        if (handler != null) {
            // Drops responses that are already queued but not yet handled.
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (callback != null) {
            callback = null;
        }
    }

    public interface UploadCallback {
        void onAllUploaded(cn.soldalix.groups.logic.transport.data.Message message, int index);
        void onUploadFailed(cn.soldalix.groups.logic.transport.data.Message message, int index);
        void onProgress(int progress);
    }

    public void cancel() {
        release();
    }
}
