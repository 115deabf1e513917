/*
 * A fee entry with a name, a time, an end time and an integer money amount, which converts itself
 * to and from JSON with the shared Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class FeeItem {
    private String name;
    private String time;
    private Integer money;
    private String endTime;

    public void setMoney(Integer money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    /**
     * Serializes with FeeItem.class as the declared type, so only fields known to FeeItem are
     * written even for a subclass instance. Errors print a stack trace and give null.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this, FeeItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static FeeItem fromJson(String value) {
        try {
            return JsonUtils.getGson().fromJson(value, FeeItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getMoney() {
        return money;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
