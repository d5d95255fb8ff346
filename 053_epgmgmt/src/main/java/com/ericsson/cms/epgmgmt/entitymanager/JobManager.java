/*
 * Stores and queries job records in the epg_job table. newJob does a guarded native insert that
 * builds the job id from task, trigger type and trigger date. It skips the row when that id
 * already exists or when the same task already has a QUEUING, RUNNING or TRANSFER job. Filtered
 * listing and the two counts share one native query builder that adds partner, task, type, status
 * and date-range conditions. The other lookups run named queries on JobEntity with positional
 * defaults such as first-row-only.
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
     * Terminal statuses; findRecentStartTime limits its search to these, while findRecentJob uses
     * ALL_STATUS.
     */
    private static final EnumSet<JobStatusEnum> COMPLETE_STATUS = EnumSet
            .of(JobStatusEnum.CANCELD, JobStatusEnum.COMPLETED,
                    JobStatusEnum.FAILDED);
    private static final EnumSet<JobStatusEnum> ALL_STATUS = EnumSet
            .allOf(JobStatusEnum.class);
    private static Logger logger = LoggerFactory.getLogger(JobManager.class);
    /**
     * Substring looked for in an insert exception's message to recognise a unique or primary key
     * violation.
     */
    private static final String DUPLICATE_KEY_EXCEPTION_STR = "Unique index or primary key violation";
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    /**
     * Persists the entity as given; it returns true whenever persist does not throw.
     */
    @Transactional
    public boolean createJob(JobEntity job) {
        entityManager.persist(job);
        return true;
    }

    @Override
    @Transactional
    public boolean newJob(JobEntity job) {
        String id = KeyUtil.getJobId(job.getTaskId(), job.getTriggerType(),
                job.getTriggerDate());
        Query q = entityManager.createNativeQuery(
                "INSERT INTO epg_job(job_id, partner_id, task_id, task_name,"
                        + " type, start_date, end_date,"
                        + "status, parameters, trigger_date, "
                        + "trigger_type, error_key, error_message,"
                        + " progress, step_info, run_on, comments) "
                        + "SELECT :jobId, :partnerId, :taskId, :taskName,"
                        + " :type, :startDate,"
                        + " :endDate, :status, :parameters, :triggerDate,"
                        + " :triggerType, :errorKey, :errorMessage, :progress,"
                        + " :stepInfo, :runOn, :comments "
                        + " WHERE NOT EXISTS (SELECT * FROM epg_job WHERE job_id = :jobId OR task_id = :taskId AND status IN ('QUEUING', 'RUNNING', 'TRANSFER'))");
        q.setParameter("jobId", id);
        q.setParameter("partnerId", job.getPartnerId());
        q.setParameter("taskId", job.getTaskId());
        q.setParameter("taskName", job.getTaskName());
        // Enums are stored by name; a null type, status or trigger type throws
        // NullPointerException here, before the insert runs.
        q.setParameter("type", job.getType().name());
        q.setParameter("startDate", job.getStartDate(),
                TemporalType.TIMESTAMP);
        q.setParameter("endDate", job.getEndDate(), TemporalType.TIMESTAMP);
        q.setParameter("status", job.getStatus().name());
        q.setParameter("parameters", job.getParameters());
        q.setParameter("triggerDate", job.getTriggerDate(),
                TemporalType.TIMESTAMP);
        q.setParameter("triggerType", job.getTriggerType().name());
        q.setParameter("errorKey", job.getErrorKey());
        q.setParameter("errorMessage", job.getErrorMessage());
        q.setParameter("progress", job.getProgress());
        q.setParameter("stepInfo", job.getStepInfo());
        q.setParameter("runOn", job.getRunOn());
        q.setParameter("comments", job.getComments());
        try {
            if (q.executeUpdate() == 1) {
                job.setId(id);
                return true;
            }
        } catch (Exception e) {
            if (StringUtils.contains(e.getMessage(), DUPLICATE_KEY_EXCEPTION_STR)) {
                logger.error("Duplicate primary key while inserting job data", e);
                // The surrounding transaction will roll back even though the method returns
                // normally with false.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return false;
            }
            logger.error("Failed to create job entity", e);
            throw new CreateJobFailedException(
                    "Failed to create new job, check the log for more detail.");
        }

        return false;
    }

    @Override
    public JobEntity getJob(String jobId) {
        return entityManager.find(JobEntity.class, jobId);
    }

    @Transactional
    public List<JobEntity> getPartnerRecentJobs(long partnerId,
            TaskTypeEnum type, Date minStartDate) {
        Query query = entityManager.createNamedQuery("JobEntity.findRecentJobs");
        query.setParameter("TYPE", type);
        query.setParameter("PARTNER_ID", partnerId);
        query.setParameter("START_DATE", minStartDate);
        return query.getResultList();
    }

    @Override
    @Transactional
    public void update(JobEntity job) {
        entityManager.merge(job);
    }

    @Transactional(readOnly = true)
    public List<JobEntity> getJobs() {
        return entityManager.createNamedQuery("JobEntity.findAll")
                .getResultList();
    }

    @Override
    @Transactional
    public int removeExpiredJob(Date startDate) {
        Query query = entityManager
                .createNamedQuery("JobEntity.removeExpiredJobs");
        return query.setParameter("START_DATE", startDate).executeUpdate();
    }

    private Query buildQueryByFilter(String selectStr, final JobFilter filter,
            String orderByClause, Class<?> result) {
        return this.buildQueryByFilter(selectStr, filter, false,
                    orderByClause, result);
    }

    /**
     * Builds native SQL as the select text, then the WHERE clause, then the optional ORDER BY. The
     * partner condition is always added. The task condition is skipped when the task id is -1, and
     * a null task id throws NullPointerException. Type and status conditions are skipped when
     * blank.
     */
    private Query buildQueryByFilter(String selectStr, final JobFilter filter,
            boolean matchEndDateOnly, String orderByClause, Class<?> result) {

        StringBuilder queryStr = new StringBuilder(selectStr);

        Date startDate = this.convert2Date(filter.getStartDate());
        Date endDate = this.convert2Date(filter.getEndDate());
        // Dates of 0 become null, so the date condition is added only when both ends are set; with
        // one end missing, no date filtering is done at all.
        boolean hadDateCondition = (startDate != null && endDate != null);

        WhereBuilder where = new WhereBuilder()
                .withAnd(true, "j.partner_id =:partner_id")
                .withAnd(filter.getTaskId().longValue() != -1L, "j.task_id", filter.getTaskId().longValue())
                .withAnd(StringUtils.isNotBlank(filter.getPartnerType()), "j.type", filter.getPartnerType())
                .withAnd(StringUtils.isNotBlank(filter.getStatus()), "j.status", filter.getStatus());

		if(matchEndDateOnly){
			// match only jobs whose end date falls in the range.
			where.withAnd(hadDateCondition, "j.end_date is not null and j.end_date >= :start and j.end_date < :end");
		} else {
			// match jobs whose start date or end date falls in the range.
			where.withAnd(hadDateCondition, "(j.start_date >= :start and j.start_date < :end or j.end_date is not null and j.end_date >= :start and j.end_date < :end)" );
		}
		
        queryStr.append(where.build());

        if (org.apache.commons.lang.StringUtils.isNotBlank(orderByClause)) {
            queryStr.append(orderByClause);
        }

        // With a result class, rows are mapped to that entity; without one, raw values come back,
        // as the count queries need.
        Query query = null;
        if (result != null) {
            query = entityManager.createNativeQuery(queryStr.toString(),
                    result);
        } else {
            query = entityManager.createNativeQuery(queryStr.toString());
        }

        query.setParameter("partner_id", filter.getPartnerId());

        if (hadDateCondition) {
            // the end of the range is moved one day later to cover the whole
            // end day
            query.setParameter("start", startDate, TemporalType.TIMESTAMP);
            // Example: an end at midnight of day D is bound as midnight of D+1, so with < all of
            // day D is included.
            query.setParameter("end", CalendarUtil.addDayToDate(endDate, 1),
                    TemporalType.TIMESTAMP);
        }

        return query;
    }

    @Transactional
    public List<JobEntity> findJobsByFilter(JobFilter filter,
            PageFilter pageFilter) {
        // Sorts by start date and then job id in the same direction, so jobs with equal start
        // dates keep a fixed order across pages.
        String orderBy = new OrderByBuilder().withDefaultOrder("j.start_date",
                pageFilter.isAscending())
                .withDefaultOrder("j.job_id", pageFilter.isAscending()).build();

        String selectStr = "SELECT j.* FROM EPG_JOB j";
        Query query = buildQueryByFilter(selectStr, filter, orderBy,
                JobEntity.class);

        query.setFirstResult(pageFilter.getStart());
        // A page count of 0 means no limit; paging starts at pageFilter.getStart().
        query.setMaxResults(pageFilter.getCount() == 0 ? Integer.MAX_VALUE
                : pageFilter.getCount());
        return query.getResultList();
    }

    /**
     * 0 epoch milliseconds is read as not set rather than as a real date.
     */
    private Date convert2Date(long date) {
        return date == 0 ? null : new Date(date);
    }

    @Transactional
    public long countByFilter(JobFilter filter) {
        String selectStr = "SELECT count(*) FROM EPG_JOB j ";
        // Counts with the default matching, where either the start date or the end date falls in
        // the range.
        Query query = buildQueryByFilter(selectStr, filter, null, null);
        return ((Number) query.getSingleResult()).longValue();
    }

    @Override
    @Transactional
    public long countBasedOnEndDate(JobFilter filter) {
        String selectStr = "SELECT count(*) FROM EPG_JOB j ";
        // Counts only jobs that have an end date inside the range, ignoring the start date.
        Query query = buildQueryByFilter(selectStr, filter, true, null, null);
        return ((Number) query.getSingleResult()).longValue();
    }
    
    @Override
    @Transactional
    public long findRecentStartTime(long taskId) {
        Query query = entityManager
                .createNamedQuery("JobEntity.findJobsForTask");
        query.setParameter("TASK_ID", taskId);
        query.setParameter("STATUS_LIST", JobManager.COMPLETE_STATUS);
        List<JobEntity> jobs = query.setFirstResult(0).setMaxResults(1)
                .getResultList();
        if (CollectionUtils.isEmpty(jobs)) {
            return 0;
        } else {
            return jobs.get(0).getStartDate().getTime();
        }
    }
    
    @Override
    public JobEntity findRecentJob(long taskId) {
        Query query = entityManager
                .createNamedQuery("JobEntity.findJobsForTask");
        query.setParameter("TASK_ID", taskId);
        query.setParameter("STATUS_LIST", JobManager.ALL_STATUS);
        List<JobEntity> jobs = query.setFirstResult(0).setMaxResults(1)
                .getResultList();
        if (CollectionUtils.isEmpty(jobs)) {
            return null;
        } else {
            return jobs.get(0);
        }
    }

    public List<JobEntity> findFinishedJobByTask(long taskId) {
        Query q = entityManager.createNamedQuery("JobEntity.findFinishedJobs");
        q.setParameter("TASK_ID", taskId);
        return q.getResultList();
    }

    @Override
    public List<JobEntity> findUnfinishedJobs() {
        return entityManager.createNamedQuery("JobEntity.findUnfinishedJobs")
                .getResultList();
    }

    @Override
    public List<JobEntity> findUnfinishedJobs(String ip) {
        Query q = entityManager
                .createNamedQuery("JobEntity.findUnfinishedJobsForNode");
        q.setParameter("IP", ip);
        return q.getResultList();
    }

    public boolean isPartnerJobRunning(long partnerId) {
        Query q = entityManager
                .createNamedQuery("JobEntity.isPartnerJobRunning");
        q.setParameter("PARTNER_ID", partnerId);

        // The named query must return a Long count; any value above zero means a partner job is
        // running.
        Long result = (Long) q.getSingleResult();
        if (result > 0L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any exception from getSingleResult, such as no row or several rows, is logged at debug and
     * gives null.
     */
    public JobEntity findLatestJobByTask(long taskId) {
        Query q = entityManager
                .createNamedQuery("JobEntity.findLatestJob");
        q.setParameter("TASK_ID", taskId);
        JobEntity job = null;
        try {
            job = (JobEntity) q.getSingleResult();
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            return null;
        }

        return job;
    }
}
