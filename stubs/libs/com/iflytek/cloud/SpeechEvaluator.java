// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves.
// No speech is evaluated: startEvaluating answers the listener with an engine error.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechEvaluator extends SpeechStandIn {

    private SpeechEvaluator(InitListener initListener) {
        super(initListener);
    }

    public static SpeechEvaluator createEvaluator(Context context, InitListener initListener) {
        return new SpeechEvaluator(initListener);
    }

    public int startEvaluating(String text, String params, final EvaluatorListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(ErrorCode.ERROR_ENGINE_NOT_SUPPORTED, NO_ENGINE));
            }
        });
        return ErrorCode.ERROR_ENGINE_NOT_SUPPORTED;
    }

    public void stopEvaluating() {
    }

    public boolean isEvaluating() {
        return false;
    }
}
