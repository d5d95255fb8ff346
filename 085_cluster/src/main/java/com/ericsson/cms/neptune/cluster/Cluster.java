/*
 * Keeps one process-wide cluster service for each configuration file path. The first time a path
 * is requested, the service is created and started, and later requests get the same instance back.
 * Lookups read the concurrent map without locking. Creation and shutdown share one lock, so a path
 * is started at most once, and shutdown stops every registered service before emptying the map.
 */
package com.ericsson.cms.neptune.cluster;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.impl.ClusterService;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * Registry of shared cluster services, one per cluster configuration file.
 * A service is created and started on first request and reused afterwards.
 * 
 */
public final class Cluster {
    private static final Logger  LOGGER   = Logger.getLogger( Cluster.class );
    
    /**
     * Keyed by the string from normalizePath. A ConcurrentHashMap lets the fast-path get in
     * getService run without taking the lock.
     */
    private static final Map<String, IClusterService> services = new ConcurrentHashMap<>();
    private static Lock lock = new ReentrantLock();
    
    public static IClusterService getService(String configFile) {
        String path = normalizePath( configFile );
        IClusterService service = services.get( path );
        if (service != null) {
            return service;
        }
        
        lock.lock();
        try {
            // The check is repeated under the lock because two threads can both miss on the fast
            // path; without it, both would create and start a service for the same path.
            if (!services.containsKey( path )) {
                LOGGER.info( "creating cluster service for " + path );
                services.put( path, createCluster(path));
            }
            return services.get( path );
        } finally {
            lock.unlock();
        }
    }
    
    public static void shutdown() {
        lock.lock();
        try {
            for (IClusterService service : services.values()) {
                // The lock is held while stopping, so a concurrent getService waits. After clear,
                // the next request for any path creates and starts a fresh service.
                service.stop();
            }
            services.clear();
        } finally {
            lock.unlock();
        }
    }
    
    private static IClusterService createCluster(String path) {
        IClusterService clusterService = new ClusterService(path);
        // start runs before the service is put into the map, so fast-path readers only ever see
        // started services. If start throws, nothing is stored.
        clusterService.start();
        return clusterService;
    }
    
    private static String normalizePath(String configFile) {
        // Empty or null input fails with IllegalArgumentException. File.toString collapses
        // repeated and trailing separators but does not make the path absolute, so
        // "conf/a.properties" and "./conf/a.properties" become different keys.
        Validate.notEmpty( configFile );
        return new File( configFile ).toString();
    }

}
