package cn.soldalix.groups.logic.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.BleDeviceInfo;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.hardware.pen.device.PenDevice;

/**
 * Stand-in for the Bluetooth service of the school's bands, badges and pens: no radio is driven
 * (devices can't be had here). It keeps what the screens hand it (the device to connect, the
 * devices of the user's cards, the status view) so that their code runs; no pen is ever connected.
 */
public class BLEServices extends Service {

    private final LocalBinder binder = new LocalBinder();
    private final List<BleDeviceInfo> devices = new ArrayList<>();
    private Context appContext;
    private BleDevice targetDevice;
    private WeakReference<TextView> statusView;
    private WeakReference<Main> activity;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    public void attachContext(Context context) {
        appContext = context;
    }

    public void bindActivity(Main main) {
        activity = new WeakReference<>(main);
    }

    /** The connected pen; none in this stand-in. */
    public PenDevice getPenDevice() {
        return null;
    }

    public void setTargetDevice(BleDevice device) {
        targetDevice = device;
    }

    public void setStatusView(TextView view) {
        statusView = new WeakReference<>(view);
    }

    public void addDevice(BleDeviceInfo device) {
        devices.add(device);
    }

    public class LocalBinder extends Binder {
        public BLEServices getService() {
            return BLEServices.this;
        }
    }
}
