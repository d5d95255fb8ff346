package com.mirovio.cms.device.cache.exception;

/**
 * A cached value could not be loaded (e.g. a credential file unreadable, a token response empty or
 * not parsable).
 */
public class CacheException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CacheException(String message) {
        super(message);
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
