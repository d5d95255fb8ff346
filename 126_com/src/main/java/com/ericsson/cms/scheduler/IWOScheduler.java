package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.TemplateVariable;
import com.ericsson.cms.scheduler.entities.WOJob;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local EJB business interface for work order schedules, which are kept as WOJob entries apart
 * from plain scheduler jobs. A schedule has its own schedule id, distinct from the scheduler job
 * id, so getSchedule and getScheduleByJobId take different keys and must not be swapped. Templates
 * and their parameters are queried with an active flag that filters the results. The set based
 * activate and delete methods apply one action to every id in the set, and an empty set names no
 * schedules. getJobCountWOJobParamValueUsage reports how many jobs use a given parameter value.
 */
@Local
public interface IWOScheduler {

	/** Retrieves all workorder scheduler clients. */
	List<IWOSchedulerClient> getAllClients();

	/**
	 * Retrieves the client whose name matches the given client name.
	 */
	IWOSchedulerClient getClientByName(String clientName);

	/** Retrieves the available parameters for the given filter value. */
	List<Node> getParametersForFilter(String filterValue);

	/**
	 * Retrieves the available parameters for work order mapping of the given
	 * template, filtered by the given active flag.
	 */
	List<Node> getParametersForWorkOrderMapping(String template, boolean active);

	/**
	 * Retrieves the available templates, filtered by the given active flag.
	 */
	List<String> getTemplates(boolean active);

	/**
	 * Retrieves the start parameters of the given template, filtered by the
	 * given active flag.
	 */
	List<TemplateVariable> getTemplateStartParamNames(String template,
			boolean active);

	/** Retrieves a Workorder job associated with the given id. */
	WOJob getSchedule(long scheduleId);

	/**
	 * Retrieves a Workorder job associated with the given Scheduler id.
	 */
	WOJob getScheduleByJobId(long jobId);

	/**
	 * Retrieves Workorder job associated with the given Scheduler id.
	 */
	WOJob getScheduleByJobIdInternal(long jobId);

	/**
	 * Retrieves all workorder jobs associated with a given entity type.
	 */
	List<WOJob> getSchedulesByAssociatedEntityType(String entityType);

	/**
	 * Retrieves all workorder jobs associated with a given entity id and the
	 * given entity type.
	 */
	List<WOJob> getSchedulesByAssociatedEntity(String entityType, long entityId);

	/**
	 * Creates a new workorder job based on the given description.
	 */
	WOJob schedule(WOJob woJob);

	/**
	 * Activates or deactivates a job associated with the given id based on the
	 * given active parameter.
	 */
	void setScheduleActive(long scheduleId, boolean active);

	/**
	 * Activates or deactivates the jobs associated with the given schedule ids
	 * based on the given active parameter.
	 */
	void setSchedulesActive(Set<Long> scheduleIds, boolean active);

	/**
	 * Dissociates a job associated with the given schedule id and an entity id.
	 */
	void dissociate(long scheduleId, long entityId);

	/**
	 * Deletes a workorder schedule associated with the given id.
	 */
	void deleteSchedule(long scheduleId);

	/**
	 * Deletes all workorder schedules associated with given schedule ids.
	 */
	void deleteSchedules(Set<Long> scheduleIds);

	/**
	 * @return int indicating number of jobs using the given workorder job
	 *         parameter value.
	 */
	int getJobCountWOJobParamValueUsage(String value);

}
