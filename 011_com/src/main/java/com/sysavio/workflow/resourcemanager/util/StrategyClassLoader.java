package com.sysavio.workflow.resourcemanager.util;

import com.sysavio.workflow.resourcemanager.mgmt.allocation.DefaultKeyBasedAllocationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.ResourceAllocationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.HeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.InitializationStrategy;

/**
 * Creates the heartbeat, initialisation and allocation strategies named by the plug-ins (loaded
 * through the plug-in's class loader), and the defaults used when none is named. The default
 * heartbeat and initialisation strategies are none (null): a resource without them is not
 * watched and needs no initialisation.
 */
public final class StrategyClassLoader {

    private StrategyClassLoader() {
    }

    public static HeartBeatStrategy loadHeartBeatStrategy(String className, ClassLoader loader) throws StrategyClassLoadException {
        return load(className, loader, HeartBeatStrategy.class);
    }

    public static InitializationStrategy loadInitializationStrategy(String className, ClassLoader loader) throws StrategyClassLoadException {
        return load(className, loader, InitializationStrategy.class);
    }

    public static ResourceAllocationStrategy loadAllocationStrategy(String className, ClassLoader loader) throws StrategyClassLoadException {
        return load(className, loader, ResourceAllocationStrategy.class);
    }

    public static HeartBeatStrategy createDefaultHeartBeatStrategy() {
        return null;
    }

    public static InitializationStrategy createDefaultInitializationStrategy() {
        return null;
    }

    public static ResourceAllocationStrategy createDefaultResourceAllocationStrategy() {
        return new DefaultKeyBasedAllocationStrategy();
    }

    private static <T> T load(String className, ClassLoader loader, Class<T> type) throws StrategyClassLoadException {
        ClassLoader cl = (loader != null) ? loader : StrategyClassLoader.class.getClassLoader();
        try {
            return type.cast(cl.loadClass(className).newInstance());
        } catch (Exception e) {
            throw new StrategyClassLoadException("Cannot create the " + type.getSimpleName() + " " + className, e);
        } catch (LinkageError e) {
            throw new StrategyClassLoadException("Cannot create the " + type.getSimpleName() + " " + className, e);
        }
    }
}
