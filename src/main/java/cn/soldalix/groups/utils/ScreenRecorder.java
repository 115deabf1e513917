package cn.soldalix.groups.utils;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records what is drawn on its surface into an MP4 file (ClassRecorderFragment draws the page
 * into it frame by frame). prepare() starts recording; stop() ends it, saves a thumbnail of the
 * video beside it (getThumbnailPath) and tells the callback that the video can be published.
 */
public class ScreenRecorder {

    /** Told once the video file is complete. */
    public interface RecorderCallback {
        void publishRecording();
    }

    private int width;
    private int height;
    private String outputPath;
    private RecorderCallback callback;
    private MediaRecorder recorder;

    /** Recording from a surface needs Android 5.0. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The thumbnail of a video: the same path with ".jpg" in place of its extension. */
    public static String getThumbnailPath(String videoPath) {
        if (videoPath == null) {
            return null;
        }
        int dot = videoPath.lastIndexOf('.');
        int slash = videoPath.lastIndexOf('/');
        return (dot > slash ? videoPath.substring(0, dot) : videoPath) + ".jpg";
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    /** Sets the recorder up and starts it; its surface then takes the frames. */
    public void prepare() throws IOException {
        recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Encoders want even sizes.
        recorder.setVideoSize(width & ~1, height & ~1);
        recorder.setVideoFrameRate(15);
        recorder.setVideoEncodingBitRate(width * height * 2);
        recorder.setOutputFile(outputPath);
        recorder.prepare();
        recorder.start();
    }

    public Surface getSurface() {
        return recorder == null ? null : recorder.getSurface();
    }

    /** Ends the recording, writes the thumbnail and calls the callback. */
    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no frame was recorded; the file is unusable then.
            new File(outputPath).delete();
            recorder.release();
            recorder = null;
            return;
        }
        recorder.release();
        recorder = null;
        saveThumbnail();
        if (callback != null) {
            callback.publishRecording();
        }
    }

    private void saveThumbnail() {
        if (outputPath == null || !new File(outputPath).exists()) {
            return;
        }
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(outputPath, MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumb == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getThumbnailPath(outputPath))) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            FileLogger.errorWithThrowable("ScreenRecorder", "thumbnail not saved", e);
        }
    }
}
