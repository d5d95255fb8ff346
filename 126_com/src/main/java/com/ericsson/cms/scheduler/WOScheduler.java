package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.TemplateVariable;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Work order layer over the generic scheduler. Each WOJob stores the id of a scheduler Job, and
 * the name, rule, associations and active flag are read back from that Job.
 */
@Stateless
@TransactionAttribute
public class WOScheduler implements IWOScheduler {
    private static final Logger logger = Logger.getLogger(WOScheduler.class);
    private static final String VAR_TITLEID = "titleId";
    private static final String VAR_PROVIDERID = "providerId";
    private static final int MAX_ASSOCIATION_DESCRIPTION_LENGTH = 2000;

    @EJB
    private IScheduler scheduler;

    /**
     * Returns a list of clients using all implementations of the IWOSchedulerClient interface that have registered in the
     * META‐INF/services directory.
     *
     * @return a list of clients that have registered classes
     */
    public List<IWOSchedulerClient> getAllClients() {
        List<IWOSchedulerClient> clients = new ArrayList<IWOSchedulerClient>();

        // Using java SPI implementation of following classes
        ServiceLoader<IWOSchedulerClient> loader = ServiceLoader.load(IWOSchedulerClient.class);
        Iterator<IWOSchedulerClient> serviceIterator = loader.iterator();
        if (serviceIterator != null) {
            while (serviceIterator.hasNext()) {
                clients.add(serviceIterator.next());
            }
        }
        return clients;
    }

    /**
     * Returns a single client using the specified name.
     *
     * @param name the name of the client to be returned
     * @return the client matching the unique name
     * @throws SchedulerException if the client is not found
     */
    @Override
    public IWOSchedulerClient getClientByName(String name) {
        ServiceLoader<IWOSchedulerClient> loader = ServiceLoader.load(IWOSchedulerClient.class);
        Iterator<IWOSchedulerClient> serviceIterator = loader.iterator();
        if (serviceIterator != null) {
            while (serviceIterator.hasNext()) {
                IWOSchedulerClient service = serviceIterator.next();
                // Calls equals on the client's name, so a client returning a null name makes this
                // throw.
                if (service.getName().equals(name)) {
                    return service;
                }
            }
        }
        throw new SchedulerException("No workorder scheduler client found with name: " + name);
    }

    /**
     * For the provided client, retrieves the list of parameters that will be displayed for filtering in the
     * main Schedule interface.
     *
     * @param clientName the name of the client
     * @return the parameters that will be used for filtering in the Schedule interface
     */
    public List<Node> getParametersForFilter(String clientName) {
        IWOSchedulerClient client = getClientByName(clientName);
        List<Node> filterParams = client.getParametersForFilter();
        // Never returns null to callers, even when the client supplies no filter parameters.
        return filterParams != null ? filterParams : new ArrayList<Node>(0);
    }

    /**
     * For the provided client, retrieves the list of parameters that will be used to populate the mappings between
     * those parameters and those supported by the client
     *
     * @param clientName           the name of the workorder client
     * @param associatedWithTitles If true, the parameters are being retrieved for a workorder that is associated with
     *                             one or more titles
     * @return the parameters that will be used to populate the mappings
     */
    public List<Node> getParametersForWorkOrderMapping(String clientName, boolean associatedWithTitles) {
        List<Node> allNodes = new ArrayList<Node>();

        IWOSchedulerClient client = getClientByName(clientName);

        List<Node> woParams = client.getParametersForWorkOrderMapping(associatedWithTitles);
        if (woParams != null) {
            allNodes.addAll(woParams);
        }

        if (associatedWithTitles) {
            allNodes.add(new TitleMetadataOptionProvider().getJobParameterMenuOptions());
        }

        Node general = new Node("General");
        general.addChild(new Node("Job Execution Date"));

        allNodes.add(general);

        return allNodes;
    }

    /**
     * Returns the names of the available templates.  This are the templates to be used depending on whether or not the
     * schedule is associated with a title.
     *
     * @param associatedWithTitles If true, the template names are being retrieved for a workorder that is associated with
     *                             one or more titles
     * @return the names of the available templates
     */
    public List<String> getTemplates(boolean associatedWithTitles) {
        List<String> templateNames = new ArrayList<String>();

        Collection<WorkflowTemplate> templates = getWorkflowTemplates(associatedWithTitles);

        if (templates != null) {
            for (WorkflowTemplate template : templates) {
                templateNames.add(template.getName());
            }
        }

        return templateNames;
    }

