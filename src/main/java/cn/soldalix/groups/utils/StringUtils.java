/*
 * Static text helpers that tolerate null input. The emptiness tests build on each other: isEmpty,
 * then isBlank, then isEmptyText, isValid and isValidId. Most equality names forward to equals,
 * and most default helpers forward to nullToEmpty, so changing one implementation changes every
 * alias. The form checks share three precompiled patterns, which are the only state the class
 * holds, so the methods can be called in any order and from any thread.
 */
package cn.soldalix.groups.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Null-safe string tests and conversions used by the screens.
 */
public class StringUtils {

    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Six two-digit hex pairs separated by ':' or '-'. Each separator is matched on its own, so a
     * mixed form such as "AA:bb-CC:dd:EE:ff" also matches.
     */
    private static final Pattern MAC = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}$");
    /**
     * An optional sign, an integer part, then an optional fraction with at least one digit. "-3.5"
     * and "+7" match; ".5", "5." and "1e3" don't.
     */
    private static final Pattern NUMBER = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");

    // ---- emptiness ----

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** True for null, "" and text of spaces only. */
    public static boolean isBlank(CharSequence s) {
        // trim removes every character up to U+0020, so tabs and newlines also count as blank; a
        // no-break space (U+00A0) does not.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** Empty, blank, or the text "null" that a server sends for a missing value. */
    public static boolean isEmptyText(CharSequence s) {
        // isBlank runs first, so s is known to be non-null before toString; " NULL " also counts
        // as empty text.
        return isBlank(s) || "null".equalsIgnoreCase(s.toString().trim());
    }

    /** A usable value: not blank and not "null". */
    public static boolean isValid(CharSequence s) {
        return !isEmptyText(s);
    }

    /** An id that names something: not blank, not "null", not "0" and not negative. */
    public static boolean isValidId(Object id) {
        if (id == null) {
            return false;
        }
        // Any object is tested through its toString, so a Long 0 gives "0" and is refused, and -1
        // gives "-1" and is refused.
        String s = id.toString().trim();
        // After trimming, only the exact text "0" and text starting with '-' are refused, so " 42
        // " passes.
        return isValid(s) && !"0".equals(s) && !s.startsWith("-");
    }

    public static boolean isAllNotEmpty(CharSequence... values) {
        // A null array fails, but an empty array (no arguments) passes because the loop never
        // runs.
        if (values == null) {
            return false;
        }
        for (CharSequence v : values) {
            // Only null or "" fails here; "   " passes because isEmpty is used, not isBlank.
            if (isEmpty(v)) {
                return false;
            }
        }
        return true;
    }

    public static boolean allNotEmpty(CharSequence... values) {
        return isAllNotEmpty(values);
    }

    public static boolean areNotEmpty(CharSequence... values) {
        return isAllNotEmpty(values);
    }

    // ---- comparison ----

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(CharSequence a, CharSequence b) {
        // The identity check also covers two nulls, which are equal.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Content is compared through toString, so a StringBuilder and a String holding the same
        // characters are equal.
        return a.toString().equals(b.toString());
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // null equals only null; otherwise String.equalsIgnoreCase handles a null b by returning
        // false.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * From here through isParentMatch, each name forwards to equals unchanged and keeps its rule
     * that two nulls are equal.
     */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean areEqual(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isEquals(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean equalsNullSafe(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean equalsText(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean equalsTo(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isEqualText(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isTextEqual(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isSame(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isSameString(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isSameText(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isSameValue(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isValueEqual(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean valueEquals(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean matches(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isSelected(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isParentMatch(CharSequence parentId, CharSequence id) {
        return equals(parentId, id);
    }

    /** Two ids name the same one: both set and equal. */
    public static boolean isSameId(CharSequence a, CharSequence b) {
        // a must be non-empty, so two nulls or two "" are not the same id, unlike under equals.
        return isNotEmpty(a) && equals(a, b);
    }

    public static boolean isSameUser(CharSequence a, CharSequence b) {
        return isSameId(a, b);
    }

    public static boolean isSelf(CharSequence a, CharSequence b) {
        return isSameId(a, b);
    }

    public static boolean isSameIdPair(CharSequence a, CharSequence b) {
        return isSameId(a, b);
    }

    /** Like isSameId, ignoring spaces around the ids. */
    public static boolean isSameIdLoose(CharSequence a, CharSequence b) {
        // Both sides are trimmed before the isSameId check, so " 7" and "7 " name the same id, and
        // "" still names none.
        return a != null && b != null && isSameId(a.toString().trim(), b.toString().trim());
    }

    /** Two URLs equal once a query string is left off. */
    public static boolean isSameUrl(String a, String b) {
        // Two nulls are the same URL; one null is not.
        if (a == null || b == null) {
            return a == b;
        }
        return stripQuery(a).equals(stripQuery(b));
    }

    private static String stripQuery(String url) {
        int i = url.indexOf('?');
        return i < 0 ? url : url.substring(0, i);
    }

    /** True when list, a text of tokens split by commas, holds token. */
    public static boolean containsToken(String token, String list) {
        if (isEmpty(token) || isEmpty(list)) {
            return false;
        }
        // Each list entry is trimmed but the token is not: "a, b" holds "b", and a token " b"
        // never matches.
        for (String t : list.split(",")) {
            if (token.equals(t.trim())) {
                return true;
            }
        }
        return false;
    }

    // ---- defaults ----

    public static String nullToEmpty(Object s) {
        // Non-String objects go through toString, e.g. Integer 5 gives "5".
        return s == null ? "" : s.toString();
    }

    public static String emptyIfNull(Object s) {
        return nullToEmpty(s);
    }

    public static String orEmpty(Object s) {
        return nullToEmpty(s);
    }

    public static String getOrEmpty(Object s) {
        return nullToEmpty(s);
    }

    public static String valueOrEmpty(Object s) {
        return nullToEmpty(s);
    }

    public static String nonNull(Object s) {
        return nullToEmpty(s);
    }

    public static String nonNullText(Object s) {
        return nullToEmpty(s);
    }

    public static String safe(Object s) {
        return nullToEmpty(s);
    }

    public static String safeString(Object s) {
        return nullToEmpty(s);
    }

    public static String safeText(Object s) {
        return nullToEmpty(s);
    }

    public static String toSafeString(Object s) {
        return nullToEmpty(s);
    }

    public static String toDisplayText(Object s) {
        return nullToEmpty(s);
    }

    public static String formatName(Object s) {
        return nullToEmpty(s);
    }

    public static String formatValue(Object s) {
        return nullToEmpty(s);
    }

    public static String trimText(Object s) {
        // null gives "" before trimming, so the result is never null.
        return nullToEmpty(s).trim();
    }

    public static String trimOrEmpty(Object s) {
        return trimText(s);
    }

    public static String normalize(Object s) {
        return trimText(s);
    }

    public static String defaultIfEmpty(String s, String def) {
        // Only null and "" are replaced; "  " is returned as it is.
        return isEmpty(s) ? def : s;
    }

    public static String valueOrDefault(String s, String def) {
        return defaultIfEmpty(s, def);
    }

    /** A missing group type counts as a class group ("1"). */
    public static String normalizeGroupType(String type) {
        // " 2 " gives "2"; null, "" and "  " give "1".
        return isBlank(type) ? "1" : type.trim();
    }

    // ---- joining ----

    /** Joins the parts with nothing between them; a null part counts as "". */
    public static String concat(Object... parts) {
        // A null array gives ""; concat(null, "a", 3) gives "a3".
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object p : parts) {
                sb.append(nullToEmpty(p));
            }
        }
        return sb.toString();
    }

    public static String join(Object... parts) {
        return concat(parts);
    }

    /** Joins the non-empty parts with a space. */
    public static String joinNonEmpty(String... parts) {
        StringBuilder sb = new StringBuilder();
        // null and "" parts are skipped but blank ones are kept: ("a", null, "", "b") gives "a b".
        for (String p : parts) {
            if (isNotEmpty(p)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(p);
            }
        }
        return sb.toString();
    }

    // ---- checks of form ----

    public static boolean isNumeric(CharSequence s) {
        // The text is trimmed before matching, so " 12 " is numeric.
        return s != null && NUMBER.matcher(s.toString().trim()).matches();
    }

    public static boolean isNumber(CharSequence s) {
        return isNumeric(s);
    }

    public static boolean isValidIp(CharSequence s) {
        return s != null && IP.matcher(s.toString().trim()).matches();
    }

    public static boolean isValidMac(CharSequence s) {
        return s != null && MAC.matcher(s.toString().trim()).matches();
    }

    public static boolean isHttpUrl(String s) {
        if (s == null) {
            return false;
        }
        String l = s.trim().toLowerCase(Locale.US);
        return l.startsWith("http://") || l.startsWith("https://");
    }

    public static boolean isValidUrl(String s) {
        return isHttpUrl(s) && s.trim().length() > "https://".length() - 1 && !s.trim().contains(" ");
    }

    /** A file path or file/content URI on this device, not a web address. */
    public static boolean isLocalPath(String s) {
        if (isEmpty(s)) {
            return false;
        }
        // The prefixes are tested on the raw text, without trimming, so a leading space fails.
        return s.startsWith("/") || s.startsWith("file:") || s.startsWith("content:");
    }

    /** A URL of the app's own QR codes: a web address with a query holding the app's keys. */
    public static boolean isAppQrCodeUrl(String s) {
        // The key names are searched anywhere in the URL, not only after the '?'.
        return isHttpUrl(s) && s.contains("?")
                && (s.contains("action=") || s.contains("loginType=") || s.contains("appType="));
    }

    /** Text in the server's date form, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    public static boolean isDateString(String s) {
        if (isBlank(s)) {
            return false;
        }
        // The forms are tried longest first, and the first one that parses wins.
        String[] forms = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String f : forms) {
            // SimpleDateFormat keeps state while parsing, so a new one is made for each try
            // instead of being shared.
            SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
            // Non-lenient parsing rejects out-of-range fields such as month 13 or hour 25.
            df.setLenient(false);
            try {
                df.parse(s.trim());
                return true;
            } catch (ParseException ignored) {
            }
        }
        return false;
    }

    // ---- conversions ----

    /** Replaces each character outside printable ASCII by '_', for HTTP header values. */
    public static String toAsciiSafe(String s) {
        // Unlike most helpers here, null stays null instead of becoming "".
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only 0x20 to 0x7E are kept; tab, newline, DEL and any non-ASCII UTF-16 unit become
            // '_'. "Café" gives "Caf_", and an emoji stored as a surrogate pair gives "__".
            sb.append(c >= 0x20 && c < 0x7f ? c : '_');
        }
        return sb.toString();
    }

    /** Replaces the characters a file name can't hold by '_'. */
    public static String toFileName(String s) {
        // Backslash, slash, colon, '*', '?', '"', '<', '>', '|' and any whitespace become '_': "a
        // b:c" gives "a_b_c", and null gives "".
        return nullToEmpty(s).replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }
}
