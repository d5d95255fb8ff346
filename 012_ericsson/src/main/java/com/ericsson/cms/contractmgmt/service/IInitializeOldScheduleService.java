package com.ericsson.cms.contractmgmt.service;

import com.ericsson.cms.scheduler.SchedulerException;

/**
 * Initialize Contract Manager Integration with the Neptune Scheduler Service.
 * 
 */
public interface IInitializeOldScheduleService {
    
    /**
     * Start method.
     * 
     * @throws SchedulerException Scheduler Exception.
     */
    void start() throws SchedulerException;

}
