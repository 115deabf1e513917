package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class JumpRopeData {
    public String createDate;
    public String jumpCount;
    public String calorie;
    public String number;
    public String speed;
    public String isLast;
}
