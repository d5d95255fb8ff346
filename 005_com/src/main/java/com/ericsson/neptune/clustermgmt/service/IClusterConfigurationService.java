package com.ericsson.neptune.clustermgmt.service;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.core.HazelcastInstance;

/**
 * Interface exposing the Cluster Manager's operations.
 */
public interface IClusterConfigurationService
{   
	/** Object name. */
    static String OBJECT_NAME = "Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService";

    /**
     * Loads the cluster node definitions and initializes Hazelcast.
     * 
     * @throws Exception
     *         if cluster config fails to load.
     */
    public void create() throws Exception;       

    /** Shuts down the Hazelcast instance. */
    public void destroy();
    
    /** Get the Hazelcast instance. */
    @Deprecated
    public HazelcastInstance getHazelcastInstance();

    /** Get the cluster service. */
    public IClusterService getClusterService();    
}
