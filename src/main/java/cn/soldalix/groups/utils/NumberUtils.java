package cn.soldalix.groups.utils;

/**
 * Numbers that may be missing, read as 0.
 */
public class NumberUtils {

    public static Integer orZero(Integer n) {
        return n == null ? 0 : n;
    }

    public static Integer integerOrZero(Integer n) {
        return orZero(n);
    }

    /** The whole number in the text, or 0 when it is empty or no number. */
    public static Integer integerOrZero(String s) {
        if (StringUtils.isBlank(s)) {
            return 0;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Long longOrZero(Long n) {
        return n == null ? 0L : n;
    }
}
