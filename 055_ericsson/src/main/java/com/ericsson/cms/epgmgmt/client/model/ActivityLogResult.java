/*
 * Serializable GWT RPC result that pairs a collection of UIActivityLog entries with a separately
 * supplied total count.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Collection;

public class ActivityLogResult implements IsSerializable {

    private Collection<UIActivityLog> activityLog;

    private int totalCount;

    /**
     * GWT RPC serialization needs a no-arg constructor. This one leaves activityLog null and
     * totalCount 0.
     */
    public ActivityLogResult() {
        
    }

    public ActivityLogResult(Collection<UIActivityLog> lists,
            int totalCount) {
        super();
        this.activityLog = lists;
        // A null collection is replaced by an empty list, so after this constructor getActivityLog
        // never returns null.
        if (null == activityLog)
            activityLog = new ArrayList<UIActivityLog>();
        this.totalCount = totalCount;

    }

    public Collection<UIActivityLog> getActivityLog() {
        return this.activityLog;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

}
