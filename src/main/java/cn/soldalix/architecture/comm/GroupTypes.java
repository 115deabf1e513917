package cn.soldalix.architecture.comm;

import cn.soldalix.groups.logic.UserPreferences;

/**
 * Checks on group and member types for the group's message page.
 */
public class GroupTypes {

    /**
     * Style 0 is the classic page; the other styles show the new grid of apps.
     */
    public static boolean isNewStyle() {
        return UserPreferences.getStyle() != 0;
    }

    /**
     * The message types that a group of this type lists: in the new style the apps' messages are
     * reached through the grid of apps, so only the allowed codes; the classic page lists all (null).
     */
    public static String[] getMessageTypes(String groupType) {
        return isNewStyle() ? CommUtils.getAllowedCodes(groupType) : null;
    }

    /**
     * Member type "4" is a student (the identity codes: "3" parent, "4" student).
     */
    public static boolean isStudentType(String memberType) {
        return "4".equals(memberType);
    }

    public static boolean isSchoolType(String groupType) {
        return CommUtils.isSchoolType(groupType);
    }

    /**
     * Columns show in classes and in groups marked "1".
     */
    public static boolean canShowColumn(String groupType, String groupMark) {
        return CommUtils.isClassType(groupType) || "1".equals(groupMark);
    }
}
