/*
 * Stateless EJB that keeps work order jobs (WOJob) in Hibernate next to Job records managed by the
 * injected IScheduler, linked through the WOJob's jobId. Scheduling builds a Job from the WOJob,
 * lets the scheduler store it with WOSchedulerCallback as callback, then saves the WOJob and
 * copies name, rule, associations and active flag back from the Job; reads fill those same fields
 * from the Job again. Client plugins found through ServiceLoader are matched by name, including
 * against a job's associated entity type, and supply filter parameters, mapping parameters and
 * association descriptions. Workflow templates come from a workflow API client created per
 * request.
 */
package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.TemplateVariable;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;
import com.sysavio.workflow.api.model.process.TemplateListResponse;
import com.sysavio.workflow.api.model.process.Variable;

import java.io.IOException;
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
 * A work order scheduler component, which can be used to schedule execution of a workflow execution based on fil conditions.
 * The priority of the work order can also be set when scheduling it.
 * <p>
 * In addition to scheduling, the work orders can also be removed.
 * </p>
 */
@Stateless
@TransactionAttribute
public class WOScheduler implements IWOScheduler {

    private final static Logger logger = Logger.getLogger(WOScheduler.class);

    /**
     * Template variable name that is auto-mapped for title schedules, triggers removal of
     * providerId, and is used as the template list filter.
     */
    private final static String VAR_TITLEID = "titleId";
    private final static String VAR_PROVIDERID = "providerId";

    /**
     * Maximum number of characters kept from a client's association description; longer text is
     * cut in setAssociationDescription.
     */
    private static final int MAX_ASSOCIATION_DESCRIPTION_LENGTH = 2000;

    @EJB
    private IScheduler scheduler;

