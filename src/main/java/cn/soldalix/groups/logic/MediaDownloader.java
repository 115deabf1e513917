/*
 * Caches audio and video attachments on local storage and warms the image loader's disk cache for
 * pictures. downloadMedia picks the audio or video directory from the media type and downloads to
 * a .tmp file through FileManager. onResponse then renames that file to its final name and
 * announces it with a local broadcast. Final names combine the scope with an MD5 name of the file
 * id, so the same media always maps to the same path. retryCounts, keyed by download url, marks
 * downloads in progress and counts attempts; it is guarded by this object's monitor, which
 * downloadMedia also holds.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MediaDownloader implements Response.ResponseListener {
    /**
     * Double-checked locking; volatile makes the fully built instance visible to threads that skip
     * the lock.
     */
    private static volatile MediaDownloader instance;

    private static final com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator fileNameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();

    private Context context;

    /**
     * Created by the first downloadToFile. An entry exists while a url is downloading or waiting
     * to retry, and its value is the number of the next attempt.
     */
    private HashMap<String, Integer> retryCounts;

    private MediaDownloader(Context context) {
        // Keeps only the application context, so the singleton does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static MediaDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaDownloader.class) {
                if (instance == null) {
                    instance = new MediaDownloader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only audio gets a file, meaning type audio or type file with an audio file name; anything
     * else returns null. The name matches what mediaFileIn gives for the audio directory.
     */
    public static File resolveMediaFile(Media media, String scope) {
        String type = media.getType();
        if ("audio".equals(type)
                || ("file".equals(type) && Utility.isAudioFile(media.getFileName()))) {
            // 音频文件
            return new File(MGApp.getAudioDir(), String.format("vc_media_%s_%s", scope, fileNameGenerator.generate(media.getFileId())));
        }
        return null;
    }

    @Override
    public void onResponse(Response response) {
        final Request request = response.getRequestInfo();
        // Responses with any other request id are ignored.
        if (request.getRequestId() == 769) {
            FileManager.DownloadResult downloadResult = (FileManager.DownloadResult) response;
            FileManager.DownloadParams downloadParams = (FileManager.DownloadParams) request.getData();
            // Result code 2 leads to the rename; any other code, or a failed rename, falls through
            // to the retry logic below.
            if (downloadResult.getResultCode() == 2) {
                DownloadTask downloadTask = (DownloadTask) downloadParams.getTask();
                Media m = downloadTask.getMedia();
                // targetFile holds the directory chosen in downloadToFile, so the final file lands
                // next to its .tmp file.
                File file = mediaFileIn(downloadTask.getTargetFile(), m.getFileId(), downloadTask.getScope());
                File fromFile = new File(downloadParams.getFilePath());
                if (fromFile.renameTo(file)) {
                    Intent intent = new Intent("cn.soldalix.school.action.DOWNLOAD_VC_MEDIA_SUCCESSFUL");
                    intent.putExtra("download_uri", downloadParams.getUrl());
                    intent.putExtra("media_id", String.valueOf(m.getId()));
                    intent.putExtra("path", file.getPath());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    synchronized (this) {
                        // Clearing the entry lets a later downloadMedia fetch this url again if
                        // the file is removed.
                        retryCounts.remove(downloadParams.getUrl());
                    }
                    return;
                }
            }

            String url = downloadParams.getUrl();
            Integer retryCount;
            synchronized (this) {
                retryCount = retryCounts.get(url);
            }
            // downloadToFile records the first attempt as 1. Failures at counts 1 to 4 wait 10,
            // 20, 30 and 40 seconds and then retry, so a url gets five attempts; the fifth failure
            // removes the entry and gives up.
            if (retryCount == null || retryCount < 5) {
                if (retryCount == null) {
                    retryCount = 1;
                }
                // 第一次延迟10秒，第二次延迟20秒，第三次延迟30秒
                long delay = retryCount * 10000;
                synchronized (this) {
                    retryCounts.put(url, retryCount + 1);
                }
                // The sleep blocks whichever thread delivers this response for the whole delay
                // before the download is requested again.
                SystemClock.sleep(delay);
                FileManager.getInstance(context).download(downloadParams, null, null, this);
            } else {
                synchronized (this) {
                    retryCounts.remove(url);
                }
            }
        }
    }

    /**
     * Travels with the download params so onResponse can recover the media, the scope and the
     * target directory. cancelled is volatile so a cancel made on one thread is seen on another.
     */
    private class DownloadTask implements CancelToken {
        private Media media;

        private volatile boolean cancelled;

        @Override
        public boolean cancel() {
            cancelled = true;
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        private String scope;

        private File targetFile;

        public void setMedia(Media media) {
            this.media = media;
        }

        public Media getMedia() {
            return media;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public File getTargetFile() {
            return targetFile;
        }

        public void setTargetFile(File targetFile) {
            this.targetFile = targetFile;
        }
    }

    /**
     * Looks only in the video directory.
     */
    public static File getMediaFile(String fileId, String scope) {
        return mediaFileIn(MGApp.getVideoDir(), fileId, scope);
    }

    private static File mediaFileIn(File parent, String fileId, String scope) {
        return new File(parent, String.format("vc_media_%s_%s", scope, fileNameGenerator.generate(fileId)));
    }

    /**
     * Downloads are written under this temporary name, and the final name appears only through the
     * rename in onResponse.
     */
    private static File tempMediaFileIn(File parent, String fileId, String scope) {
        return new File(parent, String.format("vc_media_%s_%s.tmp", scope, fileNameGenerator.generate(fileId)));
    }

    public void preloadMedia(ArrayList<Media> mediaList) {
        if (!IoUtils.isStorageAvailable()) {
            return;
        }
        ArrayList<Media> list = null;
        // Collects only the media whose image url has no file in the image loader's disk cache;
        // the list is created lazily, so nothing is allocated when every item is cached.
        for (Media m : mediaList) {
            String fileId = m.getFileId();
            String uri = ApiUrls.resolveFileUrl(fileId);
            File localCacheFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(uri, ImageLoaderUtils.getImageLoader().getDiskCache());
            if ((localCacheFile == null) || !localCacheFile.exists()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(m);
            }
        }

        // One background thread handles the whole list; nothing starts when the input is empty or
        // fully cached.
        if (!(list == null || list.isEmpty())) {
            Thread thread = new Thread(new MediaPreloadTask(context, list));
            thread.start();
        }
    }

    private class MediaPreloadTask implements Runnable {
        private ArrayList<Media> mediaList;

        private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

        private ImageSize imageSize;

        public MediaPreloadTask(Context context, ArrayList<Media> mediaList) {
            this.mediaList = mediaList;
            // Images are kept on disk, scaled exactly to the target size, and turned according to
            // their EXIF orientation.
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
            builder.cacheOnDisk(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.considerExifParams(true);
            builder.cacheOnDisc(true);
            this.displayOptions = builder.build();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            // The target size is the screen in landscape: a 1080x1920 portrait screen gives
            // ImageSize(1920, 1080).
            int min = Math.min(w, h);
            int max = Math.max(w, h);
            imageSize = new ImageSize(max, min);
        }

        @Override
        public void run() {
            Iterator<Media> it = mediaList.iterator();
            while (it.hasNext()) {
                String fileId = it.next().getFileId();
                String uri = ApiUrls.resolveFileUrl(fileId);
                // With no listener or progress callback, these loads serve only to fill the
                // caches.
                ImageLoaderUtils.getImageLoader().loadImage(uri, imageSize, displayOptions, null, null);
            }
        }
    }

    /**
     * synchronized shares the monitor with the blocks in onResponse, so the retryCounts checks and
     * updates here cannot interleave with them. Storage must be available and the file id
     * non-empty. A file-type media that is neither audio nor video downloads nothing, and neither
     * does any other type.
     */
    public synchronized void downloadMedia(Media m, String scope) {
        if (!IoUtils.isStorageAvailable()) {
            return;
        }
        if (StringUtils.isEmpty(m.getFileId())) {
            return;
        }
        String type = m.getType();
        if ("audio".equals(type)) {
            downloadToFile(m, MGApp.getAudioDir(), scope);
        } else if ("file".equals(type)) {
            String fileName = m.getFileName();
            if (Utility.isAudioFile(fileName)) {
                downloadToFile(m, MGApp.getAudioDir(), scope);
            } else if (Utility.isVideoFile(fileName)) {
                downloadToFile(m, MGApp.getVideoDir(), scope);
            }
        } else if ("video".equals(type)) {
            downloadToFile(m, MGApp.getVideoDir(), scope);
        }
    }

    private void downloadToFile(Media m, File dir, String scope) {
        String fileId = m.getFileId();
        File target = mediaFileIn(dir, fileId, scope);
        // An existing non-empty final file means the media is already cached.
        if (target.exists() && target.length() > 0) {
            return;
        }

        String uri = ApiUrls.resolveFileUrl(fileId);
        // A url that is already present is downloading or waiting for a retry, so it is not
        // started twice.
        if (retryCounts != null && retryCounts.containsKey(uri)) {
            // 下载过
            return;
        }

        if (retryCounts == null) {
            retryCounts = new HashMap<>();
        }
        retryCounts.put(uri, 1);

        FileManager.DownloadParams downloadParams = new FileManager.DownloadParams();
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setMedia(m);
        downloadTask.setScope(scope);
        // A directory is stored here, not a file; onResponse builds the final name inside it.
        downloadTask.setTargetFile(dir);
        downloadParams.setTask(downloadTask);
        downloadParams.setUrl(uri);
        downloadParams.setFilePath(tempMediaFileIn(dir, fileId, scope).getPath());
        FileManager.getInstance(context).download(downloadParams, null, null, this);
    }

}
