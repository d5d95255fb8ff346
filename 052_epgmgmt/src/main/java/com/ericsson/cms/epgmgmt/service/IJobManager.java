package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.JobFilter;
import com.ericsson.cms.epgmgmt.entity.PageFilter;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;

import java.util.Date;
import java.util.List;

public interface IJobManager {
	boolean createJob(JobEntity job);

	/**
	 * Sonar rule S1172 flags unused parameters. It is silenced for this signature only.
	 */
	@SuppressWarnings("squid:S1172")
	boolean newJob(JobEntity job);

	/**
	 * Update job
	 * 
	 * @param job
	 */
	void update(JobEntity job);

	/**
	 * Get job by jobId
	 * 
	 * @param jobId
	 * @return
	 */
	JobEntity getJob(String jobId);

	/**
	 * Find recent partner jobs of a specific task type
	 * 
	 * @param partnerId
	 * @param type
	 * @param curDate
	 */
	List<JobEntity> getPartnerRecentJobs(long partnerId, TaskTypeEnum type, Date curDate);

	/**
	 * Get all jobs
	 * 
	 * @return
	 */
	List<JobEntity> getJobs();

	/**
	 * Find jobs by filter
	 * 
	 * @param jobFilter
	 * @param pageFilter
	 * @return
	 */
	List<JobEntity> findJobsByFilter(JobFilter jobFilter, PageFilter pageFilter);

	/**
	 * count total number of jobs based on filter
	 * 
	 * @param jobFilter
	 * @return
	 */
	long countByFilter(JobFilter jobFilter);
	
	/**
	 * count total number of jobs based on filter & endDate not null
	 * 
	 * @param jobFilter
	 * @return
	 */
	long countBasedOnEndDate(JobFilter jobFilter);

	/**
	 * Remove jobs whose enddate expires before given date.
	 * 
	 * @param before
	 * @return the total number of removed jobs.
	 */
	int removeExpiredJob(Date before);

	/**
	 * Obtain the most recent start time of jobs for a task.
	 * 
	 * @param taskId
	 * @return timestamp in Long type.
	 */
	long findRecentStartTime(long taskId);
	
	/**
	 * findRecentStartTime gives only a long timestamp. This returns the whole entity for the same
	 * task.
	 */
	JobEntity findRecentJob(long taskId);
	
	List<JobEntity> findFinishedJobByTask(long taskId);

	/**
	 * With no provider id, this covers unfinished jobs of all providers.
	 */
	List<JobEntity> findUnfinishedJobs();

	List<JobEntity> findUnfinishedJobs(String providerId);

	/**
	 * Takes the partner id as a long, while findUnfinishedJobs takes a String provider id.
	 */
	boolean isPartnerJobRunning(long partnerId);
	
	JobEntity findLatestJobByTask(long taskId);

    List<JobEntity> findFinishedJobByTasks(long partnerId, List<Long> taskIds);
}
