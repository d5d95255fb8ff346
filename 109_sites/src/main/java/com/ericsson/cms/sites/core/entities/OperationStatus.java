package com.ericsson.cms.sites.core.entities;

/**
 * Whether a site can take distributions now, as worked out from the status of its monitored
 * resources (see SiteCachable): OFFLINE as soon as one monitored resource is offline.
 */
public enum OperationStatus {
	ONLINE,
	OFFLINE
}
