package com.ericsson.cms.epgmgmt.job.recovery;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.job.JobDto;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Checks whether the job shall be auto recovered after failure
 */
public class RecoverJobChecker {

	/* one day as threshold */
	private final static int SECONDS_IN_A_DAY = 60 * 60 * 24;

	private ITaskManager taskManager;

	/**
	 * Whether the input of job is from remote server
	 * 
	 * @param endpointType
	 * @return
	 */
	private boolean isInputRemote(final EndpointSchemeEnum endpointType) {
		// Only FTP and SFTP inputs count as remote; any other scheme returns false.
		return (endpointType == EndpointSchemeEnum.ftp || endpointType == EndpointSchemeEnum.sftp);
	}

	/**
	 * Whether a task with this trigger requires recovery
	 * 
	 * @param type
	 * @param triggerValue
	 * @return
	 */
	private boolean isTriggerTypeNeedRecover(final TaskTriggerTypeEnum type, final String triggerValue) {
		// Frequency tasks are recovered only when their interval is at least a day, e.g. "86400"
		// qualifies and "3600" does not; the value must parse as an integer or this throws
		// NumberFormatException.
		return (type == TaskTriggerTypeEnum.MANUAL) || (type == TaskTriggerTypeEnum.SCHEDULE) || (type == TaskTriggerTypeEnum.FREQUENCY && Integer.valueOf(triggerValue) >= SECONDS_IN_A_DAY);
	}

	/**
	 * @param jobEntity
	 * @return
	 */
	public boolean shouldRecover(final JobEntity jobEntity) {
		JobDto dto = new JobDto();
		// Only task id, type and start date are copied; the overload uses nothing else.
		dto.setTaskId(jobEntity.getTaskId()).setType(jobEntity.getType()).setStart(jobEntity.getStartDate());
		return shouldRecover(dto);
	}

	/**
	 * to check if the job is to do export covering partner endpoint or the job
	 * is to do import from partner endpoint ( FTP/SFTP)
	 * 
	 * @param job
	 * @return
	 */
	public boolean shouldRecover(final JobDto job) {
		// A null job is never recovered.
		if (job == null) {
			return false;
		}

		final Task task = taskManager.getTask(job.getTaskId());

		// the task is disabled, no recover required.
		if (task == null || !task.isEnabled()) {
			// A deleted or disabled task is never restarted.
			return false;
		}

		// the task export data then recovery required to make sure the partner
		// site has fetched file. otherwise, next time the fetched partner won't
		// know the file exist

		// if retrieve data from partners, then there is a chance that the
		// file has been partial imported. to retry make sure file has been
		// entirely retrieved
		return (job.getType() == TaskTypeEnum.EXPORT || isInputRemote(task.getEndpoint().getEndpointType()))
			&& isTriggerTypeNeedRecover(task.getTriggerType(), task.getTriggerValue()) && CalendarUtil.isSameDay(job.getStart());
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

}