    /**
     * Returns the templates, depending on whether or not the templates are to be used with a title
     *
     * @param titleTemplatesOnly if true, only those templates that are to be used with titles are returned; otherwise
     *                           the latest templates are returned
     * @return the templates
     */
    private Collection<WorkflowTemplate> getWorkflowTemplates(boolean titleTemplatesOnly) {
        if (titleTemplatesOnly) {
            ITitleTemplateProvider service = (ITitleTemplateProvider) ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
            if (service == null) {
                throw new SchedulerException("Unable to get ITitleTemplateProvider service");
            }
            return service.getTemplates();
        } else {
            ITemplateLoaderService service = (ITemplateLoaderService) ServiceRegistry.getDefault().lookup(ITemplateLoaderService.class);
            if (service == null) {
                throw new SchedulerException("Unable to get ITemplateLoaderService service");
            }
            return service.getLatestTemplates();
        }
    }

    /**
     * Returns the template matching the parameter values
     *
     * @param templateName         the name of the template to be returned
     * @param associatedWithTitles it true, the template is to be used with a title
     * @return the template matching the parameter values
     * @throws SchedulerException if no matching template is found
     */
    private WorkflowTemplate getTemplate(String templateName, boolean associatedWithTitles) {
        Collection<WorkflowTemplate> templates = getWorkflowTemplates(associatedWithTitles);

        if (templates != null) {
            for (WorkflowTemplate template : templates) {
                // Compares with the requested name as receiver, so a null templateName throws
                // NullPointerException instead of matching.
                if (templateName.equals(template.getName())) {
                    return template;
                }
            }
        }

        throw new SchedulerException("No template found with name: " + templateName);
    }

    /**
     * Returns the parameter names associated with a template.  These are the parameters that can be selected and mapped
     * to the client's parameters.
     *
     * @param templateName         the name of the template from which parameters are being returned
     * @param associatedWithTitles it true, the template is to be used with a title
     * @return the parameter names associated with the template
     */
    public List<TemplateVariable> getTemplateStartParamNames(String templateName, boolean associatedWithTitles) {
        List<TemplateVariable> templateVariables = new ArrayList<TemplateVariable>();

        WorkflowTemplate matchedTemplate = getTemplate(templateName, associatedWithTitles);

        boolean titleIdVariablePresent = false;
        for (TaskVariable variable : matchedTemplate.getStartTaskVariables()) {

            TemplateVariable templateVariable = new TemplateVariable(variable.getVariableName(), variable.getMappedName(), variable.isRequired());

            if (VAR_TITLEID.equals(variable.getVariableName())) {
                titleIdVariablePresent = true;
                // For title schedules the titleId value is supplied automatically, so the user is
                // not asked to map it.
                if (associatedWithTitles) { // titleId will be automapped
                    templateVariable.setAutoMapped(true);
                }
            }

            templateVariables.add(templateVariable);
        }

        // if titleId is present, then remove variable providerId if it is present
        if (titleIdVariablePresent) {
            Iterator<TemplateVariable> iter = templateVariables.iterator();
            TemplateVariable tv = null;
            while (iter.hasNext()) {
                tv = iter.next();
                if (tv.getName().equals(VAR_PROVIDERID)) {
                    iter.remove();
                }
            }
        }

        // Sort the results so that required parameters are first
        Collections.sort(templateVariables, new Comparator<TemplateVariable>() {
            @Override
            public int compare(TemplateVariable o1, TemplateVariable o2) {
                boolean r1 = o1.isRequired();
                boolean r2 = o2.isRequired();
                return r1 == r2 ? 0 : (r1 ? -1 : 1);
            }
        });
        return templateVariables;
    }

    /**
     * Returns the WOJob entity for the given id after filling it with the Job entity's info
     *
     * @param id the id of the WOJob
     * @return the WOJob with matching id
     */
    public WOJob getSchedule(long id) {
        // Throws SchedulerException when no WOJob has this id.
        WOJob woJob = get(id);
        fillWithJobInfo(woJob);
        return woJob;
    }

    /**
     * Returns the WOJob entity for the given job id after filling it with the Job entity's info
     *
     * @param jobId the job id of the WOJob
     * @return the WOJob with matching id
     */
    public WOJob getScheduleByJobId(long jobId) {
        WOJob woJob = null;

        // Returns null when the scheduler has no Job for the id. The WOJob is only read after the
        // Job lookup succeeds.
        Job job = scheduler.get(jobId);
        if (job != null) {
            woJob = getScheduleByJobIdInternal(jobId);
        }
        return woJob;
    }

    @Override
    public WOJob getScheduleByJobIdInternal(long jobId) {
        String queryStr = "from WOJob where jobId = :jobId";
        Query query = getSession().createQuery(queryStr);
        query.setParameter("jobId", jobId);

        WOJob woJob = (WOJob) query.uniqueResult();
        if (woJob != null) {
            fillWithJobInfoInternal(woJob);
        }

        return woJob;
    }

