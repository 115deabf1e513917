/*
 * Holds a device's user, address, type, name and band info in public fields, without BleDevice's
 * rssi and bind fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class BleDeviceInfo {
    public String userId;
    public String mac;
    public int type;
    public String deviceName;
    public String studenNumber;
    public BandRequest.BandUserInfo info;
    public Boolean isNeedWriteVBand;
}
