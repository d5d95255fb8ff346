package com.ericsson.cms.scheduler.quartz;

import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz job that logs each execution of a scheduled job.
 */
public class QuartzCallback implements Job {

    /**
     * Quartz creates a new instance for each fire, so this class keeps no state.
     */
    private static final Logger logger = Logger.getLogger(QuartzCallback.class);

    /**
    * Called by Quartz; passes the job name and scheduled fire time on.
    * @param jec execution context of the fired job
    * @throws JobExecutionException never thrown by this implementation
    */
   public void execute(JobExecutionContext jec) throws JobExecutionException{
       execute(jec.getJobDetail().getName(), jec.getScheduledFireTime());
   }
   
   /**
    * Lets the same logging run without a Quartz context.
    */
   public void execute(String jobName, Date scheduledFireTime){
       logger.info("Execution called for Job: " + jobName + " | Execution date: " 
                +  scheduledFireTime);
   }
}
