// Stand-in for the Agora RTC SDK (io.agora.rtc): its native engine cannot load on the host.
// Network quality levels that the engine reports.
package io.agora.rtc;

public class Constants {
    public static final int QUALITY_EXCELLENT = 1;
    public static final int QUALITY_GOOD = 2;
    public static final int QUALITY_POOR = 3;
    public static final int QUALITY_BAD = 4;
}
