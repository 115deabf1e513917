/*
 * Holds what is known about one Bluetooth device and its bound user in public fields that callers
 * set directly.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class BleDevice {
    public int rssi;
    public String deviceName;
    public String mac;
    public int type;
    public BandRequest.BandUserInfo info;
    public String studenNumber;
    public String userId;
    public Boolean isNeedWriteVBand;
    public String schooId;
    public boolean isBindConnect;
}
