package com.ericsson.cms.epgmgmt.validation;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;

/**
 * Interface for Provider validation for different fields supplied by clients.
 * 
 */
public interface IProviderValidator {

    /**
     * Validate the provider
     * 
     * @param provider
     * @throws EpgmgmtException
     */
    public void validateProvider(Provider provider) throws EpgmgmtException;

}
