/*
 * Parses the server's UTC timestamps into Dates and formats Dates in the device's default locale
 * and time zone. parse checks the whole string against a regex before SimpleDateFormat reads the
 * seconds part. The milliseconds come from the fraction, which is added by hand.
 */
package com.belrevik.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the server's UTC times and formats dates for display. */
public final class DateUtils {
    /**
     * Group 1 is the date and time up to whole seconds. Group 2 is an optional fraction of 1 to 7
     * digits. The trailing Z is required, so offsets such as +02:00 do not match.
     */
    private static final Pattern ISO = Pattern.compile("(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)(?:\\.(\\d{1,7}))?Z");

    private DateUtils() {
    }

    public static Date now() {
        return new Date();
    }

    /** Parses yyyy-MM-dd'T'HH:mm:ss[.fraction]'Z' in UTC; the fraction is cut to milliseconds. */
    public static Date parse(String s) throws ParseException {
        // A null string ends up in the same ParseException as a malformed one, not in a
        // NullPointerException.
        Matcher m = s == null ? null : ISO.matcher(s);
        if (m == null || !m.matches()) {
            throw new ParseException("Not a UTC time: " + s, 0);
        }
        // A new format on each call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = format.parse(m.group(1));
        String fraction = m.group(2);
        if (fraction != null) {
            // Padding and then cutting to three digits turns the fraction into milliseconds. "5"
            // becomes 500, "12" becomes 120, and "1234567" becomes 123.
            fraction = (fraction + "00").substring(0, 3);
            date.setTime(date.getTime() + Integer.parseInt(fraction));
        }
        return date;
    }

    public static String formatTime(Date d) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(d);
    }

    public static String formatDate(Date d) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(d);
    }

    public static String formatDateTime(Date d) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(d);
    }

    public static boolean isToday(Date d) {
        return d != null && android.text.format.DateUtils.isToday(d.getTime());
    }

    /** A new Date cut to whole seconds, as the HTTP Last-Modified header gives it; null stays null. */
    public static Date normalize(Date d) {
        // Integer division drops the sub-second part. For example, 1234567 ms becomes 1234000 ms.
        return d == null ? null : new Date(d.getTime() / 1000 * 1000);
    }
}
