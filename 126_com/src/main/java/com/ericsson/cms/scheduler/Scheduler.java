package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.conf.SchedulerPropertiesReader;
import com.ericsson.cms.scheduler.entities.FutureExecution;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.PastExecution;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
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
 * An implementation of {@link IScheduler} interface.
 * 
 */
@Stateless
@TransactionAttribute
public class Scheduler implements IScheduler {
    
    /**
     * A Logger object.
     */
    private static final Logger logger = Logger.getLogger(Scheduler.class);
    
    /**
     * Constant for self partner as associated entity type of the job.
     */
    private static final String JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER = PartnerType.SELF.name();
    
    /**
     * Constant for source partner as associated entity type of the job.
     */
    private static final String JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER = PartnerType.SOURCE.name();
    
    /**
     * Tries to obtain a Job with the given id.
     * 
     * @param id the Job id
     * @return Job requested Job
     */
    @Override
    public Job get(long id) {
        // The lookup throws if the id does not exist, so a missing job and a job the user cannot
        // access produce two different SchedulerException messages.
        Job job = getInternal(id);
        boolean isUserAccessibleJob = isUserAccessibleJob(job);
        if (!isUserAccessibleJob) {
            throw new SchedulerException("Job with id: " + id + " is not accessible to the currently logged in user.");
        }
        return job;
    }    
    
    /**
     * This method skips the partner access check that get applies, so it returns any stored job
     * with this id.
     */
    @Override
    public Job getInternal(long id) {
        Job job = (Job) getSession().get(Job.class, id);
        if (job == null) {
            throw new SchedulerException("No job with id: " + id + " found.");
        }
        return job;
    }
    
    /**
     * @param jobName name of the job
     * @return job which matches name specified as argument. If no matching found returns null.
     */
    public Job getJobByJobName(String jobName) {
        Job job = null;
        List<Job> jobs = new ArrayList<Job>();
        jobs = getJobsByJobNameInternal(jobName);
        if (!jobs.isEmpty()) {
            // Jobs with the same name that the user cannot access are dropped before the first one
            // is picked, so a visible job can be returned even when a hidden one shares its name.
            jobs = filterJobsByAssociatedPartner(jobs);
        }
        if (!jobs.isEmpty()) {
            job = jobs.get(0);
        }
        return job;
    }
    
    /**
     * Returns all Jobs.
     * 
     * @return List<Job>
     */
    public List<Job> getAllJobs() {
        String queryStr = "from Job";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        return filterJobsByAssociatedPartner(query.list());
    }
    
    /**
     * Returns all active jobs.
     * 
     * @return List<Job>
     */
    public List<Job> getAllActiveJobs() {
        String queryStr = "from Job where active = true";        
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        return filterJobsByAssociatedPartner(query.list());
    }
    
    /**
     * Returns Jobs that are associated with an entity of the specified type.
     * 
     * @param entityType the type of the entity that must be associated with the Job
     * @return List<Job>
     */
    @Override
    public List<Job> getJobsByAssociatedEntityType(String entityType) {
        String queryStr = "from Job where associatedEntityType = :entityType";        
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("entityType", entityType);
        List<Job> jobs = query.list();
        // Only partner-typed queries are filtered. Jobs of any other entity type are returned
        // unfiltered, which matches isUserAccessibleJob granting access for those types.
        if (JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER.equals(entityType)
                || JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER.equals(entityType)) {
            jobs = filterJobsByAssociatedPartner(jobs);
        }
        return jobs;
    }
    
    /**
     * Returns Jobs that are associated with an entity of the specified type and with the specified id.
     * 
     * @param entityType the type of the entity that must be associated with the Job
     * @param entityId the id of the entity that must be associated with the Job
     * @return List<Job>
     */
    @Override
    public List<Job> getJobsByAssociatedEntity(String entityType, long entityId) {
        // Matches jobs whose associatedEntities collection contains entityId, not jobs keyed by
        // it.
        String queryStr = "from Job where associatedEntityType = :entityType and :entityId in elements(associatedEntities)";        
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("entityType", entityType);
        query.setParameter("entityId", entityId);
        List<Job> jobs = query.list();
        if (JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER.equals(entityType)
                || JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER.equals(entityType)) {
            jobs = filterJobsByAssociatedPartner(jobs);
        }
        return jobs;
    }
    
