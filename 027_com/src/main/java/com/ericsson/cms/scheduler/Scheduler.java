/*
 * Stores scheduled jobs through the current Hibernate session, registers their timing with a
 * Quartz-backed bean found by JNDI, and limits what callers see to jobs their active partners may
 * access. Scheduling goes through an access check, then creates or updates the job: the rule is
 * turned into a ScheduleTime, validated, saved, and handed to Quartz keyed by job id. Read methods
 * run HQL queries and pass the results through the partner filter. Future executions come from
 * Quartz per active job and are flagged disabled when their exact millisecond time is in the job's
 * disabledTimes set.
 */
package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.conf.SchedulerPropertiesReader;
import com.ericsson.cms.scheduler.entities.FutureExecution;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.PastExecution;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.ericsson.cms.scheduler.quartz.IQuartzScheduler;
import com.ericsson.cms.scheduler.timers.Daily;
import com.ericsson.cms.scheduler.timers.EveryNDays;
import com.ericsson.cms.scheduler.timers.OnDate;
import com.ericsson.cms.scheduler.timers.OnDayEveryNWeeks;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Stateless bean that is the main point of contact for scheduling related tasks. The methods in this class run in a container maintained transaction.
 * 
 */
@Stateless
@TransactionAttribute
public class Scheduler implements IScheduler {
    private static final Logger logger = Logger.getLogger(Scheduler.class);

    /**
     * Partner type names compared against a job's associatedEntityType string; only these two
     * types get partner-specific access rules.
     */
    private static final String JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER = PartnerType.SELF.name();
    private static final String JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER = PartnerType.SOURCE.name();

    /**
     * Loads first, so a missing id fails with "No job" before any access check; an existing but
     * inaccessible job fails with the access error.
     */
    @Override
    public Job get(long id) {
        Job job = getInternal(id);
        boolean isUserAccessibleJob = isUserAccessibleJob(job);
        if (!isUserAccessibleJob) {
            throw new SchedulerException("Job with id: " + id + " is not accessible to the currently logged in user.");
        }

        return job;
    }

    @Override
    public Job getInternal(long id) {
        Job j = getSession().get(Job.class, id);
        if (j == null) {
            throw new SchedulerException("No job with id: " + id + " found.");
        }
        return j;
    }

    @SuppressWarnings("unchecked")
    public Job getJobByJobName(String jobName) {
        Job job = null;

        // Get the Job based on the jobName
        List<Job> jobs = new ArrayList<Job>();
        jobs = getJobsByJobNameInternal(jobName);
        // Skips the partner lookup when nothing matched.
        if (!jobs.isEmpty()) {
            jobs = filterJobsByAssociatedPartner(jobs);
        }
        if (!jobs.isEmpty()) {
            job = jobs.get(0);
        }

        return job;
    }

    @SuppressWarnings("unchecked")
    public List<Job> getAllJobs() {
        String queryStr = "from Job";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        return filterJobsByAssociatedPartner(query.list());
    }

