package com.mirovio.neptune.common.http.retry;

import java.io.IOException;

/**
 * Retries a request that failed with one of the given exception types (IOException unless set),
 * up to a maximum number of attempts in all, waiting a fixed interval between attempts.
 */
public class SimpleRetryPolicy implements RetryPolicy {

    private int maxAttempts = 1;
    private long retryInterval;
    private Class<?>[] retryOnExceptions = new Class<?>[] { IOException.class };

    public SimpleRetryPolicy() {
    }

    public SimpleRetryPolicy(int maxAttempts, long retryInterval) {
        this.maxAttempts = maxAttempts;
        this.retryInterval = retryInterval;
    }

    @Override
    public boolean canRetry(int attempts, Throwable failure) {
        if (attempts >= maxAttempts) {
            return false;
        }
        for (Class<?> type : retryOnExceptions) {
            if (type.isInstance(failure)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getRetryInterval() {
        return retryInterval;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public void setRetryOnExceptions(Class<?>[] retryOnExceptions) {
        this.retryOnExceptions = retryOnExceptions;
    }
}
