// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves. A speech
// service is not rebuilt: creating the utility records the parameters and reaches no server.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    public String getParameter(String key) {
        return params;
    }
}
