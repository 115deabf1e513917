/*
 * Talks to a jump rope over a custom GATT service and downloads its stored records. onConnected
 * schedules, in order, notification setup, a clock sync (31), a weight write (32) and a 340000
 * request; replies arrive through onCharacteristicChanged. An 81 reply sets packetCount and starts
 * paging, and each 82 reply both requests the next page with 3401xx and is parsed into a
 * JumpRopeData. packetCount and sentCount are instance state shared between the notification
 * callback and the handler runnables, and sentCount only ever increases.
 */
package cn.soldalix.hardware.jumping_rope;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import cn.soldalix.groups.logic.bluetooth.DeviceProtocol;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.JumpRopeData;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.ByteUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StrBuilder;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.UUID;

public class JumpRopeDevice implements DeviceProtocol {

    public static final UUID serviceUuid = UUID.fromString("00005301-0000-0041-4C50-574953450000");
    public static final UUID writeCharUuid = UUID.fromString("00005302-0000-0041-4C50-574953450000");
    public static final UUID notifyCharUuid = UUID.fromString("00005303-0000-0041-4C50-574953450000");

    static {
        // 解析后未保存
        UUID.fromString("00005304-0000-0041-4C50-574953450000");
    }

    public static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * 总记录数(0x81应该有的记录数)
     */
    private int packetCount;
    /**
     * 下次需要发送的历史包
     */
    private int sentCount = 0;

