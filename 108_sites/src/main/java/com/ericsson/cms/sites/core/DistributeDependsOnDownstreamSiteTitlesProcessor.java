/*
 * Runs distribution for a fixed list of site title ids, handing each id in turn to the inherited
 * doDistributeDependsOnDownstreamSiteTitle and logging once before and once after the batch.
 */
package com.ericsson.cms.sites.core;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class DistributeDependsOnDownstreamSiteTitlesProcessor extends DistributeSiteTitleProcessorBase {

    private final static Logger logger = new TitleWoContextLogger(
            Logger.getLogger(DistributeDependsOnDownstreamSiteTitlesProcessor.class));

    /**
     * Stored as given by the constructor, without a copy; it may be null or empty, in which case
     * run distributes nothing.
     */
    private final List<Long> siteTitleIds;
   
    public DistributeDependsOnDownstreamSiteTitlesProcessor(List<Long> siteTitleIds) {
        this.siteTitleIds = siteTitleIds;
    }
    

    @Override
    public void run() {
        logger.info("Trying to trigger distribution for site titles " + siteTitleIds);
        
        // A null or empty list skips the loop, but both log lines are still written.
        if (!CollectionUtils.isEmpty(
                this.siteTitleIds)) {
            for(Long siteTitleId : this.siteTitleIds){
                distributeSiteTitle(siteTitleId);
            }
        } 
        
        logger.info("Finish distribution for site titles " + siteTitleIds);

    }
    
    
    /**
     * Catches and logs any exception for one id without rethrowing, so a failing site title does
     * not stop the rest of the list.
     */
    private void distributeSiteTitle( Long siteTitleId){
        
        try {
            this.doDistributeDependsOnDownstreamSiteTitle(siteTitleId);
        } catch (Exception e) {
            logger.error("Failure in trying distribute site title on wait state : siteTitleId=" + siteTitleId, e);
        }
        
    }
    
    

}
