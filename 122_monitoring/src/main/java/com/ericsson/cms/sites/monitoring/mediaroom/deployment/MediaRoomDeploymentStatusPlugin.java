/*
 * Runs one polling MediaRoomStatusQueryThread for each selected configuration and translates the
 * job status text it reports into TrackingStatus values. startTimers wires each thread to an
 * AxisClusterStatusQueryServiceFacade and to this plugin as its listener. It then schedules the
 * thread on a SingleTaskTimer, kept in timerMap under the configuration key. mapStatus and
 * getToBeReportedStatuses together define which statuses come out.
 */
package com.ericsson.cms.sites.monitoring.mediaroom.deployment;

import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.ericsson.cms.sites.monitoring.common.SingleTaskTimer;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.mediaroom.AbstractMediaRoomStatusPlugin;
import com.ericsson.cms.sites.monitoring.mediaroom.MediaRoomStatusQueryThread;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.ericsson.cms.sites.monitoring.plugins.deplstatusplugin.IDeploymentStatusPlugin;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.microsoft.www.tv2.server.vod.JobStatusCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MediaRoomDeploymentStatusPlugin  extends
		AbstractMediaRoomStatusPlugin<TrackingStatus> implements IDeploymentStatusPlugin {
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MediaRoomDeploymentStatusPlugin.class));
	private List<TrackingStatus> toBeReportedStatus;
	
	public MediaRoomDeploymentStatusPlugin() {
		setPluginType(StatusPluginType.DEPLOYMENT_STATUS);
	}
	
	
	@Override
	protected synchronized void startTimers(
			Map<String, IStatusPluginConfiguration> selectedConfigMap) {
		
        for (String key : selectedConfigMap.keySet()) {

            IStatusPluginConfiguration config = selectedConfigMap.get(key);

            IStatusQueryThread thread = new MediaRoomStatusQueryThread();

            thread.setId(key);
            
			// Seeds the thread's cutoff from getLastUpdateDate for this key; a null date makes the
			// first poll accept every timestamp.
			Date dateFromFile = getLastUpdateDate(key);
			thread.setLastUpdate(dateFromFile);
			
			String targetEndpoint = config.getEndpointUrl();
			// The Any code asks the service for jobs in every status.
			String filterStatus = JobStatusCode.Any.getValue();
			boolean filterByStatus = false;
			boolean includeExpiredAssets = false;

			IStatusQueryServiceFacade queryService = new AxisClusterStatusQueryServiceFacade(
					config, includeExpiredAssets, filterByStatus, filterStatus,
					targetEndpoint);

			// The plugin itself receives callStarted, statusChanged and callCompleted from each
			// thread it creates.
			thread.setListener(this);

			thread.setQueryService(queryService);

			SingleTaskTimer<IStatusQueryThread> timer = new SingleTaskTimer<IStatusQueryThread>(
					config.getPollInterval(), thread);

			timer.start();

			// Stored under the configuration key in the inherited timerMap.
			timerMap.put(key, timer);

			logger.info(String.format(
					"Started Thread: %s for configuration ID: %s%n",
					thread.getId(), key));

		}
		
	}
	
	@Override
	public TrackingStatus mapStatus(String deploymentStatus) {
		
		TrackingStatus status;
		
		// Text that matches none of Failed, Succeeded or the facade's Undeployed marker, including
		// null, counts as in progress; for example, any other Copy job status maps to
		// DEPLOYMENT_IN_PROGRESS.
		if (JobStatusCode.Failed.getValue().equals(deploymentStatus)) {
			status = TrackingStatus.DEPLOYMENT_FAILED;
		} else if (JobStatusCode.Succeeded.getValue().equals(deploymentStatus)) {
			status = TrackingStatus.DEPLOYED;
		} else if ("Undeployed".equals(deploymentStatus)) {
			status = TrackingStatus.NOT_DEPLOYED;
		} else {
			status = TrackingStatus.DEPLOYMENT_IN_PROGRESS;
		}
		
		return status;
	}

	@Override
	public List<TrackingStatus> getToBeReportedStatuses() {
		// Built on the first call, after which the same list is returned; it holds all four values
		// that mapStatus can produce.
		if (toBeReportedStatus == null){
    	
			toBeReportedStatus = new ArrayList<TrackingStatus>();
			toBeReportedStatus.add(TrackingStatus.DEPLOYED);
			toBeReportedStatus.add(TrackingStatus.DEPLOYMENT_FAILED);
			toBeReportedStatus.add(TrackingStatus.DEPLOYMENT_IN_PROGRESS);
			toBeReportedStatus.add(TrackingStatus.NOT_DEPLOYED);
    
		}
		return toBeReportedStatus;
	}

	

}
