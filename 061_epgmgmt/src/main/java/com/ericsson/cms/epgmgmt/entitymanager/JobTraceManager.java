/*
 * Keeps JobTrace records for jobs through a transaction-scoped JPA entity manager, covering
 * create, merge, lookup, delete, marking finished and bulk expiry. The lookup by server ip and
 * port and the unfinished list run named queries and return null or an empty list when nothing
 * matches. The filtered list and its count join JOB_TRACE to EPG_JOB and share one private
 * builder, so both filter on the job's partner, task, type and start date.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.JobFilter;
import com.ericsson.cms.epgmgmt.entity.JobTrace;
import com.ericsson.cms.epgmgmt.entity.PageFilter;
import com.ericsson.cms.epgmgmt.service.IJobTraceManager;
import com.ericsson.cms.epgmgmt.sql.OrderByBuilder;
import com.ericsson.cms.epgmgmt.sql.WhereBuilder;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

public class JobTraceManager implements IJobTraceManager {
	private static Logger logger = Logger.getLogger(JobTraceManager.class);

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	@Override
	@Transactional
	public JobTrace createJobTrace(JobTrace jobTrace) {
		// persist makes the given instance managed, so the same object is returned rather than a
		// copy.
		entityManager.persist(jobTrace);
		return jobTrace;
	}

	@Override
	@Transactional
	public JobTrace updateJobTrace(JobTrace jobTrace) {
		// merge returns the managed instance. Callers should keep using the returned object, since
		// later changes to the argument are not tracked.
		return entityManager.merge(jobTrace);
	}

	@Override
	@Transactional(readOnly = true)
	public JobTrace getJobTrace(long jobId) {
		return entityManager.find(JobTrace.class, jobId);
	}

	@Transactional
	public void deleteJobTrace(long jobId) {

		try {
			// getReference can throw EntityNotFoundException for an unknown id, either here or
			// when remove loads it. It is caught, so deleting a missing trace only logs.
			entityManager.remove(entityManager.getReference(JobTrace.class, jobId));
		} catch (EntityNotFoundException e) {
			logger.info("Try to delete JobTrace[" + jobId + "] but not found.");
		}
	}

	@Override
	@Transactional(readOnly = true)
	public JobTrace getJobTrace(String ip, int port) {
		try {
			Query q = entityManager.createNamedQuery("JobTrace.findLastUnfinishedForServer");
			q.setParameter("ip", ip);
			q.setParameter("port", port);
			@SuppressWarnings("unchecked")
			List<JobTrace> result = q.getResultList();
			// Several unfinished traces for one server are logged as a warning, and the first
			// returned row is still used.
			if (result.size() == 0) {
				logger.info("No JobTrace found for IP[" + ip + "] and port[" + port + "]");
				return null;
			} else if (result.size() > 1) {
				logger.warn("There're " + result.size() + " jobs in the system that is not finished for server[" + ip
						+ "], something is wrong in the DB");
			}
			return result.get(0);
		} catch (NoResultException e) {
			logger.info("No JobTrace found for IP[" + ip + "] and port[" + port + "]");
			return null;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public List<JobTrace> getUnfinishedJobs() {
		try {
			return entityManager.createNamedQuery("JobTrace.findUnfinishedJobs").getResultList();
		} catch (NoResultException e) {
			logger.info("No unfinished job found", e);
			return Collections.emptyList();
		}
	}

	@Override
	@Transactional
	public void finishJobTrace(long jobId) {
		try {
			// Setting the flag on the reference loads the row, so an unknown id raises
			// EntityNotFoundException here and the call does nothing.
			JobTrace jobTrace = entityManager.getReference(JobTrace.class, jobId);
			jobTrace.setFinished(true);
			entityManager.merge(jobTrace);
		} catch (EntityNotFoundException ex) {
			// ignore
		}
	}

	@Override
	@Transactional
	public int removeExpiredJobs(Date startDate) {
		Query query = entityManager.createNamedQuery("JobTrace.removeExpiredJobs");
		return (query.setParameter("START_TIME", startDate)).executeUpdate();
	}

	@Transactional(readOnly = true)
	public boolean isJobFinished(long jobId) {
		// getSingleResult throws NoResultException when no trace has this job id, so callers get
		// an exception rather than false.
		return ((Boolean) entityManager.createNamedQuery("JobTrace.isJobFinished").setParameter("jobId", jobId)
				.getSingleResult()).booleanValue();
	}

	/**
	 * Counts the joined rows with the same conditions as findByFilter, without ordering or
	 * mapping; the result is a raw numeric value.
	 */
	@Transactional
	public long countByFilter(JobFilter filter) {
		String selectStr = "SELECT count(*) FROM JOB_TRACE jt INNER JOIN EPG_JOB j ON jt.JOB_ID = j.JOB_ID";
		Query query = buildQueryByFilter(selectStr, filter.getPartnerId(), filter.getTaskId(), filter.getPartnerType(),
				convert2Date(filter.getStartDate()), convert2Date(filter.getEndDate()), null, null);
		return ((Number) query.getSingleResult()).longValue();
	}

	/**
	 * Selects the columns of both tables and maps each row to JobTrace. Paging works as in the job
	 * list, where a count of 0 means no limit.
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public List<JobTrace> findByFilter(JobFilter filter, PageFilter pageFilter) {
		// order
		String orderBy = new OrderByBuilder().withDefaultOrder("j.start_date", pageFilter.isAscending())
				.withDefaultOrder("j.job_id", pageFilter.isAscending()).build();

		String selectStr = "SELECT jt.*, j.* FROM JOB_TRACE jt INNER JOIN EPG_JOB j ON jt.JOB_ID = j.JOB_ID";

		Query query = buildQueryByFilter(selectStr, filter.getPartnerId(), filter.getTaskId(), filter.getPartnerType(),
				convert2Date(filter.getStartDate()), convert2Date(filter.getEndDate()), orderBy, JobTrace.class);

		query.setFirstResult(pageFilter.getStart());

		query.setMaxResults((pageFilter.getCount() == 0) ? Integer.MAX_VALUE : pageFilter.getCount());
		return query.getResultList();
	}

	private Query buildQueryByFilter(String selectStr, long partnerId, long taskId, String jobType, Date startDate,
			Date endDate, String orderByClause, Class<?> result) {
		StringBuilder queryStr = new StringBuilder(selectStr);

		boolean hadDateCondition = startDate != null && endDate != null;

		// The flag rules match the job query: partner always, task unless -1, type unless blank,
		// and dates only with both bounds. Here only the start date is checked, and the end check
		// is inclusive. An end of 2 March becomes 3 March 00:00, so a job starting exactly at that
		// midnight is also counted.
		WhereBuilder where = new WhereBuilder().withAnd(true, "j.partner_id =:partner_id")
				.withAnd((taskId != -1), "j.task_id", taskId).withAnd(StringUtils.isNotBlank(jobType), "j.type",
						jobType)
				.withAnd(hadDateCondition, "(j.start_date >= :start and j.start_date <= :end)");

		queryStr.append(where.build());

		if (StringUtils.isNotBlank(orderByClause)) {
			queryStr.append(orderByClause);
		}

		Query query = null;
		if (result != null) {
			query = entityManager.createNativeQuery(queryStr.toString(), result);
		} else {
			query = entityManager.createNativeQuery(queryStr.toString());
		}

		query.setParameter("partner_id", partnerId);
		if (hadDateCondition) {
			query.setParameter("start", startDate, TemporalType.TIMESTAMP);
			// increase end date by one day, because the end date doesn't have
			// time, it's only date.
			query.setParameter("end", CalendarUtil.addDayToDate(endDate, 1), TemporalType.TIMESTAMP);
		}

		return query;
	}

	private Date convert2Date(long date) {
		// 0 means an unset date and maps to null, which drops the date filter.
		return (date == 0) ? null : new Date(date);
	}
}
