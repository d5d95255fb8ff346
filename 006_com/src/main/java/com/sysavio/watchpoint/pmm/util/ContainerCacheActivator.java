/*
 * Registers the singleton container cache with the service utility on start and removes it by name
 * on stop. Any RuntimeException is logged rather than passed on.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.workflow.core.service.cache.ICacheService;

import org.apache.log4j.Logger;

/**
* Activator to handle Container caching
*/
public class ContainerCacheActivator {
    
    private static final Logger logger = Logger.getLogger (ContainerCacheActivator.class);
    
    public void start() {
        try {
            ICacheService<IContainer> containerCache = ContainerCache.getInstance();
            // Register service in the registry
            ServiceUtil.addService(containerCache);
            logger.debug("Starting container cache service.");
        } catch (RuntimeException e) {
            logger.error ("Error while starting container cache service: " + e.toString());
        }                
    }

    public void stop() {
        try {
            logger.debug("Stopping container cache service.");
            // The name must equal the cache's service name, "Container Cache", or the registered
            // cache is not found and stays in place.
            ServiceUtil.removeService("Container Cache");
        } catch (RuntimeException e) {
            logger.error ("Error while stopping container cache service: " + e.toString());
        }    
    }
}
