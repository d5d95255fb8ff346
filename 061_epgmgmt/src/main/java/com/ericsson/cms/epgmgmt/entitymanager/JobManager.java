/*
 * Stores and queries EPG job rows through a transaction-scoped JPA entity manager. Jobs are
 * persisted, merged, fetched by id or through named queries, and bulk-deleted by start date. The
 * filter searches build native SQL over EPG_JOB from a partner, an optional task, a type and a
 * date range. One private builder serves both the paged list and its count, so both apply the same
 * conditions. The recent-job lookups reuse one named query, vary only the status set, and read
 * just its first row.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.JobFilter;
import com.ericsson.cms.epgmgmt.entity.PageFilter;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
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
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class JobManager implements IJobManager {

	/**
	 * Statuses treated as finished. findRecentStartTime and findRecentJobStatus pass only these to
	 * the named query, while findRecentJob passes ALL_STATUS.
	 */
	private static final EnumSet<JobStatusEnum> COMPLETE_STATUS = EnumSet.of(JobStatusEnum.CANCELD,
			JobStatusEnum.COMPLETED, JobStatusEnum.FAILDED);

	private static final EnumSet<JobStatusEnum> ALL_STATUS = EnumSet.allOf(JobStatusEnum.class);

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	@Override
	@Transactional
	public boolean createJob(JobEntity job) {
		entityManager.persist(job);
		// Always true; a persistence failure surfaces as an exception instead.
		return true;
	}

	public JobEntity getJob(long jobId) {
		return entityManager.find(JobEntity.class, jobId);
	}

	@Transactional
	public List<JobEntity> getPartnerRecentJobs(long partnerId, TaskTypeEnum type, Date minStartDate) {
		Query query = entityManager.createNamedQuery("JobEntity.findRecentJobs");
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
		return entityManager.createNamedQuery("JobEntity.findAll").getResultList();
	}

	@Override
	@Transactional
	public int removeExpiredJob(Date startDate) {
		Query query = entityManager.createNamedQuery("JobEntity.removeExpiredJobs");
		// executeUpdate runs the named bulk statement in the database and returns how many rows it
		// affected.
		return (query.setParameter("START_DATE", startDate)).executeUpdate();
	}

	private Query buildQueryByFilter(String selectStr, long partnerId, long taskId, String jobType, Date startDate,
			Date endDate, String orderByClause, Class<?> result) {

		StringBuilder queryStr = new StringBuilder(selectStr);

		// A date filter needs both bounds; if only one is set, neither is applied.
		boolean hadDateCondition = startDate != null && endDate != null;

		// The flag given to each withAnd is the condition for that filter: partner always, task
		// unless taskId is -1, type unless blank, and dates only when both bounds are set. Only
		// partner_id, start and end are bound as named parameters below, so the task and type
		// values go in through the builder. A job matches the date range if its start falls inside
		// it, or if it has an end date that falls inside it.
		WhereBuilder where = new WhereBuilder().withAnd(true, "j.partner_id =:partner_id")
				.withAnd((taskId != -1), "j.task_id", taskId).withAnd(StringUtils.isNotBlank(jobType), "j.type",
						jobType)
				.withAnd(
						hadDateCondition,
						"(j.start_date >= :start and j.start_date < :end or j.end_date is not null and j.end_date >= :start and j.end_date < :end)");

		queryStr.append(where.build());

		if (StringUtils.isNotBlank(orderByClause)) {
			queryStr.append(orderByClause);
		}

		// With a result class the native rows are mapped to that entity; without one the query
		// returns raw column values, as the count needs.
		Query query = null;
		if (result != null) {
			query = entityManager.createNativeQuery(queryStr.toString(), result);
		} else {
			query = entityManager.createNativeQuery(queryStr.toString());
		}

		query.setParameter("partner_id", partnerId);
		// The date parameters are bound under the same flag that added their clause, so the two
		// must change together.
		if (hadDateCondition) {
			// The end bound moves one day later. For example, an end of 2 March 00:00 becomes 3
			// March 00:00, so jobs from all of 2 March match, and none at exactly midnight of the
			// next day since the check is exclusive.
			query.setParameter("start", startDate, TemporalType.TIMESTAMP);
			// increase end date by one day, because the end date doesn't have
			// time, it's only date.
			query.setParameter("end", CalendarUtil.addDayToDate(endDate, 1), TemporalType.TIMESTAMP);
		}

		return query;
	}

	/**
	 * Pages the jobs of the filter's partner, ordered by start date and then job id in the same
	 * direction, so ties keep a stable order. A page count of 0 means no limit: for start 20 and
	 * count 0 it returns every match from the 21st on.
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public List<JobEntity> findJobsByFilter(JobFilter filter, PageFilter pageFilter) {
		// order
		String orderBy = new OrderByBuilder().withDefaultOrder("j.start_date", pageFilter.isAscending())
				.withDefaultOrder("j.job_id", pageFilter.isAscending()).build();

		String selectStr = "SELECT j.* FROM EPG_JOB j";

		Query query = buildQueryByFilter(selectStr, filter.getPartnerId(), filter.getTaskId(), filter.getPartnerType(),
				convert2Date(filter.getStartDate()), convert2Date(filter.getEndDate()), orderBy, JobEntity.class);

		query.setFirstResult(pageFilter.getStart());
		query.setMaxResults((pageFilter.getCount() == 0) ? Integer.MAX_VALUE : pageFilter.getCount());

		return (List<JobEntity>) query.getResultList();
	}

	private Date convert2Date(long date) {
		// 0 stands for an unset date and becomes null, which drops the date filter.
		return (date == 0) ? null : new Date(date);
	}

	/**
	 * Counts with the same filter conditions as findJobsByFilter but without ordering or entity
	 * mapping. The native count comes back as a driver-dependent numeric type, hence the cast to
	 * Number.
	 */
	@Transactional
	public long countByFilter(JobFilter filter) {
		String selectStr = "SELECT count(*) FROM EPG_JOB j ";
		Query query = buildQueryByFilter(selectStr, filter.getPartnerId(), filter.getTaskId(), filter.getPartnerType(),
				convert2Date(filter.getStartDate()), convert2Date(filter.getEndDate()), null, null);
		return ((Number) query.getSingleResult()).longValue();
	}

	@Override
	@SuppressWarnings("unchecked")
	@Transactional
	public long findRecentStartTime(long taskId) {
		Query query = entityManager.createNamedQuery("JobEntity.findJobsForTask");
		query.setParameter("TASK_ID", taskId);
		query.setParameter("STATUS_LIST", COMPLETE_STATUS);
		// Only the first row the named query returns is read, so which job counts as most recent
		// depends on that query's ordering.
		List<JobEntity> jobs = query.setFirstResult(0).setMaxResults(1).getResultList();
		if (CollectionUtils.isEmpty(jobs)) {
			// 0 when the task has no job in a finished status; otherwise the start time in epoch
			// milliseconds.
			return 0;
		}

		return jobs.get(0).getStartDate().getTime();
	}

	@SuppressWarnings("unchecked")
	public JobStatusEnum findRecentJobStatus(long taskId) {
		Query query = entityManager.createNamedQuery("JobEntity.findJobsForTask");
		query.setParameter("TASK_ID", taskId);
		query.setParameter("STATUS_LIST", COMPLETE_STATUS);
		List<JobEntity> jobs = query.setFirstResult(0).setMaxResults(1).getResultList();
		if (CollectionUtils.isEmpty(jobs)) {
			// null when the task has no job in a finished status.
			return null;
		}

		return jobs.get(0).getStatus();
	}

	@SuppressWarnings("unchecked")
	public JobEntity findRecentJob(long taskId) {
		Query query = entityManager.createNamedQuery("JobEntity.findJobsForTask");
		query.setParameter("TASK_ID", taskId);
		// Any status matches here, so an unfinished job can be returned.
		query.setParameter("STATUS_LIST", ALL_STATUS);
		List<JobEntity> jobs = query.setFirstResult(0).setMaxResults(1).getResultList();
		if (CollectionUtils.isEmpty(jobs)) {
			return null;
		}

		return jobs.get(0);
	}
}
