/*
 * Binds one resource to the heartbeat and initialization strategies that watch it, and routes
 * their events back to a ResourceManager. The constructor looks up the plugin descriptor for the
 * resource type's system id, loads the configured strategy classes through the descriptor's class
 * loader, and falls back to default strategies when a class is unset or fails to load. Each
 * strategy then gets a resource value from the manager and a listener. The listeners forward
 * success and failure to the manager by the id of whatever resource the container holds when the
 * event arrives.
 */
package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.pluginmanager.PluginManagement;
import com.sysavio.workflow.pluginmanager.entities.ResourceTypeDescriptor;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.HeartBeatListener;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.HeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.InitializationListener;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.InitializationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.ResourceInitializationEvent;
import com.sysavio.workflow.resourcemanager.util.StrategyClassLoadException;
import com.sysavio.workflow.resourcemanager.util.StrategyClassLoader;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 *
 * A resource container holds a resource and the necessary resources to manage the resource's lifecycle.
 * Resources will have a heartbeat and initialization strategies configured for it.
 *
 */

class ResourceContainer {
    /**
     * Must be non-null: equals, hashCode and both listeners dereference it.
     */
    private Resource containedResource;
    private HeartBeatStrategy heartbeatStrategy;
    private InitializationStrategy initializationStrategy;
    private static Logger log = Logger.getLogger(ResourceContainer.class);

    ResourceContainer(Resource resource_a, ResourceManager manager_a) {
        containedResource = resource_a;
        initialize(manager_a);
    }

    /**
     * Runs once from the constructor; the manager argument is used only to produce resource values
     * for the strategies and to build the listeners, and is not stored in this container.
     */
    private void initialize(ResourceManager manager_a) {
        ResourceType resType = containedResource.getResourceType();
        String systemId = resType.getSystemId();

        PluginManagement pluginManager = ServiceRegistry.getDefault().lookup(PluginManagement.class);
        ResourceTypeDescriptor desc = pluginManager.getResourceTypeDescriptor(systemId);

        String hbStrategyClass = null;
        Map<String, String> heartbeatProperties = null;
        String initStrategyClass = null;
        Map<String, String> initProperties = null;
        ClassLoader loader = null;

        // With no descriptor, all class names, properties and the loader stay null, so both
        // strategies below take the default branch.
        if (desc != null) {
            hbStrategyClass = desc.getManagement().getHeartbeatStrategyClass();
            heartbeatProperties = desc.getManagement().getHeartbeatProperties();
            initStrategyClass = desc.getManagement().getInitializationStrategyClass();
            initProperties = desc.getManagement().getInitializationProperties();
            loader = desc.getClassLoader();
        }

        // Heartbeat and initialization loading are independent: a failure in one logs an error and
        // substitutes the default for that one only, leaving the other's configured class in use.
        try {
            if (hbStrategyClass != null) {
                heartbeatStrategy = StrategyClassLoader.loadHeartBeatStrategy(hbStrategyClass, loader);
                // Configuration is applied only to a loaded class; a default strategy, whether
                // chosen up front or after a load failure, never receives the descriptor's
                // properties.
                heartbeatStrategy.setConfiguration(heartbeatProperties);
            } else {
                heartbeatStrategy = StrategyClassLoader.createDefaultHeartBeatStrategy();
            }
        } catch (StrategyClassLoadException scle) {
            String msg = "Failed to load the HeartBeat Strategy, using the Default Strategy instead.";
            log.error(msg, scle);
            heartbeatStrategy = StrategyClassLoader.createDefaultHeartBeatStrategy();
        }

        //load initialization strategy
        try {
            if (initStrategyClass != null) {
                initializationStrategy = StrategyClassLoader.loadInitializationStrategy(initStrategyClass, loader);
                initializationStrategy.setConfiguration(initProperties);
            } else {
                initializationStrategy = StrategyClassLoader.createDefaultInitializationStrategy();
            }
        } catch (StrategyClassLoadException scle) {
            String msg = "Failed to load the Initialization Strategy, using the Default Strategy instead.";
            log.error(msg, scle);
            initializationStrategy = StrategyClassLoader.createDefaultInitializationStrategy();
        }

        //set the resource, resource callback on the strategy classes
        if (heartbeatStrategy != null) {
            // Resource and listener are attached only after both strategies exist, so a defaulted
            // strategy is wired the same way as a loaded one.
            heartbeatStrategy.setResource(manager_a.cloneResource(containedResource));
            heartbeatStrategy.addHeartBeatListener(new ResourceHeartBeatListener(manager_a));
        }

        if (initializationStrategy != null) {
            initializationStrategy.setResource(manager_a.cloneResource(containedResource));
            initializationStrategy.addInitializationListener(new ResourceInitializationListener(manager_a));
        }

    }

