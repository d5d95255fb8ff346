package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.Site;

/**
 * Exception class indicating that the site is inactive
 * 
 */
public class InactiveSiteException extends SiteManagementException {

    /**
     * parameter for serialization purposes.
     */
    private static final long serialVersionUID = -1015889501616188719L;

    /**
     * Site for which the access is attempted, but is not active
     */
    private Site site;

    /**
     * Instantiate new Exception
     * 
     * @param site
     *            Site for which the access is attempted
     */
    public InactiveSiteException(Site site) {
        // No message is passed to the superclass; getMessage below builds the text from the site
        // instead.
        super();
        // The site may be null; getMessage then prints "[null]".
        this.site = site;
    }

    /**
     * Returns instance of site
     * 
     * @return site instance for which exception is thrown
     */
    public Site getSite() {
        // Lets handlers find which site was inactive without parsing the message.
        return site;
    }

    /**
     * Returns the error message describing this exception
     * 
     * @return the error message describing this exception
     */
    @Override
    public String getMessage() {
        // Overrides any superclass message, so the text always follows this fixed form.
        return "Site: [" + site + "] is not active.";
    }

}