    /**
     * Each call creates a new ServiceLoader, so providers are instantiated afresh on every call
     * instead of being cached.
     */
    public List<IWOSchedulerClient> getAllClients() {
        List<IWOSchedulerClient> clients = new ArrayList<IWOSchedulerClient>();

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
     * Returns the first discovered client whose getName equals the argument; if none matches, a
     * SchedulerException is thrown rather than null returned.
     */
    @Override
    public IWOSchedulerClient getClientByName(String name) {
        ServiceLoader<IWOSchedulerClient> loader = ServiceLoader.load(IWOSchedulerClient.class);
        Iterator<IWOSchedulerClient> serviceIterator = loader.iterator();
        if (serviceIterator != null) {
            while (serviceIterator.hasNext()) {
                final IWOSchedulerClient service = serviceIterator.next();
                if (service.getName().equals(name)) {
                    return service;
                }
            }
        }

        throw new SchedulerException("No workorder scheduler client found with name: " + name);
    }

    public List<Node> getParametersForFilter(String clientName) {
        IWOSchedulerClient client = getClientByName(clientName);
        List<Node> filterParams = client.getParametersForFilter();
        // A client returning null is normalised to an empty list so callers can iterate without a
        // null check.
        return filterParams != null ? filterParams : new ArrayList<Node>(0);
    }

    /**
     * Order of the result is client parameters, then the title metadata tree when
     * associatedWithTitles is true, then a "General" node that always holds "Job Execution Date".
     */
    public List<Node> getParametersForWorkOrderMapping(String clientName, boolean associatedWithTitles) {
        List<Node> allNodes = new ArrayList<Node>();

        IWOSchedulerClient client = getClientByName(clientName);
        List<Node> woParams = client.getParametersForWorkOrderMapping(associatedWithTitles);
        if (woParams != null) {
            allNodes.addAll(woParams);
        }

        if (associatedWithTitles) {
            // add all Job Parameters of Title Conf. hierarchically grouped
            allNodes.add(new TitleMetadataOptionProvider().getJobParameterMenuOptions());
        }

        // add General info parameters options, not depending on schedule type
        Node general = new Node("General");
        general.addChild(new Node("Job Execution Date"));
        allNodes.add(general);

        return allNodes;
    }

    /**
     * A template listing failure is logged in getTemplatesList and surfaces here as an empty list,
     * not an exception.
     */
    public List<String> getTemplates(boolean associatedWithTitles) {
        List<String> templateNames = new ArrayList<String>();
        Collection<Template> templateList = getTemplatesList(associatedWithTitles);
        for (Template template : templateList) {
            templateNames.add(template.getName());
        }
        Collections.sort(templateNames);

        return templateNames;
    }

    private Collection<Template> getTemplatesList(boolean titleTemplatesOnly) {
        Collection<Template> templates = new ArrayList<Template>();
        try {
            templates = getTemplateList(titleTemplatesOnly);
        } catch (IOException e) {
            logger.warn("Failed to get templates", e);
        }
        return templates;
    }

    /**
     * Matches by name in the listing, then fetches the template again by its id and returns that.
     * If the fetch returns null or throws IOException, the loop moves on to later templates with
     * the same name; if none succeeds, a SchedulerException is thrown.
     */
    private Template getTemplate(String templateName, boolean associatedWithTitles) {
        for (Template template : getTemplatesList(associatedWithTitles)) {
            if (templateName.equals(template.getName())) {
                try {
                    template = getTemplate(template.getId());
                    if (template == null) {
                        continue;
                    }
                    return template;
                } catch (IOException e) {
                    logger.warn("Failed to get template: " + templateName, e);
                }
            }
        }
        throw new SchedulerException("No template found with name: " + templateName);
    }

    /**
     * Example: variables [a optional, titleId required, providerId optional, b required] become
     * [a, titleId, b] once providerId is removed, then [titleId, b, a] after sorting. titleId is
     * marked auto-mapped only for title-associated templates, but providerId is removed whenever
     * titleId exists.
     */
    public List<TemplateVariable> getTemplateStartParamNames(String templateName, boolean associatedWithTitles) {
        List<TemplateVariable> templateVariables = new ArrayList<TemplateVariable>();
        Template matchedTemplate = getTemplate(templateName, associatedWithTitles);
        boolean titleIdVariablePresent = false;
        for (Variable variable : matchedTemplate.getVariables()) {
            TemplateVariable templateVariable = new TemplateVariable(variable.getName(), variable.getDisplayname(), variable.getRequired());
            if (VAR_TITLEID.equals(variable.getName())) {
                titleIdVariablePresent = true;
                if (associatedWithTitles) {
                    templateVariable.setAutoMapped(true);
                }
            }
            templateVariables.add(templateVariable);
        }

        // remove providerId if titleId exists
        if (titleIdVariablePresent) {
            Iterator<TemplateVariable> iter = templateVariables.iterator();
            while (iter.hasNext()) {
                TemplateVariable tv = iter.next();
                if (tv.getName().equals(VAR_PROVIDERID)) {
                    iter.remove();
                }
            }
        }

        Collections.sort(templateVariables, new Comparator<TemplateVariable>() {
            @Override
            public int compare(TemplateVariable o1, TemplateVariable o2) {
                // Puts required variables ahead of optional ones; the sort is stable, so the order
                // within each group is kept.
                boolean r1 = o1.isRequired();
                boolean r2 = o2.isRequired();
                if (r1 == r2) {
                    return 0;
                }
                return r1 ? -1 : 1;
            }
        });

        return templateVariables;
    }

    public WOJob getSchedule(long id) {
        WOJob woJob = get(id);
        fillWithJobInfo(woJob);
        return woJob;
    }

    /**
     * The WOJob lookup runs only if scheduler.get returns a Job for the id; otherwise null is
     * returned without querying WOJob.
     */
    public WOJob getScheduleByJobId(long jobId) {
        WOJob woJob = null;
        Job job = scheduler.get(jobId);
        if (job != null) {
            woJob = getScheduleByJobIdInternal(jobId);
        }
        return woJob;
    }

    /**
     * Finds the work order job for the given job id and fills it with job info
     * obtained through {@link IScheduler#getInternal}.
     *
     * @param jobId the job ID.
     * @return WOJob, or null if none exists.
     * @see IWOScheduler#getScheduleByJobIdInternal
     */
    @Override
    public WOJob getScheduleByJobIdInternal(long jobId) {
        String queryStr = "from WOJob where jobId = :jobId";
        Query query = getSession().createQuery(queryStr);
        query.setParameter("jobId", jobId);
        // uniqueResult returns null when no row matches and throws if more than one WOJob
        // references the same jobId.
        WOJob woJob = (WOJob) query.uniqueResult();
        if (woJob != null) {
            fillWithJobInfoInternal(woJob);
        }
        return woJob;
    }

    /**
     * One WOJob query is made per job; jobs with no WOJob are skipped rather than failing the
     * call.
     */
    public List<WOJob> getSchedulesByAssociatedEntityType(String entityType) {
        List<WOJob> woJobs = new ArrayList<WOJob>();

        List<Job> jobs = scheduler.getJobsByAssociatedEntityType(entityType);
        for (Job job : jobs) {
            WOJob woJob = getScheduleByJobId(job.getId());
            if (woJob != null) {
                woJobs.add(woJob);
            }
        }

        return woJobs;
    }

    /**
     * Same as the entity-type variant but limited to jobs linked to one entity id; jobs without a
     * WOJob are left out.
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
     * A null id means create; otherwise the stored WOJob is loaded and its jobId reused so the
     * scheduler updates the same Job. Only template name, priority and mapping parameters are
     * copied onto the stored WOJob, since name, rule and associations live on the Job.
     * setAssociationDescription needs a client named after the associated entity type and throws
     * before anything is saved if none exists.
     */
    public WOJob schedule(WOJob woJob) {
        boolean create = woJob.getId() == null;
        WOJob dbWOJob = null;

        Job job = new Job();
        if (!create) {
            dbWOJob = get(woJob.getId());
            job.setId(dbWOJob.getJobId());

            // set only modifiable properties
            dbWOJob.setTemplateName(woJob.getTemplateName());
            dbWOJob.setPriority(woJob.getPriority());
            dbWOJob.setWoMappingParams(woJob.getWoMappingParams());
        }
        job.setRule(woJob.getRule());
        job.setName(woJob.getName());
        job.setAssociatedEntityType(woJob.getAssociatedEntityType());
        job.setAssociatedEntities(woJob.getAssociatedEntities());
        setAssociationDescription(job);
        job.setCallbackClass(WOSchedulerCallback.class);

        // After this call the Job is expected to carry its id, which the create branch then stores
        // in the WOJob.
        scheduler.schedule(job);

        if (create) {
            woJob.setJobId(job.getId());
            getSession().saveOrUpdate(woJob);
            // Copying back makes the returned WOJob show the Job's stored name, rule, associations
            // and active flag.
            copyJobPropertiesToWOJob(woJob, job);
            return woJob;
        } else {
            getSession().saveOrUpdate(dbWOJob);
            copyJobPropertiesToWOJob(dbWOJob, job);
            return dbWOJob;
        }
    }

    /**
     * Throws SchedulerException if the WOJob id is unknown; the active flag is kept only on the
     * Job.
     */
    public void setScheduleActive(long woJobId, boolean active) {
        WOJob woJob = get(woJobId);
        scheduler.setActive(woJob.getJobId(), active);
    }

    /**
     * A null set or null ids in it are skipped silently.
     */
    public void setSchedulesActive(Set<Long> woJobIds, boolean active) {
        if (woJobIds != null) {
            for (Long woJobId : woJobIds) {
                if (woJobId != null)
                    setScheduleActive(woJobId, active);
            }
        }
    }

    /**
     * Allowed when the entity type is "SELF" or the entity id is in the association list. With
     * more than one associated entity, only that entity is removed in the scheduler and the
     * description is rebuilt from the reloaded Job. Otherwise the whole schedule is deleted:
     * entities [5, 7] dissociating 7 keeps the schedule, while [7] deletes it.
     */
    public void dissociate(long woJobId, long entityId) {
        WOJob woJob = getSchedule(woJobId);
        if ("SELF".equals(woJob.getAssociatedEntityType()) || (woJob.getAssociatedEntities() != null
                && woJob.getAssociatedEntities().contains(entityId))) {
            if (woJob.getAssociatedEntities().size() > 1) {
                scheduler.dissociate(woJob.getJobId(), entityId);
                Job job = scheduler.get(woJob.getJobId());
                setAssociationDescription(job);
            } else {
                deleteSchedule(woJobId);
            }
        } else {
            throw new SchedulerException("The Schedule is not associated with the given entity");
        }
    }

    /**
     * The WOJob row is deleted first and then the scheduler's Job; an unknown id throws before
     * either is removed.
     */
    public void deleteSchedule(long id) {
        WOJob woJob = get(id);
        getSession().delete(woJob);

        scheduler.delete(woJob.getJobId());
    }

    public void deleteSchedules(Set<Long> woJobIds) {
        if (woJobIds != null) {
            for (Long woJobId : woJobIds) {
                if (woJobId != null)
                    deleteSchedule(woJobId);
            }
        }
    }

    @Override
    public List<String> getJobsWOJobParamValueUsage(String woJobParamValue) {
        // HQL elements() tests membership in the woMappingParams collection, so this returns the
        // distinct Job names of every work order that maps the given value.
        String queryStr =
                "select distinct job.name from WOJob wojob, Job job  where :wojobMapParamValue in elements(wojob.woMappingParams) and wojob.jobId = job.id";
        logger.debug("queryStr: " + queryStr);
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("wojobMapParamValue", woJobParamValue);
        return query.list();
    }

    /**
     * Throws instead of returning null, so every public method built on it fails fast for an
     * unknown id.
     */
    private WOJob get(long id) {
        WOJob woJob = getSession().get(WOJob.class, id);
        if (woJob == null) {
            throw new SchedulerException("No workorder job found with id: " + id);
        }
        return woJob;
    }

    private void fillWithJobInfo(WOJob woJob) {
        Job job = scheduler.get(woJob.getJobId());
        copyJobPropertiesToWOJob(woJob, job);
    }

    /**
     * Fills the work order job with job info obtained through {@link IScheduler#getInternal}.
     *
     * @param woJob Work order job.
     * @see #fillWithJobInfo
     */
    private void fillWithJobInfoInternal(WOJob woJob) {
        // Same copy as fillWithJobInfo, but the Job is read through IScheduler.getInternal instead
        // of get.
        Job job = scheduler.getInternal(woJob.getJobId());
        copyJobPropertiesToWOJob(woJob, job);
    }

    /**
     * Template name, priority and mapping parameters are not touched here because they belong to
     * the WOJob itself.
     */
    private void copyJobPropertiesToWOJob(WOJob woJob, Job job) {
        woJob.setName(job.getName());
        woJob.setRule(job.getRule());
        woJob.setAssociatedEntityType(job.getAssociatedEntityType());
        woJob.setAssociatedEntities(job.getAssociatedEntities());
        woJob.setActive(job.isActive());
    }

    /**
     * The client is looked up by the job's associated entity type. Example: a 2500-character
     * description is cut to its first 2000 characters. A null description leaves the job's
     * existing value unchanged.
     */
    private void setAssociationDescription(Job job) {
        IWOSchedulerClient woSchedulerClient = getClientByName(job.getAssociatedEntityType());
        List<Long> associatedEntityIds = new ArrayList<Long>();
        associatedEntityIds.addAll(job.getAssociatedEntities());
        String associationDescription = woSchedulerClient.getAssociationDescription(associatedEntityIds);
        if (associationDescription != null) {
            if (associationDescription.length() > MAX_ASSOCIATION_DESCRIPTION_LENGTH) {
                associationDescription = associationDescription.substring(0, MAX_ASSOCIATION_DESCRIPTION_LENGTH);
            }
            job.setAssociationDescription(associationDescription);
        }
    }

    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * Both branches ask for up to 100 templates; title templates additionally filter on the
     * titleId name.
     */
    private List<Template> getTemplateList(boolean titleTemplates) throws IOException {
        Templates request = request();
        if (titleTemplates)
            request.query().filter(VAR_TITLEID).count(100);
        else
            request.query().count(100); // request up to 100 templates
        return request.execute().getItems();
    }

    /**
     * Queries by id and returns the first item, or null when the response has no items.
     */
    private Template getTemplate(String id) throws IOException {
        Templates request = request();
        request.query().id(id);
        TemplateListResponse response = request.execute();
        if (response.getItems().isEmpty())
            return null;
        else
            return response.getItems().get(0);
    }

    /**
     * A new API client is built for every request.
     */
    private Templates request() {
        return new API.Builder().build().templates();
    }
}
