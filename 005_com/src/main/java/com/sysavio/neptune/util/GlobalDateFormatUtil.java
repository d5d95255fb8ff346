package com.sysavio.neptune.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Formats and parses dates and times of the server (its default time zone) with java.time patterns; a
 * malformed value throws {@link java.time.DateTimeException} (or its DateTimeParseException).
 */
public final class GlobalDateFormatUtil {

    /** The pattern of {@link #formatDateTime(Date)}. */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private GlobalDateFormatUtil() {
    }

    /**
     * @return the date and time as "yyyy-MM-dd HH:mm:ss", null for null
     */
    public static String formatDateTime(Date date) {
        return formatDateTime(date, DATE_TIME_PATTERN);
    }

    /**
     * @return the date and time in the pattern, null for null
     */
    public static String formatDateTime(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()));
    }

    /**
     * @return the time of day in the pattern (e.g. "HH:mm:ss"), null for null
     */
    public static String formatTime(Date date, String pattern) {
        return formatDateTime(date, pattern);
    }

    /**
     * @return the date and time written in one pattern, rewritten in another
     */
    public static String changeDateTimeFormat(String dateTime, String fromPattern, String toPattern) {
        return LocalDateTime.parse(dateTime.trim(), DateTimeFormatter.ofPattern(fromPattern))
                .format(DateTimeFormatter.ofPattern(toPattern));
    }

    /**
     * @return the day the text names in the pattern
     */
    public static LocalDate parseDate(String date, String pattern) {
        return LocalDate.parse(date, DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * @return the start of the day in the server's time zone
     */
    public static Date fromLocalDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * @return the date and time in the server's time zone
     */
    public static Date fromLocalDateTime(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
