/*
 * Unchecked exception that the cache and Hazelcast management code throws to wrap configuration,
 * startup and client failures, so callers need not declare it.
 */
package com.ericsson.cms.prepack.cache.exception;

public class DistributedCacheException extends RuntimeException {

    private static final long serialVersionUID = 5907783395447866104L;

    public DistributedCacheException() {
        super();
    }

    public DistributedCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public DistributedCacheException(String message) {
        super(message);
    }

    public DistributedCacheException(Throwable cause) {
        super(cause);
    }

}