    /**
     * Schedules the specified job.
     * 
     * @param job the Job to schedule
     * @return Job the scheduled job
     * @throws SchedulerException if a problem occurs either with the Job or the Schedule rule
     */
    @Override
    public Job schedule(Job job) {
        if (job != null) {
            boolean create = job.getId() == null;
            boolean isUserAccessibleJob = isUserAccessibleJob(job);
            if (!isUserAccessibleJob) {
                throw new SchedulerException("Job: " + job + " is not accessible to the currently logged in user.");
            }
            // A new job always starts active. An existing job keeps its stored active flag, so
            // schedule cannot change activation; setActive does that.
            if (create) {
                job.setActive(true);
            } else {
                Job dbJob = get(job.getId());
                job.setActive(dbJob.isActive());
                // The loaded copy is evicted so that saveOrUpdate of the detached job with the
                // same id does not clash with a second persistent instance in the session.
                getSession().evict(dbJob);
            }
            ScheduleTime time = getScheduleTime(job.getRule());
            Map<String, String> validationMessages = validateScheduleTime(time, job.getRule());
            if (!validationMessages.isEmpty()) {
                throw new InvalidScheduleException(validationMessages);
            }
            // A rule without a start date takes the start date that its rule type's timer
            // computed, and that date has just passed validation.
            if (job.getRule().getStartDate() == null) {
                job.getRule().setStartDate(time.getStartDate());
            }
            getSession().saveOrUpdate(job);
            if (!create) {
                logger.info("Setting past executions of job: " + job + " as stale");
                // Past executions are marked stale after the save, so their recovery state is not
                // reused for the changed schedule. A new job has no past executions, so this step
                // is skipped for it.
                markPastExecutionsStale(job.getId());
            }
            // The Quartz schedule is registered after saveOrUpdate, because a new job has no id
            // until it is saved.
            if (create) {
                getQuartzScheduler().schedule(job.getId(), time);
            } else {
                getQuartzScheduler().updateSchedule(job.getId(), time);
            }
            return job;
        } else {
            throw new SchedulerException("Cannot schedule a 'null' job.");
        }
    }
    
    /**
     * Marks past executions of the job with the specified id as stale.
     * 
     * @param jobId the id of the job
     */
    private void markPastExecutionsStale(long jobId) {
        String queryStr = "update PastExecution set stale = true where job.id = :jobId and stale = false";        
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setLong("jobId", jobId);
        query.executeUpdate();
    }
    
    /**
     * Sets a Job active/inactive.
     * 
     * @param id the id of the Job to set active/inactive
     * @param active the new state of the Job
     * @throws SchedulerException if there is no such Job, or if the Job is already active/inactive
     */
    @Override
    public void setActive(long id, boolean active) {
        Job job = get(id);
        // Setting a job to the state it already has is an error rather than a no-op.
        if (job.isActive() == active) {
            throw new SchedulerException("Job is already " + (active ? "active" : "inactive"));
        }
        job.setActive(active);
        getSession().saveOrUpdate(job);
    }
    
    /**
     * Removes an association of a Job with an entity.
     * 
     * @param jobId the id of the Job
     * @param entityId the id of the Entity
     * @throws SchedulerException if the Job is not associated with the specified entity
     */
    @Override
    public void dissociate(long jobId, long entityId) {
        Job job = get(jobId);
        // remove is called with an autoboxed Long, so the match works by value against the Set of
        // Long ids.
        boolean found = job.getAssociatedEntities().remove(entityId);
        if (!found) {
            throw new SchedulerException("The Schedule is not associated with the given entity");
        }
        getSession().saveOrUpdate(job);
    }
    
