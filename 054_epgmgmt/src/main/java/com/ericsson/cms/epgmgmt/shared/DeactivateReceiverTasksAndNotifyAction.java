/*
 * Request bundling a list of receiver tasks to deactivate with the subject and body text of a
 * notification, answered with a VoidResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UITask;

import java.util.List;

public class DeactivateReceiverTasksAndNotifyAction implements Action<VoidResult> {

	/**
	 * Stored as given, not copied, and null until set, since no default list is created.
	 */
	private List<UITask> tasks;

	private String subject;

	private String bodyText;

	public DeactivateReceiverTasksAndNotifyAction() {
	}

	public DeactivateReceiverTasksAndNotifyAction(List<UITask> tasks, String subject, String bodyText) {
		this.tasks = tasks;
		this.subject = subject;
		this.bodyText = bodyText;
	}

	public String getBodyText() {
		return bodyText;
	}

	/**
	 * Setters return this for chaining, as in new
	 * DeactivateReceiverTasksAndNotifyAction().setTasks(list).setSubject(s).setBodyText(b).
	 */
	public DeactivateReceiverTasksAndNotifyAction setBodyText(String bodyText) {
		this.bodyText = bodyText;
		return this;
	}

	public List<UITask> getTasks() {
		return tasks;
	}

	public DeactivateReceiverTasksAndNotifyAction setTasks(List<UITask> tasks) {
		this.tasks = tasks;
		return this;
	}

	public String getSubject() {
		return subject;
	}

	public DeactivateReceiverTasksAndNotifyAction setSubject(String subject) {
		this.subject = subject;
		return this;
	}

}
