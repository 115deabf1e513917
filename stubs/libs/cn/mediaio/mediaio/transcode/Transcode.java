// Stand-in for the mediaio transcoder (cn.mediaio.mediaio), which no registry serves.
// A video encoder is not rebuilt: the probe reads the size and length with Android's
// MediaMetadataRetriever, and "transcoding" copies the input unchanged to the output path,
// reporting progress up to 100 (or -1 on failure) on the main thread.
package cn.mediaio.mediaio.transcode;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.mediaio.mediaio.MediaInfoCallback;
import cn.mediaio.mediaio.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Transcode extends Service {
    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaInfoCallback mediaInfoCallback;
    private ProgressCallback progressCallback;
    private volatile Thread worker;

    private final class TranscodeBinder extends Binder implements TranscodeBinderInterface {
        @Override
        public void setMediaInfoCallback(MediaInfoCallback callback) {
            mediaInfoCallback = callback;
        }

        @Override
        public void setProgressCallback(ProgressCallback callback) {
            progressCallback = callback;
        }

        @Override
        public void doFFmpegProbe(final MediaInfo mediaInfo) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String text = probe(mediaInfo.getVideoPath());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaInfoCallback != null) {
                                mediaInfoCallback.probe(text == null ? -1 : MediaInfo.STATE_PROBED, text);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void doFFmpegTranscode(final MediaInfo mediaInfo) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    copy(mediaInfo.getVideoPath(), mediaInfo.getOutVideoPath());
                }
            });
            worker = t;
            t.start();
        }

        @Override
        public void exitFFmpegTranscode() {
            Thread t = worker;
            worker = null;
            if (t != null) {
                t.interrupt();
            }
        }
    }

    private final TranscodeBinder binder = new TranscodeBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static String probe(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return "width=" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    + ";height=" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    + ";duration=" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // released already
            }
        }
    }

    private void copy(String from, String to) {
        File in = new File(from);
        long total = Math.max(1, in.length());
        long done = 0;
        int last = -1;
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(to)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = is.read(buf)) > 0) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                os.write(buf, 0, n);
                done += n;
                int p = (int) (done * 99 / total);
                if (p != last) {
                    last = p;
                    report(p);
                }
            }
        } catch (Exception e) {
            report(-1);
            return;
        }
        report(100);
    }

    private void report(final int progress) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    progressCallback.progress(progress);
                }
            }
        });
    }
}
