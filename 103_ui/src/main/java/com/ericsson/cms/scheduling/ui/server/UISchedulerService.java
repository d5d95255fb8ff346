/*
 * Serves the scheduling UI by translating between scheduler entities and client-side data objects,
 * and delegates every call to two beans looked up when the instance is created. The plain
 * scheduler handles jobs, run-now requests and past and future executions; the work-order
 * scheduler handles schedules, entity-type clients, templates and metadata trees. The private
 * convert overloads copy fields between WOJob and UIWOJob and turn executions into
 * UIExecutionRecord rows. Each row also gets the matching work-order schedule id and a history
 * token from the first service-loaded provider that returns one. Settings from UIPropertyReader
 * supply the execution window in hours, the portal date pattern (applied to the shared
 * DateFormatter.PORTAL in the constructor) and the hour-only flag. Rolled-back EJB transactions
 * are unwrapped so the client sees the underlying message or the schedule validation reasons.
 */
package com.ericsson.cms.scheduling.ui.server;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.IWOScheduler;
import com.ericsson.cms.scheduler.IWOSchedulerClient;
import com.ericsson.cms.scheduler.InvalidScheduleException;
import com.ericsson.cms.scheduler.Node;
import com.ericsson.cms.scheduler.entities.FutureExecution;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.PastExecution;
import com.ericsson.cms.scheduler.entities.TemplateVariable;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.ericsson.cms.scheduling.ui.client.common.UiInvalidScheduleException;
import com.ericsson.cms.scheduling.ui.client.data.SchedulesListRow;
import com.ericsson.cms.scheduling.ui.client.data.UIExecutionRecord;
import com.ericsson.cms.scheduling.ui.client.data.UITemplateVariable;
import com.ericsson.cms.scheduling.ui.client.data.UIWOJob;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.server.util.DateFormatter;
import com.ericsson.cms.scheduling.ui.server.util.UIPropertyReader;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import javax.ejb.EJBTransactionRolledbackException;

import org.apache.log4j.Logger;

public class UISchedulerService implements IUISchedulerService, NeptuneRemoteService
{
    /**
     * Key for the window size in hours that getPastExecutions and getFutureExecutions pass to the
     * scheduler; it is parsed as an int on every call.
     */
    private static final String CONF_EXECUTIONS_NUMHOURS = "scheduler.executions.numHours";
    private static final String CONF_UPCOMING_JOBS_PORTLET_DATE_FORMAT = "scheduler.portlets.upcomingjobs.dateFormat";
    /**
     * Key read by getAllowOnlyHourFromConfig; Boolean.valueOf gives true only for "true" ignoring
     * case, so a missing or other value means false.
     */
    private static final String CONF_ALLOW_ONLY_EVERY_N_HOURS = "scheduler.executions.isOnlyHour";
    /**
     * Applied to the PORTAL formatter only when the configured pattern is rejected; an absent or
     * blank setting leaves the formatter as it is.
     */
    private static final String UPCOMING_JOBS_PORTLET_DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Static and shared by all instances, so getHistoryToken iterates it only while holding its
     * lock, because ServiceLoader iteration is not thread-safe.
     */
    private static ServiceLoader<IHistoryTokenProvider> htpLoader = ServiceLoader.load(IHistoryTokenProvider.class);

    private Logger logger = Logger.getLogger(UISchedulerService.class);

    /**
     * Both beans are looked up during field initialization, which runs before the constructor
     * body.
     */
    private IScheduler scheduler = InjectionUtil.injectInstance("cms/Scheduler/local", IScheduler.class);
    private IWOScheduler woScheduler = InjectionUtil.injectInstance("cms/WOScheduler/local",
            IWOScheduler.class);
    /**
     * Settings map consulted by the constructor, getNumHoursFromConfig and
     * getAllowOnlyHourFromConfig.
     */
    private Map<String, String> config = new UIPropertyReader().getInfo();

