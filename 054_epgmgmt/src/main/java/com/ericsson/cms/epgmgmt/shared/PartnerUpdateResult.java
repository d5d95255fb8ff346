/*
 * Carries the outcome of a partner update back to the caller: a success flag that starts true,
 * flags for running provide, receiver and followup tasks, an error message, subscriber and
 * receiver-task text, a confirm-required flag, the partner id and a task list. Most setters return
 * this so several can be chained; setStatus, setTasks and setPartnerId return void.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UITask;

import java.util.ArrayList;
import java.util.List;

/**
 * The result from a partner updated action, holds information about whether the ut was successful and if any task is
 * running for the partner.
 *
 */
public class PartnerUpdateResult implements Result {

    /**
     * Defaults to true, so a result built with the no-arg constructor reports success unless
     * setStatus(false) is called.
     */
    private boolean updated = true;
    private boolean isProvideTaskRunning = false;
    private boolean isReceiverTaskRunning = false;
    private boolean isFollowupTaskRunning = false;
    /**
     * Boxed Long, so it stays null until setPartnerId is called.
     */
    private Long partnerId;
    /**
     * Null unless setErrorMsg is called; setting it does not change the updated flag.
     */
    private String errorMsg;
    private String subscribers;
    private String receiverTasks;
    private boolean confirmRequired;
    /**
     * Starts as an empty list, so getTasks returns an empty list rather than null until setTasks
     * replaces it; setTasks can store null.
     */
    private List<UITask> tasks = new ArrayList<UITask>();
    

    public PartnerUpdateResult() {}

    public PartnerUpdateResult(boolean updated) {
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }

    /**
     * Writes the updated flag that isUpdated reads.
     */
    public void setStatus(boolean status) {
        this.updated = status;
    }

    public boolean isProvideTaskRunning() {
        return isProvideTaskRunning;
    }

    public PartnerUpdateResult setProvideTaskRunning(boolean provideTaskIsRunning) {
        this.isProvideTaskRunning = provideTaskIsRunning;
        return this;
    }

	public PartnerUpdateResult setFollowupTaskRunning(boolean followupTaskIsRunning) {
        this.isFollowupTaskRunning = followupTaskIsRunning;
        return this;
    }

    public boolean isReceiverTaskRunning() {
        return isReceiverTaskRunning;
    }

    public PartnerUpdateResult setReceiverTaskRunning(boolean receiverTaskIsRunning) {
        this.isReceiverTaskRunning = receiverTaskIsRunning;
        return this;
    }

    public boolean isFollowupTaskRunning() {
        return isFollowupTaskRunning;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public PartnerUpdateResult setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }
    
    public PartnerUpdateResult setSubscribers(String subscribers) {
		this.subscribers = subscribers;
		return this;
	}
    
    public PartnerUpdateResult setReceiverTasks(String receiverTasks) {
		this.receiverTasks = receiverTasks;
		return this;
	}
    
	public void setTasks(List<UITask> tasks) {
		this.tasks = tasks;
	}

	public List<UITask> getTasks() {
		return tasks;
	}

	public String getSubscribers() {
		return subscribers;
	}

	public String getReceiverTasks() {
		return receiverTasks;
	}

	public boolean isConfirmRequired() {
		return confirmRequired;
	}

	public PartnerUpdateResult setConfirmRequired(boolean confirmRequired) {
		this.confirmRequired = confirmRequired;
		return this;
	}

	public Long getPartnerId() {
		return partnerId;
	}
	
	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}
}
