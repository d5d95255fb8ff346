/*
 * Combines several Hazelcast futures into one future holding all their results. Each inner future
 * gets this object as its completion callback. onResponse collects values under a lock and
 * completes once every input has answered, while the first failure completes the whole future
 * exceptionally. Cancelling is forwarded to every inner future.
 */
package com.ericsson.cms.neptune.cluster.task;

import com.google.common.util.concurrent.AbstractFuture;
import com.hazelcast.core.ExecutionCallback;
import com.hazelcast.core.ICompletableFuture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.Validate;

public class MultiFuture<T> extends AbstractFuture<Collection<T>> implements ExecutionCallback<T> {

    private final Collection<Future<T>> futures;
    private AtomicReference<Throwable> exception = new AtomicReference<Throwable>();

    private Collection<T> result;

    private Lock lock = new ReentrantLock();

    public MultiFuture(Collection<Future<T>> futures) {
        // A null or empty collection throws IllegalArgumentException, so a future that could never
        // complete is not built.
        Validate.notEmpty(futures);
        this.futures = futures;
        // Results are added in completion order, not in input order.
        this.result = new ArrayList<T>(futures.size());
        for (Future<T> f : futures) {
            ((ICompletableFuture<T>) f).andThen(this);
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (isDone() || isCancelled()) {
            return false;
        }

        boolean isCancelled = false;
        for (Future<T> f : futures) {
            isCancelled |= f.cancel(mayInterruptIfRunning);
        }
        // The combined future is marked cancelled only if at least one inner cancel succeeded.
        if (isCancelled) {
            super.cancel(mayInterruptIfRunning);
        }

        return isCancelled;
    }

    @Override
    public void onResponse(T response) {
        lock.lock();
        try {
            result.add(response);
            // With three inputs, the third response makes the size 3 and completes the future with
            // the collected list.
            if (result.size() == futures.size()) {
                this.set(result);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // Only the first throwable is kept, so later failures cannot overwrite it.
        if (exception.compareAndSet(null, t)) {
            this.setException(t);
        }
    }
}
