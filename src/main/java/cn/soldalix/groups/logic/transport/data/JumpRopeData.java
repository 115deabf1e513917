/*
 * Holds one jump rope record: its date, jump count, calorie, number, speed and last flag.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class JumpRopeData {
    public String createDate;
    public int jumpCount;
    public int calorie;
    public byte number;
    public int speed;
    public boolean isLast;
}