    @SuppressWarnings("unchecked")
    public List<Job> getAllActiveJobs() {
        String queryStr = "from Job where active = true";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        return filterJobsByAssociatedPartner(query.list());
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.scheduler.IScheduler#getJobsByAssociatedEntityType(java.lang.String)
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Job> getJobsByAssociatedEntityType(String entityType) {
        // Only SELF and SOURCE partner types are filtered; jobs of any other entity type are
        // returned to every user.
        String queryStr = "from Job where associatedEntityType = :entityType";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("entityType", entityType);
        List<Job> jobs = query.list();
        if (JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER.equals(entityType) || JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER.equals(entityType)) {
            jobs = filterJobsByAssociatedPartner(jobs);
        }
        return jobs;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.scheduler.IScheduler#getJobsByAssociatedEntity(java.lang.String, long)
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Job> getJobsByAssociatedEntity(String entityType, long entityId) {
        // Matches jobs of the given type whose associatedEntities collection contains the id.
        String queryStr = "from Job where associatedEntityType = :entityType and :entityId in elements(associatedEntities)";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("entityType", entityType);
        query.setParameter("entityId", entityId);

        List<Job> jobs = query.list();
        if (JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER.equals(entityType) || JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER.equals(entityType)) {
            jobs = filterJobsByAssociatedPartner(jobs);
        }

        return jobs;
    }

    @Override
    public Job schedule(Job j) {
        if (j == null) {
            throw new SchedulerException("Cannot schedule a 'null' job.");
        }

        boolean isUserAccessibleJob = isUserAccessibleJob(j);
        if (!isUserAccessibleJob) {
            throw new SchedulerException("Job: " + j + " is not accessible to the currently logged in user.");
        }

        if (j.getId() == null) {
            return createSchedule(j);
        }
        return updateSchedule(j);
    }

    /**
     * Sets the job active before validation, so even a job returned unsaved comes back active. An
     * invalid schedule is skipped silently when ignoreInvalidSchedule is set and throws
     * InvalidScheduleException otherwise.
     */
    private Job createSchedule(Job j) {
        j.setActive(true);

        ScheduleTime time = getScheduleTime(j.getRule());

        Map<String, String> validationMessages = validateScheduleTime(time, j.getRule());
        boolean cancelSubmit = false;
        if (!validationMessages.isEmpty() && j.isIgnoreInvalidSchedule()) {
            cancelSubmit = true;
        }

        if (!cancelSubmit) {
            if (!validationMessages.isEmpty() && !j.isIgnoreInvalidSchedule()) {
                throw new InvalidScheduleException(validationMessages);
            }

            // Fills a missing start date from the computed schedule time; ON_DATE rules keep a
            // null start date.
            if (j.getRule().getStartDate() == null && j.getRule().getType() != ScheduleRuleType.ON_DATE) {
                j.getRule().setStartDate(time.getStartDate());
            }
            // Saving comes first so the job has the id that the Quartz schedule is registered
            // under.
            getSession().saveOrUpdate(j);
            getQuartzScheduler().schedule(j.getId(), time);
        }

        return j;
    }

    /**
     * Edits are copied onto the persistent job, so id, active flag and disabled times stay as
     * stored. The copy happens only after validation, so with ignoreInvalidSchedule an invalid
     * schedule leaves the stored job unchanged.
     */
    private Job updateSchedule(Job j) {
        // Goes through get, so the stored job must also pass the access check, not just the
        // submitted one.
        Job dbJob = get(j.getId());

        // Timing and validation use the submitted rule, not the stored one.
        ScheduleTime time = getScheduleTime(j.getRule());

        Map<String, String> validationMessages = validateScheduleTime(time, j.getRule());
        boolean cancelSubmit = false;
        if (!validationMessages.isEmpty() && j.isIgnoreInvalidSchedule()) {
            cancelSubmit = true;
        }

        if (!cancelSubmit) {
            if (!validationMessages.isEmpty() && !j.isIgnoreInvalidSchedule()) {
                throw new InvalidScheduleException(validationMessages);
            }

            // Copies the submitted values onto the stored job only after validation passed.
            overwrite(j, dbJob);

            // 'null' is a valid start date for a job whose schedule rule type is ON DATE.
            if (dbJob.getRule().getStartDate() == null && j.getRule().getType() != ScheduleRuleType.ON_DATE) {
                dbJob.getRule().setStartDate(time.getStartDate());
            }

            getSession().saveOrUpdate(dbJob);

            getSession().merge(dbJob);

            logger.info("Setting past executions of job: " + dbJob + " as stale");

            // Past executions recorded under the old schedule are flagged stale before Quartz
            // receives the new timing.
            markPastExecutionsStale(dbJob.getId());
            getQuartzScheduler().updateSchedule(dbJob.getId(), time);
        }

        return dbJob;
    }

    /**
     * Overwrites the fields of the destination(to) object with the values of the source(from) object. <br>
     * The following fields are NOT overwritten - <br>
     * <ul>
     * <li>Id</li>
     * <li>ScheduleTime</li>
     * <li>DisabledTimes</li>
     * <li>Active</li>
     * 
     * </ul>
     * 
     * @param fj
     * @param tj
     */
    private void overwrite(Job fj, Job tj) {
        tj.setName(fj.getName());
        tj.setAssociatedEntityType(fj.getAssociatedEntityType());
        tj.setAssociatedEntities(fj.getAssociatedEntities());
        tj.setAssociationDescription(fj.getAssociationDescription());
        tj.setCallbackClass(fj.getCallbackClass());

        // Copies into the existing persistent rule object instead of replacing it on the job.
        overwrite(fj.getRule(), tj.getRule());
    }

    /**
     * Parameters are replaced wholesale: the target list is cleared and refilled with the source
     * rule's parameter objects. Each one's back-reference is then pointed at the target rule, so
     * the parameters belong to the persisted rule rather than the submitted one.
     */
    private void overwrite(ScheduleRule fr, ScheduleRule tr) {
        tr.setStartDate(fr.getStartDate());
        tr.setEndDate(fr.getEndDate());
        tr.setType(fr.getType());

        tr.getParams().clear();
        tr.getParams().addAll(fr.getParams());
        for (ScheduleRuleParameter ruleParam : tr.getParams()) {
            ruleParam.setRule(tr);
        }
    }

    @SuppressWarnings("unchecked")
    private void markPastExecutionsStale(long jobId) {
        String queryStr = "update PastExecution set stale = true where job.id = :jobId and stale = false";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setLong("jobId", jobId);
        query.executeUpdate();
    }

    @Override
    public void setActive(long id, boolean active) {
        Job j = get(id);
        if (j.isActive() == active) {
            throw new SchedulerException("Job is already " + (active ? "active" : "inactive"));
        }

        j.setActive(active);
        getSession().saveOrUpdate(j);
    }

    @Override
    public void dissociate(long jobId, long entityId) {
        Job j = get(jobId);

        // The long id is boxed to a Long for the remove; false means the id was not in the set,
        // which is reported as an error.
        boolean found = j.getAssociatedEntities().remove(entityId);
        if (!found) {
            throw new SchedulerException("The Schedule is not associated with the given entity");
        }

        getSession().saveOrUpdate(j);
    }

    @Override
    public void delete(long id) {
        Job job = get(id);
        getQuartzScheduler().deleteSchedule(id);

        // The long argument picks the private per-job overload, which repeats the access check,
        // rather than the int-hours overload.
        List<PastExecution> associatedPastExecutions = getPastExecutions(job.getId().longValue());
        if (associatedPastExecutions != null) {
            for (PastExecution pe : associatedPastExecutions) {
                getSession().delete(pe);
            }
        }
        getSession().delete(job);
    }

    public void runNow(long id) {
        Job job = get(id);
        // Inactive jobs are refused here before Quartz is asked to fire the job.
        if (!job.isActive()) {
            throw new SchedulerException("Cannot run the job. Job is inactive.");
        }

        logger.info("Run Now requested for job: " + id);

        getQuartzScheduler().runNow(id);
    }

    @SuppressWarnings("unchecked")
    private List<PastExecution> getPastExecutions(long jobId) {
        // Check if the logged in user has access to the job.
        // If not, SchedulerException will be thrown.
        get(jobId);

        String queryStr = "from PastExecution where job.id = :jobId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setLong("jobId", jobId);

        return query.list();
    }

    @SuppressWarnings("unchecked")
    public List<PastExecution> getPastExecutions(int numHours) {
        Date afterDate = subtract(new Date(), numHours);

        String queryStr = "from PastExecution where executionTime >= :executionTime order by executionTime desc";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setTimestamp("executionTime", afterDate);

        return filterPastExecutionsByAssociatedPartner(query.list());
    }

    /**
     * Collects executions from now over the next numHours for every accessible active job, then
     * sorts them by time, earliest first.
     */
    public List<FutureExecution> getFutureExecutions(int numHours) {
        List<FutureExecution> executions = new ArrayList<FutureExecution>();
        Date afterDate = new Date();
        List<Job> activeJobs = getAllActiveJobs();
        if (activeJobs != null) {
            for (Job job : activeJobs) {
                executions.addAll(getFutureExecutions(job, afterDate, numHours));
            }
        }
        Collections.sort(executions, new Comparator<FutureExecution>() {
            @Override
            public int compare(FutureExecution o1, FutureExecution o2) {
                return o1.getExecutionTime().compareTo(o2.getExecutionTime());
            };
        });

        return executions;
    }

    /**
     * Grows the look-ahead window until at least count enabled executions are found or maxLookups
     * windows have been tried. Each pass rebuilds the list from scratch with a wider window. For
     * example, with lookupPeriodDays 7 and maxLookups 4, the windows are 168, 336, 504 and 672
     * hours.
     */
    public List<FutureExecution> getNFutureExecutions(int count) {
        List<FutureExecution> executions = new ArrayList<FutureExecution>();

        int lookupPeriodDays = SchedulerPropertiesReader.getLookupPeriodDays();
        int maxLookups = SchedulerPropertiesReader.getMaxLookups();
        int periodHours = 24 * lookupPeriodDays;

        int m = 1;
        // With maxLookups below 1 the loop never runs and the result is empty.
        while (executions.size() < count && m <= maxLookups) {
            // The post-increment makes the first window exactly one period long.
            executions = getFutureExecutions(periodHours * m++);

            // Exclude disabled executions from the returned list
            Iterator<FutureExecution> eIterator = executions.iterator();
            while (eIterator.hasNext()) {
                FutureExecution execution = eIterator.next();

                if (!execution.isEnabled()) {
                    eIterator.remove();
                }
            }
        }

        int numExecutions = executions.size();
        // Trims to count, since the last window can yield more than requested; subList returns a
        // view of the larger list.
        if (numExecutions > count) {
            executions = executions.subList(0, count);
        }

        return executions;
    }

    /**
     * Disabling stores the execution time in epoch milliseconds. A time only matches if it equals
     * a Quartz time to the millisecond. No explicit save follows; the change is made on the job
     * loaded into the current session.
     */
    public void setFutureExecutionEnabled(long jobId, Date execDate, boolean enabled) {
        Job job = get(jobId);
        Set<Long> disabledTimes = job.getDisabledTimes();

        long execTime = execDate.getTime();
        if (enabled) {
            if (disabledTimes.contains(execTime)) {
                disabledTimes.remove(execTime);
            }
        } else {
            disabledTimes.add(execTime);
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.scheduler.IScheduler#getJobsSchRuleParamValueUsage(java.lang.String)
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<String> getJobsSchRuleParamValueUsage(String schRuleParamValue) {
        String queryStr = "select distinct job.name from Job job where job.rule in "
                + "(select schRuleParam.rule from ScheduleRuleParameter schRuleParam where schRuleParam.value = :schRuleParamValue)";

        logger.debug("queryStr: " + queryStr);

        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("schRuleParamValue", schRuleParamValue);

        return query.list();
    }

    /**
     * A null job yields an empty list. An inaccessible job throws instead of being skipped, so one
     * bad job fails the whole listing.
     */
    private List<FutureExecution> getFutureExecutions(Job job, Date afterDate, int numHours) {
        List<FutureExecution> executions = new ArrayList<FutureExecution>();

        logger.debug("Getting future executions for job: " + job + ", afterDate: " + afterDate + ", numHours: " + numHours);

        if (job != null) {
            boolean isUserAccessibleJob = isUserAccessibleJob(job);
            if (!isUserAccessibleJob) {
                throw new SchedulerException("Job: " + job + " is not accessible to the currently logged in user.");
            }

            List<Date> execTimes = getQuartzScheduler().getFutureExecutions(job.getId(), afterDate, numHours);

            for (Date execTime : execTimes) {
                FutureExecution futureExecution = new FutureExecution(job, execTime);
                executions.add(futureExecution);

                Set<Long> disabledTimes = job.getDisabledTimes();
                long execTimeLong = execTime.getTime();
                // Times in the job's disabled set are still returned, only flagged as not enabled.
                if (disabledTimes.contains(execTimeLong)) {
                    futureExecution.setEnabled(false);
                }
            }
        }

        logger.debug("Retrieved " + executions.size() + " future executions for job: " + job + ", afterDate: " + afterDate + ", numHours: "
                + numHours);

        return executions;
    }

    @SuppressWarnings("unchecked")
    private List<Job> getJobsByJobNameInternal(String jobName) {
        List<Job> jobs = new ArrayList<Job>();

        String queryStr = "from Job where name = :jobName";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("jobName", jobName);
        jobs = query.list();

        return jobs;
    }

    /**
     * Finding a SELF partner among the user's active partners keeps every job. The loop stops
     * there, because the SOURCE ids are then unused. Otherwise each job is checked against the
     * collected SOURCE partner ids. The partner lookup runs once per call rather than once per
     * job.
     */
    private List<Job> filterJobsByAssociatedPartner(List<Job> jobs) {
        List<Job> filteredJobs = new ArrayList<Job>();

        IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();

        boolean hasSelfPartner = false;
        Collection<Long> sourcePartnerIds = new HashSet<Long>();
        for (Partner partner : partners) {
            PartnerType partnerType = partner.getType();
            if (PartnerType.SELF.equals(partnerType)) {
                hasSelfPartner = true;
                break;
            } else if (PartnerType.SOURCE.equals(partnerType)) {
                sourcePartnerIds.add(partner.getId());
            }
        }
        if (hasSelfPartner) {
            filteredJobs.addAll(jobs);
        } else {
            for (Job job : jobs) {
                boolean isUserAccessibleJob = isUserAccessibleJob(job, sourcePartnerIds);
                if (isUserAccessibleJob) {
                    filteredJobs.add(job);
                }
            }
        }

        return filteredJobs;
    }

    /**
     * Same partner rule as the job filter, applied to each execution's owning job.
     */
    private List<PastExecution> filterPastExecutionsByAssociatedPartner(List<PastExecution> pastExecutions) {
        List<PastExecution> filteredPastExecutions = new ArrayList<PastExecution>();

        IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();

        boolean hasSelfPartner = false;
        Collection<Long> sourcePartnerIds = new HashSet<Long>();
        for (Partner partner : partners) {
            PartnerType partnerType = partner.getType();
            if (PartnerType.SELF.equals(partnerType)) {
                hasSelfPartner = true;
                break;
            } else if (PartnerType.SOURCE.equals(partnerType)) {
                sourcePartnerIds.add(partner.getId());
            }
        }
        if (hasSelfPartner) {
            filteredPastExecutions.addAll(pastExecutions);
        } else {
            for (PastExecution pastExecution : pastExecutions) {
                Job job = pastExecution.getJob();
                boolean isUserAccessibleJob = isUserAccessibleJob(job, sourcePartnerIds);
                if (isUserAccessibleJob) {
                    filteredPastExecutions.add(pastExecution);
                }
            }
        }

        return filteredPastExecutions;
    }

    /**
     * A job is accessible when the current user has an active SELF partner, or its entity type is
     * set, not SELF-partner and either not SOURCE-partner or shares a source partner id. A null job
     * yields false.
     */
    private boolean isUserAccessibleJob(Job job) {
        boolean isUserAccessibleJob = false;
        if (job != null) {
            IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
            Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();

            boolean hasSelfPartner = false;
            Collection<Long> sourcePartnerIds = new HashSet<Long>();
            for (Partner partner : partners) {
                PartnerType partnerType = partner.getType();
                if (PartnerType.SELF.equals(partnerType)) {
                    hasSelfPartner = true;
                    break;
                } else if (PartnerType.SOURCE.equals(partnerType)) {
                    sourcePartnerIds.add(partner.getId());
                }
            }
            // Detach the returned partners from the current session.
            org.hibernate.Session session = HibernateContext.getContext().getCurrentSession();
            for (Partner partner : partners) {
                session.evict(partner);
            }

            if (hasSelfPartner) {
                isUserAccessibleJob = true;
            } else {
                isUserAccessibleJob = isUserAccessibleJob(job, sourcePartnerIds);
            }
        }

        return isUserAccessibleJob;
    }

    /**
     * Grants access only by entity type. A null job or null type gives false. SELF-type jobs give
     * false, so only a user with a SELF partner reaches them through the other overload.
     * SOURCE-type jobs need a shared partner id: associated entities {5, 9} with user ids {9}
     * pass, with {3} they fail. Every other type passes.
     */
    private boolean isUserAccessibleJob(Job job, Collection<Long> sourcePartnerIds) {
        boolean isUserAccessibleJob = false;
        if (job != null) {
            String associatedEntityType = job.getAssociatedEntityType();
            if (associatedEntityType != null) {
                if (!JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER.equals(associatedEntityType)) {
                    if (JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER.equals(associatedEntityType)) {
                        Set<Long> associatedSourcePartnerIds = job.getAssociatedEntities();
                        boolean isSourcePartnerAssociated = !Collections.disjoint(sourcePartnerIds, associatedSourcePartnerIds);
                        if (isSourcePartnerAssociated) {
                            isUserAccessibleJob = true;
                        }
                    } else {
                        isUserAccessibleJob = true;
                    }
                }
            }
        }

        return isUserAccessibleJob;
    }

    /**
     * Each rule type gets its own timer helper; N_DAYS_FROM_METADATA is computed by Daily.
     */
    private ScheduleTime getScheduleTime(ScheduleRule rule) {
        switch (rule.getType()) {
            case ON_DATE:
                return OnDate.getTime(rule);
            case EVERY_N_DAYS:
                return EveryNDays.getTime(rule);
            case ON_DAY_EVERY_N_WEEKS:
                return OnDayEveryNWeeks.getTime(rule);
            case N_DAYS_FROM_METADATA:
                return Daily.getTime(rule);
            default:
                throw new SchedulerException("Unknown Schedule Rule Type: " + rule.getType());
        }
    }

    /**
     * A schedule is invalid when no time was computed, when it starts before now, or when its end
     * date precedes its start date. All failures use the same key, so the map holds at most one
     * entry; an empty map means valid.
     */
    private Map<String, String> validateScheduleTime(ScheduleTime scheduleTime, ScheduleRule scheduleRule) {
        Map<String, String> validationMessages = new HashMap<String, String>();

        String invalidScheduleErrCode = "errInvalidSchedule";
        String invalidScheduleMessage = "Invalid schedule provided.";

        if (scheduleTime != null) {
            Date startDate = scheduleTime.getStartDate();
            Date endDate = scheduleTime.getEndDate();
            Date now = new Date();

            if (startDate.before(now)) {
                validationMessages.put(invalidScheduleErrCode, invalidScheduleMessage);
            } else if (endDate != null && endDate.before(startDate)) {
                validationMessages.put(invalidScheduleErrCode, invalidScheduleMessage);
            }
        } else {
            validationMessages.put(invalidScheduleErrCode, invalidScheduleMessage);
        }

        return validationMessages;
    }

    /**
     * Moves the date back by numHours hours; for example, 48 gives the same time two days earlier.
     */
    private Date subtract(Date date, int numHours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, -numHours);
        return cal.getTime();
    }

    /**
     * Looks the bean up in JNDI on every call and wraps any lookup failure in a
     * SchedulerException.
     */
    private IQuartzScheduler getQuartzScheduler() {
        try {
            return (IQuartzScheduler) new InitialContext().lookup("/cms/QuartzScheduler/local");
        } catch (Exception ex) {
            throw new SchedulerException("Cannot obtain IQuartzScheduler bean", ex);
        }
    }

    /**
     * All queries and saves use this current session, so they share the container-managed
     * transaction.
     */
    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }
}
