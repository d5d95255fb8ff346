package com.ericsson.cms.epgmgmt.entitymanager.listener;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.cluster.message.TaskTopicMessage;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.OperationTypeEnum;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.hazelcast.core.ITopic;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Listener for task operations for a task.
 */
public class TaskListener {
	
	/**
	 * This method is called on Post Update a task.
	 * @param task
	 */
	@PostUpdate
	public void onPostUpdate(final Task task) {
		// Publishing waits until commit so other cluster members never hear of a change that could
		// still roll back. Registering needs active transaction synchronization, otherwise Spring
		// throws IllegalStateException.
		TransactionSynchronizationManager
		.registerSynchronization(new TransactionSynchronizationAdapter() {

			@Override
			public void afterCommit() {
				// When the manager or its task topic is absent, the update still commits and no
				// message is sent.
				if (null != getHazelcastManager() && null != getHazelcastManager().getTaskTopic()) {
					ITopic<TaskTopicMessage> taskTopic = getHazelcastManager().getTaskTopic();
					taskTopic.publish(new TaskTopicMessage(
							OperationTypeEnum.UPDATE, task.getId()));
				}

			}

		});

	}

	/**
	 * This method is called on Post(to DB) Persist a task.
	 * @param task
	 */
	@PostPersist
	public void onPostPersist(final Task task) {
		TransactionSynchronizationManager
		.registerSynchronization(new TransactionSynchronizationAdapter() {

			@Override
			public void afterCommit() {
				getHazelcastManager().getTaskTopic().publish(
						new TaskTopicMessage(OperationTypeEnum.CREATE, task
								.getId()));
			}
		});
	}

	/**
	 * This method is called on Post Remove a task.
	 * @param task
	 */
	@PostRemove
	public void onPostRemove(final Task task) {
		// Like create and update, the delete message is published only after the transaction
		// commits, so it never goes out for a removal that rolls back.
		task.setEnabled(false);
		TransactionSynchronizationManager
		.registerSynchronization(new TransactionSynchronizationAdapter() {

			@Override
			public void afterCommit() {
				getHazelcastManager().getTaskTopic().publish(
						new TaskTopicMessage(OperationTypeEnum.DELETE, task.getId()));
			}
		});
	}

	/**
	 * Returns an instance of HazelcastManager.
	 * @return the HazelcastManager bean
	 */
	private HazelcastManager getHazelcastManager() {
		// The bean is looked up from the application context on each call rather than injected
		// into this listener.
		return ApplicationContextUtil.getBean("hazelcastManager",HazelcastManager.class);
	}
}