    /**
     * Constructor
     */
    public UISchedulerService()
    {
        // setting the configured date format for DateFormatter.PORTAL
        String portalDatePattern = config.get(CONF_UPCOMING_JOBS_PORTLET_DATE_FORMAT);

        // A missing setting skips the block, and so does a value that is empty after trimming;
        // either way DateFormatter.PORTAL keeps its existing pattern.
        if(portalDatePattern != null)
        {
            portalDatePattern = portalDatePattern.trim();
            if(!(portalDatePattern.isEmpty()))
            {

                try
                {
                    // PORTAL is a static formatter, so the pattern set here applies to every later
                    // getNextNFutureExecutions call, whichever instance serves it.
                    DateFormatter.PORTAL.setPattern(portalDatePattern);
                }
                catch(Exception e)
                {
                    logger.warn("Exception occurred while applying date format pattern for the setting "+CONF_UPCOMING_JOBS_PORTLET_DATE_FORMAT+": "+e, e);
                    logger.warn("The value '"+portalDatePattern+"' specified for setting "+CONF_UPCOMING_JOBS_PORTLET_DATE_FORMAT
                            +" is not a valid Date Format. Default Date Format '"+UPCOMING_JOBS_PORTLET_DEFAULT_DATE_FORMAT+"' would be used instead.");
                    // Any exception from setPattern, such as one for a malformed pattern, is
                    // logged and replaced by the default pattern.
                    DateFormatter.PORTAL.setPattern(UPCOMING_JOBS_PORTLET_DEFAULT_DATE_FORMAT);
                }
            }
        }
    }


    public String getRelativePath()
    {
        // Path under which this remote service is exposed to the client.
        return "service/scheduler/IUISchedulerService";
    }

