// Stand-in for the mediaio transcoder (cn.mediaio.mediaio), which no registry serves.
package cn.mediaio.mediaio.transcode;

import cn.mediaio.mediaio.MediaInfoCallback;
import cn.mediaio.mediaio.ProgressCallback;

public interface TranscodeBinderInterface {
    void setMediaInfoCallback(MediaInfoCallback callback);

    void setProgressCallback(ProgressCallback callback);

    void doFFmpegProbe(MediaInfo mediaInfo);

    void doFFmpegTranscode(MediaInfo mediaInfo);

    void exitFFmpegTranscode();
}
