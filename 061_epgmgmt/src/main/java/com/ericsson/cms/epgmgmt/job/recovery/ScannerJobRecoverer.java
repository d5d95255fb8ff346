package com.ericsson.cms.epgmgmt.job.recovery;

import com.ericsson.cms.epgmgmt.cluster.util.KeyUtil;
import com.ericsson.cms.epgmgmt.entity.JobTrace;
import com.ericsson.cms.epgmgmt.entity.Task;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * a runnable to scan for the unfinished job and to retrieve the infomation of
 * job to see if the remote node has been down for a long period. Then a retry
 * will be made from this node.
 */
public class ScannerJobRecoverer extends AbstractJobRecoverer implements Runnable {

	/* default 0.5 hours */
	private static final int DEFAULT_DOWNTIME_THRESHOLD = 1000 * 60 * 30;

	/* default 3 seconds */
	private static final int WAIT_INTERVAL = 3000;

	private static Logger logger = Logger.getLogger(ScannerJobRecoverer.class);

	private int sleepTime = WAIT_INTERVAL;

	private int downTimeThreshold = DEFAULT_DOWNTIME_THRESHOLD;

	public ScannerJobRecoverer() {

	}

	@Override
	public void run() {
		// Each run makes one scan of all unfinished traces and logs the count.
		int recovered = recover();
		logger.info("Try to perform a recovery, " + recovered + " job(s) are recovered.");
	}

	/**
	 * find the possible lost jobs in the cluster and try to recover it
	 */
	@Override
	public int recover() {

		List<JobTrace> unfinishedJobs = getJobTraceManager().getUnfinishedJobs();

		int recovered = 0;

		// Each trace is handled in its own try block, so one failure does not stop the rest of the
		// scan.
		for (JobTrace jobTrace : unfinishedJobs) {
			if (Thread.currentThread().isInterrupted()) {
				break;
			}
			try {

				// node is up
				if (remoteNodeIsUp(jobTrace.getNodeAddress(), jobTrace.getNodePort())) {
					// try the next node
					continue;
				}

				// node is down, now check the downtime is over the threshold
				if (!downtimeExceedThreshold(jobTrace)) {
					// try the next node
					continue;
				}

				logger.info("Job[" + jobTrace.getJob().getId() + "] has fail for unknown reason.");
				// finished mark as fail, also decide to recover
				finishedFailureJob(jobTrace);

				// the job is not required to recover after fail, do next job
				if (!getRecoverJobChecker().shouldRecover(jobTrace.getJob())) {
					continue;
				}

				// Several scanning nodes may reach this point; the recover token lets only one
				// take over.
				if (getHazelcastManager().acquireToken(KeyUtil.getJobRecoverKey(jobTrace.getJobId()))) {
					// take over the job
					logger.info("Taking over the unfinished job[" + jobTrace.getJob().getId() + "] from [" + jobTrace.getNodeAddress() + "]");
					Task task = getTaskManager().getTask(jobTrace.getJob().getTaskId());

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("trigger.time", new Date());
					params.put("comments", "job.comments.recovery.takeover");
					params.put("recovered.from", jobTrace.getJobId());
					getTaskJobExecutor().startTask(task, params);
					recovered++;
				}
			}
			catch (Exception e) {
				logger.warn("Cannot recover job [" + jobTrace + "]", e);
			}
		}

		return recovered;
	}

	/**
	 * check if down time is over the threhold
	 * 
	 * @param jobTrace
	 * @return
	 */
	private boolean downtimeExceedThreshold(final JobTrace jobTrace) {
		return Calendar.getInstance().getTimeInMillis() - jobTrace.getStartTime().getTime() > downTimeThreshold;
	}

	/**
	 * a retry mechanism to see whether the remote node is up
	 * 
	 * @param address
	 * @param port
	 * @return
	 */
	private boolean remoteNodeIsUp(final String address, final int port) {
		// A blank address counts as down, so the trace goes on to the downtime check.
		if (StringUtils.isBlank(address)) {
			return false;
		}

		// wait and retry make sure it
		int retry = 5;
		// Up to 5 probes with a sleep after each failure; with the 3000 ms default a down node
		// costs about 15 seconds per trace, and the scan runs one trace at a time.
		while (retry > 0) {
			if (getHazelcastManager().isRemoteServerUp(address, port)) {
				return true;
			}
			retry--;

			try {
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException e) {
				// keep the interrupt and stop probing; the trace is left for a later scan
				Thread.currentThread().interrupt();
				return true;
			}
		}

		logger.info("node[" + address + "] is down.");

		return false;
	}

	/**
	 * @param sleepTime
	 *            the sleepTime to set
	 */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	/**
	 * @param downTimeThreshold
	 *            the downTimeThreshold to set
	 */
	public void setDownTimeThreshold(int downTimeThreshold) {
		this.downTimeThreshold = downTimeThreshold;
	}

}
