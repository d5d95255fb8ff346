package com.ericsson.cms.sites.core.entities;

/**
 * This enum describes the possible distribution status detail.
 */
public enum DistributionStatusDetail {

	/**
	 * The ordinal is what DistributionSiteTitle.statusDetail stores as an int.
	 */
	NONE, DISTRIBUTION_LIMIT_EXCEEDED, INVALID_LICENSE, DEPENDENCY_TIMEOUT
}