    /**
     * Deletes a Job.
     * 
     * @param id the id of the Job to delete
     * @throws SchedulerException if there is no such Job
     */
    @Override
    public void delete(long id) {
        Job job = get(id);
        // The Quartz schedule is removed first. Past executions are deleted before the job because
        // they refer to it through job.id.
        getQuartzScheduler().deleteSchedule(id);
        List<PastExecution> associatedPastExecutions = getPastExecutions(job.getId());
        if (associatedPastExecutions != null) {
            for (PastExecution pe : associatedPastExecutions) {
                getSession().delete(pe);
            }
        }
        getSession().delete(job);
    }
    
     /**
     * Runs a Job immediately.
     * 
     * @param id the id of the Job to run
     * @throws SchedulerException if there is no such Job or if the Job is inactive
     */
     public void runNow(long id) {
        Job job = get(id);
        if (!job.isActive()) {
            throw new SchedulerException("Cannot run the job. Job is inactive.");
        }
        logger.info("Run Now requested for job: " + id);
        getQuartzScheduler().runNow(id);
     }
    
    /**
     * Returns all past executions of the specified job.
     * 
     * @param jobId the id of the Job
     * @return List<PastExecution>
     */
    private List<PastExecution> getPastExecutions(long jobId) {
        get(jobId);
        String queryStr = "from PastExecution where job.id = :jobId";        
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setLong("jobId", jobId);
        return query.list();
    }
    
    /**
     * Returns all past executions for the last numHours hours.
     * 
     * @param numHours the number of hours to look back
     * @return List<PastExecution>
     */
    public List<PastExecution> getPastExecutions(int numHours) {
        // Example: with numHours 24 at 10:00 on a given day, executions from 10:00 the previous
        // day onward are returned, newest first.
        Date afterDate = subtract(new Date(), numHours);
        String queryStr = "from PastExecution where executionTime >= :executionTime order by executionTime desc";        
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setTimestamp("executionTime", afterDate);
        return filterPastExecutionsByAssociatedPartner(query.list());
    }
    
    /**
     * Returns all future executions in the next numHours hours.
     * 
     * @param numHours the number of hours to look forward
     * @return List<FutureExecution>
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
        // Executions from all jobs are merged into one list and sorted by time, earliest first.
        Collections.sort(executions, new Comparator<FutureExecution>() {
            @Override
            public int compare(FutureExecution o1, FutureExecution o2) {
                return o1.getExecutionTime().compareTo(o2.getExecutionTime());
            }
        });
        return executions;
    }
    
    /**
     * Returns the next count number of future executions.
     * 
     * @param count the number of future executions to retrieve
     * @return List<FutureExecution>
     */
    public List<FutureExecution> getNFutureExecutions(int count) {
        List<FutureExecution> executions = new ArrayList<FutureExecution>();
        Map<String, String> schedulerProperties = SchedulerPropertiesReader.getProperties();
        int lookupPeriodDays = SchedulerPropertiesReader.getLookupPeriodDays(schedulerProperties);
        int maxLookups = SchedulerPropertiesReader.getMaxLookups(schedulerProperties);
        int periodHours = 24 * lookupPeriodDays;
        // The window widens on each pass: with lookupPeriodDays 7 and maxLookups 3, it tries 168,
        // 336 and then 504 hours. Each pass replaces the previous list, and disabled executions
        // are removed before counting.
        int m = 1;
        while (executions.size() < count && m <= maxLookups) {
            executions = getFutureExecutions(periodHours * (m++));
            Iterator<FutureExecution> eIterator = executions.iterator();
            while (eIterator.hasNext()) {
                FutureExecution execution = eIterator.next();
                if (!execution.isEnabled()) {
                    eIterator.remove();
                }
            }
        }
        // If all lookups run out, fewer than count executions may be returned. The subList is a
        // view backed by the full list.
        int numExecutions = executions.size();
        if (numExecutions > count) {
            executions = executions.subList(0, count);
        }
        return executions;
    }
    
