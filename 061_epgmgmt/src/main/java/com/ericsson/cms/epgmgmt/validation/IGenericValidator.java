/*
 * Declares the checks used to validate Provider and Publisher input. Each one takes the value to
 * check and a shared errorMessages list, so a caller can run several checks and then decide from
 * the list whether anything failed.
 */
package com.ericsson.cms.epgmgmt.validation;

import java.util.List;

/**
 * Common validations for Provider and Publisher.
 *
 */
public  interface IGenericValidator {

    void validateIPAddress(final String ipaddress, final List<String> errorMessages);

    void validateIntegerValue(final String integerValue, final List<String> errorMessages);

    void validateProvidernameRequiredField(final String stringValue, final List<String> errorMessages);

    void validateFrequencynameRequiredField(final Long longValue, final List<String> errorMessages);

    void validateRetrievaltypeRequiredField(final String stringValue, final List<String> errorMessages);

    void validateFoldernameRequiredField(final String stringValue, final List<String> errorMessages);

    void validateEpgformatRequiredField(final String stringValue, final List<String> errorMessages);

    void validateFilenameRequiredField(final String stringValue, final List<String> errorMessages);

    void validateFolderWhiteSpace(final String stringValue, final List<String> errorMessages);

    void validateFileWhiteSpace(final String stringValue, final List<String> errorMessages);

    void validateFileCheckWhiteSpace(final String stringValue, final List<String> errorMessages);

    /**
     * Unlike the other checks it takes two inputs, the alert flag and the e-mail address, and adds
     * any messages to the same list.
     */
    void validateAlertSyntax(final boolean isAlert, final String emailAddress, final List<String> errorMessages);
}
