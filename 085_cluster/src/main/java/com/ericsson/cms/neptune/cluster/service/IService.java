package com.ericsson.cms.neptune.cluster.service;

/**
 * Lifecycle contract for cluster services; start must run before any other call is used.
 */
public interface IService
{
    /**
     * called on startup of the service
     */
    void start();
    
    /**
     * called on shutdown of the service
     */
    void stop();
    
    /**
     * return the system name of the service
     * @return system name of the service
     */
    String getServiceName();
}
