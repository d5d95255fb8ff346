package com.ericsson.cms.epgmgmt.export.distribution;

/**
 * Outcome of delivering a job's exported files to all of its endpoints, which run on several
 * threads: failed once any endpoint failed, with the error text of each failed endpoint appended.
 */
public class ExecuteStatus {

    private volatile boolean failed;

    private final StringBuffer errorInfo = new StringBuffer();

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void appendErrorInfo(String error) {
        errorInfo.append(error);
    }

    public String getErrorMsg() {
        return errorInfo.toString();
    }
}
