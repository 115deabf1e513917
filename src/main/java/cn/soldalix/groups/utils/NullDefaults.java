/*
 * Replaces a null boxed number or boolean with a default so callers can unbox or do arithmetic
 * safely; each method returns the argument when non-null, and the orDefault overloads return
 * primitives.
 */
package cn.soldalix.groups.utils;

/**
 * 处理传递null 参数到数值类型
 */
public class NullDefaults {

    public static Double doubleOrZero(Double value) {
        return value == null ? 0.0 : value;
    }

    public static Boolean booleanOrFalse(Boolean boolValue) {
        return boolValue == null ? false : boolValue;
    }

    public static Long longOrZero(Long val) {
        // The int literal 0 is widened to long in the conditional, so a null argument yields a
        // boxed 0L.
        return val == null ? 0 : val;
    }

    public static Integer integerOrZero(Integer val) {
        return firstNonNull(val, 0);
    }

    public static Float floatOrDefault(Float val, float defaultVal) {
        return (val != null) ? val : defaultVal;
    }

    public static Integer firstNonNull(Integer val, Integer defaultVal) {
        return (val != null) ? val : defaultVal;
    }

    public static float orDefault(Float val, float defaultVal) {
        return floatOrDefault(val, defaultVal);
    }

    public static int orDefault(Integer val, int defaultVal) {
        return val == null ? defaultVal : val;
    }
}
