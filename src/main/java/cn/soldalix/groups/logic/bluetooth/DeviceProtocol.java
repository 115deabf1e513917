package cn.soldalix.groups.logic.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import cn.soldalix.groups.logic.transport.data.BleDevice;

/**
 * 蓝牙设备协议
 * <p>
 * What a kind of Bluetooth device (a band, a jumping rope, a generic device) does over GATT:
 * {@link #onConnected} sets the connected device up (services, notifications, first commands),
 * {@link #onCharacteristicChanged} turns a notification's bytes into the device's data, or null
 * when there is nothing to report yet.
 */
public interface DeviceProtocol {

    void onConnected(BluetoothGatt gatt, int status, BleDevice device);

    Object onCharacteristicChanged(Context context, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
