package cn.soldalix.architecture.comm;

/**
 * Build switches that the message cards read.
 */
public class CommonConfig {

    /**
     * The same switch that PublishMessage reads through CommUtils.
     */
    public static boolean isMessageFlagOff() {
        return CommUtils.isMessageFlagOff();
    }
}
