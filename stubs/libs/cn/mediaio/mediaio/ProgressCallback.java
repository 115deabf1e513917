// Stand-in for the mediaio transcoder (cn.mediaio.mediaio), which no registry serves.
package cn.mediaio.mediaio;

public interface ProgressCallback {
    /** 0..100 while transcoding; negative on failure. */
    void progress(int progress);
}
