/*
 * Holds study-time values and converts them to and from JSON with the shared Gson. Both helpers
 * print and swallow failures and return null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * 学习时间对象
 */
public class StudyTimer {
    /**
     * 是否勾选
     */
    private boolean check;

    /**
     * 用户时间
     */
    private int userTime;

    /**
     * 总时间
     */
    private int totalTime;

    /**
     * 自动时间
     */
    private int autoTime;

    /**
     * 当前时间
     */
    private String currentTime;

    /**
     * The times are primitive ints, so keys missing from the parsed JSON read as 0, and check
     * reads false.
     */
    public int getUserTime() {
        return userTime;
    }

    public void setUserTime(int userTime) {
        this.userTime = userTime;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }


    public int getAutoTime() {
        return autoTime;
    }

    public void setAutoTime(int autoTime) {
        this.autoTime = autoTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String toJsonString() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns null when data is null or cannot be mapped onto this class; the exception is
     * printed, not rethrown.
     */
    public static StudyTimer parseStudyTimer(String data) {
        try {
            return JsonUtils.getGson().fromJson(data, StudyTimer.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
