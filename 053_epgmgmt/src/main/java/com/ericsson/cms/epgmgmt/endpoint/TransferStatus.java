/*
 * Carries the outcome of one transfer attempt: a success flag fixed at construction, plus an
 * optional message, retry count, elapsed time and error key filled in afterwards; setMsg returns
 * the instance so it can be chained after the constructor.
 */
package com.ericsson.cms.epgmgmt.endpoint;

public class TransferStatus {
    private String msg;
    private final boolean ok;
    private int retryCount;
    private long timeCost;
    private String errorKey;

    public TransferStatus(boolean ok) {
        this.ok = ok;
    }

    public String getMsg() {
        return msg;
    }

    public TransferStatus setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public boolean isSuccess() {
        return ok;
    }

    // alias for isSuccess()
    public boolean isOk() {
        return ok;
    }

    public boolean isFailed() {
        return !ok;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getTimeCost() {
        return timeCost;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setTimeCost(long timeCost) {
        this.timeCost = timeCost;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public boolean isFailedToAuth() {
        // True only when an error key is set and ERR_FAILED_TO_AUTHENTICATE ends with it, which
        // holds when createConnectionError matched an authentication phrase.
        return getErrorKey() != null && TransferStatusBuilder.ERR_FAILED_TO_AUTHENTICATE.endsWith(getErrorKey());
    }
}
