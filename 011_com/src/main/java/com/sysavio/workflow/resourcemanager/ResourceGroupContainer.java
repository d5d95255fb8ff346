/*
 * Holds one resource group together with its allocation strategy and a WorkerThread, and provides
 * the signal that lets the thread wait for queue work. Construction loads the allocation strategy
 * from the group's plugin descriptor or falls back to the default, then creates the thread; start
 * and stop drive the thread's keep-working flag. notifyQueue and waitForQueueNotification share
 * the notified flag under this object's monitor.
 */
package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.pluginmanager.PluginManagement;
import com.sysavio.workflow.pluginmanager.entities.ResourceGroupDescriptor;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.ResourceAllocationStrategy;
import com.sysavio.workflow.resourcemanager.util.StrategyClassLoadException;
import com.sysavio.workflow.resourcemanager.util.StrategyClassLoader;

import org.apache.log4j.Logger;

/**
 *
 * This class is a container for the componenets needed for the ResourceGroup.
 */

class ResourceGroupContainer {
    private ResourceGroup containedResourceGroup;
    private WorkerThread workerThread;
    private ResourceAllocationStrategy allocationStrategy;
    /**
     * Remembers a signal sent while no thread was waiting, so the next waitForQueueNotification
     * returns at once instead of blocking.
     */
    private boolean notified = false;
    private final static Logger logger = Logger.getLogger(ResourceGroupContainer.class);

    ResourceGroupContainer(ResourceGroup resourceGroup_a, ResourceManager manager_a) {
        containedResourceGroup = resourceGroup_a;
        initialize(manager_a);
    }

    private void initialize(ResourceManager manager_a) {
        boolean allocationStrategyClassLoaded = false;
        String reason = "";
        //Load the Resource Group allocation strategy
        String resourceGroupName = containedResourceGroup.getName();
        PluginManagement manager = ServiceRegistry.getDefault().lookup(PluginManagement.class);
        ResourceGroupDescriptor rgDesc = manager.getResourceGroupDescriptor(resourceGroupName);

        // Checks run in order and the first missing piece becomes the reason; loading is tried
        // only when descriptor, class name and loader are all present.
        if (rgDesc == null) {
            reason = "No descriptor defined.";
        } else if (rgDesc.getAllocationStrategyClass() == null) {
            reason = "AllocationStrategyClass is not defined.";
        } else if (rgDesc.getClassLoader() == null) {
            reason = "Plugin ClassLoader is null.";
        } else {
            try {
                allocationStrategy = StrategyClassLoader.loadAllocationStrategy(rgDesc.getAllocationStrategyClass(), rgDesc.getClassLoader());
                allocationStrategyClassLoaded = true;
            } catch (StrategyClassLoadException scle) {
                reason = "Failed to load the Resource Allocation Strategy class";
                logger.error(reason, scle);
            }
        }

        // Every path without a loaded class, including a load exception, ends here, so
        // allocationStrategy is always assigned during construction.
        if (!allocationStrategyClassLoaded) {
            logger.debug("Using the Default Resource Allocation Strategy for: " + resourceGroupName + " | " + reason);
            allocationStrategy = StrategyClassLoader.createDefaultResourceAllocationStrategy();
        }

        //Create the worker thread
        workerThread = new WorkerThread(this, manager_a);
    }

    void start() {
        // Groups that are not internally acquired never get a running thread, though the thread
        // object still exists for stop and notifyQueue.
        if (containedResourceGroup.isInternallyAcquired()) {
            workerThread.setKeepWorking(true);
            workerThread.start();
        }
    }

    /**
     * Only clears the flag; it neither interrupts nor signals the thread, so a thread blocked in
     * waitForQueueNotification stays there until the next notifyQueue.
     */
    void stop() {
        logger.debug("Setting flag to shutdown Queue Processing Thread for Resource Group #" + containedResourceGroup.getId());
        workerThread.setKeepWorking(false);
    }

    synchronized void notifyQueue() {
        if (workerThread.isAlive()) {
            logger.debug("Signaling the Queue Processing Thread for ResourceGroup #" + containedResourceGroup.getId()
                         + " to attempt to process the Queue.");
        }

        notifyAll();
        notified = true;
    }

    /**
     * Waits at most once: a notify, an interrupt or a spurious wakeup all return. Example: two
     * notifyQueue calls before this runs leave notified true, so this returns without waiting and
     * the two signals count as one.
     */
    synchronized void waitForQueueNotification() {
        if (!notified) {
            try {
                wait();
            } catch (InterruptedException ex) {
                logger.error("Resource Group Queue Processing Thread for ResourceGroup #" 
                        + getResourceGroup().getId() +" was interrupted "
                        + "while waiting for event notification from the ResourceManager.");
            }
        }
        notified = false;

        logger.debug("Received notification to process the Queue for ResourceGroup #" + getResourceGroup().getId());
    }

    ResourceGroup getResourceGroup() {
        return containedResourceGroup;
    }

    void setResourceGroup(ResourceGroup resourceGroup) {
        this.containedResourceGroup = resourceGroup;
    }

    ResourceAllocationStrategy getAllocationStrategy() {
        return allocationStrategy;
    }

    WorkerThread getWorkerThread() {
        return workerThread;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ResourceGroupContainer) {
            ResourceGroupContainer resObj = (ResourceGroupContainer)obj;
            return this.getResourceGroup().equals(resObj.getResourceGroup());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.getResourceGroup().hashCode();
    }


}
