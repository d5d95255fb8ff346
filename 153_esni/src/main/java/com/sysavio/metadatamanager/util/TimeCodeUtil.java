package com.sysavio.metadatamanager.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time codes of the metadata: "HH:MM:SS" with an optional fraction (".mmm") or frame count
 * (":FF" or ";FF", at 30 frames a second).
 */
public final class TimeCodeUtil {

    private static final int FRAMES_PER_SECOND = 30;
    private static final Pattern TIME_CODE =
        Pattern.compile("(\\d{1,2}):([0-5]\\d):([0-5]\\d)(?:\\.(\\d{1,3})|[:;](\\d{1,2}))?");

    private static final TimeCodeUtil INSTANCE = new TimeCodeUtil();

    private TimeCodeUtil() {
    }

    public static TimeCodeUtil getInstance() {
        return INSTANCE;
    }

    /** Whether the text is a time code. */
    public boolean isTimeCode(String value) {
        return value != null && TIME_CODE.matcher(value.trim()).matches();
    }

    /** The time code in seconds, e.g. 00:01:30:15 gives 90.5. */
    public float toSeconds(String value) {
        Matcher m = value == null ? null : TIME_CODE.matcher(value.trim());
        if (m == null || !m.matches()) {
            throw new IllegalArgumentException("Not a time code: " + value);
        }
        float seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
            + Integer.parseInt(m.group(3));
        if (m.group(4) != null) {
            seconds += Float.parseFloat("0." + m.group(4));
        } else if (m.group(5) != null) {
            seconds += Integer.parseInt(m.group(5)) / (float) FRAMES_PER_SECOND;
        }
        return seconds;
    }
}
