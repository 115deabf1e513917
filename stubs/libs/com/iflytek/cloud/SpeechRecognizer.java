// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves.
// No speech is recognised: startListening answers the listener with an engine error.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer extends SpeechStandIn {

    private SpeechRecognizer(InitListener initListener) {
        super(initListener);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        return new SpeechRecognizer(initListener);
    }

    public int startListening(final RecognizerListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(ErrorCode.ERROR_ENGINE_NOT_SUPPORTED, NO_ENGINE));
            }
        });
        return ErrorCode.ERROR_ENGINE_NOT_SUPPORTED;
    }

    public void stopListening() {
    }

    public boolean isListening() {
        return false;
    }
}
