package cn.soldalix.architecture.comm;

/**
 * Checks on member roles and group types. Member type "1" is a group's manager (see
 * ContentQueries.Member.isManager); group types "8", "9" and "10" are official
 * (subscription) accounts, as GroupBaseInfoFragment treats them.
 */
public class Roles {

    public static boolean isManagerRole(String role) {
        return "1".equals(role);
    }

    /**
     * Managers and teachers ("2") may forward; parents ("3") and students ("4") may not.
     */
    public static boolean canForward(String role) {
        return "1".equals(role) || "2".equals(role);
    }

    /**
     * The home edition is not this build's (see AppConfig).
     */
    public static boolean isHomeEdition() {
        return false;
    }

    /**
     * This build is the school edition (cn.soldalix.groups.AppConfig.version is TO_B).
     */
    public static boolean isSchoolEdition() {
        return cn.soldalix.groups.AppConfig.version == cn.soldalix.groups.Versions.TO_B;
    }

    public static boolean isPublicAccount(String groupType) {
        return "8".equals(groupType) || "9".equals(groupType) || "10".equals(groupType);
    }
}
