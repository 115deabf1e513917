// Stand-in for Tencent TRTC / LiteAV (com.tencent.trtc, com.tencent.rtmp), whose served build
// (13.x) no longer has the API this code calls; an RTC service is not rebuilt here.
package com.tencent.rtmp;

public class TXLivePlayConfig {
    boolean autoAdjustCacheTime = true;
    float maxAutoAdjustCacheTime = 5;
    float minAutoAdjustCacheTime = 1;

    public void setAutoAdjustCacheTime(boolean enabled) {
        autoAdjustCacheTime = enabled;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        maxAutoAdjustCacheTime = seconds;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        minAutoAdjustCacheTime = seconds;
    }
}
