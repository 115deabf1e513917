/*
 * Converts between Date values, epoch milliseconds and text, and works out day, week and month
 * spans. Parsing ends in parseDate(String), which reads text of ten or more digits as milliseconds
 * and otherwise tries the FORMS list strictly, and date formatting ends in format(pattern, date);
 * most other public methods only forward to these or to formatDate, formatDateTime, formatTime and
 * formatServerTime. The day helpers build on getDayStart, dayIndex and weekStart, and the range
 * methods wrap their results in a DateRange with a title. Calendar and SimpleDateFormat use the
 * device's default time zone throughout, so results follow it.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.DateRange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd HH:mm:ss") and as the screens show them.
 * Parsing returns null for text that is empty or in no known form. The Context arguments are
 * kept for the callers' sake; the formats don't depend on it.
 */
public class DateUtils {

    public static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DISPLAY_TIME = "yyyy-MM-dd HH:mm";
    public static final String DATE = "yyyy-MM-dd";
    public static final String TIME = "HH:mm";
    /**
     * Tried in this order by parseDate(String), which only tries forms of the text's length, so
     * same-length forms compete by position: "2021/03/04" fails "yyyy-MM-dd" and then matches
     * "yyyy/MM/dd".
     */
    private static final String[] FORMS = {SERVER_TIME, DISPLAY_TIME, DATE, "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyyMMdd", "HH:mm:ss", TIME};
    /**
     * A fixed 86,400,000 ms; isExpired and dayIndex use it as is, not calendar days of 23 or 25
     * hours.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    // ---- parsing ----

    /** Parses text with the given pattern, or null. */
    public static Date parseDate(String pattern, String text) {
        // Blank text or a null pattern gives null instead of a parse exception.
        if (StringUtils.isBlank(text) || pattern == null) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing rejects impossible values, so "2021-02-30" gives null instead of rolling
        // over into March.
        df.setLenient(false);
        try {
            // Leading and trailing spaces are trimmed before parsing.
            return df.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Parses any of the known forms, or a number of milliseconds; null when none fits. */
    public static Date parseDate(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        String t = text.trim();
        // Ten or more digits are read as epoch milliseconds before any pattern is tried; eight
        // digits such as "20210304" fall through to "yyyyMMdd".
        if (t.matches("\\d{10,}")) {
            return new Date(Long.parseLong(t));
        }
        for (String form : FORMS) {
            // A form is tried when its length equals the text's; only SERVER_TIME also takes
            // longer text, cut to its 19 characters, so "2021-03-04 05:06:07.0" parses as
            // 05:06:07.
            if (form.length() == t.length() || (form.length() < t.length() && form.equals(SERVER_TIME))) {
                Date d = parseDate(form, t.length() > form.length() ? t.substring(0, form.length()) : t);
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * This and the parse methods down to toDate only forward to parseDate(String), so they accept
     * the same forms and give null in the same cases.
     */
    public static Date parseDate(Context context, String text) {
        return parseDate(text);
    }

    public static Date parse(String text) {
        return parseDate(text);
    }

    public static Date parse(Context context, String text) {
        return parseDate(text);
    }

    public static Date parseDateByContext(Context context, String text) {
        return parseDate(text);
    }

    public static Date parseDateTime(String text) {
        return parseDate(text);
    }

    public static Date parseDateTime(Context context, String text) {
        return parseDate(text);
    }

    public static Date parseTime(Context context, String text) {
        return parseDate(text);
    }

    public static Date parseServerTime(Context context, String text) {
        return parseDate(text);
    }

    public static Date parseServerDate(Context context, String text) {
        return parseDate(text);
    }

    public static Date parseDisplayDate(Context context, String text) {
        return parseDate(text);
    }

    public static Date parseDisplayTime(Context context, String text) {
        return parseDate(text);
    }

    public static Date toDate(Context context, String text) {
        return parseDate(text);
    }

    /** "HH:mm" on today's date; null when the text isn't a time. */
    public static Date parseHour(String text) {
        // Parsing "08:30" alone gives that time on 1 January 1970; only its hour and minute are
        // copied onto a calendar for now, so the result is today at 08:30:00.000.
        Date t = parseDate(TIME, text);
        if (t == null) {
            return null;
        }
        Calendar time = Calendar.getInstance();
        time.setTime(t);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Calendar parseCalendar(String pattern, String text) {
        // Null when the text doesn't fit the pattern; otherwise a calendar in the default zone set
        // to the parsed instant.
        Date d = parseDate(pattern, text);
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    /** Milliseconds of a server time, or 0 when it doesn't parse. */
    public static long toTimestamp(String text) {
        // Blank or unparseable text gives 0, the same value as the epoch itself; text of ten or
        // more digits gives that number back.
        Date d = parseDate(text);
        return d == null ? 0L : d.getTime();
    }

    public static long parseToTimestamp(Date date) {
        return date == null ? 0L : date.getTime();
    }

    // ---- formatting ----

    public static String format(String pattern, Date date) {
        // Day and month names ("EEEE", "MMMM") come in the user's language; all-digit patterns use
        // the US locale so the digits stay ASCII. The pattern must not be null, as contains is
        // called on it.
        Locale locale = pattern.contains("E") || pattern.contains("MMM") ? Locale.getDefault() : Locale.US;
        // A null date gives "" rather than an exception.
        return date == null ? "" : new SimpleDateFormat(pattern, locale).format(date);
    }

    public static String format(Date date) {
        return format(SERVER_TIME, date);
    }

    public static String format(Context context, long time) {
        return formatDateTime(time);
    }

    public static String currentTime() {
        return format(SERVER_TIME, new Date());
    }

    public static String formatDate(Date date) {
        return format(DATE, date);
    }

    public static String formatDate(long time) {
        return formatDate(new Date(time));
    }

    public static String formatDate(Context context, Date date) {
        return formatDate(date);
    }

    public static String formatDate(Context context, long time) {
        return formatDate(new Date(time));
    }

    /** The date part of a server time; text that doesn't parse is returned unchanged. */
    public static String formatDate(String text) {
        // "2021-03-04 05:06:07" gives "2021-03-04"; "soon" comes back as "soon" and null as "".
        Date d = parseDate(text);
        return d == null ? StringUtils.nullToEmpty(text) : formatDate(d);
    }

    public static String formatDateString(Context context, String text) {
        return formatDate(text);
    }

    public static String formatDateString(Context context, Date date) {
        return formatDate(date);
    }

    public static String formatYearMonthDay(Date date) {
        return formatDate(date);
    }

    public static String formatDayKey(Context context, Date date) {
        return formatDate(date);
    }

    public static String toDateString(Date date) {
        return formatDate(date);
    }

    public static String formatDateTime(Date date) {
        return format(DISPLAY_TIME, date);
    }

    public static String formatDateTime(long time) {
        return formatDateTime(new Date(time));
    }

    public static String formatDateTime(Context context, Date date) {
        return formatDateTime(date);
    }

    public static String formatDateTime(Context context, long time) {
        return formatDateTime(new Date(time));
    }

    public static String formatMillis(long time) {
        return formatDateTime(time);
    }

    public static String formatDisplay(Context context, Date date) {
        return formatDateTime(date);
    }

    public static String formatDisplayTime(Context context, Date date) {
        return formatDateTime(date);
    }

    public static String formatDisplayTime(Context context, long time) {
        return formatDateTime(time);
    }

    public static String toDisplayTimeString(Context context, long time) {
        return formatDateTime(time);
    }

    public static String formatDisplayDate(Date date) {
        return formatDate(date);
    }

    public static String formatDisplayDate(Context context, Date date) {
        return formatDate(date);
    }

    public static String formatDisplayDate(Context context, long time) {
        return formatDate(time);
    }

    public static String formatForDisplay(Context context, Date date) {
        return formatDate(date);
    }

    public static String formatTime(Date date) {
        return format(TIME, date);
    }

    public static String formatTime(long time) {
        return formatTime(new Date(time));
    }

    public static String formatTime(Context context, Date date) {
        return formatTime(date);
    }

    public static String formatTime(Context context, long time) {
        return formatTime(new Date(time));
    }

    /** The time part of a server time; text that doesn't parse is returned unchanged. */
    public static String formatTime(Context context, String text) {
        // "2021-03-04 05:06:07" gives "05:06"; unparseable text is returned as is and null as "".
        Date d = parseDate(text);
        return d == null ? StringUtils.nullToEmpty(text) : formatTime(d);
    }

    public static String formatHour(Context context, Date date) {
        return formatTime(date);
    }

    public static String formatDateHour(Context context, long time) {
        // The "00" is literal text in the pattern, so 14:37 on 4 March 2021 shows as "2021-03-04
        // 14:00".
        return format("yyyy-MM-dd HH:00", new Date(time));
    }

    public static String formatToday(Date date) {
        return formatTime(date);
    }

    public static String formatTodayTime(Context context, long time) {
        return formatTime(time);
    }

    public static String formatTodayDate(Context context, Date date) {
        return format("MM-dd", date);
    }

    public static String formatDayTime(Context context, Date date) {
        return format("MM-dd HH:mm", date);
    }

    public static String formatDateWithoutYear(Context context, Date date) {
        return format("MM-dd", date);
    }

    public static String formatDateWithYear(Context context, Date date) {
        return formatDate(date);
    }

    /** The weekday's name, e.g. "Monday". */
    public static String formatDay(Context context, Date date) {
        return format("EEEE", date);
    }

    public static String formatTitleDate(Date date) {
        return format("yyyy-MM-dd EEEE", date);
    }

    /** Time only for today, month and day for this year, else the full date. */
    public static String formatListTime(Context context, long time) {
        // Today shows "14:37"; an earlier day this year "03-04 14:37"; another year "2020-03-04
        // 14:37".
        Date d = new Date(time);
        if (isToday(d)) {
            return formatTime(d);
        }
        Calendar c = Calendar.getInstance();
        // The current year is read before setTime moves the calendar to the given date.
        int year = c.get(Calendar.YEAR);
        c.setTime(d);
        return c.get(Calendar.YEAR) == year ? format("MM-dd HH:mm", d) : formatDateTime(d);
    }

    public static String formatCreateTime(Context context, long time) {
        return formatListTime(context, time);
    }

    public static String formatRelativeDate(Context context, Date date) {
        return formatDate(date);
    }

    // server forms
    public static String formatServerTime(Date date) {
        return format(SERVER_TIME, date);
    }

    public static String formatServerTime(Context context, Date date) {
        return formatServerTime(date);
    }

    public static String formatServerTime(Context context, long time) {
        return formatServerTime(new Date(time));
    }

    public static String formatServerDate(Context context, Date date) {
        return formatDate(date);
    }

    public static String formatServerDate(Context context, long time) {
        return formatDate(time);
    }

    public static String formatForServer(Context context, Date date) {
        return formatServerTime(date);
    }

    public static String formatMsgDate(Context context, Date date) {
        return formatServerTime(date);
    }

    public static String formatFullTime(Context context, Date date) {
        return formatServerTime(date);
    }

    public static String toServerTime(Context context, Date date) {
        return formatServerTime(date);
    }

    public static String toServerTimeString(Context context, Date date) {
        return formatServerTime(date);
    }

    /** A date only, as "yyyy-MM-dd" (birthdays, return dates). */
    public static String formatRequestDate(Context context, Date date) {
        return formatDate(date);
    }

    public static String formatSubmitDate(Context context, Date date) {
        return formatDate(date);
    }

    /** The server time of a "yyyy-MM-dd" date's start, or the text unchanged. */
    public static String formatTimestamp(Context context, String date) {
        Date d = parseDate(date);
        // Any form parseDate accepts works: "2021-03-04" becomes "2021-03-04 00:00:00", and a
        // millisecond string becomes its full server time.
        return d == null ? StringUtils.nullToEmpty(date) : formatServerTime(d);
    }

    public static String formatDateRange(Context context, Date start, Date end) {
        return formatDate(start) + " ~ " + formatDate(end);
    }

    public static String formatRange(Context context, Date start, Date end) {
        return formatDateRange(context, start, end);
    }

    /** Both dates through a two-argument format resource; withoutYear leaves the year off. */
    public static String formatDateRange(Context context, Date start, Date end, boolean withoutYear, int formatRes) {
        String pattern = withoutYear ? "MM-dd" : DATE;
        // formatRes must name a string with two format arguments, which receive start and then
        // end.
        return context.getString(formatRes, format(pattern, start), format(pattern, end));
    }

    // ---- durations ----

    private static String clock(long seconds, boolean pad) {
        // Splits seconds into parts, e.g. 3725 gives h=1, m=2, s=5.
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0) {
            // From one hour on, hours lead unpadded: 3725 seconds gives "1:02:05" in either mode.
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        // Under an hour, 65 seconds gives "01:05" with pad and "1:05" without.
        return String.format(Locale.US, pad ? "%02d:%02d" : "%d:%02d", m, s);
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long millis) {
        // Negative durations show as "0:00"; milliseconds are truncated, so 1999 ms gives "0:01".
        return clock(Math.max(0, millis) / 1000, false);
    }

    /** Milliseconds as "mm:ss" (pad) or "m:ss", with hours from an hour on. */
    public static String formatDuration(long millis, boolean pad) {
        return clock(Math.max(0, millis) / 1000, pad);
    }

    public static String formatSeconds(int seconds, boolean pad) {
        return clock(Math.max(0, seconds), pad);
    }

    /** Milliseconds (as the console and classroom timers count them) as "hh:mm:ss". */
    public static String formatElapsed(long millis) {
        return formatElapsed(millis, true);
    }

    public static String formatElapsed(long millis, boolean pad) {
        long s = Math.max(0, millis) / 1000;
        // Hours are always shown, even at zero: 3725000 ms gives "01:02:05"; 100 hours or more
        // simply print more digits.
        return String.format(Locale.US, pad ? "%02d:%02d:%02d" : "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }

    // ---- days ----

    public static Date getDayStart(Date date) {
        Calendar c = Calendar.getInstance();
        // A null date means now, so the result is the start of today.
        c.setTime(date == null ? new Date() : date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** 23:59:59.999 of the date's day. */
    public static Date getDayEnd(Date date) {
        Calendar c = Calendar.getInstance();
        // Adding a calendar day to the start and subtracting 1 ms keeps the end right on days of
        // 23 or 25 hours, where adding 86,400,000 ms would not.
        c.setTime(getDayStart(date));
        c.add(Calendar.DAY_OF_MONTH, 1);
        return new Date(c.getTimeInMillis() - 1);
    }

    public static Date startOfDay(Date date) {
        return getDayStart(date);
    }

    public static Date getStartOfDay(Date date) {
        return getDayStart(date);
    }

    public static Date toDayStart(Date date) {
        return getDayStart(date);
    }

    public static Date truncateToDay(Date date) {
        return getDayStart(date);
    }

    public static Date toDateValue(Date date) {
        return getDayStart(date);
    }

    public static Date endOfDay(Date date) {
        return getDayEnd(date);
    }

    public static Date getEndOfDay(Date date) {
        return getDayEnd(date);
    }

    /** Drops seconds and milliseconds. */
    public static Date normalizeDate(Date date) {
        if (date == null) {
            return null;
        }
        // Integer division cuts the epoch value down to the minute, e.g. 125999 ms gives 120000
        // ms.
        return new Date(date.getTime() / 60000 * 60000);
    }

    public static boolean isSameDay(Date a, Date b) {
        // Both dates are moved to the start of their day in the default zone; either null gives
        // false.
        return a != null && b != null && getDayStart(a).equals(getDayStart(b));
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    /** A time (epoch milliseconds) more than a day ago. */
    public static boolean isExpired(Context context, long time) {
        // A fixed 24-hour window, not a calendar day: a time from 23:00 yesterday is not yet
        // expired at 08:00 today.
        return System.currentTimeMillis() - time > DAY;
    }

    private static int dayIndex(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Adds the zone and DST offsets in force at that date to get local milliseconds; floorDiv
        // rather than / keeps dates before 1970 on the right day, so the result numbers local
        // calendar days.
        long local = d.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return (int) Math.floorDiv(local, DAY);
    }

    /** Calendar days from start to end; 0 when either is missing. */
    public static int daysBetween(Context context, Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        // Counts midnights crossed, not 24-hour spans: 23:00 Monday to 01:00 Tuesday gives 1, and
        // an end before the start gives a negative count.
        return dayIndex(end) - dayIndex(start);
    }

    public static int daysBetween(Context context, String start, String end) {
        return daysBetween(context, parseDate(start), parseDate(end));
    }

    public static int secondsBetween(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        // A negative span gives a negative count; partial seconds are dropped.
        return (int) ((end.getTime() - start.getTime()) / 1000);
    }

    private static Date weekStart(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(getDayStart(d));
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so back is 0 for Monday, 5 for Saturday
        // and 6 for Sunday.
        int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday starts a week
        c.add(Calendar.DAY_OF_MONTH, -back);
        return c.getTime();
    }

    /** Weeks (Monday to Sunday) from start's week to end's week. */
    public static int weeksBetween(String start, String end) {
        Date s = parseDate(start), e = parseDate(end);
        if (s == null || e == null) {
            return 0;
        }
        // Both week starts are Mondays at midnight, so the day difference is a multiple of 7;
        // daysBetween doesn't use its context, so null is passed.
        return daysBetween(null, weekStart(s), weekStart(e)) / 7;
    }

    public static int monthsBetween(String start, String end) {
        Date s = parseDate(start), e = parseDate(end);
        if (s == null || e == null) {
            return 0;
        }
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        a.setTime(s);
        b.setTime(e);
        // Only year and month count, not the day: 31 January to 1 February gives 1, and 1 January
        // to 31 January gives 0.
        return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
    }

    private static DateRange range(Date start, Date end, String title) {
        DateRange r = new DateRange();
        r.setStartDate(start);
        r.setEndDate(end);
        r.setTitle(title);
        return r;
    }

    private static String dayLabel(Date d, int currentYear) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Days in currentYear drop the year ("03-04"); other years show "2020-03-04".
        return format(c.get(Calendar.YEAR) == currentYear ? "MM-dd" : DATE, d);
    }

    /** The index-th day from start. */
    public static DateRange getDayRange(Context context, String start, int index, int currentYear) {
        Calendar c = Calendar.getInstance();
        // An unparseable start gives getDayStart(null), so counting begins at today; a negative
        // index steps back.
        c.setTime(getDayStart(parseDate(start)));
        c.add(Calendar.DAY_OF_MONTH, index);
        Date day = c.getTime();
        return range(day, getDayEnd(day), dayLabel(day, currentYear));
    }

    /** The index-th week (Monday to Sunday) from start's week. */
    public static DateRange getWeekRange(Context context, String start, int index, boolean withYear) {
        Calendar c = Calendar.getInstance();
        // An unparseable start falls back to the current week; the text is parsed twice.
        c.setTime(weekStart(parseDate(start) == null ? new Date() : parseDate(start)));
        c.add(Calendar.DAY_OF_MONTH, index * 7);
        Date first = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, 6);
        // Six days after the Monday is the Sunday, widened to 23:59:59.999; a start of Wednesday
        // 2021-03-03 with index 1 gives 2021-03-08 to 2021-03-14.
        Date last = getDayEnd(c.getTime());
        String pattern = withYear ? DATE : "MM-dd";
        return range(first, last, format(pattern, first) + " ~ " + format(pattern, last));
    }

    /** The index-th month from start's month. */
    public static DateRange getMonthRange(Context context, String start, int index, int currentYear) {
        Calendar c = Calendar.getInstance();
        c.setTime(getDayStart(parseDate(start)));
        // Moving to day 1 before adding months keeps the result on a month's first day; from 31
        // January, adding a month to day 31 would land on 28 February instead.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, index);
        Date first = c.getTime();
        c.add(Calendar.MONTH, 1);
        // The first of the next month minus 1 ms is the last moment of the index-th month,
        // whatever its length.
        Date last = new Date(c.getTimeInMillis() - 1);
        // The calendar has moved on to the next month, so it is reset to first before the year is
        // read; for December the next month lies in the next year.
        c.setTime(first);
        // "MMMM" makes format use the default locale, so the month name follows the user's
        // language; the year is added only outside currentYear.
        String title = format(c.get(Calendar.YEAR) == currentYear ? "MMMM" : "MMMM yyyy", first);
        return range(first, last, title);
    }
}
