/*
 * Tells whether a code string is one of 34 fixed four-digit strings by testing equals against each
 * literal in turn. Because equals is called on the literal, a null code returns false instead of
 * throwing. Matching is exact, so text with spaces such as " 1001" does not match.
 */
package cn.soldalix.groups.utils;

public class CodeUtils {
    public static boolean isSpecialCode(String code) {
        if ("1335".equals(code)
                || "1016".equals(code)
                || "1248".equals(code)
                || "1327".equals(code)
                || "1352".equals(code)
                || "1006".equals(code)
                || "1001".equals(code)
                || "1235".equals(code)
                || "1011".equals(code)
                || "1002".equals(code)
                || "1255".equals(code)
                || "1347".equals(code)
                || "1447".equals(code)
                || "1068".equals(code)
                || "1339".equals(code)
                || "1050".equals(code)
                || "1042".equals(code)
                || "1007".equals(code)
                || "1005".equals(code)
                || "1150".equals(code)
                || "1353".equals(code)
                || "1281".equals(code)
                || "1142".equals(code)
                || "1304".equals(code)
                || "1345".equals(code)
                || "1168".equals(code)
                || "1170".equals(code)
                || "1354".equals(code)
                || "1355".equals(code)
                || "1356".equals(code)
                || "1358".equals(code)
                || "1359".equals(code)
                || "1357".equals(code)
                || "1360".equals(code)) {
            return true;
        }
        return false;
    }
}
