/*
 * Pairs a state string with an int duration; the duration is primitive, so it reads as 0 when it
 * is never set.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class UserState {
    private String state;
    private int duration;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
