/*
 * Sets the process-wide rights manager from plug-in extensions of the given point, loading each
 * declared class through its plug-in's class loader. The result is kept in static state, which
 * getRightsManager returns later.
 */
package com.sysavio.watchpoint.pmm.title.conf.specs;

import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;

/**
 * Makes the rights manager that a metadata plug-in contributes to the "rightsManager" extension
 * point (parameter "class"); without one, {@link RightsManager} is used.
 */
public final class RightsManagerFactory {

    private static final Logger logger = Logger.getLogger(RightsManagerFactory.class);

    /**
     * Starts as the default, so getRightsManager has a manager even before createRightsManager
     * runs.
     */
    private static IRightsManager rightsManager = new RightsManager();

    private RightsManagerFactory() {
    }

    public static IRightsManager createRightsManager(PluginManager pluginManager, ExtensionPoint point) {
        if (point != null) {
            for (Extension ext : point.getConnectedExtensions()) {
                String className = ext.getParameter("class").valueAsString();
                try {
                    ClassLoader loader = pluginManager.getPluginClassLoader(ext.getDeclaringPluginDescriptor());
                    // With several extensions, each one that loads replaces the last.
                    rightsManager = (IRightsManager) loader.loadClass(className).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
                    // On failure the manager held before stays in place.
                    logger.error("Rights manager " + className + " cannot be made", e);
                }
            }
        }
        // With a null point, the manager held so far is returned unchanged.
        return rightsManager;
    }

    public static IRightsManager getRightsManager() {
        return rightsManager;
    }
}
