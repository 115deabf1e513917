/*
 * Holds one punch history entry with string flags, a date and a time, and integer totals; percen
 * and isRemedy are public while the rest are private.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 打卡历史
 */
public class PunchRecord {
    /**
     * 显示标识
     */
    private String isShow;
    /**
     * 打卡类型
     */
    private String havePunch;
    public String percen;
    //是否可以补卡
    public Integer isRemedy;
    private String stime;

    public String getHavePunch() {
        return havePunch;
    }

    public String getIsShow() {
        return isShow;
    }

    public String getSdate() {
        return sdate;
    }

    public String getStime() {
        return stime;
    }

    public void setHavePunch(String havePunch) {
        this.havePunch = havePunch;
    }

    /**
     * Declared after the methods, but a Java field is visible throughout its class, so getSdate
     * above reads this field.
     */
    private String sdate;
    private Integer total;
    private Integer count;

}
