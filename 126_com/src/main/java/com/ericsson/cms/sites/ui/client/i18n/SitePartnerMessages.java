/*
 * Declares localized validation errors for site partner fields. GWT generates the implementation,
 * and each parameter, such as a maximum length or the offending character, is filled into the
 * matching message text.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.i18n.client.Messages;

/**
 * 
 * Message interface for the site partner UI.
 * 
 */
public interface SitePartnerMessages extends Messages {
    String errorLongProviderId(int maxLength);

    String errorProviderIdRestrictedChar(char restrictedChar);

    String errorLongLookupKey(int maxLength);

    String errorLongFirstName(int maxLength);

    String errorLongLastName(int maxLength);

    String errorLongEmail(int maxLength);

    String errorLongPropertyName(String propertyName, int maxLength);

    String errorLongPropertyValue(String propertyValue, int maxLength);
}