    /**
     * Returns the WOJobs filtered by the given association type
     *
     * @param entityType the associated entity type
     * @return the WOJobs filtered by association type
     */
    public List<WOJob> getSchedulesByAssociatedEntityType(String entityType) {
        List<WOJob> woJobs = new ArrayList<WOJob>();
        List<Job> jobs = scheduler.getJobsByAssociatedEntityType(entityType);
        // Jobs with no matching WOJob are skipped, so the result can be shorter than the
        // scheduler's list.
        for (Job job : jobs) {
            WOJob woJob = getScheduleByJobId(job.getId());
            if (woJob != null) {
                woJobs.add(woJob);
            }
        }
        return woJobs;
    }

    /**
     * Returns the WOJobs filtered by the given association type and id
     *
     * @param entityType the associated entity type
     * @param entityId   the associated entity id
     * @return the WOJobs filtered by association type and id
     */
    public List<WOJob> getSchedulesByAssociatedEntity(String entityType, long entityId) {
        List<WOJob> woJobs = new ArrayList<WOJob>();
        List<Job> jobs = scheduler.getJobsByAssociatedEntity(entityType, entityId);
        for (Job job : jobs) {
            WOJob woJob = getScheduleByJobId(job.getId());
            if (woJob != null) {
                woJobs.add(woJob);
            }
        }
        return woJobs;
    }

    /**
     * Create or update the given work order job. The Job is scheduled first and its id is stored in the WOJob.
     *
     * @param woJob the work order job to schedule
     * @return the work order job with generated id
     */
    public WOJob schedule(WOJob woJob) {
        boolean create = woJob.getId() == null;
        WOJob dbWOJob = null;

        Job job;
        if (create) {
            job = new Job();
        } else {
            // On update the stored entity is edited and returned, not the passed-in object. Fields
            // besides template, priority and mapping params come from the Job.
            dbWOJob = get(woJob.getId());
            job = scheduler.get(dbWOJob.getJobId());

            dbWOJob.setTemplateName(woJob.getTemplateName());
            dbWOJob.setPriority(woJob.getPriority());
            dbWOJob.setWoMappingParams(woJob.getWoMappingParams());
        }

        job.setRule(woJob.getRule());
        job.setName(woJob.getName());
        job.setAssociatedEntityType(woJob.getAssociatedEntityType());
        job.setAssociatedEntities(woJob.getAssociatedEntities());
        // Must come after the associations and entity type are set, because it looks up the client
        // by entity type and reads the entity ids.
        setAssociationDescription(job);

        // Set the callback to the Scheduler Callback used by the scheduler to notify this job to execute
        job.setCallbackClass(WOSchedulerCallback.class);

        scheduler.schedule(job);

        if (create) {
            woJob.setJobId(job.getId());
            getSession().saveOrUpdate(woJob);
            // Refreshes the returned WOJob with the saved Job's values, such as the active flag.
            copyJobPropertiesToWOJob(woJob, job);
            return woJob;
        } else {
            getSession().saveOrUpdate(dbWOJob);
            copyJobPropertiesToWOJob(dbWOJob, job);
            return dbWOJob;
        }
    }

    /**
     * Set the given work order job to be active/inactive. Active jobs will be scheduled to be executed. Inactive jobs
     * will be held with the result being they are not scheduled to be executed.
     *
     * @param woJobId the id of the work order job to set active/inactive
     * @param active  true if the work order job is to be set as active, otherwise false.
     */
    public void setScheduleActive(long woJobId, boolean active) {
        WOJob woJob = get(woJobId);
        // Only the underlying Job carries the active flag, and a missing WOJob throws before it is
        // reached.
        scheduler.setActive(woJob.getJobId(), active);
    }

    /**
     * Set the given work order jobs to be active/inactive. Active jobs will be scheduled to be executed. Inactive jobs
     * will be held with the result being they are not scheduled to be executed.
     *
     * @param woJobIds the ids of the work order jobs to set active/inactive
     * @param active   true if the work order jobs are to be set as active, otherwise false.
     */
    public void setSchedulesActive(Set<Long> woJobIds, boolean active) {
        // A null set is a no-op and null ids are skipped. A missing id throws and stops the
        // remaining updates.
        if (woJobIds != null) {
            for (Long woJobId : woJobIds) {
                if (woJobId != null) {
                    setScheduleActive(woJobId, active);
                }
            }
        }
    }

