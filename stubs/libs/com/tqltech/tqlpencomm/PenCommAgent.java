// Stand-in for the TQL smart pen SDK (com.tqltech.tqlpencomm), which no registry serves.
// A device is not rebuilt: no pen is ever found, so connect answers false and tells the listener
// onConnectFailed; the pen stays disconnected and sends no dots.
package com.tqltech.tqlpencomm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tqltech.tqlpencomm.listener.TQLPenSignal;

public class PenCommAgent {
    private static PenCommAgent instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TQLPenSignal listener;

    private PenCommAgent() {
    }

    public static synchronized PenCommAgent GetInstance(Context context) {
        if (instance == null) {
            instance = new PenCommAgent();
        }
        return instance;
    }

    public void setTQLPenSignalListener(TQLPenSignal listener) {
        this.listener = listener;
    }

    public boolean connect(String mac) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectFailed();
                }
            }
        });
        return false;
    }

    public void disconnect(String mac) {
    }

    public void disconnect() {
    }

    public boolean isConnect(String mac) {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    /** Asks the pen for its stored strokes; there is no pen, so nothing comes. */
    public void reqOfflineDataTransfer(boolean start) {
    }

    public void removeOfflineData() {
    }
}
