/*
 * Carries one batch of activity log entries with a separately supplied total count, as a GWT
 * serializable result.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Collection;

public class ActivityLogResult implements IsSerializable {

    private Collection<UIActivityLog> activityLog;

    private int totalCount;

    public ActivityLogResult() {

    }

    public ActivityLogResult(Collection<UIActivityLog> lists, int totalCount) {
        this.activityLog = lists;
        // A null collection becomes an empty list, and totalCount is stored as given rather than
        // taken from the size, so 20 entries may carry a total of 135.
        if (activityLog == null) {
            activityLog = new ArrayList<UIActivityLog>();
        }
        this.totalCount = totalCount;
    }

    /**
     * @return the lists
     */
    public Collection<UIActivityLog> getActivityLog() {
        return activityLog;
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return totalCount;
    }
}
