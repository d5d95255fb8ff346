/*
 * Checks that text entered as a float has an optional leading sign, digits and at most one decimal
 * point, within a length limit. Empty text passes, and normalize returns the input unchanged.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.google.gwt.core.client.GWT;

public class FloatValidator implements IRulesValidator {
    private TitleConstants myConstants = (TitleConstants)GWT.create(TitleConstants.class);

    public String normalize(String value) {
        return value;
    }

    public boolean validate (String value) {
        char[] chars = value.toCharArray();
        int index = 0;
        boolean foundDec = false;
        boolean foundDigit = false;
        // Limit on the zero-based index, raised by one for a sign and by one for the dot. Seven
        // digits fit: "1234567" passes while "12345678" fails at index 7.
        int maxCharacters = 6;

        if (chars.length == 0) {
            return true;
        }

        if (chars[index] == '+' || chars[index] == '-') {
            ++maxCharacters;
            ++index;
        }

        for (; index < chars.length; ++index) {
            if (chars[index] == '.') {
                if (foundDec) {
                    return false;
                } else {
                    ++maxCharacters;
                    foundDec = true;
                }
            } else if (chars[index] < '0' || chars[index] > '9') {
                return false;
            } else {
                foundDigit = true;
            }

            if (index > maxCharacters) {
                return false;
            }
        }

        // Rejects text that holds only a sign or a dot, such as "-" or ".".
        return foundDigit;

    }

    public String getToolTip() {
        return myConstants.validFloatTitle();
    }

}
