/*
 * Stores and queries job rows in the EPG_JOB table through a JPA entity manager, mixing named
 * queries, plain entity operations and native SQL. newJob is the guarded way to add a job: a
 * single INSERT ... SELECT WHERE NOT EXISTS derives nothing from prior reads and refuses a job
 * while the same task already has an active one. The filter-based list and count methods share
 * buildQueryByFilter, which assembles a native WHERE clause from a JobFilter and binds only the
 * parameters that clause uses. The remaining lookups take the first row of a named query, or
 * return null or zero when nothing matches.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.cluster.util.KeyUtil;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.JobFilter;
import com.ericsson.cms.epgmgmt.entity.PageFilter;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.entitymanager.exception.CreateJobFailedException;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.sql.OrderByBuilder;
import com.ericsson.cms.epgmgmt.sql.WhereBuilder;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;

public class JobManager implements IJobManager {
    /**
     * Passed to findRecentStartTime so only cancelled, completed or failed jobs count there.
     */
    private static final EnumSet<JobStatusEnum> COMPLETE_STATUS = EnumSet.of(JobStatusEnum.CANCELD, JobStatusEnum.COMPLETED, JobStatusEnum.FAILDED);
    /**
     * Passed to findRecentJob so that lookup ignores status.
     */
    private static final EnumSet<JobStatusEnum> ALL_STATUS = EnumSet.allOf(JobStatusEnum.class);
    private static Logger logger = LoggerFactory.getLogger(JobManager.class);
    /**
     * Searched for in the exception message to tell a duplicate-key failure from other insert
     * failures, so it depends on the database's message text.
     */
    private static final String DUPLICATE_KEY_EXCEPTION_STR = "Unique index or primary key violation";

    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    @Transactional
    public boolean createJob(JobEntity job) {
        // Plain persist without the active-job guard of newJob; returns true whenever persist does
        // not throw.
        entityManager.persist(job);
        return true;
    }

    @Override
    @Transactional
    public boolean newJob(JobEntity job) {
        // The id is built from task id, trigger type and trigger date, so the same trigger of the
        // same task yields the same id and the guard below skips it.
        String id = KeyUtil.getJobId(job.getTaskId(), job.getTriggerType(), job.getTriggerDate());
        // AND binds tighter than OR, so the row is skipped when this job id already exists, or
        // when this task has a job in QUEUING, RUNNING or TRANSFER. Example: task 7 has a RUNNING
        // job, the SELECT yields no row, executeUpdate returns 0 and newJob returns false; a
        // finished job of task 7 under another id does not block.
        Query q = entityManager
                .createNativeQuery("INSERT INTO epg_job(job_id, partner_id, task_id, task_name, type, start_date, end_date,"
                        + "status, parameters, trigger_date, trigger_type, error_key, error_message, progress, step_info, run_on, comments) "
                        + "SELECT :jobId, :partnerId, :taskId, :taskName, :type, :startDate, :endDate, :status, :parameters, :triggerDate, "
                        + ":triggerType, :errorKey, :errorMessage, :progress, :stepInfo, :runOn, :comments "
                        + " WHERE NOT EXISTS (SELECT * FROM epg_job WHERE job_id = :jobId "
                        + "OR task_id = :taskId "
                        + "AND status IN ('QUEUING', 'RUNNING', 'TRANSFER'))");
        q.setParameter("jobId", id);
        q.setParameter("partnerId", job.getPartnerId());
        q.setParameter("taskId", job.getTaskId());
        q.setParameter("taskName", job.getTaskName());
        // Enum columns are bound by name(), so type, status and trigger type must be non-null or a
        // NullPointerException is thrown before the SQL runs.
        q.setParameter("type", job.getType().name());
        q.setParameter("startDate", job.getStartDate(), TemporalType.TIMESTAMP);
        q.setParameter("endDate", job.getEndDate(), TemporalType.TIMESTAMP);
        q.setParameter("status", job.getStatus().name());
        q.setParameter("parameters", job.getParameters());
        q.setParameter("triggerDate", job.getTriggerDate(), TemporalType.TIMESTAMP);
        q.setParameter("triggerType", job.getTriggerType().name());
        q.setParameter("errorKey", job.getErrorKey());
        q.setParameter("errorMessage", job.getErrorMessage());
        q.setParameter("progress", job.getProgress());
        q.setParameter("stepInfo", job.getStepInfo());
        q.setParameter("runOn", job.getRunOn());
        q.setParameter("comments", job.getComments());
        try {
            // One row means the insert happened and only then is the id set on the caller's job;
            // zero means the guard skipped it and the job's id is left as it was.
            if (q.executeUpdate() == 1) {
                job.setId(id);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Two concurrent inserts of the same id can both pass NOT EXISTS, and the loser fails
            // on the key; that case returns false like a skipped insert but also marks the
            // transaction rollback-only. Any other failure is logged with its cause and rethrown
            // as CreateJobFailedException without the cause.
            if (StringUtils.contains(e.getMessage(), DUPLICATE_KEY_EXCEPTION_STR)) {
                logger.error("Duplicate primary key while inserting job data", e);
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return false;
            } else {
                logger.error("Failed to create job entity", e);
                throw new CreateJobFailedException("Failed to create new job, check the log for more detail.");
            }
        }
    }

    @Override
    public JobEntity getJob(String jobId) {
        // No @Transactional here; find returns null when no job has this id.
        return entityManager.find(JobEntity.class, jobId);
    }

    @SuppressWarnings("unchecked")
    @Transactional
    public List<JobEntity> getPartnerRecentJobs(long partnerId, TaskTypeEnum type, Date minStartDate) {
        Query query = entityManager.createNamedQuery("JobEntity.findRecentJobs");

        // The named query receives the enum itself, whereas newJob binds enum names into native
        // SQL.
        query.setParameter("TYPE", type);
        query.setParameter("PARTNER_ID", partnerId);
        query.setParameter("START_DATE", minStartDate);

        return (List<JobEntity>) query.getResultList();
    }

    @Override
    @Transactional
    public void update(JobEntity job) {
        entityManager.merge(job);
    }

    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public List<JobEntity> getJobs() {
        return (List<JobEntity>) entityManager.createNamedQuery("JobEntity.findAll").getResultList();
    }

    @Override
    @Transactional
    public int removeExpiredJob(Date startDate) {
        Query query = entityManager.createNamedQuery("JobEntity.removeExpiredJobs");
        // Returns the number of rows the bulk statement affected; bulk statements bypass the
        // persistence context.
        return query.setParameter("START_DATE", startDate).executeUpdate();
    }

    /**
     * Convenience overload that matches jobs by start date or end date.
     */
    private Query buildQueryByFilter(String selectStr, JobFilter filter, String orderByClause, Class<?> result) {
        return buildQueryByFilter(selectStr, filter, false, orderByClause, result);
    }

    private Query buildQueryByFilter(String selectStr, JobFilter filter, boolean matchEndDateOnly, String orderByClause, Class<?> result) {
        StringBuilder queryStr = new StringBuilder(selectStr);
        Date startDate = convert2Date(filter.getStartDate());
        Date endDate = convert2Date(filter.getEndDate());
        // The date clause is used only when both bounds are set, since convert2Date turns 0 into
        // null; one bound alone is ignored. The filter must also carry a non-null task id, because
        // it is unboxed below.
        boolean hadDateCondition = startDate != null && endDate != null;

        // a task id of -1 means all tasks
        WhereBuilder where = new WhereBuilder()
                .withAnd(true, "j.partner_id =:partner_id")
                .withAnd(filter.getTaskId().longValue() != -1L, "j.task_id", filter.getTaskId().longValue())
                .withAnd(StringUtils.isNotBlank(filter.getPartnerType()), "j.type", filter.getPartnerType())
                .withAnd(StringUtils.isNotBlank(filter.getStatus()), "j.status", filter.getStatus());

        // End-date-only mode matches jobs that finished inside the window; the default also
        // matches jobs that started inside it, with AND binding tighter than OR inside the
        // parentheses.
        if (matchEndDateOnly) {
            where.withAnd(hadDateCondition,
                    "j.end_date is not null and j.end_date >= :start and j.end_date < :end");
        } else {
            where.withAnd(hadDateCondition,
                    "(j.start_date >= :start and j.start_date < :end or "
                            + "j.end_date is not null and j.end_date >= :start and j.end_date < :end)");
        }

        // ORDER BY text is appended after the WHERE text and only when given, so the count queries
        // stay unordered.
        queryStr.append(where.build());
        if (StringUtils.isNotBlank(orderByClause)) {
            queryStr.append(orderByClause);
        }

        Query query;
        // With a result class the rows are mapped to that entity; without one the query returns
        // raw values such as a count.
        if (result != null) {
            query = entityManager.createNativeQuery(queryStr.toString(), result);
        } else {
            query = entityManager.createNativeQuery(queryStr.toString());
        }

        // partner_id is always bound because its clause is always added; start and end are bound
        // only when their clause was added, since binding a name absent from the SQL fails.
        query.setParameter("partner_id", filter.getPartnerId());
        if (hadDateCondition) {
            query.setParameter("start", startDate, TemporalType.TIMESTAMP);
            // The upper bound is moved on by one day via CalendarUtil and compared with a strict
            // less-than, so an end date at the start of day D covers rows up to just before the
            // start of day D+1.
            query.setParameter("end", CalendarUtil.addDayToDate(endDate, 1), TemporalType.TIMESTAMP);
        }

        return query;
    }

    @SuppressWarnings("unchecked")
    @Transactional
    public List<JobEntity> findJobsByFilter(JobFilter filter, PageFilter pageFilter) {
        // Ordering by start date and then job id gives a fixed order among jobs with equal start
        // dates, so pages do not overlap or skip rows.
        String orderBy = new OrderByBuilder()
                .withDefaultOrder("j.start_date", pageFilter.isAscending())
                .withDefaultOrder("j.job_id", pageFilter.isAscending())
                .build();
        String selectStr = "SELECT j.* FROM EPG_JOB j";

        Query query = buildQueryByFilter(selectStr, filter, orderBy, JobEntity.class);
        query.setFirstResult(pageFilter.getStart());
        // A page count of 0 means no limit.
        query.setMaxResults(pageFilter.getCount() == 0 ? Integer.MAX_VALUE : pageFilter.getCount());

        return query.getResultList();
    }

    private Date convert2Date(long date) {
        // A filter date of 0 means unset.
        return date == 0? null : new Date(date);
    }

    @Transactional
    public long countByFilter(JobFilter filter) {
        String selectStr = "SELECT count(*) FROM EPG_JOB j ";
        Query query = buildQueryByFilter(selectStr, filter, null, null);

        // Cast to Number because the Java type of a native count depends on the JDBC driver.
        return ((Number) query.getSingleResult()).longValue();
    }

    @Override
    @Transactional
    public long countBasedOnEndDate(JobFilter filter) {
        String selectStr = "SELECT count(*) FROM EPG_JOB j ";
        // Counts only jobs whose end date falls in the filter window.
        Query query = buildQueryByFilter(selectStr, filter, true, null, null);

        return ((Number) query.getSingleResult()).longValue();
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional
    public long findRecentStartTime(long taskId) {
        Query query = entityManager.createNamedQuery("JobEntity.findJobsForTask");

        query.setParameter("TASK_ID", taskId);
        query.setParameter("STATUS_LIST", COMPLETE_STATUS);

        // Takes the first row in the named query's own order; returns 0 when none, and that row's
        // start date must be non-null.
        List<JobEntity> jobs = query.setFirstResult(0).setMaxResults(1).getResultList();
        return CollectionUtils.isEmpty(jobs) ? 0 : jobs.get(0).getStartDate().getTime();
    }

    @SuppressWarnings("unchecked")
    @Override
    public JobEntity findRecentJob(long taskId) {
        Query query = entityManager.createNamedQuery("JobEntity.findJobsForTask");

        query.setParameter("TASK_ID", taskId);
        query.setParameter("STATUS_LIST", ALL_STATUS);

        List<JobEntity> jobs = query.setFirstResult(0).setMaxResults(1).getResultList();
        // Null when the task has no job at all.
        return CollectionUtils.isEmpty(jobs) ? null : jobs.get(0);
    }

    @SuppressWarnings("unchecked")
    public List<JobEntity> findFinishedJobByPartner(long partnerId) {
        Query q = entityManager.createNamedQuery("JobEntity.findLastFinishedJobs");
        // Fixed to export jobs for the given partner.
        q.setParameter("TYPE", TaskTypeEnum.EXPORT);
        q.setParameter("PARTNER_ID", partnerId);
        return (List<JobEntity>) q.getResultList();
    }

    @SuppressWarnings("unchecked")
    public List<JobEntity> findFinishedJobByTask(long taskId) {
        Query q = entityManager.createNamedQuery("JobEntity.findFinishedJobs");
        q.setParameter("TASK_ID", taskId);
        return (List<JobEntity>) q.getResultList();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<JobEntity> findFinishedJobByTasks(long partnerId, List<Long> taskIds) {
        Query q = entityManager.createNamedQuery("JobEntity.findLastFinishedJobsByTasks");
        q.setParameter("PARTNER_ID", partnerId);
        q.setParameter("TASK_ID_LIST", taskIds);
        return (List<JobEntity>) q.getResultList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<JobEntity> findUnfinishedJobs() {
        return entityManager.createNamedQuery("JobEntity.findUnfinishedJobs").getResultList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<JobEntity> findUnfinishedJobs(String ip) {
        Query q = entityManager.createNamedQuery("JobEntity.findUnfinishedJobsForNode");
        q.setParameter("IP", ip);
        return (List<JobEntity>) q.getResultList();
    }

    public boolean isPartnerJobRunning(long partnerId) {
        Query q = entityManager.createNamedQuery("JobEntity.isPartnerJobRunning");
        q.setParameter("PARTNER_ID", partnerId);
        // The named query must yield a Long count; any positive count means a job is running.
        return (Long) q.getSingleResult() > 0L;
    }
    
    public JobEntity findLatestJobByTask(long taskId) {
        Query q = entityManager.createNamedQuery("JobEntity.findLatestJob");
        q.setParameter("TASK_ID", taskId);
        
        try {
            // getSingleResult throws when there is no row or more than one; every exception
            // becomes null with a debug log, so query failures also look like no job.
            return (JobEntity) q.getSingleResult();
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            // no job found or query failed
            return null;
        }
    }
}
