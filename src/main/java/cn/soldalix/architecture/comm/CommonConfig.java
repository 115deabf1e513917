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

    /**
     * Whether a course is subscribed by adding the user as a relation of the course group, rather
     * than by joining it as a class. Off in this build, like the edition switches in CommUtils.
     */
    public static boolean isRelationMode() {
        return false;
    }
}
