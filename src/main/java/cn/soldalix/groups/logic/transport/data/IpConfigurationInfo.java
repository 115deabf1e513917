/*
 * Holds one network's IP settings and converts them to and from JSON and to the compact byte array
 * getBluetoothData builds. ipAssignment stores an IpAssignment ordinal. For DHCP only that byte is
 * produced; otherwise the dotted address strings are parsed into fixed byte positions.
 */
package cn.soldalix.groups.logic.transport.data;

import android.util.Log;

import cn.soldalix.groups.utils.JsonUtils;

import java.io.Serializable;

public class IpConfigurationInfo implements Serializable{

    /**
     * Only the ordinals are stored and encoded, so reordering these constants changes the byte
     * each mode produces.
     */
    public enum IpAssignment {
        STATIC,
        DHCP,
        PPPOE,
        UNASSIGNED }

    public int ipAssignment;
    public String ip;
    public String networkPrefix;
    public String gateway;
    public String dns1;
    public String dns2;

    public IpConfigurationInfo() {
    }

    /**
     * Empty strings split to a single element, so getBluetoothData leaves every address byte at 0.
     * An empty networkPrefix fails to parse and also leaves byte 5 at 0.
     */
    public IpConfigurationInfo(int ipAssignment) {
        this.ipAssignment = ipAssignment;

        this.ip = "";
        this.networkPrefix = "";
        this.gateway = "";
        this.dns1 = "";
        this.dns2 = "";
    }

    public IpConfigurationInfo(int ipAssignment, String ip, String networkPrefix,
                               String gateway, String dns1, String dns2) {
        this.ipAssignment = ipAssignment;
        this.ip = ip;
        this.networkPrefix = networkPrefix;
        this.gateway = gateway;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }


    /**
     * Returns null on any parse error, without logging it.
     */
    public static IpConfigurationInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, IpConfigurationInfo.class);
        } catch (Exception e) {
           return null;
       }
    }

    public static String toJson(IpConfigurationInfo ipInfo) {
        try {
            return JsonUtils.getGson().toJson(ipInfo);
        } catch (Exception e) {
            return null;
        }
    }

    /*
    0：   IP配置类型
    1~4： IP
    5:    网络前缀
    6~9:  gateway
    10~13:  DNS1
    14~17:   DNS2
     */
    public byte[] getBluetoothData() {
        byte[] data;
        String[] ips, gateways, dns1s, dns2s;

        // Only DHCP yields a single byte. STATIC, PPPOE, UNASSIGNED and any other value take the
        // 18-byte branch.
        if (ipAssignment == IpAssignment.DHCP.ordinal()) { // dhcp
            data = new byte[1];
            data[0] = (byte)ipAssignment;
        } else { // static
            data = new byte[1+4+1+4+4+4];

            // A null ip, gateway, dns1 or dns2 is split as an empty string, leaving its bytes at 0.
            ips = (ip == null ? "" : ip).split("\\.");
            gateways = (gateway == null ? "" : gateway).split("\\.");
            dns1s = (dns1 == null ? "" : dns1).split("\\.");
            dns2s = (dns2 == null ? "" : dns2).split("\\.");

            for (int i=0; i<data.length; i++) {

                try {
                    switch (i) {
                        case 0:
                            data[i] = (byte)ipAssignment;
                            break;
                        case 1:   // ip
                        case 2:
                        case 3:
                        case 4:
                            // An address that does not split into exactly four parts, such as
                            // 192.168.1, leaves its four bytes at 0.
                            if (ips.length == 4) {
                                data[i] = (byte) Integer.parseInt(ips[i - 1]);
                            }
                            break;
                        case 5:  // networkPrefix
                            // A null or non-numeric networkPrefix throws NumberFormatException
                            // here, which leaves byte 5 at 0. A prefix of "24" gives 24.
                            data[i] = (byte) Integer.parseInt(networkPrefix);
                            break;
                        case 6:   // gateways
                        case 7:
                        case 8:
                        case 9:
                            if (gateways.length == 4) {
                                data[i] = (byte) Integer.parseInt(gateways[i - 6]);
                            }
                            break;
                        case 10:  //  dns1
                        case 11:
                        case 12:
                        case 13:
                            if (dns1s.length == 4) {
                                data[i] = (byte) Integer.parseInt(dns1s[i - 10]);
                            }
                            break;
                        case 14:  //  dns2
                        case 15:
                        case 16:
                        case 17:
                            if (dns2s.length == 4) {
                                data[i] = (byte) Integer.parseInt(dns2s[i - 14]);
                            }
                            break;
                    }

                } catch(NumberFormatException e) {
                    // Only the failing position is skipped and the loop goes on, so one bad octet
                    // leaves just that byte at 0.
                    Log.d("NumberFormatException", "getBluetoothData data index: "+i);
                }
            }
        }
        return data;
    }

    @Override
    public String toString() {
        return "IpConfigurationInfo{" +
                "ipAssignment=" + ipAssignment +
                ", ip='" + ip + '\'' +
                ", networkPrefix='" + networkPrefix + '\'' +
                ", gateway='" + gateway + '\'' +
                ", dns1='" + dns1 + '\'' +
                ", dns2='" + dns2 + '\'' +
                '}';
    }
}
