/*
 * Reads and writes per-job entries in the cluster-wide job-data map held by HazelcastManager. Job
 * status is stored under a key derived from the task id, so each task has one status entry and a
 * newer publish replaces the older one. Every write carries a time-to-live, which is
 * DEFAULT_TIMEOUT seconds unless given.
 */
package com.ericsson.cms.epgmgmt.cluster.accessor;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.cluster.data.JobStatusData;
import com.ericsson.cms.epgmgmt.cluster.util.KeyUtil;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;

public class JobDataMapAccessor {

  private HazelcastManager hazelcastManager;

  public void publishJobStatus(JobStatusData jobStatus) {
    hazelcastManager.getJobDataMap().put(KeyUtil.getJobStatusKey(jobStatus.getTaskId()), jobStatus,
        HazelcastManager.DEFAULT_TIMEOUT, TimeUnit.SECONDS);
  }

  /**
   * Removes the same task-derived key that publishJobStatus writes.
   */
  public void eraseJobStatus(long taskId) {
    hazelcastManager.getJobDataMap().remove(KeyUtil.getJobStatusKey(taskId));

  }

  /**
   * Returns null when nothing was published for the task or the entry has expired.
   */
  public JobStatusData getJobStatus(long taskId) {
    return (JobStatusData) hazelcastManager.getJobDataMap().get(KeyUtil.getJobStatusKey(taskId));
  }

  public void putData(String key, Object data, long expireTime) {
    hazelcastManager.getJobDataMap().put(key, data, expireTime, TimeUnit.SECONDS);
  }

  public void putData(String key, Object data) {
    putData(key, data, HazelcastManager.DEFAULT_TIMEOUT);
  }

  public void removeData(String key) {
    hazelcastManager.getJobDataMap().remove(key);
  }

  /**
   * The type argument is not checked; a mismatch surfaces as a ClassCastException where the caller
   * uses the result.
   */
  @SuppressWarnings("unchecked")
  public <T> T getData(String key, Class<T> type) {
    return (T) hazelcastManager.getJobDataMap().get(key);
  }

  @Autowired
  public void setHazelcastManager(HazelcastManager hazelcastManager) {
    this.hazelcastManager = hazelcastManager;
  }

}
