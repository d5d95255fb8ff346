/*
 * Carries one batch of execution log entries with a separately supplied total count, as a GWT
 * serializable result.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Collection;

public class ExecutionLogResult implements IsSerializable {

    private Collection<UIExecutionLog> logs;

    private int totalCount;

    public ExecutionLogResult() {

    }

    public ExecutionLogResult(Collection<UIExecutionLog> lists, int totalCount) {
        this.logs = lists;
        // A null collection becomes an empty list, and totalCount is stored as given rather than
        // taken from the size, so 20 entries may carry a total of 135.
        if (logs == null) {
            logs = new ArrayList<UIExecutionLog>();
        }
        this.totalCount = totalCount;
    }

    /**
     * @return the lists
     */
    public Collection<UIExecutionLog> getLogs() {
        return logs;
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return totalCount;
    }
}
