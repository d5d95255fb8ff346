/*
 * A future that submits a callable to the member at a given socket address, retrying on a shared
 * one-thread scheduler while no member has that address. The first attempt runs 5 seconds after
 * construction, and each failed lookup schedules the next attempt. The member's response or
 * failure, a final IllegalStateException, or a runtime error completes the future.
 */
package com.ericsson.cms.neptune.cluster.util;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.core.ExecutionCallback;
import com.hazelcast.core.ICompletableFuture;
import com.hazelcast.core.IExecutorService;
import com.hazelcast.core.Member;
import com.hazelcast.spi.impl.AbstractCompletableFuture;
import com.hazelcast.util.executor.CompletableFutureTask;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class RetrySubmitToMemberFutureTask<T> extends AbstractCompletableFuture<T> {

    private static final Logger LOGGER = Logger.getLogger(RetrySubmitToMemberFutureTask.class);

    private static final ScheduledExecutorService RETRY_EXECUTOR_SERVICE = Executors.newScheduledThreadPool(1, new NamedThreadFactory("RetrySubmitToMemberThread-"));
    /**
     * Delays in seconds: index 0 is the first attempt's delay, and later retries use index
     * retryCount, with 20 reused past the end.
     */
    private static final int[] RETRY_INTERVAL_LIST = {5, 5, 10, 10, 15, 15, 20};

    /**
     * Starting at 1 makes the first retry use index 1. Retries run while retryCount is 1 to 9, so
     * there are 10 attempts in all. The waits are 5+5+10+10+15+15+20+20+20+20, or 140 seconds,
     * before giving up.
     */
    private int retryCount = 1;
    private int maxRetryCount = 10;

    public RetrySubmitToMemberFutureTask(Callable<T> callable, IExecutorService executorService, IClusterService clusterService,
                                         InetSocketAddress address) {
        // The scheduler also serves as the executor for completion callbacks.
        super(RETRY_EXECUTOR_SERVICE, com.hazelcast.logging.Logger.getLogger(CompletableFutureTask.class));
        RETRY_EXECUTOR_SERVICE.schedule(retrySubmitTaskToMember(callable, executorService, clusterService, address),
                RETRY_INTERVAL_LIST[0], TimeUnit.SECONDS);
    }

    private Runnable retrySubmitTaskToMember(Callable<T> callable, IExecutorService executorService,
                                             IClusterService clusterService, InetSocketAddress address) {
        return () -> {
            try {
            Member target = clusterService.getMemberByAddress(address);
            if (target != null) {
                // The returned future is assumed to be an ICompletableFuture so a callback can be
                // attached.
                ICompletableFuture<T> future = (ICompletableFuture<T>) executorService.submitToMember(callable, target);
                future.andThen(new ExecutionCallback<T>() {

                    public void onResponse(T result) {
                        RetrySubmitToMemberFutureTask.this.setResult(result);
                    }

                    public void onFailure(Throwable throwable) {
                        // Failures are passed to setResult as the throwable itself, like the other
                        // error paths below.
                        RetrySubmitToMemberFutureTask.this.setResult(throwable);
                    }
                });
            } else if (retryCount < maxRetryCount) {
                int retryInterval = retryCount < RETRY_INTERVAL_LIST.length ? RETRY_INTERVAL_LIST[retryCount]
                        : RETRY_INTERVAL_LIST[RETRY_INTERVAL_LIST.length - 1];
                // Attempts for one task never overlap, since each is scheduled only after the
                // previous one has run on the single scheduler thread.
                retryCount++;
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(String.format("hazelcast target node %s is not available, submit the task %s again after %s second", address, 
                        callable, retryInterval));
                }
                RETRY_EXECUTOR_SERVICE.schedule(
                        retrySubmitTaskToMember(callable, executorService, clusterService, address),
                        retryInterval, TimeUnit.SECONDS);
            } else {
                setResult(new IllegalStateException("Address unavailable: " + address));
            }
            } catch (RuntimeException e) {
                // Errors from lookup or submission complete the future instead of being lost
                // inside the scheduler.
                setResult(e);
            }
        };
    }
}
