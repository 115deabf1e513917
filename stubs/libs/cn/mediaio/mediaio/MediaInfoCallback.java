// Stand-in for the mediaio transcoder (cn.mediaio.mediaio), which no registry serves.
package cn.mediaio.mediaio;

public interface MediaInfoCallback {
    /** state 15: the probe read the media; its text goes to MediaInfo#loadMediaInfo. */
    void probe(int state, String mediaInfoText);
}
