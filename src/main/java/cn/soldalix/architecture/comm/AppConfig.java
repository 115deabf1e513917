package cn.soldalix.architecture.comm;

/**
 * The edition of this build as the message screens see it. This build is the plain school
 * edition (cn.soldalix.groups.AppConfig.version), so the brand, agent and course editions are
 * off, like the other edition switches in CommUtils.
 */
public class AppConfig {

    public static boolean isBrandEdition() {
        return false;
    }

    public static boolean isAgentEdition() {
        return false;
    }

    public static boolean isCourseEdition() {
        return false;
    }

    /**
     * Types whose operation menu is hidden in this edition: none.
     */
    public static boolean isOperationHidden(String msgType) {
        return false;
    }
}
