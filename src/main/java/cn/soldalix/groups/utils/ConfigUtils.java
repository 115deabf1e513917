package cn.soldalix.groups.utils;

import java.util.NoSuchElementException;

/**
 * Comparisons of configured values (ConfigChecker) and a value that may be missing
 * (OptionalValue, for Rx chains that cannot carry null).
 */
public class ConfigUtils {

    /** Null-safe comparisons; values of different types compare by their text. */
    public static class ConfigChecker {

        public static boolean isEqual(Object a, Object b) {
            if (a == b) {
                return true;
            }
            if (a == null || b == null) {
                return false;
            }
            return a.equals(b) || a.toString().equals(b.toString());
        }

        public static boolean isSame(Object a, Object b) {
            return isEqual(a, b);
        }

        public static boolean isSameValue(Object a, Object b) {
            return isEqual(a, b);
        }

        public static boolean matches(Object a, Object b) {
            return isEqual(a, b);
        }

        /** Two user ids of one user: both set and equal. */
        public static boolean isSameUser(Object a, Object b) {
            return a != null && StringUtils.isNotEmpty(a.toString()) && isEqual(a, b);
        }
    }

    public static final class OptionalValue<T> {
        private final T value;

        private OptionalValue(T value) {
            this.value = value;
        }

        public static <T> OptionalValue<T> ofNullable(T value) {
            return new OptionalValue<T>(value);
        }

        public boolean isPresent() {
            return value != null;
        }

        public T get() {
            if (value == null) {
                throw new NoSuchElementException("No value present");
            }
            return value;
        }
    }
}
