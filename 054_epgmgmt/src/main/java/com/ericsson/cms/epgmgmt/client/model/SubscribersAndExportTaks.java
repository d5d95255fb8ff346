/*
 * Bundles three task groups, subscriber tasks, export tasks and running receiver tasks, into one
 * GWT serializable result with chainable setters.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubscribersAndExportTaks implements IsSerializable {

    /**
     * All three groups start empty, so the getters return non-null until a setter is passed null.
     * The setters store the caller's collection itself, so later changes to it show here.
     */
    private List<UITask> subscribers = new ArrayList<UITask>();

    private List<UITask> exportTask = new ArrayList<UITask>();

    /**
     * Being a HashSet, duplicate detection here depends on UITask's equals and hashCode.
     */
    private Set<UITask> runningReceiverTasks = new HashSet<UITask>();

    /**
     * @return the subscribers
     */
    public List<UITask> getSubscribers() {
        return subscribers;
    }

    /**
     * @param subscribers
     *            the subscribers to set
     */
    public SubscribersAndExportTaks setSubscribers(List<UITask> subscribers) {
        this.subscribers = subscribers;
        return this;
    }

    /**
     * @return the exportTask
     */
    public List<UITask> getExportTask() {
        return exportTask;
    }

    /**
     * @param exportTask
     *            the exportTask to set
     */
    public SubscribersAndExportTaks setExportTask(List<UITask> exportTask) {
        this.exportTask = exportTask;
        return this;
    }

    public Set<UITask> getRunningReceiverTasks() {
        return runningReceiverTasks;
    }

    public SubscribersAndExportTaks setRunningReceiverTasks(Set<UITask> runningReceiverTasks) {
        this.runningReceiverTasks = runningReceiverTasks;
        return this;
    }

}
