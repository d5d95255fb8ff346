package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.TemplateVariable;
import com.ericsson.cms.scheduler.entities.WOJob;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local EJB facade for work order schedules, layered over the generic job scheduler: each WOJob is
 * looked up either by its own id or by the id of its scheduler job.
 */
@Local
public interface IWOScheduler {
	
	/**
	 * Retrieve all the scheduler clients (AssetType)
	 * @return
	 */
	public List<IWOSchedulerClient> getAllClients();
	/**
	 * Retrieve a specific client
	 * @param clientName
	 * @return
	 */
	public IWOSchedulerClient getClientByName(String clientName);
	/**
	 * Retrieve all the parameters for a specific client
	 * All parameters marked as restrictable
	 * @param clientName
	 * @return
	 */
	public List<Node> getParametersForFilter(String clientName);
	/**
	 * Retrieve all the work order mapping parameters for a specific client
	 * @param clientName
	 * @param forSingleEntity
	 * @return
	 */
	public List<Node> getParametersForWorkOrderMapping(String clientName,boolean forSingleEntity);
	/**
	 * Retrieve all the templates
	 * @param forSingleEntity
	 * @return
	 */
	public List<String> getTemplates(boolean forSingleEntity);
	/**
	 * Retrieve all the template start parameters for a specific template
	 * @param templateName
	 * @param forSingleEntity
	 * @return
	 */
	public List<TemplateVariable> getTemplateStartParamNames(String templateName,boolean forSingleEntity);
	/**
	 * Retrieve work order scheduler job with id
	 * @param id
	 * @return
	 */
	public WOJob getSchedule(long id);
	/**
	 * Retrieve work order scheduler job with the jobId
	 * @param jobId
	 * @return
	 */
	public WOJob getScheduleByJobId(long jobId);
	/**
	 * Retrieve work order scheduler job with the jobId
	 * @param jobId
	 * @return
	 */
	public WOJob getScheduleByJobIdInternal(long jobId);
	/**
	 * Retrieve all the work order scheduler job of a specific client
	 * @param clientName
	 * @return
	 */
	public List<WOJob> getSchedulesByAssociatedEntityType(String clientName);
	/**
	 * Retrieve all the work order scheduler job of a specific client and assetId
	 * @param clientName
	 * @param associatedEntityId
	 * @return
	 */
	public List<WOJob> getSchedulesByAssociatedEntity(String clientName, long associatedEntityId);
	/**
	 * Schedule a work order scheduler job
	 * @param schedule
	 * @return
	 */
	public WOJob schedule(WOJob schedule);
	/**
	 * Set the active of a specific work order scheduler
	 * @param jobId
	 * @param active
	 */
	public void setScheduleActive(long jobId, boolean active);
	/**
	 * Set active for a set of scheduler ids
	 * @param ids
	 * @param active
	 */
	public void setSchedulesActive(Set<Long> ids, boolean active);
	/**
	 * Dissociate a work order scheduler job for a specific asset id
	 * @param jobId id of the scheduler
	 * @param entityId assetid
	 */
	public void dissociate(long jobId, long entityId);
	/**
	 * Delete a specific work order scheduler
	 * @param jobId id of the work order scheduler
	 */
	public void deleteSchedule(long jobId);
	/**
	 * Delete a set of work order schedulers
	 * @param jobIds ids of the work order schedulers
	 */
	public void deleteSchedules(Set<Long> jobIds);
	/**
	 * Return list of jobNames that are using the specified work order param value
	 * @param paramValue value of the param
	 * @return a list of jobNames
	 */
	public List<String> getJobsWOJobParamValueUsage(String paramValue);
}
