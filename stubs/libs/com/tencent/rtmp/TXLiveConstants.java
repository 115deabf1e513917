// Stand-in for Tencent TRTC / LiteAV (com.tencent.trtc, com.tencent.rtmp), whose served build
// (13.x) no longer has the API this code calls; an RTC service is not rebuilt here.
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_END = 2006;
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;
    public static final String EVT_DESCRIPTION = "EVT_MSG";
}
