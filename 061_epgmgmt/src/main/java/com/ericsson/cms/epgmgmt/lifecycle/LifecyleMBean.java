package com.ericsson.cms.epgmgmt.lifecycle;

import org.jboss.ejb3.annotation.Management;

/**
 * In the course of the lifecycle of ContentManagement component, lifecycle
 * objects could be started or stopped. This interface declares the methods to
 * be invoked during the start and stop of the lifecycle.
 * 
 * <p>
 * This is a MBean interface wrapped by a EJB3 service.
 * </p>
 */
@Management
public interface LifecyleMBean {

    /**
     * Start the lifecycle
     * 
     * @throws Exception
     */
    void start() throws Exception;

    /**
     * Stop the lifecycle
     */
    void stop();
}