    /**
     * Dissociates a given WOJob from a given entity. If the WOJob is associated to multiple entities, the association
     * will be removed.
     * If the WOJob is associated with a single entity, the WOJob will be deleted.
     *
     * @param woJobId the id of the work order job to deleted
     * @param entityId the associated entity id
     */
    public void dissociate(long woJobId, long entityId) {
        WOJob woJob = getSchedule(woJobId);

        // "SELF" schedules skip the membership check. Other types must list the entity.
        if (!"SELF".equals(woJob.getAssociatedEntityType())
                && (woJob.getAssociatedEntities() == null || !woJob.getAssociatedEntities().contains(entityId))) {
            throw new SchedulerException("The Schedule is not associated with the given entity");
        }

        // With more than one entity, only this entity's link is removed and the description is
        // rebuilt from the Job re-read after the change. Otherwise the whole schedule is deleted.
        if (woJob.getAssociatedEntities().size() > 1) {
            scheduler.dissociate(woJob.getJobId(), entityId);
            // Reset the association description
            Job job = scheduler.get(woJob.getJobId());
            setAssociationDescription(job);
        } else {
            deleteSchedule(woJobId);
        }
    }

    /**
     * Delete the given work order job. The work order job is deleted first, then its scheduler job.
     *
     * @param id the id of the work order job to be deleted
     */
    public void deleteSchedule(long id) {
        // The WOJob is deleted before its Job, and the Job id is read from the entity already
        // loaded.
        WOJob woJob = get(id);
        getSession().delete(woJob);
        scheduler.delete(woJob.getJobId());
    }

    /**
     * Delete the given set of work order jobs.
     *
     * @param woJobIds the ids of the work order jobs to deleted
     */
    public void deleteSchedules(Set<Long> woJobIds) {
        if (woJobIds != null) {
            for (Long woJobId : woJobIds) {
                if (woJobId != null) {
                    deleteSchedule(woJobId);
                }
            }
        }
    }

    /**
     * Returns the number of work order jobs whose mapping parameters contain the given value
     *
     * @param woJobParamValue the mapping parameter value
     * @return the number of work order jobs using the given value
     */
    @Override
    public int getJobCountWOJobParamValueUsage(String woJobParamValue) {
        int jobsCount = 0;
        // Counts WOJobs whose mapping parameter collection contains exactly this value. It does
        // not match substrings.
        String queryStr = "select count(wojob) from WOJob wojob where :wojobMapParamValue in elements(wojob.woMappingParams)";
        logger.debug("queryStr: " + queryStr);
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("wojobMapParamValue", woJobParamValue);

        // Parsing the count's string form keeps this independent of whether the count comes back
        // as Long or Integer.
        jobsCount = Integer.parseInt(query.uniqueResult().toString());
        return jobsCount;
    }

    /**
     * Returns the work order job with the matching id
     *
     * @param id the id of the work order job to be returned
     * @return the work order job with the matching id
     */
    private WOJob get(long id) {
        // Throws instead of returning null, so callers of get never see a missing WOJob.
        WOJob woJob = (WOJob) getSession().get(WOJob.class, id);
        if (woJob == null) {
            throw new SchedulerException("No workorder job found with id: " + id);
        }
        return woJob;
    }

    private void fillWithJobInfo(WOJob woJob) {
        Job job = scheduler.get(woJob.getJobId());
        copyJobPropertiesToWOJob(woJob, job);
    }

    private void fillWithJobInfoInternal(WOJob woJob) {
        Job job = scheduler.getInternal(woJob.getJobId());
        copyJobPropertiesToWOJob(woJob, job);
    }

    /**
     * Overwrites these WOJob fields with the Job's values, so the Job is the source of truth for
     * them.
     */
    private void copyJobPropertiesToWOJob(WOJob woJob, Job job) {
        woJob.setName(job.getName());
        woJob.setRule(job.getRule());
        woJob.setAssociatedEntityType(job.getAssociatedEntityType());
        woJob.setAssociatedEntities(job.getAssociatedEntities());
        woJob.setActive(job.isActive());
    }

    /**
     * Returns the current Hibernate session
     *
     * @return the current Hibernate session
     */
    private Session getSession() {
        // Uses the session bound to the current context, so every operation here runs in the
        // caller's session and transaction.
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * Get the association description text from the client plugin and update Job.
     *
     * @param job the job to update
     */
    private void setAssociationDescription(Job job) {
        IWOSchedulerClient woSchedulerClient = getClientByName(job.getAssociatedEntityType());
        List<Long> associatedEntityIds = new ArrayList<Long>();
        // Copied into a List because the client API takes a List of ids.
        associatedEntityIds.addAll(job.getAssociatedEntities());
        String associationDescription = woSchedulerClient.getAssociationDescription(associatedEntityIds);
        if (associationDescription != null) {
            // Cut to 2000 characters. A null description leaves the Job's existing text unchanged.
            if (associationDescription.length() > MAX_ASSOCIATION_DESCRIPTION_LENGTH) {
                associationDescription = associationDescription.substring(0, MAX_ASSOCIATION_DESCRIPTION_LENGTH);
            }
            job.setAssociationDescription(associationDescription);
        }
    }
}
