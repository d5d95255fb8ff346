package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

/**
 * Rule used by the criteria value editors: checks and normalizes a typed value and supplies a
 * tooltip that describes the accepted format.
 */
public interface IRulesValidator {

    /**
     * Validates string representing value
     * @param value value to validate
     * @return true if valid false otherwise
     */
    public boolean validate(String value);

    /**
     * 
     * @param value value to normalize
     * @return normalized value
     */
    public String normalize(String value);

    /**
     * 
     * @return tool tip string
     */
    public String getToolTip();
}
