/*
 * Lists job states, each with a display label that toString returns and a localization key for
 * translated text.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * job Status
 */

public enum JobStatus implements IsSerializable {
    QUEUING("Queuing", "epgJobQueuing"),
    RUNNING("Running", "epgJobRunning"),
    CANCELD("Canceled", "epgJobCanceled"),
    FAILDED("Failed", "epgJobFailed"),
    SUSPENDED("Suspended", "epgJobSuspended"),
    TRANSFER("Transfer", "epgJobTransfer"),
    COMPLETED("Completed", "epgJobCompleted"),
    DEACTIVE("Deactive", "epgJobDeactive"),
    INVALID("Invalid", "epgJobInvalid");

    /**
     * Returns the label, so CANCELD prints as "Canceled" and FAILDED as "Failed". name() still
     * gives the constant identifier.
     */
    public String toString() {
        return this.status;
    }
    public String getLocalizeKey(){
         return localizeKey;
    }
    private String status;
    private String localizeKey;
    private JobStatus(String status, String localizeKey) {
        this.status = status;
        this.localizeKey=localizeKey;
    }
}
