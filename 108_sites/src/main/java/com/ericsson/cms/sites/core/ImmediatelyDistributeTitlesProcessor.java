/*
 * Validates and distributes the given local titles to one site asynchronously, each through the
 * base class, with failures logged per title so the loop goes on.
 */
package com.ericsson.cms.sites.core;

import java.util.List;

import org.apache.log4j.Logger;

public class ImmediatelyDistributeTitlesProcessor extends DistributeSiteTitleProcessorBase {
	private static final Logger logger = Logger.getLogger(ImmediatelyDistributeTitlesProcessor.class);

	private final int siteId;
	private final List<Long> localTitleIds;

	public ImmediatelyDistributeTitlesProcessor(int siteId, List<Long> localTitleIds) {
		this.siteId = siteId;
		this.localTitleIds = localTitleIds;
	}

	@Override
	public void run() {
		logger.debug("Beginning asynchronous distribution of titles of site: " + siteId);

		// localTitleIds must not be null: unlike the ready-titles processor there is no lookup
		// fallback, and the loop itself sits outside any catch.
		for (Long localTitleId : localTitleIds) {
			distributeSiteTitle(localTitleId, siteId);
		}

		logger.debug("Finished asynchronous distribution of titles of site: " + siteId);
	}

	private void distributeSiteTitle(Long localTitleId, int siteId) {
		try {
			doValidateAndDistributeSiteTitleImmediately(localTitleId, siteId);
		} catch (Exception e) {
			logger.error("Exception occured distributing titleId : " + localTitleId + " of the given site : " + siteId,
					e);
		}
	}
}
