/*
 * Walks a list of site title ids and runs the base class's waiting-state distribution for each one
 * in turn, so that titles waiting on a dependency get distributed.
 */
package com.ericsson.cms.sites.core;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class DistributeSiteTitlesOnWaitingStateProcessor extends DistributeSiteTitleProcessorBase {

    private final static Logger logger = Logger.getLogger(DistributeSiteTitlesOnWaitingStateProcessor.class);

    private final List<Long> siteTitleIds;

    public DistributeSiteTitlesOnWaitingStateProcessor(List<Long> siteTitleIds) {
        this.siteTitleIds = siteTitleIds;
    }

    @Override
    public void run() {
        logger.debug("Trying to trigger distribution for site titles " + siteTitleIds);
        // A null or empty list skips the loop, but both debug lines are still logged.
        if (!CollectionUtils.isEmpty(siteTitleIds)) {
            for (Long siteTitleId : siteTitleIds) {
                distributeSiteTitle(siteTitleId);
            }
        }
        logger.debug("Finish distribution for site titles " + siteTitleIds);
    }

    /**
     * Catches and logs any exception for a single id, so one failing title does not stop the rest
     * of the list.
     */
    private void distributeSiteTitle(Long siteTitleId) {
        try {
            doDistributeSiteTitle(siteTitleId);
        } catch (Exception e) {
            logger.error("Failure in trying distribute site title on wait state : siteTitleId=" + siteTitleId, e);
        }
    }
}
