package com.ericsson.cms.epgmgmt.service;

/**
 * This interface is for classes which have muti-instance to managing.
 */
public interface LifeCycle {
    /**
     * Both declare Exception, so callers must catch or rethrow any checked exception.
     */
    void start() throws Exception;
    void stop() throws Exception;
}
