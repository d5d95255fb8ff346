package com.sysavio.workflow.resourcemanager;

import org.apache.log4j.Logger;

/**
 * Thread that works Dispatch Queue Items for a Resource Group, 
 * running through its the available Resources for the group.
 * 
 */
class WorkerThread extends Thread {

    /**
     * This flag is read and written only through the synchronized accessors, so a stop request
     * from another thread is seen by the loop.
     */
    private boolean keepWorking;
    private ResourceGroupContainer rgContainer;

    private long groupId = -1;
    
    private ResourceManager manager;
    
    private final static Logger logger = Logger.getLogger(WorkerThread.class);
    
    /**
     * @return the keepWorking
     */
    synchronized boolean isKeepWorking() {
        return keepWorking;
    }

    /**
     * @param keepWorking the keepWorking to set
     */
    synchronized void setKeepWorking(boolean keepWorking) {
        this.keepWorking = keepWorking;
    }
    
    /**
     * Creates the WorkerThread that processes the queue of the specified group
     * @param container the ResourceGroup container
     * @param manager the ResourceManager used for allocation
     */
    WorkerThread(ResourceGroupContainer container, ResourceManager manager) {        
        rgContainer = container;
        keepWorking = true;
        groupId = rgContainer.getResourceGroup().getId();
        this.manager = manager;
        // label the thread with its group
        setName("Queue-Processor-" + groupId);
    }
    
    @Override
    public void run() {
        logger.debug("Starting Queue Processing Thread for Resource Group # " + groupId);
        
        // continues to run until told to stop working
        while (isKeepWorking()) {
            try {
                // Allocation keeps running with no wait while it succeeds, so the queue drains
                // before the thread blocks.
                boolean resourceAssigned = manager.tryToAllocate(groupId);  
                if (resourceAssigned) {
                	// Yield gives other threads a turn between allocations without sleeping.
                	yield();
                	continue;
                }
                
                // don't go to sleep if we're out
                if (isKeepWorking()) {
                    logger.debug("Waiting for notification of a new Resource / Queue Item becoming available for Resource Group #" + groupId);
                    // Blocks until the group container signals that a queue item or resource is
                    // available.
                    rgContainer.waitForQueueNotification();
                }
            } catch (Exception ex) {
            	// swallow exceptions in thread process so that dispatch process
            	// continues
                logger.error("Error in the Queue Processing Thread for Resource Group #" +
                		groupId + ", ignoring the error and continuing.", ex);
            }
        }
        logger.debug("Queue Processing Thread for Resource Group #" + groupId + " has ended.");
    }
}
