/*
 * Holds the settings of one SCOM source. These are the inherited id, display name, endpoint
 * directory and poll interval, plus the sleep in milliseconds that ScomStatusThread uses between
 * file checks to detect a finished copy.
 */
package com.ericsson.cms.sites.monitoring.deployment.scom;

import com.ericsson.cms.sites.monitoring.config.StatusConfigurationImpl;

/**
 * Wraps up the configuration of the SCOM deployment status plugin.
 * 
 */
public class ScomStatusConfiguration extends StatusConfigurationImpl {
    private long fileCopyCompletionCheckInterval;

    public void setFileCopyCompletionCheckInterval(long fileCopyCompletionCheckInterval) {
        this.fileCopyCompletionCheckInterval = fileCopyCompletionCheckInterval;
    }

    public long getFileCopyCompletionCheckInterval() {
        return fileCopyCompletionCheckInterval;
    }
}
