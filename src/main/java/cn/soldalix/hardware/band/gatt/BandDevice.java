/*
 * Drives a GATT band through the ffe0-series characteristics. After connection it reads the step
 * characteristic; then, unless BleManager already holds a result callback, it writes a hex
 * timestamp, sends "01" to the info characteristic and, when the device asks for it, writes a user
 * record followed by the name. Notifications are decoded in onCharacteristicChanged: step packets
 * become a PushMessage, which is also handed to both optional listeners, and info packets become a
 * hex or character string. All reads and writes go through the BleManager singleton and its
 * handler, and the posted delays fix their order.
 */
package cn.soldalix.hardware.band.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.bluetooth.DeviceProtocol;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.PushMessage;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.ByteUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.UUID;

@TargetApi(18)
public class BandDevice implements DeviceProtocol {

    public static final UUID serviceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID writeCharUuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID notifyCharUuid = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final UUID stepCharUuid = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
    public static final UUID infoCharUuid = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    public static final UUID extraCharUuid = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    /**
     * Optional listener set after construction; it is notified after stepListener for every
     * decoded step packet.
     */
    private BleManager.ResultCallback mDataListener;
    /**
     * 时间可以使用Integer.valueOf("a" , 16)还原
     */
    public String timeFormat = "%02x";
    /**
     * timeFormat above is shared by buildTimestamp and toHexLittleEndian, so changing it changes
     * both wire formats. This prefix is prepended once when the timestamp comes out shorter than
     * 16 hex characters.
     */
    private String paddingPrefix = "0";
    private BleManager.ResultCallback stepListener;

    public BandDevice() {
    }

    @NonNull
    private PushMessage parseStepData(ByteBuffer buffer) {
        // Three 16-bit values are read at offsets 0, 2 and 4, and readShort moves the position to
        // each offset first. A packet shorter than 6 bytes makes ByteBuffer.get throw
        // BufferUnderflowException.
        final int step = readShort(buffer, 0);
        final double kilometre = (double) readShort(buffer, 2);
        final double calorie = (double) readShort(buffer, 4);

        final PushMessage data = new PushMessage();
        data.step = step;
        // The raw distance is divided by 1000, so a raw 1500 gives 1.5.
        data.kilometre = kilometre / 1000;
        data.calorie = calorie;

        // Both listeners receive the same PushMessage instance, with stepListener first.
        if (stepListener != null) {
            stepListener.onResult(data);
        }
        if (mDataListener != null){
            mDataListener.onResult(data);
        }
        return data;
    }

    public void setDataListener(BleManager.ResultCallback dataListener) {
        this.mDataListener = dataListener;
    }

    public BandDevice(BleManager.ResultCallback stepListener) {
        this.stepListener = stepListener;
    }

