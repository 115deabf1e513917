// Stand-in for the TQL smart pen SDK (com.tqltech.tqlpencomm), which no registry serves.
// A device is not rebuilt: only a pen switched on within reach (switchOn, by a run or a test that
// plays the pen) is found; any other address fails through onConnectFailed. The connected pen's
// strokes reach the listener as dots, as the pen's notifications would.
package com.tqltech.tqlpencomm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tqltech.tqlpencomm.listener.TQLPenSignal;

import java.util.HashSet;
import java.util.Set;

public class PenCommAgent {
    private static PenCommAgent instance;
    /** Addresses (upper case) of the pens switched on within reach. */
    private static final Set<String> pensInReach = new HashSet<String>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private TQLPenSignal listener;
    private String connected;

    private PenCommAgent() {
    }

    public static synchronized PenCommAgent GetInstance(Context context) {
        if (instance == null) {
            instance = new PenCommAgent();
        }
        return instance;
    }

    /** A pen with this address is switched on within reach. */
    public static synchronized void switchOn(String mac) {
        pensInReach.add(mac.toUpperCase());
    }

    public void setTQLPenSignalListener(TQLPenSignal listener) {
        this.listener = listener;
    }

    public boolean connect(String mac) {
        final boolean found;
        synchronized (PenCommAgent.class) {
            found = mac != null && pensInReach.contains(mac.toUpperCase());
        }
        if (found) {
            connected = mac;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (found) {
                        listener.onConnected();
                    } else {
                        listener.onConnectFailed();
                    }
                }
            }
        });
        return found;
    }

    /** The connected pen writes: each dot goes to the listener in order. */
    public void write(Dot... dots) {
        if (connected == null || listener == null) {
            return;
        }
        for (Dot dot : dots) {
            listener.onReceiveDot(dot);
        }
    }

    public void disconnect(String mac) {
        if (mac != null && mac.equalsIgnoreCase(connected)) {
            disconnect();
        }
    }

    public void disconnect() {
        if (connected != null) {
            connected = null;
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    public boolean isConnect(String mac) {
        return mac != null && mac.equalsIgnoreCase(connected);
    }

    public boolean isConnected() {
        return connected != null;
    }

    /** Asks the pen for its stored strokes; the stand-in's pen keeps none, so nothing comes. */
    public void reqOfflineDataTransfer(boolean start) {
    }

    public void removeOfflineData() {
    }
}
