package com.sysavio.metadatamanager.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Dates as metadata holds them: a day ("2021-03-05") or a day and time of day
 * ("2021-03-05T10:15:30", with optional fractions of a second and an optional zone offset such as
 * "Z" or "+01:00"; a space may stand for the "T"). Values without a zone are in the server's zone.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * @return true for a value with a time of day, false for a day only
     * @throws DateParseException for a value in neither form
     */
    public static boolean validateCommonDate(String value) throws DateParseException {
        convertDate(value);
        return value.trim().length() > 10;
    }

    public static Date convertDate(String value) throws DateParseException {
        if (value == null) {
            throw new DateParseException("No date value");
        }
        String text = value.trim();
        try {
            if (text.length() == 10) {
                return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
            }
            String iso = text.replace(' ', 'T');
            try {
                return Date.from(OffsetDateTime.parse(iso).toInstant());
            } catch (DateTimeParseException noOffset) {
                return Date.from(LocalDateTime.parse(iso, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                    .atZone(ZoneId.systemDefault()).toInstant());
            }
        } catch (DateTimeParseException e) {
            throw new DateParseException("Invalid date " + text);
        }
    }
}
