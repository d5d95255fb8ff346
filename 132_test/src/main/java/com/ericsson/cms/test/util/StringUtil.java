package com.ericsson.cms.test.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Text helpers of the test harness. */
public final class StringUtil {

    private StringUtil() {
    }

    /** The number the text holds, or the default when the text is missing or no number. */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The stack trace of the throwable as printed. */
    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
