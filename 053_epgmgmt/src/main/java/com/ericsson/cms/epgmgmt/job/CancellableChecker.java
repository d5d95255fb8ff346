/*
 * A Callable that, when called, looks up the "jobExecutor" bean and asks whether the job with the
 * stored id is cancellable on the local node. Its only instance field is the job id string.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;

import java.io.Serializable;
import java.util.concurrent.Callable;

public final class CancellableChecker implements Callable<Boolean>, Serializable {

    private static final long serialVersionUID = 1L;

    private final String jobId;

    public CancellableChecker(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public Boolean call() throws Exception {
        // The executor is fetched at call time rather than kept as a field, so the serialized
        // state stays just the id.
        ITaskJobExecutor jobExecutor = ApplicationContextUtil
                .getBean("jobExecutor", ITaskJobExecutor.class);
        return jobExecutor.isLocalJobCancellableForTask(jobId);
    }

}
