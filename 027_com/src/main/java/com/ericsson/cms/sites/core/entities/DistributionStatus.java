/*
 * Status values held by DistributionSiteTitle and used by ISiteManager's status methods.
 */
package com.ericsson.cms.sites.core.entities;

public enum DistributionStatus {
    TARGETED, READY_FOR_DISTRIBUTION, IN_PROGRESS, DISTRIBUTED, FAILED, WAITING_FOR_DEPENDENCY
}
