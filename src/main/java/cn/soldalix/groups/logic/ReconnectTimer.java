package cn.soldalix.groups.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.soldalix.groups.logic.transport.mqtt.MqttManager;

/**
 * Schedules one MQTT reconnect attempt after {@link #interval} seconds; the manager's executor
 * runs it. The interval is shared by all timers and set by the MQTT manager.
 */
public class ReconnectTimer {

    /** Seconds to wait before the next reconnect attempt. */
    public static int interval = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MqttManager manager;
    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            manager.submitReconnect();
        }
    };

    public ReconnectTimer(Context context, MqttManager manager) {
        this.manager = manager;
    }

    public void start() {
        handler.postDelayed(fire, interval * 1000L);
    }

    public void cancel() {
        handler.removeCallbacks(fire);
    }
}
