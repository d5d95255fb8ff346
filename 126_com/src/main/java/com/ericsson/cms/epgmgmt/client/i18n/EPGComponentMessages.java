/*
 * Supplies localized validation and status messages through GWT's Messages mechanism; GWT.create
 * yields a class whose methods return the text stored under each method's name for the current
 * locale, with any arguments formatted into that text.
 */
package com.ericsson.cms.epgmgmt.client.i18n;

import com.google.gwt.i18n.client.Messages;

public interface EPGComponentMessages extends Messages {
    String failedLoadingHeadends();

    String requiredField();

    String pressEsc();

    String invalidEmail();

    String invalidMobileNumber();

    String providerSuccess();

    String providerUpdatedSuccess();

    String invalidFrequencyNumber();

    String invalidFrequencyMaxNumber();

    String providerDeletedSuccess();

    String invalidPortNumber();

    String requiredFileName();

    String defaultFrequency();

    String requiredFolderName();

    String deleteConfirmation();

    String propertiesUpdatedSuccessfully();

    /**
     * Each int argument fills the {0} placeholder of its message, so a limit of 50 appears as 50
     * in the length error text.
     */
    String invalidProviderNameLength(int propertyMaxCount);

    String invalidContactLength(int propertyMaxCount);

    String invalidEmailLength(int propertyMaxCount);

    String invalidFrequencyLength(int propertyMaxCount);

    String invalidIpAddressLength(int propertyMaxCount);

    String invalidPortLength(int propertyMaxCount);

    String invalidFolderLength(int propertyMaxCount);

    String invalidFileLength(int propertyMaxCount);

    String invalidUsername(int propertyMaxCount);

    String invalidPassword(int propertyMaxCount);

}
