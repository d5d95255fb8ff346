package com.ericsson.cms.mediafirst.util;

import org.apache.commons.lang.StringUtils;

/**
 * String checks of the MediaFirst dispatchers: empty tests on message parameters and the
 * conversion of optional numeric parameters (stream limits).
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** True for null or "". */
    public static boolean isEmpty(final String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(final String value) {
        return !isEmpty(value);
    }

    /** The trimmed value as an Integer; null when the value is blank (an absent limit). */
    public static Integer convertStringToInteger(final String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        return Integer.valueOf(value.trim());
    }
}
