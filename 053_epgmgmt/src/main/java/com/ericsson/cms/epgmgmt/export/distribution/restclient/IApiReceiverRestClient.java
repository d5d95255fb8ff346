package com.ericsson.cms.epgmgmt.export.distribution.restclient;

import com.ericsson.cms.epgmgmt.entity.Endpoint;

import java.io.File;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * A client that posts exported files, plus retry hooks. By default no exception is retried and
 * nothing is prepared.
 */
public interface IApiReceiverRestClient {

    /**
     * Send.
     *
     * @param endpoint endpoint
     * @param exportedFiles exported files
     * @return the Http status
     */
    HttpStatus send(Endpoint endpoint, List<File> exportedFiles);

    /**
     * Is retryable exception boolean.
     *
     * @param endpoint endpoint
     * @param exception the runtime exception
     * @return the boolean
     */
    default boolean isRetryableException(Endpoint endpoint, RuntimeException exception) {
        // Implementations must override this to get any retries.
        return false;
    }

    /**
     * Prepare retry.
     *
     * @param endpoint endpoint
     * @param exception the exception
     */
    default void prepareRetry(Endpoint endpoint, RuntimeException exception) {
        // nothing to prepare for retry by default.
    }
}
