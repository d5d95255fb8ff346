package com.ericsson.cms.epgmgmt.entitymanager.factory;

import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.PublisherTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class helps to copy the task object as the task hierarchy which the argument task object belongs to.
 */
public final class TaskFactory {

    /**
     * Logger.
     */
    private static Logger logger = LoggerFactory.getLogger(TaskFactory.class);

    /**
     * It will copy the target object into the subclass of Task that matches its type.
     * 
     * @param task
     *            object
     * @return an object belongs to the hierarchy of Task, or a clone of type Task if its type is not recognized.
     */
    public static Task copyTaskAsProperSubClassObject(final Task task) {
        // INGEST tasks become a ProviderTask and EXPORT tasks a PublisherTask, filled by BeanUtils
        // from the source's readable properties. Any other type, including a null type, falls back
        // to clone().
        Task copy;
        try {
            if (TaskTypeEnum.INGEST.equals(task.getType())) {
                copy = new ProviderTask();
                BeanUtils.copyProperties(copy, task);
            } else if (TaskTypeEnum.EXPORT.equals(task.getType())) {
                copy = new PublisherTask();
                BeanUtils.copyProperties(copy, task);
            } else {
                logger.warn("Unrecognized Task type: [{}]. A new object of super class - Task will be returned by default.", task.getType());
                copy = (Task) task.clone();
            }
        } catch (Exception e) {
            // Any failure leaves as an unchecked exception wrapping the cause. That includes a
            // null task, a BeanUtils reflection error and a failing clone.
            throw new RuntimeException(e);
        }
        return copy;
    }
}
