package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class BleDevice {
    public String rssi;
    public String deviceName;
    public String mac;
    public int type;
    public String info;
    public String studenNumber;
    public String userId;
    public Boolean isNeedWriteVBand;
    public String schooId;
    public String isBindConnect;
}
