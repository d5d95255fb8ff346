package com.ericsson.cms.neptune.cluster.util;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.task.DistributedCallable;
import com.ericsson.cms.neptune.cluster.task.DistributedLocalCallable;
import com.ericsson.cms.neptune.cluster.task.DistributedMasterCallable;
import com.hazelcast.core.IExecutorService;
import com.hazelcast.core.Member;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang.Validate;

/**
 * Utility class for performing Hazelcast distributed task
 *
 */
public final class SchedulerUtils {

    private SchedulerUtils() {
    }

    /**
     * Chooses where the callable runs based on its type and key.
     */
    public static <T> Future<T> submitTask(Callable<T> callable, IExecutorService executorService, IClusterService clusterService) {

        Validate.notNull(callable);
        Validate.notNull(executorService);
        Validate.notNull(clusterService);

        Member target = null;

        // Callable is type of DistributedMasterCallable, will always schedule on master
        if (callable instanceof DistributedMasterCallable) {
            target = clusterService.getMaster();
        }

        // Callable is type of DistributedLocalCallable, will always schedule on local member
        if (callable instanceof DistributedLocalCallable) {
            // A callable that is both master and local type runs on the local member, since this
            // check comes later.
            target = clusterService.getLocalMember();
        }

        // Callable is type of DistributedCallable, will schedule based on partition token (key)
        if (target == null && callable instanceof DistributedCallable) {

            // Key of the partition. Hazelcast will allocate partition token base on this key 
            Object key = DistributedCallable.class.cast(callable).getKey();

            // A DistributedCallable must give a key unless a master or local target is already
            // chosen.
            if (key == null) {
                throw new RejectedExecutionException("Cannot perform the DistributedCallable without a key on " +
                        "this schedule method");
            }

            if (!InetSocketAddress.class.isInstance(key)) {
                // A non-address key is routed to the member that owns its partition.
                return executorService.submitToKeyOwner(callable, key);
            } else {
                InetSocketAddress address = InetSocketAddress.class.cast(key);
                target = clusterService.getMemberByAddress(address);
                // An unknown address is retried later instead of falling back to a random member.
                if (target == null) {
                    // the hazelcast cluster service state may be changed, retry to submit the task again
                    return new RetrySubmitToMemberFutureTask<>(callable, executorService, clusterService, address);
                }
            }
        }

        // If we do have a target we will submit to it, otherwise, we submit to any random node
        return target != null ? executorService.submitToMember(callable, target) : executorService.submit(callable);
    }

}
