/*
 * Keeps scheduler Job rows and their quartz triggers in step through one shared QuartzScheduler
 * instance, which start must open before use and stop must close after. The schedule method
 * creates a single-date Job for a distribution schedule, saves it, and registers it with quartz
 * under the job's id. Deleting a job removes its WOJob, its past executions, its quartz schedule
 * and then the row. The cleanupQuartz method works the other way, dropping quartz jobs whose names
 * are not ids of existing Job rows, and every query joins the caller's transaction on the current
 * Hibernate session.
 */
package com.ericsson.cms;

import com.ericsson.cms.hibernate.HibernateUtil;
import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.ericsson.cms.scheduler.quartz.QuartzScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class Scheduler {
	private static final Logger logger = Logger.getLogger(Scheduler.class);

	/**
	 * This entity type is matched when looking up a partner's jobs to delete.
	 */
	private static final String DIST_PARTNER_ENTITY_TYPE = "DISTRIBUTION";

	/**
	 * Jobs created here carry this type, so they are associated with the schedule id rather than
	 * with the partner.
	 */
	private static final String DIST_SCHEDULE_ENTITY_TYPE = "DistributionSchedule";

	private static QuartzScheduler quartz = new QuartzScheduler();
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * These formats are non-lenient; for example, timeFormat writes a 14:05 time as "2:05 PM" in
	 * an English locale.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
	static {
		dateFormat.setLenient(false);
		timeFormat.setLenient(false);
	}

	public static void start() {
		quartz.start();
	}

	public static void schedule(long scheduleId, Date scheduleTime) {
		Job job = new Job();
		job.setName("Job for Distribution Schedule: " + scheduleId);
		job.setActive(true);
		job.setAssociatedEntityType(DIST_SCHEDULE_ENTITY_TYPE);
		Set<Long> associatedEntities = new HashSet<Long>();
		associatedEntities.add(scheduleId);
		job.setAssociatedEntities(associatedEntities);
		job.setAssociationDescription("Distribution Schedule: " + scheduleId);
		job.setRule(getRule(scheduleTime));
		job.setCallbackClass(com.sysavio.watchpoint.pmm.schedule.DistScheduleSchedulerCallback.class);
		// The job is saved before the quartz call, because the quartz entry is keyed by the
		// identifier that saving assigns.
		getSession().save(job);

		quartz.schedule(job.getId(), new ScheduleTime(scheduleTime));

		logger.info("Created a new job: " + job + " scheduled to run at: " + scheduleTime);
	}

	/**
	 * The rule holds two ordered parameters, the date first and the time second, and its start and
	 * end dates are both the given instant.
	 */
	private static ScheduleRule getRule(Date scheduleTime) {
		ScheduleRule rule = new ScheduleRule();
		rule.setType(ScheduleRuleType.ON_DATE);
		List<ScheduleRuleParameter> params = new ArrayList<ScheduleRuleParameter>(2);
		ScheduleRuleParameter param = new ScheduleRuleParameter();
		param.setValue(dateFormat.format(scheduleTime));
		param.setOrder(1);
		params.add(param);

		param = new ScheduleRuleParameter();
		param.setValue(timeFormat.format(scheduleTime));
		param.setOrder(2);
		params.add(param);

		rule.setParams(params);
		rule.setStartDate(scheduleTime);
		rule.setEndDate(scheduleTime);

		return rule;
	}

	public static void deleteSchedulesOfDistPartner(long distPartnerId) {
		List<Job> jobs = getJobsOfAssociatedEntity(DIST_PARTNER_ENTITY_TYPE, distPartnerId);
		if (jobs == null || jobs.isEmpty()) {
			logger.info("No jobs found for distribution partner: " + distPartnerId);
			return;
		}

		for (Job job : jobs) {
			deleteJob(job);
		}
	}

	public static List<Job> getJobsOfAssociatedEntity(String associatedEntityType, long associatedEntityId) {

		// The elements() clause matches jobs whose associatedEntities collection contains the
		// given id.
		Query query = getSession().createQuery(
				"from Job where associatedEntityType = :entityType and :entityId in elements(associatedEntities)");
		query.setParameter("entityType", associatedEntityType);
		query.setParameter("entityId", associatedEntityId);
		List<Job> results = query.list();

		return results == null ? new ArrayList<Job>(0) : results;
	}

	/**
	 * Dependent rows go first: the WOJob, the past executions and the quartz schedule are removed
	 * before the job row itself is deleted.
	 */
	public static void deleteJob(Job job) {
		deleteWOJobForJobId(job.getId());

		deletePastExecutions(job.getId());

		quartz.deleteSchedule(job.getId());

		getSession().delete(job);

		logger.info("Deleted job: " + job);
	}

	private static void deleteWOJobForJobId(long jobId) {
		WOJob woJob = getWOJobForJobId(jobId);
		if (woJob != null) {
			getSession().delete(woJob);
		}
	}

	private static WOJob getWOJobForJobId(long scheduleJobId) {

		Query query = getSession().createQuery("from WOJob where jobId = :jobId");
		query.setParameter("jobId", scheduleJobId);

		return (WOJob) query.uniqueResult();
	}

	private static Job getJob(long jobId) {

		Query query = getSession().createQuery("from Job where id = :jobId");
		query.setParameter("jobId", jobId);
		return (Job) query.uniqueResult();
	}

	private static void deletePastExecutions(long jobId) {

		// A bulk HQL delete runs straight against the database and does not update objects already
		// loaded in the session.
		Query query = getSession().createQuery("delete from PastExecution where job.id = :jobId");
		query.setLong("jobId", jobId);
		int resultCount = query.executeUpdate();

		logger.info("Deleted " + resultCount + " past execution records for job: " + jobId);
	}

	public static void inactivate(long jobId) {

		// The job must exist, because getJob returns null for an unknown id.
		Job job = getJob(jobId);
		job.setActive(false);
		getSession().save(job);
	}

	/**
	 * Quartz job names are read as Job ids. A null or non-numeric name is logged and left in
	 * place, while a name such as "123" with no Job 123 gets its quartz schedule deleted.
	 */
	public static void cleanupQuartz() {
		String[] quartzJobNames = quartz.getAllJobs();

		if (quartzJobNames == null || quartzJobNames.length == 0) {
			logger.info("No quartz jobs found.");
			return;
		}

		boolean deletedFlag = false;
		for (String quartzJobName : quartzJobNames) {
			if (quartzJobName == null) {
				logger.error("Found a quartz job with name as null. Ignoring this quartz job.");
				continue;
			}

			long quartzJobId = -1;
			try {
				quartzJobId = Long.parseLong(quartzJobName);
			} catch (NumberFormatException e) {
				logger.error("Found a quartz job with name: [" + quartzJobName + "] which is not a long value. Ignoring this quartz job.");
				continue;
			}

			Job job = getJob(quartzJobId);
			if (job == null) {
				deletedFlag = true;
				logger.info("Quartz job [Name: " + quartzJobName + " | " + quartz.getJobInfo(quartzJobName)
						+ "] does not have a Scheduler job. Hence removing it.");
				quartz.deleteSchedule(quartzJobId);
			}
		}

		// The flag only decides whether this summary line is logged.
		if (!deletedFlag) {
			logger.info("No quartz job that does not have a scheduler job is found.");
		}
	}

	public static void stop() {
		quartz.stop();
	}

	private static Session getSession() {
		return HibernateUtil.getSessionFactory().getCurrentSession();
	}

}
