package com.ericsson.cms.scheduler.quartz;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.Trigger.CompletedExecutionInstruction;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerListener;
import org.quartz.impl.triggers.SimpleTriggerImpl;

public class MissedTriggerListener implements TriggerListener {
  
  public static String NAME = "MissedTriggerListener";
  
  private static final Logger logger = Logger.getLogger(MissedTriggerListener.class);

  
  @Override
  public String getName() {
    return NAME;
  }

  /**
   * @param trigger
   * @param context
   * @param triggeredInstructionCode
   */
  public void triggerComplete(Trigger trigger, 
        JobExecutionContext context, CompletedExecutionInstruction triggeredInstructionCode) {
    // Do nothing
  }

  @Override
  public void triggerFired(Trigger trigger, JobExecutionContext context) {
    // Do nothing
  }

  /**
   * Runs each missed fire time of a SimpleTrigger through the callback, one after another in this
   * thread.
   */
  @Override
  public void triggerMisfired(Trigger trigger) {
    logger.debug("Got misfire notification for trigger: " + trigger.getKey().getName());
    logger.debug("Misfired trigger's job name: " + trigger.getJobKey().getName());
    
    // Only SimpleTrigger is handled, because the counting below casts to it.
    if (!(trigger instanceof SimpleTrigger)) {
      logger.debug("No support for handling misfired triggers for " 
          + "types other than SimpleTrigger as of now.");
      return;
    }
    
    QuartzCallback cb = new QuartzCallback();

    int misfireCount = getMisFireCount(trigger);

    // This may be null; the loop checks it before use.
    Date misFireStartDate = trigger.getNextFireTime();
    logger.debug("Start date for missed triggers: " + misFireStartDate);

    for (int i=0; i < misfireCount; i++) {
      // For the first iteration will execute the trigger at just passed  
      if (misFireStartDate == null) {
        break;
      }
      
      logger.info("Calling callback for job[" + trigger.getJobKey().getName() + "] misfire at: " 
                  + misFireStartDate.toString());
      try {
        // A failed execution is logged and the loop goes on to the next missed time.
        cb.execute(trigger.getJobKey().getName(), misFireStartDate);
      } catch (RuntimeException e) {
        logger.error("Error while executing misfire: " + misFireStartDate.toString() 
                      + " : " + e.getMessage() + e.getStackTrace());
      }
      
      misFireStartDate = trigger.getFireTimeAfter(misFireStartDate);
    }  
    
  }

  /**
   * Only the time of day is kept for comparison, by setting every date to the same fixed day.
   */
  private Calendar resetDate(Calendar cal) {
    cal.set(Calendar.MONTH, 1);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.YEAR, 1970);
    
    return cal;
  }
  
  
  @Override
  public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
    return false;
  }
  
  
  /**
   * Gives the number of fire times that passed without running; the result is not clamped and may
   * be zero or negative.
   */
  private int getMisFireCount(Trigger trigger) {
    int misfireCount = 0;
    
    if(trigger.getPreviousFireTime() != null) {
      int fireCountUntilToday = ((SimpleTriggerImpl) trigger).computeNumTimesFiredBetween(
            trigger.getStartTime(), new Date() );
      
      // reset the year, month and day of start date and current date,
      // so that only the time of the day is compared.
      Calendar startCal = Calendar.getInstance();
      startCal.setTime(trigger.getStartTime());
      startCal = resetDate(startCal);
      
      Calendar nowCal = Calendar.getInstance();
      nowCal.setTime(new Date());
      nowCal = resetDate(nowCal);
      
      // A start time of day earlier than now's time of day adds one fire for today.
      if (startCal.before(nowCal)) {
          fireCountUntilToday++;
      }
      
      // Get the actual schedule count
      int timesTriggered = ((SimpleTrigger) trigger).getTimesTriggered();
      
      // Example: 10 fires computed up to now and 7 actually triggered give 3 misfires.
      misfireCount = fireCountUntilToday - timesTriggered;
      
    } else if (((SimpleTrigger) trigger).getTimesTriggered() == 0) {
      // Trigger was missed but the server never triggered it even once
      
      // might need to add 1 because the trigger has already been misfired
      misfireCount =  ((SimpleTriggerImpl) trigger).computeNumTimesFiredBetween(
          trigger.getStartTime(), new Date()) + 1; 
    } else {
      // Case: Server was up and quartz STARTED the schedules
      // Quartz's misfire handling thread always fires this listener on server 
      // start up/restart. So, a job is 
      // missed only if its next execution time is less than scheduler's start time.
      // So do not include the previous fire time in the misfire count. Hence using
      // the actual schedule time as the lower limit.
      int timesTriggered = ((SimpleTrigger) trigger).getTimesTriggered();
      Date startTime = trigger.getStartTime();
      Date previousExecutionTime = startTime;
    
      // Walks forward timesTriggered-1 steps from start to reach the previous execution; with zero
      // or one trigger the start time itself is used.
      for (int i=0;i<timesTriggered-1;i++) {
        previousExecutionTime = ((SimpleTrigger) trigger).getFireTimeAfter(startTime);
        startTime = previousExecutionTime;
      }
      misfireCount = ((SimpleTriggerImpl) trigger).computeNumTimesFiredBetween(
                      previousExecutionTime,
                      new Date() );
    }
    
    logger.debug("Job[" + trigger.getJobKey().getName() + "] was missed " + misfireCount 
        + " time(s).");
  
    return misfireCount;
  }
  
}
