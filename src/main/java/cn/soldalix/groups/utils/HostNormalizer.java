package cn.soldalix.groups.utils;

import java.util.Locale;

/**
 * Host names compared without case and a leading "www.".
 */
public class HostNormalizer {

    /** Lower case, without "www." and a trailing dot; null stays null. */
    public static String normalize(String host) {
        if (host == null) {
            return null;
        }
        String h = host.trim().toLowerCase(Locale.US);
        if (h.endsWith(".")) {
            h = h.substring(0, h.length() - 1);
        }
        return h.startsWith("www.") ? h.substring(4) : h;
    }

    /** The registered domain: the last two labels, e.g. "a.b.example.com" gives "example.com". */
    public static String getDomain(String host) {
        String h = normalize(host);
        if (h == null || h.matches("[0-9.]+")) {
            return h;
        }
        String[] parts = h.split("\\.");
        return parts.length <= 2 ? h : parts[parts.length - 2] + "." + parts[parts.length - 1];
    }

    public static boolean isSameDomain(String a, String b) {
        String da = getDomain(a), db = getDomain(b);
        return da != null && da.equals(db);
    }
}
