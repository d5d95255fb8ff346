/*
 * Checks a time of day by splitting on ":", then checking each part's length, its digits and its
 * upper limit.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleConstantsWrapper;

/**
 * A time of day: H:mm or H:mm:ss (hours 0-23, minutes and seconds 0-59).
 */
public class TimeValidator implements IRulesValidator {

    private final TitleConstantsWrapper myConstants = new TitleConstantsWrapper();

    public String normalize(String in) {
        return in == null ? null : in.trim();
    }

    public boolean validate(String in) {
        if (in == null) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "9:30:" gives three parts with an empty last
        // one and fails, instead of passing as "9:30".
        String[] parts = in.trim().split(":", -1);
        if (parts.length < 2 || parts.length > 3) {
            return false;
        }
        int[] max = { 23, 59, 59 };
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            // Hours take one or two digits, while minutes and seconds take exactly two: "9:05"
            // passes, while "9:5" and "009:05" fail.
            if (p.length() == 0 || p.length() > 2 || (i > 0 && p.length() != 2)) {
                return false;
            }
            // Only the digits 0-9 pass, so a sign as in "+9:00" fails here, before parseInt could
            // read it.
            for (char c : p.toCharArray()) {
                if (c < '0' || c > '9') {
                    return false;
                }
            }
            // max holds the upper limit per position: "24:00" fails on 24 > 23, and "12:60" fails
            // on 60 > 59.
            if (Integer.parseInt(p) > max[i]) {
                return false;
            }
        }
        return true;
    }

    public String getToolTip() {
        return myConstants.validTimeTitle();
    }
}
