/*
 * Handles a GATT device that reports a card number. On connection it only switches on BleManager's
 * default notification, and each notified value is turned into a tag id and handed to the NfcStart
 * activity as if an NFC tag had been discovered.
 */
package cn.soldalix.hardware.band.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import cn.soldalix.groups.logic.bluetooth.DeviceProtocol;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.NfcStart;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

@TargetApi(18)
public class GenericDevice implements DeviceProtocol {
    public static final UUID serviceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

    static {
        // 解析后未保存
        UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    }

    public static final UUID writeCharUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 连接后开启通知
     */
    @Override
    public void onConnected(BluetoothGatt gatt, int status, BleDevice device) {
        BleManager manager = BleManager.getInstance();
        manager.enableDefaultNotification();
    }

    /**
     * 读取卡号并交给NfcStart处理
     */
    @Override
    public Object onCharacteristicChanged(Context context, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        try {
            // The value is read as UTF-8 text, converted by longStringToHex8 and then to raw
            // bytes, which become the EXTRA_ID of an ACTION_TECH_DISCOVERED intent.
            String cardNumDecString = ByteUtils.longStringToHex8(new String(characteristic.getValue(), "UTF-8"));
            byte[] decodeBytes = ByteUtils.hexToBytes(cardNumDecString);
            // 打开读取卡号
            final Intent intent = new Intent(context, NfcStart.class);
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that
            // is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(NfcAdapter.ACTION_TECH_DISCOVERED);
            intent.putExtra(NfcAdapter.EXTRA_ID, decodeBytes);
            context.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns null on every path, so no value goes back to the caller.
        return null;
    }




}
