package com.ericsson.cms.epgmgmt.job.recovery;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.job.JobDto;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The recover job checker.
 */
public class RecoverJobChecker {
	
	/** The Constant SECONDS_IN_A_DAY. */
	private static final int SECONDS_IN_A_DAY = 60 * 60 * 24;
	
	/** The task manager. */
	private ITaskManager taskManager;
	
	


	/**
	 * Checks if is input remote.
	 *
	 * @param endpointType the endpoint type
	 * @return true, if is input remote
	 */
	private boolean isInputRemote(EndpointSchemaEnum endpointType) {
		// Only ftp and sftp input endpoints count as remote.
		return endpointType == EndpointSchemaEnum.ftp
				|| endpointType == EndpointSchemaEnum.sftp;
	}
	
	
	/**
	 * Checks if is trigger type need recover.
	 *
	 * @param type the type
	 * @param triggerValue the trigger value
	 * @return true, if is trigger type need recover
	 */
	private boolean isTriggerTypeNeedRecover(TaskTriggerTypeEnum type, String triggerValue){
		// For FREQUENCY, the trigger value must parse as an integer of at least 86,400 (seconds in
		// a day). For example, "3600" is not recovered. A non-numeric or null value throws
		// NumberFormatException, which the recoverers catch and log.
		return 
		    type == TaskTriggerTypeEnum.MANUAL ||
		    type == TaskTriggerTypeEnum.SCHEDULE ||
		    (type == TaskTriggerTypeEnum.FREQUENCY && Integer.valueOf(triggerValue).intValue() >= SECONDS_IN_A_DAY);
	}
	
	/**
	 * Should recover.
	 *
	 * @param job the job
	 * @return true, if successful
	 */
	public boolean shouldRecover(JobEntity job){
		JobDto dto = new JobDto();
	    // Only task id, type and start date are copied, since these are all that shouldRecover
	    // reads.
	    dto.setTaskId(job.getTaskId()).setType(job.getType()).setStart(job.getStartDate());
		return this.shouldRecover(dto);	
	}
	
	

	/**
	 * Should recover.
	 *
	 * @param job the job
	 * @return true, if successful
	 */
	public boolean shouldRecover(final JobDto job){
		if(job == null)
			return false;
		Task t = this.taskManager.getTask(job.getTaskId());
		// A missing or disabled task is never recovered.
		if(t == null || !t.isEnabled()) {
			return false;
		}
		boolean isExport = job.getType() == TaskTypeEnum.EXPORT;
		// Exports pass the endpoint test regardless of endpoint type, while imports need an ftp or
		// sftp endpoint. Both need a qualifying trigger and a start date that
		// CalendarUtil.isSameDay accepts.
		return (isExport || this.isInputRemote(t.getEndpoint().getEndpointType()))
				&& this.isTriggerTypeNeedRecover(t.getTriggerType(), t.getTriggerValue())
				&& CalendarUtil.isSameDay(job.getStart());
	}

	/**
	 * Sets the task manager.
	 *
	 * @param taskManager the new task manager
	 */
	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}
	

}
