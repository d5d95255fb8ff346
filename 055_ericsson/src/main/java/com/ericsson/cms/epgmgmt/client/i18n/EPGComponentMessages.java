/*
 * Declares user-facing messages for the EPG client as a GWT Messages interface, which GWT.create
 * implements from properties keyed by method name. Unlike the constants interface, methods may
 * take arguments, and these are substituted into placeholders such as {0} in the property text.
 * That text follows MessageFormat quoting rules, so a literal apostrophe in any entry must be
 * written as two apostrophes.
 */
package com.ericsson.cms.epgmgmt.client.i18n;

import com.google.gwt.i18n.client.Messages;

/**
 * EPGComponentMessages has a property file with messages.
 *
 */
public interface EPGComponentMessages extends Messages {

    String failedLoadingHeadends();
    
    String requiredField();

    String pressEsc();

    String invalidEmail();

    String invalidMobileNumber();

    String providerSuccess();

    String providerRouteStatusMessage();

    String publisherRouteStatusMessage();

    String providerUpdatedSuccess();

    String invalidFrequencyNumber();

    String invalidFrequencyMaxNumber();

    String providerDeletedSuccess();

    String invalidPortNumber();

    String requiredFileName();

    String defaultFrequency();

    String requiredProviderName();
    
    String requiredPublisherName();

    String requiredFolderName();

    String requiredIPAddress();

    String requiredPortNumber();

    String requiredUserName();

    String requiredPassword();

    // {0} is the provider name
    String deleteProviderConfirmation(String providerName);

    /**
     * A message without parameters still passes through message formatting, so braces and
     * apostrophes in its property text need the same quoting.
     */
    String propertiesUpdatedSuccessfully();

    String invalidFileCount();

    String validateWhitespaceFileName();

    String validateWhitespaceFolderName();

    String validateWhitespaceCheckFileName();

    String requiredFormatTypeName();

    String requiredRetrievalProtocolName();

    String requiredPublishProtocolName();

    // 0 is the maxlength
    String invalidProviderNameLength(int maxLength);

    /**
     * Like invalidProviderNameLength, the int argument is substituted wherever the pattern uses
     * {0}. A call passing 50 shows 50 in place of {0}.
     */
    String invalidContactLength(int maxLength);

    String invalidEmailLength(int maxLength);

    String invalidFrequencyLength(int maxLength);

    String invalidIpAddressLength(int maxLength);

    String invalidPortLength(int maxLength);

    String invalidFolderLength(int maxLength);

    String invalidFileLength(int maxLength);

    String invalidFileCheckLength(int maxLength);

    String invalidUsername(int maxLength);

    String invalidPassword(int maxLength);

    // 0 is the publisher name
    String deletePublisherConfirmation(String publisherName);
    
    /**
     * The key begins with an upper-case P, and PublisherUpdatedConfirmation does too. Their
     * properties entries must match that case.
     */
    String PublisherCreatedConfirmation();

    String PublisherUpdatedConfirmation();

    String requiredFrequency();

    String disableRuleSetError();

    String enableRuleSetError();

    String deleteRuleSetError();

    String deleteRuleSetConfirmation();

    String deleteRuleSetSuccess();

    String invalidUrl();

    String ruleGroupNameRequired();
    
    String ruleGroupValidationCriteriaFix();
    
    String ruleGroupDataModificationFix();
}
