package com.ericsson.service;

import com.ericsson.ejb.License;

import java.util.List;

/**
 * The licence calls of the auto-association message handlers.
 */
public interface ICMLicenseProxyService {

	License associateTitle(Long licenseId, Long titleId) throws ContractManagerValidationException;

	List<Long> getActiveLicenses(List<Long> licenseIds);
}