    /**
     * 连上蓝牙后用于配置硬件
     */
    @Override
    public void onConnected(final BluetoothGatt gatt, int status, final BleDevice device) {
        final BleManager manager =  BleManager.getInstance();
        Handler handler = manager.handler;
        // 刚连上后发送一条指令
        requestStatus();
        // When BleManager already has a result callback, only the delayed step read from
        // requestStatus is issued. Time sync, the info write and the user write are all skipped.
        if (manager.getResultCallback() != null) {
            return;
        }

        // 同步硬件时间
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted at 500 ms, after the 300 ms step read and before the 1500 ms info write
                // and the 2000 ms user write.
                manager.writeData(notifyCharUuid, buildTimestamp());
            }
        }, 500);

        // Boolean.TRUE.equals treats a null isNeedWriteVBand as false.
        if (device != null && Boolean.TRUE.equals(device.isNeedWriteVBand)) {
            // 写用户
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String studenNumber = device.studenNumber;
                    // An empty number becomes eight zeros, and a 15-character number keeps its
                    // last 8 characters (substring from index 7); other lengths pass through
                    // unchanged. toHexLittleEndian later parses the result as a decimal int.
                    if (StringUtils.isEmpty(studenNumber)) {
                        studenNumber = "00000000";
                    } else if (!StringUtils.isEmpty(studenNumber) && studenNumber.length() == 15) {
                        studenNumber = studenNumber.substring(7, studenNumber.length());
                    }
                    writeUserInfo(studenNumber, device.info);
                }
            }, 2000);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A one-byte value on the info characteristic is decoded in
                // onCharacteristicChanged as a hex string rather than as text.
                manager.writeData(infoCharUuid, "01");
            }
        }, 1500);
    }

    /**
     * 时间格式, 按YYYYMMddHHmmss加星期, 周日固定为0
     */
    private String buildTimestamp() {
        final Calendar calendar = Calendar.getInstance();
        // Each field is formatted with timeFormat, at least two hex digits. Year 2000 becomes
        // "7d0" and each of the other six fields becomes two digits, 15 characters in all.
        int[] dates = {
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, // 月份是从0开始的
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                weekdayIndex(calendar.get(Calendar.DAY_OF_WEEK)) // WeekDay, 周日固定为0
        };

        StringBuilder sb = new StringBuilder();
        for (int date : dates) {
            sb.append(String.format(timeFormat, date));
        }

        // A three-digit year leaves 15 characters, so one leading "0" brings the timestamp to 16
        // ("07d0..."). A year of 4096 or more already gives 16 characters and gets no padding.
        if (sb.length() < 16) {
            // 补高位
            sb.insert(0, paddingPrefix);
        }
        return sb.toString();
    }

    /**
     * Schedules a read of the step characteristic 300 ms later on the BleManager handler.
     * onConnected calls this first.
     */
    public void requestStatus() {
        final BleManager manager =  BleManager.getInstance();

        // 读取计步特征
        manager.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                manager.readData(stepCharUuid);
            }
        }, 300);
    }

    /**
     * 发送用户信息
     */
    public void sendUserInfo(BandRequest.BandUserInfo userInfo) {
        // Overwrites the caller's name field with the placeholder string before writing, and sends
        // eight zeros as the number.
        userInfo.name = AppResources.getString2(R.string.vband_no_name);
        writeUserInfo("00000000", userInfo);
    }

    /**
     * @param number 学号
     * @param user   数据
     */
    private void writeUserInfo(String number, final BandRequest.BandUserInfo user) {
        // A null user writes nothing, not even the name.
        if (user == null) {
            return;
        }
        // Record layout in hex: sex (00 when sex equals levelOne, otherwise 01), the fixed 14,
        // then 30 as one byte, height and weight as two bytes each, then the number as four bytes
        // in reversed order.
        StringBuilder sb = new StringBuilder();

        // 性别
        if (Constants.LevelType.levelOne.equals(user.sex)) {
            sb.append("00");
        } else {
            sb.append("01");
        }
        // 固定值
        sb.append("14");
        sb.append(ByteUtils.intToHex(30, 1));
        // 身高
        sb.append(ByteUtils.intToHex(user.height, 2));
        // 体重
        sb.append(ByteUtils.intToHex(user.weight, 2));
        // 学号
        sb.append(toHexLittleEndian(number));

        // The whole record is uppercased before writing.
        String data = sb.toString().toUpperCase();

        FileLogger.debug("VBand", "write user data Characteristic" + data);

        BleManager.getInstance().writeData(writeCharUuid, data);

        // The name goes to the info characteristic 500 ms after the record, through
        // writeEncodedData; a null name is sent as an empty string.
        BleManager.getInstance().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 姓名
                BleManager.getInstance().writeEncodedData(infoCharUuid, StringUtils.nullToEmpty(user.name).trim());
            }
        }, 500);
    }

    /**
     * 解析计步及信息特征的数据
     */
    @Override
    public Object onCharacteristicChanged(Context context, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // wrap shares the characteristic's byte array, so buffer.array() below is that same array,
        // and the position starts at 0.
        ByteBuffer buffer = ByteBuffer.wrap(characteristic.getValue());

        UUID uuid = characteristic.getUuid();
        if (stepCharUuid.equals(uuid)) {
            return parseStepData(buffer);
        } else if (infoCharUuid.equals(uuid)) {
            byte[] bytes = buffer.array();
            // A single-byte info value is returned as its hex string, and longer values as text
            // with one char per byte. Characteristics other than step and info return null.
            if (bytes.length == 1) {
                return ByteUtils.bytesToHex(bytes);
            } else {
                return readString(buffer);
            }
        }
        return null;
    }

    /**
     * Each byte is cast straight to char without a charset, so only ASCII bytes map to their usual
     * characters. The relative gets consume bytes.length bytes from the current position, which is
     * 0 for a freshly wrapped buffer.
     */
    private String readString(ByteBuffer bb) {
        byte[] bytes = bb.array();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            s.append((char) bb.get());
        }
        return s.toString();
    }

    /**
     * LE是一种字节序
     */
    public int readShort(ByteBuffer buffer, int offset) {
        ((Buffer) buffer).position(offset);
        // The cast to Buffer binds the call to Buffer.position(int), which exists on every
        // runtime, rather than to the covariant ByteBuffer override of newer JDKs. The two bytes
        // read from that offset are combined by bytesToIntLE.
        byte[] bytes = new byte[2];
        buffer.get(bytes);
        return ByteUtils.bytesToIntLE(bytes, 2);
    }

    public String toHexLittleEndian(String value) {
        // The decimal string is parsed as an int, split into four bytes most-significant first,
        // and emitted last to first. For example, "12345678" is 0x00BC614E, giving bytes 00 BC 61
        // 4E and output "4e61bc00". A non-numeric value makes parseInt throw
        // NumberFormatException.
        byte[] bytes = ByteUtils.intToBytesBE(Integer.parseInt(value));
        StringBuilder sb = new StringBuilder();
        for (int i = 3; i >= 0; i--) {
            sb.append(String.format(timeFormat, (bytes[i] & 0xff)));
        }
        return sb.toString();
    }

    /**
     * Maps Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) so that Sunday is 0, Monday 1 and
     * Saturday 6.
     */
    private int weekdayIndex(int weekday) {
        if (weekday == 1) {
            return 0;
        }
        return weekday - 1;
    }


}
