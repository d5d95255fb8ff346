/*
 * Parses a relative amount such as "5 hours" into a two-element list of the integer amount and its
 * Calendar field constant, throwing IllegalArgumentException for any other shape.
 */
package com.ericsson.cms.criteria;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PredicateRightValueUtils {

    private final static String SPACE = " ";
    private final static String HOURS = "hours";
    private final static String MINUTES = "minutes";
    private final static String SECONDS = "seconds";

    public static List<Integer> splitTextAndTimeUnit(String value){
        // Splitting on one space means "5  hours" gives three tokens and fails the length check
        // below.
        String[] values = value.trim().split(SPACE);
        boolean invalidAmount = false;
        try {
            // Parsed here only to validate; empty input leaves [""], which fails.
            Integer.parseInt(values[0]);
        } catch (NumberFormatException e) {
            invalidAmount = true;
        }
        if(values.length != 2 || invalidAmount) {
            throw new IllegalArgumentException("Invalid value [" + value + "], it should be in the \"number (hours|minutes|seconds)\" format, containing a space in the middle.");
        }

        // Matching ignores case, so "5 Minutes" returns [5, Calendar.MINUTE].
        switch (values[1].toLowerCase()) {
            case HOURS:
                return Arrays.asList(Integer.parseInt(values[0]), Calendar.HOUR);
            case MINUTES:
                return Arrays.asList(Integer.parseInt(values[0]), Calendar.MINUTE);
            case SECONDS:
                return Arrays.asList(Integer.parseInt(values[0]), Calendar.SECOND);
            default:
                throw new IllegalArgumentException("Invalid value [" + value + "], it should be in the \"number (hours|minutes|seconds)\" format, containing a space in the middle.");
        }
    }
}
