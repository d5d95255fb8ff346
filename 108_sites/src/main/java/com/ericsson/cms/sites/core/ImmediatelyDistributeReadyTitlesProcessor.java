/*
 * Distributes the ready titles of one site asynchronously, one distribution site title id at a
 * time through the base class, logging and skipping any id whose distribution throws.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionStatus;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class ImmediatelyDistributeReadyTitlesProcessor extends DistributeSiteTitleProcessorBase {
	private static final Logger logger = Logger.getLogger(ImmediatelyDistributeReadyTitlesProcessor.class);

	private final int siteId;
	private final List<Long> waitingList;

	public ImmediatelyDistributeReadyTitlesProcessor(int siteId, List<Long> waitingList) {
		this.siteId = siteId;
		this.waitingList = waitingList;
	}

	@Override
	public void run() {
		logger.debug("Beginning asynchronous distribution of ready titles of site: " + siteId);

		Collection<Long> dstIds = waitingList;
		// Only null triggers the lookup of the site's READY_FOR_DISTRIBUTION ids; an empty list
		// distributes nothing.
		if (dstIds == null) {
			dstIds = getSiteManager().getDistributionSiteTitleIdsBySiteAndStatus(siteId,
					DistributionStatus.READY_FOR_DISTRIBUTION);
		}

		for (Long dstId : dstIds) {
			distributeSiteTitle(dstId);
		}
		logger.debug("Finished asynchronous distribution of ready titles of site: " + siteId);
	}

	/**
	 * Catching per id keeps one failed title from stopping the rest of the loop.
	 */
	private void distributeSiteTitle(Long dstId) {
		try {
			doDistributeSiteTitleImmediatelyByDstId(dstId);
		} catch (Exception e) {
			logger.error("Failed to distribute distribution site title: " + dstId, e);
		}
	}
}
