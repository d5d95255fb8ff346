/*
 * Checks a provider's fields through the inherited GenericValidator checks, gathering every
 * failure into one list. It then throws a single EpgmgmtException carrying all the messages, so a
 * client sees every problem at once rather than only the first. The frequency floor is the one
 * rule defined in this class.
 */
package com.ericsson.cms.epgmgmt.validation;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * provider validator performs all the validation of epgmanager provider
 * application by inheriting {@link GenericValidator}
 * 
 */
public class ProviderValidator extends GenericValidator implements IProviderValidator {

    /**
     * Lowest accepted frequency, in the same seconds that ProviderRouteBuilder multiplies by 1000.
     */
    private static int default_frequency = 30;

    @Override
    public void validateProvider(Provider provider) throws EpgmgmtException {
        /** List to store the error messages **/
        List<String> errorMessages = new ArrayList<String>();
        // Each check appends to errorMessages instead of throwing, so the messages appear in the
        // order of these calls.
        super.validateProvidernameRequiredField(provider.getName(), errorMessages);
        super.validateEpgformatRequiredField(String.valueOf(provider.getEpgFormat().getId()), errorMessages);
        super.validateRetrievaltypeRequiredField(String.valueOf(provider.getRetrievalDetails().getId()), errorMessages);
        super.validateFoldernameRequiredField(provider.getRetrievalDetails().getFolder(), errorMessages);
        super.validateFilenameRequiredField(provider.getRetrievalDetails().getFileName(), errorMessages);
        super.validateEmailSyntax(provider.getEmail(), errorMessages);
        super.validateIPAddress(provider.getRetrievalDetails().getServerIp(), errorMessages);
        super.validateFolderPathSyntax(provider.getRetrievalDetails().getFolder(), errorMessages);
        super.validateIntegerValue(Long.toString(provider.getRetrievalDetails().getPort()), errorMessages);
        super.validateNumberValue(Long.toString(provider.getFrequency()), errorMessages);
        validateFrequency(provider.getFrequency(), errorMessages);
        // The exception is thrown only when at least one check failed; a valid provider returns
        // normally.
        if (!errorMessages.isEmpty()) {
            throw new EpgmgmtException(errorMessages);
        }

    }

    /**
     * To check the default validation of frequency
     * 
     * @param frequency
     * @param errorMessages
     * @throws EpgmgmtException
     */
    public void validateFrequency(long frequency, List<String> errorMessages) throws EpgmgmtException {
        // A frequency of 29 fails and 30 passes; the rejected value is formatted into the message
        // stored under the epgmgmt.frequency.default key.
        if (frequency < default_frequency) {
            // Format the message to be displayed
            Object[] values = new Object[] { frequency };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.frequency.default"), values));
        }
    }

}
