package cn.soldalix.groups.logic.ble;

import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.BleDevice;

/**
 * 蓝牙扫描回调
 * <p>
 * A screen that scans for Bluetooth devices and connects one: it says whether to scan and which
 * name prefixes its devices have, is told when scanning starts or stops, and connects the device
 * that the user picks.
 */
public interface BleCallback {

    void init();

    boolean shouldScan();

    void setScanning(boolean scanning);

    String getNamePrefix();

    String[] getNamePrefixes();

    void connectDevice(BleDevice device);

    void bindStatusView(TextView statusText);

    void postTask(Runnable task, long delay);

    void onBleItemClick();
}
