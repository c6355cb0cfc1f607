/*
 * Formats epoch-millisecond timestamps as text through two shared formatters on a singleton: a
 * detailed date-time and a year-month-day date. Zero or negative timestamps, and any exception
 * while formatting, give an empty string.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class DateFormats {
    public static final DateFormats INSTANCE = new DateFormats();
    /**
     * HH is the 24-hour clock. Both formatters fix the default locale and time zone when the class
     * loads.
     */
    private static final SimpleDateFormat detailFormatter = new SimpleDateFormat("MMM d, yyyy HH:mm:ss");
    private static final SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd");

    private DateFormats() {
    }

    public final String formatDetailDate(long date) {
        // So 0 gives an empty string rather than the 1970 epoch date.
        if (date <= 0) {
            return "";
        }
        try {
            String simple = detailFormatter.format(new Date(date));
            Intrinsics.checkExpressionValueIsNotNull(simple, "_detailFormatter.format(Date(date))");
            return simple;
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * For example, 86400000 (one day after the epoch) formats as 1970-01-02 when the default time
     * zone is UTC.
     */
    public final String formatSimpleDate(long date) {
        if (date <= 0) {
            return "";
        }
        try {
            String simple = simpleFormatter.format(new Date(date));
            Intrinsics.checkExpressionValueIsNotNull(simple, "_simpleFormatter.format(Date(date))");
            return simple;
        } catch (Throwable th) {
            return "";
        }
    }
}
