/*
 * Extends the status plugin contract with mapStatus, which turns a status string into a
 * DistributionStatus.
 */
package com.ericsson.cms.sites.monitoring.plugins.diststatusplugin;

import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;

public interface IDistributionStatusPlugin extends IStatusPlugin {

	public DistributionStatus mapStatus(String sStatus);

}
