/*
 * Declares localized message templates for site-partner validation and loading errors. GWT's
 * Messages mechanism supplies the implementation and inserts each argument, such as a length limit
 * or a property name, into that locale's pattern.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.i18n.client.Messages;

public interface SitePartnerMessages extends Messages{
    String errorLongProviderId(int maxKey);
    
    /**
     * The offending character is passed as a char, so the pattern shows that single character.
     */
    String errorProviderIdRestrictedChar(char key);
    
    String errorLongLookupKey(int maxKey);
    
    String errorLongFirstName(int maxKey);
    
    String errorLongLastName(int maxKey);
    
    String errorLongEmail(int maxKey);
    
    String errorLongPropertyName(String propName, int maxKey);
    
    String errorLongPropertyValue( String propName, int maxKey);
    
    String errorUnableGetPartnerInfoForSite();
    
    String failedInitializeScheduleTabInitData();
    
    String failedGetSchedulesCalendar();
    
    String errReason(String reason);
}
