/*
 * Carries one batch of tasks with a separately supplied total count, as a GWT serializable result.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Collection;

public class TaskResult implements IsSerializable {

    private Collection<UITask> uiTask;

    private int totalCount;

    public TaskResult() {

    }

    public TaskResult(Collection<UITask> lists, int totalCount) {
        this.uiTask = lists;
        // A null collection becomes an empty list, and totalCount is stored as given rather than
        // taken from the size, e.g. 20 tasks with a total of 135.
        if (uiTask == null) {
            uiTask = new ArrayList<UITask>();
        }
        this.totalCount = totalCount;
    }

    /**
     * @return the lists
     */
    public Collection<UITask> getTask() {
        return uiTask;
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return totalCount;
    }

}
