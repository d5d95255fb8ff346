/*
 * Cancels the job carried by the exchange when the injected memory checker reports too little free
 * memory. Before cancelling, it logs the available amount and adds a comment key to the job
 * entity. When memory is sufficient the exchange is left untouched. The checker must be set
 * through the setter before process runs.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.runtime.MemoryChecker;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.util.JobCommentsUtil;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
* <pre>
*  CMS EPG Management Subsystem.
* </pre>
*/
public class MemoryCheckProcessor implements Processor {

    private static Logger logger = Logger.getLogger(MemoryCheckProcessor.class);

    private MemoryChecker memoryChecker;

    @Override
    public void process(final Exchange exchange) throws Exception {
        // Nothing is thrown here; the effect of low memory is only the job cancellation below.
        if (!memoryChecker.enoughMemory()) {
            logger.warn("The free memory size(" + memoryChecker.getAvailableMemory() + " G) of the CMS system is not enough now, cancel the job");
            final IJob job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
            JobCommentsUtil.updateComments(job.getJobEntity(), "job.comments.not.enough.memory");
            job.cancel();
        }
    }

    @Autowired
    public void setMemoryChecker(MemoryChecker memoryChecker) {
        this.memoryChecker = memoryChecker;
    }

}
