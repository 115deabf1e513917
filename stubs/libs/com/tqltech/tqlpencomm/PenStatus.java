// Stand-in for the TQL smart pen SDK (com.tqltech.tqlpencomm), which no registry serves.
package com.tqltech.tqlpencomm;

/** What the pen reports about itself. */
public class PenStatus {
    public String mPenName;
    public String mPenMac;
    public int mPenBattery;
    public int mPenMemory;
    public boolean mPenBeep;
    public long mPenTime;
}
