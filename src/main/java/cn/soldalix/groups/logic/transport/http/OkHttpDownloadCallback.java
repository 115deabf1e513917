/*
 * OkHttp callback that streams a response body into a file and records the outcome in an exec
 * code, read through getExecCode. onResponse rejects responses outside 2xx as well as 204, picks
 * the save path, checks for cancellation and prepares the parent folder and the file. It then
 * writes a fresh file, or appends to the existing one on 206, reporting progress as it goes. After
 * the loop it checks cancellation again, compares counted bytes with the expected length, and
 * renames a custom-path file to the file path when both paths are set.
 */
package cn.soldalix.groups.logic.transport.http;

import cn.soldalix.groups.logic.CancelToken;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.TimedEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 基于OkHttp的文件下载器回调类
 */
public class OkHttpDownloadCallback implements Callback {

    public static final String TAG_EVENT = "OkHttpDownload";

	/**
	 * TAG is used only for the success log line; every other log uses TAG_EVENT.
	 */
	private static final String TAG = "OkHttpDownloadCallback";

	private FileManager.DownloadParams mDownloadData;
	/**
	 * Values set in this class: 0 at start and for a few errors, -5 for failures, 3 when
	 * cancelled, 2 on success.
	 */
	private int mExecCode;

    /**
     * An 8 KiB read buffer, so each progress event covers at most this many bytes.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

	public OkHttpDownloadCallback(FileManager.DownloadParams data) {
		mDownloadData = data;
		mExecCode = 0;
	}
	/**
	 * Returns 0 right after construction and after an early non-2xx return, which is the same
	 * value a runtime error leaves.
	 */
	public int getExecCode() {
		return mExecCode;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		// No response exists here, so the log records -1 as the status code, and -1 as the marker
		// when OkHttpUtil returns null.
		mExecCode = -5;
		Integer marker = OkHttpUtil.getRequestMarker();
		FileLogger.error(TAG_EVENT, String.format("onResponse error(%d), statusCode: %d, uri: %s, %s",
                marker == null ? -1 : marker, -1, call.request().url().toString(), e.toString()));
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {

        int statusCode = response.code();
        // A status outside 200..299, or 204 even though it is 2xx, ends here with the body closed
        // and mExecCode left as it was, 0 for a new callback. For example, 304 and 204 both return
        // here, while 206 goes on.
        if (statusCode < 200 || statusCode > 299 || statusCode == 204) {
            OkHttpJsonCallback.logErrorStatusCode(TAG_EVENT, response);
            if (response.body() != null) {
                response.body().close();
            }
            return;
        }

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // customPath takes precedence over filePath. An empty custom path falls back to
            // filePath, and if both are empty an IllegalArgumentException is thrown; the
            // RuntimeException branch catches it and sets code 0.
            String savePath = mDownloadData.getCustomPath();
            if (StringUtils.isEmpty(savePath)) {
                savePath = mDownloadData.getFilePath();
                if (StringUtils.isEmpty(savePath)) {
                    throw new IllegalArgumentException("savePath can't be null");
                }
            }

            final String uri = response.request().url().toString();
            CancelToken task = mDownloadData.getTask();
            // This check runs before anything touches the disk, so a task already cancelled
            // creates no folder or file. The finally block still closes the stream.
            if (task != null && task.isCancelled()) {
                FileLogger.warn(TAG_EVENT, String.format("Cancelled, uri: %s, savePath: %s", uri, savePath));
                mExecCode = 3;
                return;
            }

            File checkFile = new File(savePath);
            File checkParent = checkFile.getParentFile();
            // 确保parent文件夹正确
            if (checkParent.exists() && !checkParent.isDirectory()) {
                FileLogger.warn(TAG_EVENT, String.format("same name file existed should be dir error, uri: %s, path: %s",
                        uri, checkParent.getPath()));
                // A regular file sitting where the parent folder should be yields code 0 rather
                // than -5.
                mExecCode = 0;
                return;
            }

            // mkdirs also creates missing ancestor folders; if it fails, the result is -5.
            if (!checkParent.exists() && !checkParent.mkdirs()) {
                FileLogger.warn(TAG_EVENT, String.format("mkdirs error, uri: %s, path: %s",
                        uri, checkParent.getPath()));
                mExecCode = -5;
                return;
            }

            // 确保文件正确
            if (!checkFile.exists() && !checkFile.createNewFile()) {
                FileLogger.warn(TAG_EVENT, String.format("createNewFile error, uri: %s, path: %s",
                        uri, checkFile.getPath()));
                mExecCode = -5;
                return;
            }

            // contentLength is -1 when the length is unknown, and any value below 1 falls back to
            // the size stored in the download params. Example: a chunked body reports -1 and the
            // params hold 5000, so cLen becomes 5000.
            long cLen = response.body().contentLength();
            if (cLen < 1) {
                cLen = mDownloadData.getSize();
            }
            long rLen = 0;

            // After the create step above the file exists, so in effect only the status decides:
            // 206 appends, and any other accepted 2xx truncates.
            if (statusCode != 206  || !checkFile.exists()) {
                // 新文件
                fos = new FileOutputStream(checkFile);

            } else {
                // 服务器返回部分内容，追加到已有文件
                rLen = checkFile.length();
                // When appending, the expected total is the body length plus the bytes already on
                // disk, and counting starts from the existing length. Example: 4000 bytes on disk
                // and a 6000-byte body give rLen 4000 and cLen 10000.
                cLen = cLen + rLen;

                FileLogger.info(TAG_EVENT, String.format("Append file: %s, uri: %s", savePath, uri));

                TimedEventListener listener = mDownloadData.getProgressListener();
                if (listener != null && (task == null || !task.isCancelled())) {
                    // Reports the bytes already present once, with a chunk size of 0, before
                    // reading starts.
                    listener.onEvent(rLen, 0, cLen);
                }

                fos = new FileOutputStream(checkFile, true);
            }

            byte[] b = new byte[BUFFER_SIZE];
            int len;
            // read returns -1 at end of stream. Cancellation is checked before each write, so at
            // most the chunk just read is dropped.
            while ((len = is.read(b)) > -1) {
                if (task != null && task.isCancelled()) {
                    break;
                }
                fos.write(b, 0, len);

                rLen += len;

                TimedEventListener listener = mDownloadData.getProgressListener();
                if (listener != null && (task == null || !task.isCancelled())) {
                    // Each chunk reports the total so far, the chunk length and the expected
                    // total. The listener is fetched again for every chunk, so one set
                    // mid-download starts receiving events.
                    listener.onEvent(rLen, len, cLen);
                }
            }

            // Data written before the cancellation stays on disk. The code logs its size and
            // returns 3 without running the length check or the rename.
            if (task != null && task.isCancelled()) {
                FileLogger.warn(TAG_EVENT, String.format("Cancelled, uri: %s, savePath: %s, filesize: %d",
                        uri, savePath, checkFile.exists() ? checkFile.length() : 0));
                mExecCode = 3;
                return;
            }

            fos.flush();

            // 严格校验
            if (cLen > 0 && cLen != rLen) {
                FileLogger.warn(TAG_EVENT, String.format("R-len is not equals to C-Len, R-len: %d, C-len: %d, uri: %s",
                        rLen, cLen, uri));
                mExecCode = -5;
                return;
            }

            String customPath = mDownloadData.getCustomPath();
            String filePath = mDownloadData.getFilePath();

            // The rename happens only when data went to customPath and filePath is set. With an
            // empty customPath the data is already at filePath. A failed rename gives -5.
            if (!StringUtils.isEmpty(customPath) && (!StringUtils.isEmpty(filePath)
                    && !checkFile.renameTo(new File(filePath)))) {
                FileLogger.warn(TAG_EVENT, String.format("renameTo failed, uri: %s, savePath: %s", uri, filePath));
                mExecCode = -5;
                return;
            }

            FileLogger.info(TAG, String.format("%s wrote OK.", uri));
            // Code 2 is set only after the length check and the optional rename have passed.
            mExecCode = 2;

        } catch (IOException e) {
            OkHttpJsonCallback.logError(TAG_EVENT, e, response);
            mExecCode = -5;

        } catch (RuntimeException e) {
            OkHttpJsonCallback.logError(TAG_EVENT, e, response);
            mExecCode = 0;

        } finally {
            // Runs on every path, including the early returns inside the try block, so both
            // streams are closed whether or not the download finished.
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(is);
        }
	}

}
