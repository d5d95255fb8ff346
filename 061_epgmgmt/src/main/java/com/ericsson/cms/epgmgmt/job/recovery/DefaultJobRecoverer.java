/*
 * Finds the unfinished job trace recorded for this node's own address and port, marks that job
 * failed through the inherited finishedFailureJob, then restarts its task only if
 * RecoverJobChecker allows it and this node wins the job's recover token; returns 0 or 1.
 */
package com.ericsson.cms.epgmgmt.job.recovery;

import com.ericsson.cms.epgmgmt.cluster.util.KeyUtil;
import com.ericsson.cms.epgmgmt.entity.JobTrace;
import com.ericsson.cms.epgmgmt.entity.Task;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Updates the job to be FAILED and trigger a new job
 */
public class DefaultJobRecoverer extends AbstractJobRecoverer {

	private static Logger logger = Logger.getLogger(DefaultJobRecoverer.class);

	public DefaultJobRecoverer() {

	}

	@Override
	public int recover() {
		// to check if there is an unfinished job traced for this server

		try {
			InetSocketAddress address = getHazelcastManager().getLocalServer().getInetSocketAddress();
			JobTrace jobTrace = getJobTraceManager().getJobTrace(address.getAddress().getHostAddress(), address.getPort());
			// No trace, or a finished one, means this node left no job running.
			if (jobTrace == null || jobTrace.isFinished()) {
				return 0;
			}

			logger.info("Job[" + jobTrace.getJob().getId() + "] has fail for unknown reason.");
			// Runs before the recover check, so the job stays failed even when no restart follows.
			finishedFailureJob(jobTrace);

			if (!getRecoverJobChecker().shouldRecover(jobTrace.getJob())) {
				return 0;
			}

			int recovered = 0;

			// The token keyed by job id lets only one node restart it.
			if (getHazelcastManager().acquireToken(KeyUtil.getJobRecoverKey(jobTrace.getJobId()))) {
				logger.info("Recovering Job[" + jobTrace.getJob().getId() + "]");
				Task task = getTaskManager().getTask(jobTrace.getJob().getTaskId());

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("trigger.time", new Date());
				params.put("comments", "job.comments.recovery.from.failure");
				params.put("recovered.from", jobTrace.getJobId());

				getTaskJobExecutor().startTask(task, params);
				recovered++;
			}

			return recovered;
		}
		catch (Exception e) {
			// Any failure is logged and reported as zero recovered.
			logger.warn("Error happen while recovering job", e);
		}
		return 0;
	}
}
