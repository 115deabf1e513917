// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. A push service is
// not rebuilt here: initialising it registers with no server and the app receives no pushes.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        Log.i("PushManager", "push stand-in: no push service is connected");
    }
}
