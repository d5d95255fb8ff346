/*
 * Lets an exchange pass untouched only while the memory checker reports enough free memory.
 * Otherwise it logs a warning against the task's partner, marks the job entity with the error key
 * ERR_NOT_ENOUGH_MEMORY and throws InsufficientMemoryException, which stops this exchange.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.processor.exception.InsufficientMemoryException;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.runtime.MemoryChecker;
import com.ericsson.cms.epgmgmt.service.IJob;

import org.apache.camel.Exchange;
import org.springframework.beans.factory.annotation.Autowired;

public class MemoryCheckProcessor extends BaseProcessor {

    private MemoryChecker memoryChecker;

    @Override
    public void process(final Exchange exchange) throws Exception {
        if(!memoryChecker.enoughMemory()) {
            // The job must be present under EXCHANGE_JOB_PROPERTY, since its task and partner are
            // dereferenced at once with no null check.
            IJob job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
            Task task = job.getTask();
            Partner partner = task.getPartner();
            String msg = "The free memory size ["+memoryChecker.getFormatedAvailableMemory()+"G] of the CMS system is not enough now, current Task"+task.getTaskIdPhase()+" will be in waiting queue to wait until the resource is released.";
            this.commonLog(partner.getId(), partner.getPartnerType(), 
                    PluginLogSeverity.WARNING, msg);
            // The error key is set before throwing so the job entity records why the task stopped.
            job.getJobEntity().setErrorKey("ERR_NOT_ENOUGH_MEMORY");
            throw new InsufficientMemoryException("Not enough memory to run the Task"+task.getTaskIdPhase());
        }
    }
    
    @Autowired
    public void setMemoryChecker(MemoryChecker memoryChecker) {
        this.memoryChecker = memoryChecker;
    }
    
}
