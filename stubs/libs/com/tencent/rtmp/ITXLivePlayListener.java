// Stand-in for Tencent TRTC / LiteAV (com.tencent.trtc, com.tencent.rtmp), whose served build
// (13.x) no longer has the API this code calls; an RTC service is not rebuilt here.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
