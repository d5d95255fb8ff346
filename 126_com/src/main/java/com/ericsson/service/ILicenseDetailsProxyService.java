package com.ericsson.service;

import com.ericsson.ejb.LicenseDetails;

/**
 * The licence-detail call of the asset-enhancement activity inquiry.
 */
public interface ILicenseDetailsProxyService {

	LicenseDetails findAEDetailsForTitle(String provider, Long titleId, String deliveryLocation, String platform,
			String device) throws ContractManagerValidationException;
}
