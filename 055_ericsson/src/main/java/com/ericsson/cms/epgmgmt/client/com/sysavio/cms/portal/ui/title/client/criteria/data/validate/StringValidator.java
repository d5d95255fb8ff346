/*
 * Accepts any string up to a maximum length of 1000 characters, unless the second constructor sets
 * another limit. normalize returns the input unchanged, and the tooltip comes from the GWT-created
 * TitleConstants.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.google.gwt.core.client.GWT;

public class StringValidator implements IRulesValidator {
    private TitleConstants myConstants = (TitleConstants)GWT.create(TitleConstants.class);
    private int maxLength = 1000;

    public StringValidator() {
        super();
    }

    /**
     * 
     * @param maxLength max string length
     */
    public StringValidator(int maxLength) {
        this.maxLength = maxLength;
    }

    public String normalize(String value) {
        return value;
    }

    public boolean validate (String value) {
        // An empty string passes whenever the limit is non-negative.
        return value.length() <= maxLength;
    }

    public String getToolTip() {
        return myConstants.validStringTitle();
    }
}
