package com.ericsson.cms.epgmgmt.entitymanager.listener;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.cluster.message.TaskTopicMessage;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.OperationTypeEnum;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Entity listener that publishes task changes to the Hazelcast task topic.
 * Creations and updates are published after the transaction commits.
 */
public class TaskListener {

    /**
     * On post update.
     *
     * @param task the task
     */
    @PostUpdate
    public void onPostUpdate(final Task task) {
        // Registered as a transaction synchronization so the update message goes out only after
        // commit; a rollback publishes nothing. This requires an active synchronization scope when
        // the callback fires.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                getHazelcastManager().getTaskTopic().publish(new TaskTopicMessage(OperationTypeEnum.UPDATE, task.getId()));
            }
        });
    }

    /**
     * On post persist.
     *
     * @param task the task
     */
    @PostPersist
    public void onPostPersist(final Task task) {
        // Same pattern as the update hook: the CREATE message is deferred to afterCommit, so a
        // rolled-back insert is never announced and listeners can load the row by id.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                getHazelcastManager().getTaskTopic().publish(new TaskTopicMessage(OperationTypeEnum.CREATE, task.getId()));
            }
        });
    }

    /**
     * On post remove.
     *
     * @param task the task
     */
    @PostRemove
    public void onPostRemove(final Task task) {
        // Like create and update, the DELETE message is published only after the transaction
        // commits, so it is never sent for a removal that rolls back.
        task.setEnabled(false);
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                getHazelcastManager().getTaskTopic().publish(new TaskTopicMessage(OperationTypeEnum.DELETE, task.getId()));
            }
        });
    }

    /**
     * Gets the hazelcast manager.
     *
     * @return the hazelcast manager
     */
    private HazelcastManager getHazelcastManager() {
        // Looked up from the application context on every call because an entity listener is
        // instantiated by JPA, not Spring, and gets no injection.
        return (HazelcastManager) ApplicationContextUtil.getBean("hazelcastManager", HazelcastManager.class);
    }

}
