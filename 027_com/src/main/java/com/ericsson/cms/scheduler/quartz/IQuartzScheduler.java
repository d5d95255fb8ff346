package com.ericsson.cms.scheduler.quartz;

import com.ericsson.cms.scheduler.ScheduleTime;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

import org.jboss.ejb3.annotation.Management;

/**
 * EJB interface for QuartzScheduler service
 *
 */
@Local
@Management
public interface IQuartzScheduler {
  
  /**
   * Unique ID of this service
   */
  public static final String OBJECT_NAME = "Scheduler:service=" +
            "com.ericsson.cms.scheduler.quartz.QuartzScheduler";
 

  
  /**
   * Starts the scheduler component. 
   */
  public void start();
 
  
  /**
   * Stops the scheduler component.
   */
  public void stop();
    
  
  /**
   * Registers job and schedule with Quartz Scheduler
   * @param jobId
   */
  public void schedule(long jobId, ScheduleTime initialTime);

  
  /**
   * Deletes the given job from the scheduler.  
   * @param jobId
   */
  public void deleteSchedule(long jobId);
  
  
  /**
   * Updates the scheduled job with the new schedule time.
   * @param jobId
   * @param scheduleTime
   */
  public void updateSchedule(long jobId, ScheduleTime scheduleTime);

  
  /**
   * Executes the job without changing the existing schedule.
   * @param jobId
   */
  public void runNow(long jobId);

  
  /**
   * Obtain back the future executions for this job, starting at given date.
   * @param jobId
   * @param startDate
   * @param numberOfOccurrences
   * @return List Date
   */
  public List<Date> getFutureExecutions(long jobId, Date startDate, int numberOfOccurrences);


}
