/*
 * Result wrapping a list of UIJobStatus entries, given by the constructor or by the chainable
 * setter.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIJobStatus;

import java.util.List;

public class JobStatusListResult implements Result {
    private List<UIJobStatus> statusList;

    /**
     * statusList stays null here, so callers must check before iterating.
     */
    public JobStatusListResult() {
    }

    public JobStatusListResult(List<UIJobStatus> statusList) {
        this.statusList = statusList;
    }

	public List<UIJobStatus> getStatusList() {
        return statusList;
    }

	public JobStatusListResult setStatusList(List<UIJobStatus> statusList) {
        this.statusList = statusList;
        return this;
    }

}
