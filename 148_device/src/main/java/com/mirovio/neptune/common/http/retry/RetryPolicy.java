package com.mirovio.neptune.common.http.retry;

/** When the common HTTP client sends a request again after it failed with an exception. */
public interface RetryPolicy {

    /**
     * @param attempts the number of attempts made so far (1 after the first)
     * @param failure what the last attempt failed with
     */
    boolean canRetry(int attempts, Throwable failure);

    /** The wait before the next attempt, in milliseconds. */
    long getRetryInterval();
}