    public Class<? extends UISchedulerService> getServiceImplementation()
    {
        return getClass();
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#getAllJobs()
     */
    @Override
    public List<SchedulesListRow> getAllJobs()
    {
        // Each Job becomes one SchedulesListRow; a null list from the scheduler yields an empty
        // result.
        List<Job> jobs = scheduler.getAllJobs();
        List<SchedulesListRow> rows = new ArrayList<SchedulesListRow>();
        if (jobs != null)
        {
            for (Job job : jobs)
            {
                SchedulesListRow row = new SchedulesListRow();
                row.setId(job.getId());
                row.setName(job.getName());
                row.setActive(job.isActive());
                row.setAssociatedEntityType(job.getAssociatedEntityType());
                // getAsArray maps a null collection to an empty array, so the row never holds a
                // null array.
                row.setAssociatedEntities(getAsArray(job.getAssociatedEntities()));
                row.setAssociationDescription(job.getAssociationDescription());
                // ScheduleConvertor turns the scheduler's rule into the client-side schedule
                // description.
                row.setScheduleInfo(new ScheduleConvertor().convertScheduleRule(job.getRule()));

                // set the workorder values
                WOJob woJob = woScheduler.getScheduleByJobId(job.getId());
                if (woJob != null)
                {
                    row.setWoJobId(woJob.getId());
                    row.setTemplateName(woJob.getTemplateName());
                }
                // Null when no provider supplies a token for this job.
                String historyToken = getHistoryToken(job);
                row.setHistoryToken(historyToken);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     *
     * @param coll
     * @return long[]
     */
    private long[] getAsArray(Collection<Long> coll)
    {
        // Null gives an empty array; otherwise the elements are unboxed in iteration order, e.g. a
        // collection holding 4 then 9 gives [4, 9].
        if (coll == null)
        {
            return new long[0];
        }
        long[] array = new long[coll.size()];
        int i = 0;
        for (Long item : coll)
        {
            array[i++] = item;
        }
        return array;
    }


    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#getSchedulesByAssociatedEntity(java.lang.String, long)
     */
    @Override
    public List<UIWOJob> getSchedulesByAssociatedEntity(String entityType, long entityId)
    {
        List<UIWOJob> uiWOJobs = new ArrayList<UIWOJob>();
        // A null result from the work-order scheduler yields an empty list rather than null.
        List<WOJob> woJobs = woScheduler.getSchedulesByAssociatedEntity(entityType, entityId);
        if (woJobs != null)
        {
            for (WOJob woJob : woJobs)
            {
                UIWOJob uiWOJob = convert(woJob);
                uiWOJobs.add(uiWOJob);
            }
        }
        return uiWOJobs;
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#getWOJob(long)
     */
    @Override
    public UIWOJob getWOJob(long id)
    {
        // Looked up by work-order schedule id, unlike getWOJobByJobId, which looks up by job id.
        WOJob woJob = woScheduler.getSchedule(id);
        return convert(woJob);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#getWOJobByJobId(long)
     */
    @Override
    public UIWOJob getWOJobByJobId(long jobId) throws NeptuneException
    {
        WOJob woJob;
        try
        {
            woJob = woScheduler.getScheduleByJobId(jobId);
        }
        catch(Exception e)
        {
            // A rolled-back transaction wraps the real failure, so its cause's message is passed
            // to the client; without a cause, the wrapper's own message is used.
            if (e instanceof EJBTransactionRolledbackException)
            {
                Throwable cause = e.getCause();
                if (cause != null)
                {
                    throw new NeptuneException(cause.getMessage());
                }
            }
            throw new NeptuneException(e.getMessage());
        }

        // A job without a work-order schedule is reported as an error rather than returned as
        // null.
        if (woJob == null)
        {
            throw new NeptuneException("No Workorder Schedule found for job id: " + jobId);
        }
        return convert(woJob);
    }


    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#getAllEntityTypes()
     */
    @Override
    public Map<String, String> getAllEntityTypes()
    {
        Map<String, String> entityTypes = new HashMap<String, String>();
        // Keys are client names and values are display names; if two clients share a name, the one
        // iterated last wins.
        for (IWOSchedulerClient client : woScheduler.getAllClients())
        {
            entityTypes.put(client.getName(), client.getDisplayName());
        }
        // The SELF entity type is offered only when the current user has an active partner of type
        // SELF.
        boolean entityTypesHasSelfPartner = entityTypes.keySet().contains(PartnerType.SELF.name());
        if (entityTypesHasSelfPartner)
        {
            boolean hasSelfPartner = isSelfPartnerAssociated();
            if (!hasSelfPartner)
            {
                entityTypes.remove(PartnerType.SELF.name());
            }
        }

        return entityTypes;

    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#getEntitiesOfType(java.lang.String)
     */
    @Override
    public Map<Long, String> getEntitiesOfType(String entityType) throws NeptuneException
    {
        // The name is matched against the client names used as keys by getAllEntityTypes.
        IWOSchedulerClient client = woScheduler.getClientByName(entityType);
        if (client == null)
        {
            throw new NeptuneException("No Workorder Scheduler Client found with name: " + entityType);
        }
        return client.getAllEntities();
    }

    @Override
    public List<String> getTemplates(boolean associatedWithTitles)
    {
        return woScheduler.getTemplates(associatedWithTitles);
    }

    @Override
    public List<UITemplateVariable> getStartVariablesForTemplate(String templateName, boolean associatedWithTitles)
    {
        List<TemplateVariable> templateVariables = woScheduler.getTemplateStartParamNames(templateName, associatedWithTitles);
        List<UITemplateVariable> uiTemplateVariables = new ArrayList<UITemplateVariable>();
        // One UI variable per template variable, keeping the name, display name, required flag and
        // auto-mapped flag.
        for (TemplateVariable variable : templateVariables)
        {
            uiTemplateVariables.add(new UITemplateVariable(variable.getName(), variable.getDisplayName(), variable.isRequired(), variable.isAutoMapped()));
        }
        return uiTemplateVariables;
    }

    @Override
    public UiMetadataTree getRuleMetadataTree(String entityType)
    {
        List<Node> tree = woScheduler.getParametersForFilter(entityType);

        // The flat node list from the work-order scheduler is turned into the client's tree form.
        return new MetadataTreeConvertor().convertMetadataTree(tree);
    }

    @Override
    public UiMetadataTree getWOMappingMetadataTree(String entityType, boolean associatedWithTitles)
    {
        List<Node> tree = woScheduler.getParametersForWorkOrderMapping(entityType, associatedWithTitles);

        return new MetadataTreeConvertor().convertMetadataTree(tree);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#delete(java.util.Set)
     */
    @Override
    public void delete(Set<Long> woJobIds)
    {
        // The whole set is passed to the work-order scheduler in a single call.
        woScheduler.deleteSchedules(woJobIds);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#dissociate(java.util.Set, long)
     */
    @Override
    public void dissociate(Set<Long> woJobIds, long entityId)
    {
        // One dissociate call per schedule, each removing the same entity from that schedule.
        for (Long woJobId : woJobIds)
        {
            woScheduler.dissociate(woJobId, entityId);
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#save(com.ericsson.cms.scheduling.ui.client.data.UIWOJob)
     */
    @Override
    public UIWOJob save(UIWOJob woJob) throws NeptuneException
    {
        try
        {
            // The UI job is converted to an entity and scheduled, and the schedule returned by the
            // scheduler, not the input, is converted back for the client.
            WOJob scheduledWoJob = woScheduler.schedule(convert(woJob));
            return convert(scheduledWoJob);
        }
        catch (RuntimeException re)
        {
            // Only a rolled-back transaction caused by InvalidScheduleException becomes
            // UiInvalidScheduleException with its reasons; every other RuntimeException is
            // rethrown unchanged.
            if (re instanceof EJBTransactionRolledbackException)
            {
                Throwable cause = re.getCause();
                if (cause instanceof InvalidScheduleException)
                {
                    InvalidScheduleException ise = (InvalidScheduleException) cause;
                    throw new UiInvalidScheduleException(ise.getReasons());
                }
                else
                {
                    throw re;
                }
            }
            else
            {
                throw re;
            }
        }
    }


    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#setActive(java.util.Set, boolean)
     */
    @Override
    public void setActive(Set<Long> woJobIds, boolean active)
    {
        woScheduler.setSchedulesActive(woJobIds, active);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#runNow(java.util.Set)
     */
    @Override
    public void runNow(Set<Long> jobIds)
    {
        // A null set does nothing; otherwise each job is started through the scheduler, one call
        // per id, in iteration order.
        if (jobIds != null)
        {
            for (Long id : jobIds)
            {
                scheduler.runNow(id);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#getPastExecutions()
     */
    @Override
    public List<UIExecutionRecord> getPastExecutions()
    {
        List<UIExecutionRecord> uiExecRecords = new ArrayList<UIExecutionRecord>();
        // Read on every call, so a missing or malformed setting fails here before the scheduler is
        // queried.
        int numHours = getNumHoursFromConfig();
        List<PastExecution> execRecords = scheduler.getPastExecutions(numHours);
        if (execRecords != null)
        {
            for (PastExecution e : execRecords)
            {
                // Uses the list-page format, while getNextNFutureExecutions uses PORTAL.
                uiExecRecords.add(convert(e, DateFormatter.LIST_PAGE));
            }
        }
        return uiExecRecords;
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#getFutureExecutions()
     */
    @Override
    public List<UIExecutionRecord> getFutureExecutions()
    {
        List<UIExecutionRecord> uiExecRecords = new ArrayList<UIExecutionRecord>();
        int numHours = getNumHoursFromConfig();
        List<FutureExecution> execRecords = scheduler.getFutureExecutions(numHours);
        if (execRecords != null)
        {
            for (FutureExecution e : execRecords)
            {
                uiExecRecords.add(convert(e, DateFormatter.LIST_PAGE));
            }
        }
        return uiExecRecords;
    }

    /**
     *
     * @return integer
     */
    private int getNumHoursFromConfig()
    {
        // Integer.parseInt neither trims nor accepts null, so a missing setting, or a value such
        // as " 24" with a leading space, throws NumberFormatException out of both execution
        // queries.
        return Integer.parseInt(config.get(CONF_EXECUTIONS_NUMHOURS));
    }

    @Override
    public List<UIExecutionRecord> getNextNFutureExecutions(int count)
    {
        logger.debug("Getting Next N Future Executions, N = " + count);
        List<UIExecutionRecord> uiExecRecords = new ArrayList<UIExecutionRecord>();
        // The count is passed straight to the scheduler and is only logged here.
        List<FutureExecution> execRecords = scheduler.getNFutureExecutions(count);
        if (execRecords != null)
        {
            for (FutureExecution e : execRecords)
            {
                // Formatted with PORTAL, whose pattern the constructor may have replaced from the
                // configuration.
                uiExecRecords.add(convert(e, DateFormatter.PORTAL));
            }
        }
        return uiExecRecords;
    }

    @Override
    public void setFutureExecutionsEnabled(Set<UIExecutionRecord> records, boolean enabled)
    {
        // Each record identifies one execution by its job id and execution time, and each record
        // is updated by its own scheduler call.
        for (UIExecutionRecord uiExecutionRecord : records)
        {
            long jobId = uiExecutionRecord.getJobId();
            Date execDate = uiExecutionRecord.getExecutionTime();
            scheduler.setFutureExecutionEnabled(jobId, execDate, enabled);
        }
    }

    @Override
    public boolean isSelfPartnerAssociated()
    {
        boolean isSelfPartnerAssociated = false;
        // The partner management service is looked up from the registry on every call.
        IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(
                        IPartnerManagement.class);
        Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();
        // Stops at the first SELF partner; an empty collection leaves the result false.
        for (Partner partner : partners)
        {
            PartnerType partnerType = partner.getType();
            if (PartnerType.SELF.equals(partnerType))
            {
                isSelfPartnerAssociated = true;
                break;
            }
        }
        return isSelfPartnerAssociated;
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService#isJobNameAlreadyUsed(java.lang.String)
     */
    @Override
    public boolean isJobNameAlreadyUsed(String jobName)
    {
        boolean isJobNameAlreadyUsed = true;
        // Any job found under that name counts as used; only a null lookup result means the name
        // is free.
        Job job = scheduler.getJobByJobName(jobName);
        if (job == null)
        {
            isJobNameAlreadyUsed = false;
        }
        return isJobNameAlreadyUsed;
    }


    /**
     *
     * @param job
     * @return UIWOJob
     */
    private UIWOJob convert(WOJob job)
    {
        UIWOJob uiJob = new UIWOJob();
        uiJob.setId(job.getId());
        uiJob.setJobId(job.getJobId());
        uiJob.setName(job.getName());
        uiJob.setAssociatedEntityType(job.getAssociatedEntityType());
        // Copied into a new HashSet, so the UI object never shares the entity's set; null becomes
        // an empty set.
        Set<Long> associatedEntities = new HashSet<Long>();
        if (job.getAssociatedEntities() != null)
        {
            associatedEntities.addAll(job.getAssociatedEntities());
        }
        uiJob.setAssociatedEntities(associatedEntities);
        uiJob.setScheduleInfo(new ScheduleConvertor().convertScheduleRule(job.getRule()));
        uiJob.setTemplateName(job.getTemplateName());
        uiJob.setPriority(job.getPriority());
        // Copied into a new HashMap for the same reason; null mapping parameters become an empty
        // map.
        Map<String, String> mappingParams = new HashMap<String, String>();
        if (job.getWoMappingParams() != null)
        {
            mappingParams.putAll(job.getWoMappingParams());
        }
        uiJob.setWoMappingParams(mappingParams);
        uiJob.setActive(job.isActive());

        return uiJob;
    }

    /**
     *
     * @param uiJob
     * @return WOJob
     */
    private WOJob convert(UIWOJob uiJob)
    {
        // Inverse of convert(WOJob) only in part: the job id and active flag are not set here, and
        // the entity set and mapping map are passed on as the same objects rather than copied.
        WOJob job = new WOJob();
        job.setId(uiJob.getId());
        job.setName(uiJob.getName());
        job.setAssociatedEntityType(uiJob.getAssociatedEntityType());
        job.setAssociatedEntities(uiJob.getAssociatedEntities());
        // The client-side schedule description is converted back into a scheduler rule.
        job.setRule(new ScheduleConvertor().convertScheduleInfo(uiJob.getScheduleInfo()));
        job.setTemplateName(uiJob.getTemplateName());
        job.setPriority(uiJob.getPriority());
        job.setWoMappingParams(uiJob.getWoMappingParams());

        return job;
    }

    /**
     *
     * @param execRecord
     * @param df
     * @return UIExecutionRecord
     */
    private UIExecutionRecord convert(FutureExecution execRecord, DateFormatter df)
    {
        UIExecutionRecord uiExecRecord = new UIExecutionRecord();
        // Job fields are read through the execution's job; this overload also sets the entity
        // type, which the PastExecution overload does not.
        uiExecRecord.setJobId(execRecord.getJob().getId());
        uiExecRecord.setJobName(execRecord.getJob().getName());
        uiExecRecord.setAssociatedEntityType(execRecord.getJob().getAssociatedEntityType());
        uiExecRecord.setAssociation(execRecord.getJob().getAssociationDescription());
        uiExecRecord.setExecutionTime(execRecord.getExecutionTime());
        uiExecRecord.setExecutionTimeString(df.format(execRecord.getExecutionTime()));
        uiExecRecord.setEnabled(execRecord.isEnabled());

        // set the workorder values
        WOJob woJob = woScheduler.getScheduleByJobId(execRecord.getJob().getId());
        if (woJob != null)
        {
            uiExecRecord.setWoJobId(woJob.getId());
        }

        String historyToken = getHistoryToken(execRecord.getJob());
        uiExecRecord.setHistoryToken(historyToken);
        return uiExecRecord;
    }

    /**
     *
     * @param execRecord
     * @param df
     * @return UIExecutionRecord
     */
    private UIExecutionRecord convert(PastExecution execRecord, DateFormatter df)
    {
        UIExecutionRecord uiExecRecord = new UIExecutionRecord();
        uiExecRecord.setJobId(execRecord.getJob().getId());
        uiExecRecord.setJobName(execRecord.getJob().getName());
        uiExecRecord.setAssociation(execRecord.getJob().getAssociationDescription());
        uiExecRecord.setExecutionTime(execRecord.getExecutionTime());
        uiExecRecord.setExecutionTimeString(df.format(execRecord.getExecutionTime()));
        uiExecRecord.setEnabled(execRecord.isEnabled());
        // Only past executions carry the stale flag; this overload does not set the associated
        // entity type.
        uiExecRecord.setStale(execRecord.isStale());

        // set the workorder values
        WOJob woJob = woScheduler.getScheduleByJobId(execRecord.getJob().getId());
        if (woJob != null)
        {
            uiExecRecord.setWoJobId(woJob.getId());
        }
        String historyToken = getHistoryToken(execRecord.getJob());
        uiExecRecord.setHistoryToken(historyToken);

        return uiExecRecord;
    }


    /**
     *
     * @param job
     * @return String
     */
    private String getHistoryToken(Job job)
    {
        // Stays null when there are no providers, or when every provider returns null or throws.
        String historyToken = null;
        // The lock serializes access to the static loader across concurrent requests, since its
        // iterator loads and caches providers lazily.
        synchronized (htpLoader)
        {
        for (IHistoryTokenProvider htp : htpLoader)
        {

            // A failing provider is logged and the next one is tried; historyToken is still null
            // at that point, because the loop stops as soon as it becomes non-null.
            try
            {
                historyToken = htp.getHistoryToken(job);
            }
            catch (Exception e)
            {
                logger.warn("Exception occurred getting history token for Job : " + job + " : " + e, e);
            }

            if (historyToken != null)
            {
                break;
            }
        }
        }
        return historyToken;
    }
    /**
     *
     * @return boolean scheduler.executions.isOnlyHour from the configuration
     */
    @Override
    public boolean getAllowOnlyHourFromConfig()
    {
        // A missing setting gives false, because Boolean.valueOf(null) returns false.
        return Boolean.valueOf(config.get(CONF_ALLOW_ONLY_EVERY_N_HOURS));
    }
}
