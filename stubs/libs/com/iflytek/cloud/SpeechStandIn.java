// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Parameters and the main-thread answer shared by the recognizer and evaluator stand-ins. */
abstract class SpeechStandIn {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final String NO_ENGINE = "speech engine not available";
    private final Map<String, String> params = new HashMap<>();

    SpeechStandIn(final InitListener initListener) {
        if (initListener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.ERROR_ENGINE_NOT_SUPPORTED);
                }
            });
        }
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public void cancel() {
    }

    public void destroy() {
    }
}
