/*
 * Shared base for the job route policies: it holds the collaborators the ingest and export
 * policies use when an exchange starts and finishes, and a check telling them whether the exchange
 * failed for lack of memory.
 */
package com.ericsson.cms.epgmgmt.camel.routepolicy;

import com.ericsson.cms.epgmgmt.camel.processor.exception.InsufficientMemoryException;
import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.ITaskExeInfoManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;

import org.apache.camel.Exchange;
import org.apache.camel.support.RoutePolicySupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class BasePolicySupport extends RoutePolicySupport{

    /**
     * The anonymous class's enclosing class resolves to BasePolicySupport; subclasses that declare
     * their own logger field hide this one.
     */
    protected static Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

    protected IAlarmActivityLogManager applicationLogger;
    
    protected ITaskJobExecutor jobExecutor;
    /**
     * Filled only by its autowired setter; the ingest policy uses it to write and delete execution
     * records.
     */
    protected ITaskExeInfoManager taskExeInfoManager;
    protected HazelcastManager hazelcastManager;
    
    /**
     * True only when the exception Camel stored on the exchange is an InsufficientMemoryException;
     * a missing property or any other exception type gives false. Subclasses use it to skip their
     * normal completion logging.
     */
    protected static boolean noEnoughMemory(Exchange exchange){
        return exchange.getProperty(Exchange.EXCEPTION_CAUGHT)!=null
                && exchange.getProperty(Exchange.EXCEPTION_CAUGHT) instanceof InsufficientMemoryException;
    }

    
    /**
     * @param taskExeInfoManager the taskExeInfoManager to set
     */
    @Autowired
    public void setTaskExeInfoManager(ITaskExeInfoManager taskExeInfoManager) {
        this.taskExeInfoManager = taskExeInfoManager;
    }

    /**
     * @param hazelcastManager the hazelcastManager to set
     */
    @Autowired
    public void setHazelcastManager(HazelcastManager hazelcastManager) {
        this.hazelcastManager = hazelcastManager;
    }

    @Autowired
    public void setApplicationLogger(IAlarmActivityLogManager applicationLogger) {
        this.applicationLogger = applicationLogger;
    }
    
    @Autowired
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    public IAlarmActivityLogManager getApplicationLogger(){
        return this.applicationLogger;
    }
}