    /**
     * Posts a request for history packet sentCount, written as "3401" plus two hex digits, 200 ms
     * later. The guard is checked when the request is posted, but sentCount is incremented only
     * when the runnable runs, so a record parsed right after this call still sees the old count.
     */
    private void sendNextPacket() {
        // Trace for an 81 value of 3: packetCount is 2, and requests 00, 01 and 02 go out. On the
        // third 82 reply sentCount is 3, so no request is posted and that record is marked isLast.
        if (sentCount > packetCount) {
            return;
        }
        final BleManager manager = BleManager.getInstance();
        manager.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StrBuilder.Builder sb = StrBuilder.newBuilder();
                sb.append("3401");
                sb.append(String.format("%02x", sentCount));
                String data = sb.build();
                manager.writeDataToService(serviceUuid, writeCharUuid, data);
                sentCount ++;
            }
        }, 200);
    }
    @Override
    public void onConnected(BluetoothGatt gatt, int status, final BleDevice device) {
        final BleManager manager = BleManager.getInstance();
        Handler handler = manager.handler;

        // 开启通知功能
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Notifications are enabled at 100 ms, ahead of the writes at 1000, 1500 and 2000
                // ms.
                manager.enableNotification(serviceUuid, notifyCharUuid, descriptorUuid);
            }
        }, 100);

        // 同步硬件时间
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String data = buildTimePacket();
                FileLogger.debug("JumpingRope", data);
                manager.writeDataToService(serviceUuid, writeCharUuid, data);
            }
        }, 1000);
        // 同步体重
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Weight is sent as 32, then unpadded hex from Integer.toHexString, then 0A, so
                // weight 60 gives "323c0A". device and device.info must be non-null here.
                StrBuilder.Builder sb = StrBuilder.newBuilder();
                sb.append("32");
                sb.append(Integer.toHexString(device.info.weight));
                sb.append("0A");
                String data = sb.build();
                manager.writeDataToService(serviceUuid, writeCharUuid, data);
            }
        }, 1500);

        // 发送初始化消息
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String data = "340000";
                manager.writeDataToService(serviceUuid, writeCharUuid, data);
            }
        }, 2000);
    }

    /**
     * The packet is 31 followed by second, minute, hour, day, month and year minus 2000, each as
     * at least two hex digits. Month is shifted by one because Calendar months start at 0, and 45
     * seconds, for example, gives "2d".
     */
    private String buildTimePacket() {
        Calendar instance = Calendar.getInstance();
        // 格式说明，对应关系： 秒, 分钟, 小时, 日期, 月份, 年
        int[] dates = {
                instance.get(Calendar.SECOND),
                 instance.get(Calendar.MINUTE),
                 instance.get(Calendar.HOUR_OF_DAY),
                 instance.get(Calendar.DAY_OF_MONTH),
                 instance.get(Calendar.MONTH) + 1,
                 instance.get(Calendar.YEAR) - 2000
        };
        StringBuilder s = new StringBuilder();
        for (int date : dates) {
            s.append(String.format("%02x", date));
        }
        // The 31 command byte is prepended only after all the fields are built.
        s.insert(0, "31");
        return s.toString();
    }


    @Override
    public Object onCharacteristicChanged(Context context, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        FileLogger.debug("JumpingRope", ByteUtils.bytesToHex(characteristic.getValue()));
        final byte[] bytes = characteristic.getValue();
        // Packets shorter than two bytes are ignored. The relative get below advances the
        // position, but parseRecord reads at absolute offsets from the packet start, so index 0 is
        // always the type byte.
        if (bytes.length < 2) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(bytes);
        // The type byte is compared as a two-digit hex string. Only 81 and 82 are acted on;
        // anything else returns null.
        String firstByte = ByteUtils.bytesToHex(new byte[]{b.get()});
        if (firstByte.equals("81")) {
            // 开始读取历史
            packetCount = ByteUtils.readIntFromBuffer(b, 1, 1) - 1;
            sendNextPacket();
            return null;
        } else if (firstByte.equals("82")) {
            // 接收历史数据
            sendNextPacket();
            // The next request is posted before this record is parsed, so isLast reflects the
            // count before that request goes out.
            return parseRecord(b);
        }
        return null;
    }

    private JumpRopeData parseRecord(ByteBuffer b) {
        // 下标为1
        byte number = b.get(1);
        StringBuilder timeSb = new StringBuilder();
        // 下标为4: 年, 3: 月, 2: 日
        timeSb.append(b.get(4) & 0xff).append("-")
                .append(String.format("%02d", b.get(3) & 0xff)).append("-")
                .append(String.format("%02d", b.get(2) & 0xff));
        // The year byte is written in decimal and then prefixed with 20, while month and day are
        // zero-padded to two digits.
        timeSb.insert(0, "20"); // 补年份
        // 固定的时间部分
        timeSb.append(" 16:29:11.582 +0800");

        // 下标为5~6, 结果未使用
        byte value1 = readByte(b, 6);
        byte value2 = readByte(b, 5);
        ByteUtils.bytesToIntLE(new byte[]{value1, value2}, 2);

        //下标为7~10: 跳绳次数
        byte jumpCount1 = readByte(b, 10);
        byte jumpCount2 = readByte(b, 9);
        byte jumpCount3 = readByte(b, 8);
        byte jumpCount4 = readByte(b, 7);
        // Bytes 7 to 10 are passed to bytesToIntBE with the highest offset first.
        int jumpCount = ByteUtils.bytesToIntBE(new byte[]{jumpCount1, jumpCount2, jumpCount3, jumpCount4});

        //下标为11~12: 热量
        byte calorie1 = readByte(b, 12);
        byte calorie2 = readByte(b, 11);
        int calorie = ByteUtils.bytesToIntLE(new byte[]{calorie1, calorie2}, 2);

        //下标为13~14: 速度
        byte speed1 = readByte(b, 14);
        byte speed2 = readByte(b, 13);
        int speed = ByteUtils.bytesToIntLE(new byte[]{speed1, speed2}, 2);

        final JumpRopeData jumpRopeData = new JumpRopeData();
        jumpRopeData.createDate = timeSb.toString();
        jumpRopeData.jumpCount = jumpCount;
        jumpRopeData.calorie = calorie;
        jumpRopeData.number = number;
        jumpRopeData.speed = speed;
        // As in the trace on sendNextPacket, only the record that answers the final request sees
        // sentCount above packetCount.
        jumpRopeData.isLast = sentCount > packetCount;

        return jumpRopeData;
    }

    /**
     * Uses an absolute get, so the buffer position is left unchanged.
     */
    public byte readByte(ByteBuffer byteBuffer, int offset) {
        return (byte) (byteBuffer.get(offset) & 0xff);
    }
}
