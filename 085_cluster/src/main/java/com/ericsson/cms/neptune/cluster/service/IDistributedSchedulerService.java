package com.ericsson.cms.neptune.cluster.service;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Runs callables on the cluster, either on one chosen member or on every member at once.
 */
public interface IDistributedSchedulerService<T> extends IService
{
    /**
     * schedule a new task
     * @param task task to be executed
     * @return future object on which result of the task will be placed
     */
    Future<T> schedule(Callable<T> task);
    
    /**
     * execute the task on all the nodes of the cluster and returns a future for the results
     * @param task task to be scheduled
     * @return future holding the results from all nodes in cluster
     */
    Future<Collection<T>> scheduleMulti(Callable<T> task);
}
