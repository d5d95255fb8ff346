/*
 * Extends the status plugin contract with a mapping from a status string to a TrackingStatus.
 */
package com.ericsson.cms.sites.monitoring.plugins.deplstatusplugin;

import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;

public interface IDeploymentStatusPlugin extends IStatusPlugin {

	public TrackingStatus mapStatus(String sStatus);

}