    Resource getResource() {
        return containedResource;
    }

    /**
     * Swaps the held resource and hands each strategy a clone of the new one. The listeners are
     * not replaced; because they read containedResource when an event arrives, later events report
     * the new resource's id and name.
     */
    void setResource(Resource resource_a) {
        this.containedResource = resource_a;
        if (heartbeatStrategy != null) {
            heartbeatStrategy.setResource((Resource)containedResource.clone());
        }

        if (initializationStrategy != null) {
            initializationStrategy.setResource((Resource)containedResource.clone());
        }
    }

    HeartBeatStrategy getHeartBeatStrategy() {
        return heartbeatStrategy;
    }

    InitializationStrategy getInitializationStrategy() {
        return initializationStrategy;
    }

    /**
     * Identity is the contained resource: two containers for equal resources compare equal, and
     * hashCode agrees, so containers behave as keys by resource in hash collections.
     */
    @Override
    public boolean equals(Object obj_a){
        if (obj_a instanceof ResourceContainer) {
            ResourceContainer resContObj = (ResourceContainer)obj_a;
            return this.getResource().equals(resContObj.getResource());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.getResource().hashCode();
    }

    /**
     * This is a listener-delegate to handle various events occurring for the containedResource
     */

    class ResourceHeartBeatListener implements HeartBeatListener {

        private ResourceManager manager;

        ResourceHeartBeatListener(ResourceManager manager_a) {
            this.manager = manager_a;
        }

        /**
         * Logs at debug level and forwards the id; the event's content is not read.
         */
        public void heartbeatSuccess(ResourceHeartBeatEvent event) {
            log.debug("Received HeartBeat Success Event for Resource[" +
                            containedResource.getId() + "]: " + containedResource.getName());
            manager.handleHeartBeatSuccess(containedResource.getId());
        }

        /**
         * Builds the warning from the resource id and name plus the event message when present,
         * attaches the event's error as the logged throwable if there is one, and then notifies
         * the manager in every case, so a failure reaches the manager even when the event carries
         * no detail.
         */
        public void heartbeatFailure(ResourceHeartBeatEvent event) {
            String msg = "[Resource] Received HeartBeat Failure Event for Resource[" +
                            containedResource.getId() + "]: " + containedResource.getName();
            if (event.getMessage() != null) {
                msg += ": " + event.getMessage();
            }

            if (event.getError() != null) {
                log.warn(msg, event.getError());
            }
            else {
                log.warn(msg);
            }
            manager.handleHeartBeatFailure(containedResource.getId());
        }
    }

    /**
     * Mirrors the heartbeat listener: success is logged at info level, failures at warn with the
     * same message and error handling, each forwarded to the manager by resource id.
     */
    class ResourceInitializationListener implements InitializationListener {

        private ResourceManager manager;

        ResourceInitializationListener(ResourceManager manager_a) {
            this.manager = manager_a;
        }

        public void initializationSuccess(ResourceInitializationEvent event) {
            log.info("Received Initialization Success Event for Resource[" +
                            containedResource.getId() + "]: " + containedResource.getName());

            manager.handleInitializationSuccess(containedResource.getId());
        }

        public void initializationFailure(ResourceInitializationEvent event) {
            String msg = "[Resource] Received Initialization Failure Event for Resource[" +
                            containedResource.getId() + "]: " + containedResource.getName();
            if (event.getMessage() != null) {
                msg += ": " + event.getMessage();
            }

            if (event.getError() != null) {
                log.warn(msg, event.getError());
            }
            else {
                log.warn(msg);
            }

            manager.handleInitializationFailure(containedResource.getId());
        }
    }

}
