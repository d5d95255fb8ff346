/*
 * Checks that text is a whole number within inclusive bounds. normalize trims the text, and
 * validate trims again before parsing. getToolTip builds its message from the current bounds, so
 * setMinValue and setMaxValue change both what passes and what the tooltip shows.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleMessagesWrapper;

/**
 * A whole number within [minValue, maxValue] (both ends included).
 */
public class LongValidator implements IRulesValidator {

    private final TitleMessagesWrapper messages = new TitleMessagesWrapper();

    /**
     * The defaults span the whole long range, so the no-argument validator accepts any text that
     * parses as a long.
     */
    private long minValue = Long.MIN_VALUE;

    private long maxValue = Long.MAX_VALUE;

    public LongValidator() {
    }

    public LongValidator(long minValue, long maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String normalize(String in) {
        return in == null ? null : in.trim();
    }

    public boolean validate(String in) {
        if (in == null) {
            return false;
        }
        try {
            // Trimming here lets " 7 " pass with bounds 1..10. "7.5", "abc" and
            // "99999999999999999999" (beyond the long range) throw NumberFormatException and
            // return false.
            long value = Long.parseLong(in.trim());
            return value >= minValue && value <= maxValue;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getToolTip() {
        return messages.validLong(String.valueOf(minValue), String.valueOf(maxValue));
    }

    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }
}
