// Stand-in for the TQL smart pen SDK (com.tqltech.tqlpencomm), which no registry serves.
package com.tqltech.tqlpencomm;

/** One sample of the pen on coded paper: integer and fractional coordinates, force, time. */
public class Dot {
    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }

    public int Counter;
    public int SectionID;
    public int OwnerID;
    public int BookID;
    public int PageID;
    public int angle;
    public int force;
    public int x;
    public int y;
    public int fx;
    public int fy;
    public float ab_x;
    public float ab_y;
    public long timelong;
    public DotType type;

    /** The coordinate with its fraction (hundredths). */
    public static float toAbsolute(int value, int fraction) {
        return value + fraction / 100f;
    }

    @Override
    public String toString() {
        return "Dot{" + type + " book=" + BookID + " page=" + PageID + " x=" + ab_x + " y=" + ab_y + " force=" + force + "}";
    }
}