    /**
     * Enables/disables the specified future execution.
     * 
     * @param jobId the id of the Job
     * @param execDate the next execution date to enable/disable
     * @param enabled true to enable, false to disable
     */
    public void setFutureExecutionEnabled(long jobId, Date execDate, boolean enabled) {
        Job job = get(jobId);
        Set<Long> disabledTimes = job.getDisabledTimes();
        // Disabled times are keyed by exact epoch milliseconds, so execDate must match the Quartz
        // fire time to the millisecond. The set is changed on the managed job and persists when
        // the session flushes.
        long execTime = execDate.getTime();
        if (enabled) {
            if (disabledTimes.contains(execTime)) {
                disabledTimes.remove(execTime);
            }
        } else {
            disabledTimes.add(execTime);
        }
    }
       
    @Override
    public int getJobCountSchRuleParamValueUsage(String schRuleParamValue) {
        
        int jobsCount = 0;
        
        String queryStr = "select count(job) from Job job "
                        + "where job.rule in (select schRuleParam.rule from ScheduleRuleParameter schRuleParam "
                        + "where schRuleParam.value = :schRuleParamValue)";
        logger.debug("queryStr: " + queryStr);
        
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("schRuleParamValue", schRuleParamValue);
        
        // The count comes back as a Long and is converted through its string form. Counts above
        // Integer.MAX_VALUE would throw NumberFormatException.
        jobsCount = Integer.parseInt(query.uniqueResult().toString());
        
        return jobsCount;
    }
       
    /**
     * Returns the next future executions of the specified job, within the next numHours hours.
     * 
     * @param job the Job
     * @param afterDate the date to start looking for the next execution
     * @param numHours the number of hours to look forward
     * @return List<FutureExecution>
     */
    private List<FutureExecution> getFutureExecutions(Job job, Date afterDate, int numHours) {
        List<FutureExecution> executions = new ArrayList<FutureExecution>();
        if (job != null) {
            boolean isUserAccessibleJob = isUserAccessibleJob(job);
            if (!isUserAccessibleJob) {
                // An inaccessible job throws instead of being skipped. getAllActiveJobs has
                // already filtered its jobs, so this normally passes for them.
                throw new SchedulerException("Job: " + job + " is not accessible to the currently logged in user.");
            }
            List<Date> execTimes = getQuartzScheduler().getFutureExecutions(job.getId(), afterDate, numHours);
            for (Date execTime : execTimes) {
                FutureExecution futureExecution = new FutureExecution(job, execTime);
                executions.add(futureExecution);
                Set<Long> disabledTimes = job.getDisabledTimes();
                long execTimeLong = execTime.getTime();
                if (disabledTimes.contains(execTimeLong)) {
                    futureExecution.setEnabled(false);
                }
            }
        }
        return executions;
    }

