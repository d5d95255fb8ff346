package com.ericsson.extended_interface;

import com.ericsson.extended_interface.impl.RulesLicenseWrapper;

/**
 * Gives the rules engine the license of a title, for a site or without one.
 */
public interface IRulesLicensingProvider {

	RulesLicenseWrapper getLicense(long titleId, long siteId);

	RulesLicenseWrapper getLicense(long titleId);
}
