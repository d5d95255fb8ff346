package com.ericsson.cms.epgmgmt.server.utils;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class TimezoneUtil {

    private static final String TIME_DIVISION_SEPARATOR = ":";

    public static final String DEFALUT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared instance serves all callers.
     */
    private static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(DEFALUT_DATE_FORMAT);

    private TimezoneUtil() {

    }

    /**
     * Convert date/time information from one time zone to another.
     * <p>
     * if the source timezone is equal to the target timezone, the source
     * date/time will be return.
     * 
     * @param sourceDateTime
     *            Source date/time in the format yyyy-MM-dd HH:mm:ss.
     * @param sourceTimezone
     *            Source time zone ID.
     * @param targetTimeZone
     *            Target time zone ID.
     * @return A converted date/time in the format yyyy-MM-dd HH:mm:ss.
     * @throws IllegalArgumentException
     *             If one of the parameters is null/blank.
     */
    public static String timezoneConvert(String sourceDateTime, String sourceTimezone, String targetTimeZone) {
        if (StringUtils.isBlank(sourceDateTime) || StringUtils.isBlank(sourceTimezone) || StringUtils.isBlank(targetTimeZone)) {
            throw new IllegalArgumentException("All the parameters should not be blank for timezone conversion.");
        }

        // Equal zone IDs return the input unparsed, so its format is not checked in that case.
        if (sourceTimezone.equals(targetTimeZone)) {
            return sourceDateTime;
        }

        LocalDateTime sourceDate = LocalDateTime.parse(sourceDateTime, dateTimeFormatter);

        // TimeZone.getTimeZone returns GMT for an unrecognised ID, so a misspelt zone converts as
        // GMT instead of failing.
        ZonedDateTime sourceZoneTime = ZonedDateTime.of(sourceDate, TimeZone.getTimeZone(sourceTimezone).toZoneId());

        ZonedDateTime targetZone = sourceZoneTime.withZoneSameInstant(TimeZone.getTimeZone(targetTimeZone).toZoneId());

        return targetZone.format(dateTimeFormatter);

    }

    public static String timezoneConvertForTimeOnly(LocalDateTime now, String sourceTime, String sourceTimezone,
                    String targetTimeZone) {
        if (StringUtils.isBlank(sourceTime) || StringUtils.isBlank(sourceTimezone) || StringUtils.isBlank(targetTimeZone)) {
            throw new IllegalArgumentException("All the parameters should not be blank for timezone conversion.");
        }

        if (sourceTimezone.equals(targetTimeZone)) {
            return sourceTime;
        }

        // sourceTime must be "HH:mm". Without a colon, hourMinutes[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] hourMinutes = sourceTime.split(TIME_DIVISION_SEPARATOR);

        // The date of now fixes which offset applies, so daylight saving is honoured. For example,
        // "08:30" from UTC to Asia/Shanghai (UTC+8) gives "16:30".
        ZonedDateTime sourceZoneTime = ZonedDateTime.of(now.getYear(),
                        now.getMonthValue(),
                        now.getDayOfMonth(),
                        Integer.parseInt(hourMinutes[0]),
                        Integer.parseInt(hourMinutes[1]),
                        0,
                        0,
                        TimeZone.getTimeZone(sourceTimezone).toZoneId());

        ZonedDateTime targetZone = sourceZoneTime.withZoneSameInstant(TimeZone.getTimeZone(targetTimeZone).toZoneId());

        // both the hour and the minutes are taken from the converted time
        return String.format("%02d", targetZone.getHour()) + TIME_DIVISION_SEPARATOR
                        + String.format("%02d", targetZone.getMinute());
    }

}