    /**
     * Returns the jobs with the specified name.
     * @param jobName name of the job
     * @return List of jobs which matches the jobName specified as argument
     */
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
     * Filters the jobs based on the partner type associated with the current user.
     * @param jobs
     * @return
     */
    private List<Job> filterJobsByAssociatedPartner(List<Job> jobs) {
        List<Job> filteredJobs = new ArrayList<Job>();
        IPartnerManagement partnerManager = (IPartnerManagement)ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        Collection<Partner> partners = partnerManager.getAllActivePartnersForCurrentUser();
        boolean hasSelfPartner = false;
        Collection<Long> sourcePartnerIds = new HashSet<Long>();     
        // The loop stops at the first SELF partner, because SELF grants every job. Source ids
        // collected so far are then unused.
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
     * Filters the past executions based on the partner type associated with the current user.
     * @param pastExecutions
     * @return
     */
    private List<PastExecution> filterPastExecutionsByAssociatedPartner(List<PastExecution> pastExecutions) {
        List<PastExecution> filteredPastExecutions = new ArrayList<PastExecution>();
        IPartnerManagement partnerManager = (IPartnerManagement)ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        Collection<Partner> partners = partnerManager.getAllActivePartnersForCurrentUser();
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
     * Detects whether the given Job is accessible by the currently logged in user.
     * @param job
     * @return
     */
    private boolean isUserAccessibleJob(Job job) {
        
        boolean isUserAccessibleJob = false;
        
        if (job != null) {
            IPartnerManagement partnerManager = (IPartnerManagement)ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
            Collection<Partner> partners = partnerManager.getAllActivePartnersForCurrentUser();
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
            // The partners are evicted from the session, so the list loaded for this check is
            // not tracked or flushed with the job changes.
            Session session = HibernateContext.getContext().getCurrentSession();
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
     * Detects whether the given Job is accessible to the user that is associated with the current set of partner ids.
     * @param job
     * @return
     */
    private boolean isUserAccessibleJob(Job job, Collection<Long> sourcePartnerIds) {
        
        boolean isUserAccessibleJob = false;
        
        if (job != null) {
            String associatedEntityType = job.getAssociatedEntityType();
            if (associatedEntityType != null) {        
                // A job of SELF type stays inaccessible here. This branch is reached only when the
                // user has no SELF partner.
                if (JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER.equals(associatedEntityType)) {
                    // Self partner is considered to be associated with all objects in the system!
                } else if (JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER.equals(associatedEntityType)) {
                    Set<Long> associatedSourcePartnerIds = job.getAssociatedEntities();
                    // Access is granted if the user's SOURCE partner ids and the job's associated
                    // ids share at least one id. An empty set on either side means no access.
                    boolean isSourcePartnerAssociated = !Collections.disjoint(sourcePartnerIds, associatedSourcePartnerIds);
                    if (isSourcePartnerAssociated) {                        
                        isUserAccessibleJob = true;
                    }
                } else {
                    // Jobs associated with any non-partner entity type are visible to every user.
                    isUserAccessibleJob = true; 
                }
            }
        }        
        return isUserAccessibleJob;
    }    

    /**
     * Returns a ScheduleTime object corresponding to the given ScheduleRule.
     * 
     * @param rule the ScheduleRule
     * @return ScheduleTime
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
            // The N_DAYS_FROM_METADATA rule type is timed by the Daily timer.
            return Daily.getTime(rule);
        default:
            throw new SchedulerException("Unknown Schedule Rule Type: " + rule.getType());
        }
    }
    
    /**    
     * @param scheduleTime the schedule time object
     * @param scheduleRule the schedule rule object
     * @return the validation messages in a <code>Map<String, String></code> and 
     * 		    empty Map implies no validation errors.
     */
    private Map<String, String> validateScheduleTime(ScheduleTime scheduleTime, ScheduleRule scheduleRule) {
    	Map<String, String> validationMessages = new HashMap<String, String>();
    	String invalidScheduleErrCode = "errInvalidSchedule";
    	String invalidScheduleMessage = "Invalid schedule provided.";
    	if(scheduleTime != null) {
    		Date startDate = scheduleTime.getStartDate();
    		Date endDate = scheduleTime.getEndDate();
    		Date now = new Date();
    		// A start date earlier than the current instant is rejected, even by a few
    		// milliseconds. An end date equal to the start date is allowed; only an end before the
    		// start is rejected.
    		if((startDate.before(now)) || ((null != endDate) && (endDate.before(startDate)))) {
    			validationMessages.put(invalidScheduleErrCode, invalidScheduleMessage);
    		}
    	}
    	else {
    		validationMessages.put(invalidScheduleErrCode, invalidScheduleMessage);
    	}
    	return validationMessages;
    }
    
    /**
     * Subtracts numHours from a given Date.
     * 
     * @param date the Date to subtract from
     * @param numHours the number of hours to subtract
     * @return Date date minus numHours
     */
    private Date subtract(Date date, int numHours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.HOUR added in this way moves the date by whole hours. A negative numHours moves
        // the date forward.
        cal.add(Calendar.HOUR, -numHours);
        return cal.getTime();
    }
    
    /**
     * Gets a new IQuartzScheduler bean.
     * 
     * @return IQuartzScheduler
     */
    private IQuartzScheduler getQuartzScheduler() {
        try {
            // A fresh JNDI lookup is made on every call, and every failure is wrapped as a
            // SchedulerException.
            return (IQuartzScheduler) new InitialContext().lookup("/cms/QuartzScheduler/local");
        } catch (Exception ex) {
            throw new SchedulerException("Cannot obtain IQuartzScheduler bean", ex);
        }
    }
    
    /**
     * Gets a Hibernate session.
     * 
     * @return Session
     */
    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }
}
