package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.mediafirst.entity.IngestStatusesPaginatedResponse;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Static helpers for logging, sleeping, UTC formatting and workflow parameter checks.
 */
public class MediaFirstUtil {

    /** The dateformat. */
    static final String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private MediaFirstUtil() {
    };

    public static void display(final Logger logger,
            final IngestStatusesPaginatedResponse statusesPaginatedResponse) {
        logger.debug("response token:" + statusesPaginatedResponse.getSkipToken());
        logger.debug("response title size:"
                + statusesPaginatedResponse.getTitles().size());

    }

    /**
     * Sleep with no checked exception.
     *
     * @param seconds
     *            the sleep seconds
     */
    public static void sleepWithNoCheckedException(final int seconds) {
        try {
            // An interrupt ends the sleep early; the flag is restored so callers can still see it.
            TimeUnit.SECONDS.sleep(seconds);
        } catch (final InterruptedException e) {
            // Restore the interrupted status
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Formats epoch millis in UTC, e.g. 0 gives "1970-01-01T00:00:00Z".
     */
    public static String convetToUtcStr(final long msSince1970) {
        final Date date = new Date(msSince1970);
        // A new SimpleDateFormat per call, since the class is not thread-safe.
        final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Method to validate if parameter from work flow is valid; throws a
     * RuntimeException when it is missing or holds only delimiters.
     *
     * @param message
     *            workflow message.
     * @param paramName
     *            parameter name.
     * @param delimiter
     *            delimiter removed from the value before the check.
     */
    public static void validateHasActualValue(final WorkflowMessage message, final String paramName,
            final String delimiter) {
        final String paramValue = Util.getStringValueTrimmed(message, paramName);
        if (paramValue == null) {
            throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
        }
        final String removedDelimiterValue = StringUtils.remove(paramValue, delimiter);
        // A value made only of delimiters and whitespace, e.g. ";;" with ";", counts as missing.
        if (StringUtils.isEmpty(removedDelimiterValue.trim())) {
            throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
        }
    }
}
