/*
 * Reports queue statistics for one resource group, reading the group's current queue through the
 * container on every call.
 */
package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.core.queue.monitor.IQueueMonitor;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroupQueue;

/**
 * This class is a KPI for the Queue Functionality in the ResourceGroup
 */
public class ResourceGroupQueueSampler implements IQueueMonitor{

    private ResourceGroupContainer group;
    
    public ResourceGroupQueueSampler(ResourceGroupContainer group) {
        this.group = group;
    }
    
    public void flush() {
        throw new UnsupportedOperationException();
    }

    /**
     * Mean delay per removed item by integer division, e.g. total delay 1000 over 3 removals gives
     * 333; with no removals it returns 0 rather than dividing by zero.
     */
    public long getAverageDelay() {
        long total = getQueue().getRemoved();
        if (total == 0) {
            return 0;
        } else {
            long delay = getQueue().getTotalDelay();
            return delay / total;
        }
    }

    public int getMaxSize() {
        return getQueue().getMax();
    }

    public int getSize() {
        return getQueue().size();
    }

    public int getTotal() {
        return getQueue().getAdded();
    }
    
    private ResourceGroupQueue getQueue() {
        return group.getResourceGroup().getQueue();
    }


}
