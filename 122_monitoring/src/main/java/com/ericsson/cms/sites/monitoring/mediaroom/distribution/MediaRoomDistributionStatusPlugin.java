/*
 * Polls MediaRoom for asset distribution status. For each selected configuration, startTimers
 * builds a MediaRoomStatusQueryThread that queries through an AxisStatusQueryServiceFacade and
 * runs it on a SingleTaskTimer at the configured poll interval, storing each timer in timerMap
 * under the configuration key. mapStatus turns MediaRoom status strings into DistributionStatus
 * values, and getToBeReportedStatuses lists DISTRIBUTED and FAILED as the statuses to report.
 */
package com.ericsson.cms.sites.monitoring.mediaroom.distribution;

import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.ericsson.cms.sites.monitoring.common.SingleTaskTimer;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.mediaroom.AbstractMediaRoomStatusPlugin;
import com.ericsson.cms.sites.monitoring.mediaroom.MediaRoomStatusQueryThread;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.ericsson.cms.sites.monitoring.plugins.diststatusplugin.IDistributionStatusPlugin;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.microsoft.www.tv2.server.vod.AssetStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MediaRoomDistributionStatusPlugin extends AbstractMediaRoomStatusPlugin<DistributionStatus> implements IDistributionStatusPlugin {

	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(MediaRoomDistributionStatusPlugin.class));

	/**
	 * Built lazily by getToBeReportedStatuses, and the same list instance is returned on every
	 * call, so a caller that changes it changes later results.
	 */
	private List<DistributionStatus> toBeReportedStatus;

	/**
	 * Constructor
	 */
	public MediaRoomDistributionStatusPlugin() {
		super();
		setPluginType(StatusPluginType.DISTRIBUTION_STATUS);
	}

	/**
	 * @see AbstractStatusPlugin#startTimers(Map)
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected synchronized void startTimers(final Map<String, IStatusPluginConfiguration> selectedConfigMap) {
		for (String key : selectedConfigMap.keySet()) {
			IStatusPluginConfiguration config = selectedConfigMap.get(key);
			IStatusQueryThread thread = new MediaRoomStatusQueryThread();
			thread.setId(key);
			// Seeds the thread with the last update date stored for this configuration key.
			Date dateFromFile = this.getLastUpdateDate(key);
			thread.setLastUpdate(dateFromFile);

			// Initializing the parameters for the facade service.
			String targetEndpoint = config.getEndpointUrl();
			// The facade converts this string with AssetStatus.Factory.fromValue, so it must be a
			// valid AssetStatus value even though filterByStatus is false; expired assets are left
			// out of the query.
			String filterStatus = AssetStatus.AutoImportAll.getValue();
			boolean filterByStatus = false;
			boolean includeExpiredAssets = false;
			IStatusQueryServiceFacade queryService = new AxisStatusQueryServiceFacade(config, includeExpiredAssets, filterByStatus, filterStatus,
					targetEndpoint);
			// The listener and query service are set before the timer is created and started,
			// because the timer runs this thread.
			thread.setListener(this);
			thread.setQueryService(queryService);
			@SuppressWarnings("rawtypes")
			final SingleTaskTimer<IStatusQueryThread> timer = new SingleTaskTimer<IStatusQueryThread>(config.getPollInterval(), thread);
			timer.start();
			// Keyed by configuration ID in the inherited timerMap.
			timerMap.put(key, timer);
			logger.info(String.format("Started Thread: %s for configuration ID: %s%n", thread.getId(), key));
		}
	}

	/**
	 * @see com.ericsson.cms.sites.monitoring.mediaroom.AbstractMediaRoomStatusPlugin#mapStatus(java.lang.String)
	 */
	@Override
	public DistributionStatus mapStatus(final String mediaRoomStatus) {
		// Calling equals on the constant lets a null argument fall through safely; null or any
		// string other than Failed or Succeeded maps to IN_PROGRESS.
		if (AssetStatus.Failed.getValue().equals(mediaRoomStatus)) {
			return DistributionStatus.FAILED;
		} else if (AssetStatus.Succeeded.getValue().equals(mediaRoomStatus)) {
			return DistributionStatus.DISTRIBUTED;
		} else {
			return DistributionStatus.IN_PROGRESS;
		}
	}

	/**
	 * @see com.ericsson.cms.sites.monitoring.plugins.diststatusplugin.IDistributionStatusPlugin#getToBeReportedStatuses()
	 */
	@Override
	public List<DistributionStatus> getToBeReportedStatuses() {
		if (toBeReportedStatus == null) {
			toBeReportedStatus = new ArrayList<DistributionStatus>();
			toBeReportedStatus.add(DistributionStatus.DISTRIBUTED);
			toBeReportedStatus.add(DistributionStatus.FAILED);
		}

		return toBeReportedStatus;
	}

}
