package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.TemplateVariable;
import com.ericsson.cms.scheduler.entities.WOJob;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local EJB contract for work order schedules, each of which is a WOJob carrying template,
 * priority and mapping parameters on top of a scheduler job.
 */
@SuppressWarnings({"PMD.TooManyMethods", "PMD.CyclomaticComplexity"})
@Local
public interface IWOScheduler {

    /**
     * Gets all the clients that are registered with scheduler component.
     *
     * @return the clients
     */
    List<IWOSchedulerClient> getAllClients();

    /**
     * Gets the client by name.
     *
     * @param name the name
     * @return the client by name
     */
    IWOSchedulerClient getClientByName(String name);

    /**
     * For given filter id, gets the list of filter parameters that can be chosen by user.
     *
     * @param filterId the filter id
     * @return the parameters for filter
     */
    List<Node> getParametersForFilter(String filterId);

    /**
     * Gets the parameters for workorder mapping.
     *
     * @param clientName the client name
     * @param workingMode whether to pick default parameters from client in default template mode
     * @return the parameters for workorder mapping
     */
    List<Node> getParametersForWorkOrderMapping(String clientName, boolean workingMode);

    /**
     * Gets the list of templates.
     *
     * @return the templates
     */
    List<String> getTemplates();

    /**
     * Gets the start parameters for a particular template.
     *
     * @param templateName the template name
     * @return the start parameters for the given template.
     */
    List<TemplateVariable> getTemplateStartParamNames(String templateName);

    /**
     * Returns all scheduled schedules in the system.
     *
     * @return all scheduled schedules in the system.
     */
    List<WOJob> getAllSchedules();

    /**
	 * Returns the schedule specified by the given parameter.
	 *
	 * @param schId the id of the schedule to be returned.
	 * @return the schedule specified by the given parameter.
	 */
    WOJob getSchedule(long schId);

    /**
	 * Returns the schedule specified by the given parameter.
	 *
	 * @param jobId the job id of the schedule to be returned.
	 * @return the schedule specified by the given job id.
	 */
    WOJob getScheduleByJobId(long jobId);

    /**
	 * Returns all schedules associated with the given entity type.
	 *
	 * @param associatedEntityType the entity type all schedules returned must be associated with.
	 * @return all schedules associated with the given entity type.
	 */
    List<WOJob> getSchedulesByAssociatedEntityType(String associatedEntityType);

    /**
	 * Returns all schedules associated with the given entity.
	 *
	 * @param associatedEntityType the entity type of the entity.
	 * @param associatedEntityId the entity id of the entity.
	 * @return all schedules associated with the given entity.
	 */
    List<WOJob> getSchedulesByAssociatedEntity(String associatedEntityType, long associatedEntityId);

    /**
	 * Schedules a workorder job.
	 * A new scheduled job is added to the system.
	 *
	 * @param woJob the entity encapsulating the schedule rule, work order mapping parameters and associated job information.
	 * @return the newly created WOJob object.
	 */
    WOJob schedule(WOJob woJob);

    /**
	 * Used to actively enable or disable a schedule.
	 *
	 * @param schId the id identifying the schedule whose active state will be changed.
	 * @param active -- true to enable (active = true). False to disable (active = false) an existing schedule.
	 */
    void setScheduleActive(long schId, boolean active);

    /**
	 * Used to actively enable or disable multiple schedules.
	 *
	 * @param schIds set of ids identifying the schedules whose active state will be changed.
	 * @param active -- true to enable (active = true). False to disable (active = false) existing schedules.
	 */
    void setSchedulesActive(Set<Long> schIds, boolean active);

    /**
     * Used to disassociate an entity from a given schedule.
     *
     * @param schId the id of the schedule to disassociate the given entity with.
     * @param entityId the id of the entity to be disassociated from the given schedule.
     */
    void dissociate(long schId, long entityId);

    /**
     * Used to delete a schedule.
     *
     * @param schId the id of the schedule to be deleted.
     */
    void deleteSchedule(long schId);

    /**
     * Used to delete multiple schedules.
     *
     * @param schIds the set of ids identifying the schedules to be deleted.
     */
    void deleteSchedules(Set<Long> schIds);

}
