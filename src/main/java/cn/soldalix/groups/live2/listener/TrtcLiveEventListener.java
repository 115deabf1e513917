package cn.soldalix.groups.live2.listener;

/**
 * The events of a live room that runs over TRTC: the anchor's screen takes them under this name.
 */
public interface TrtcLiveEventListener<T> extends LiveEventListener<T> {
}
