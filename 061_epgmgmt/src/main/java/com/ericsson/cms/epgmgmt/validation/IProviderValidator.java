/*
 * Declares the one check a provider must pass, together with its endpoint type details, on either
 * create or update.
 */
package com.ericsson.cms.epgmgmt.validation;

import com.ericsson.cms.epgmgmt.entity.EndpointDetails;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;

public interface IProviderValidator {
	public void validateProvider(Provider provider, EndpointDetails ed, boolean isUpdate) throws EpgmgmtException; 
}
