package com.sysavio.workflow.resourcemanager.mgmt.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;

/**
 * Rules shared by the allocation strategies.
 */
public final class AllocationUtility {

    private AllocationUtility() {
    }

    /**
     * A resource can take another user when it is active, administratively and operationally
     * online, and has fewer users than its maximum (a maximum of 0 or less means no limit).
     */
    public static boolean isResourceAvailable(Resource resource) {
        if (resource == null || !resource.getActive()) {
            return false;
        }
        if (resource.getAdministrationState() != ResourceState.ONLINE
            || resource.getOperationalState() != ResourceState.ONLINE) {
            return false;
        }
        int max = resource.getMaxConcurrentUsers();
        return max <= 0 || resource.getUserCount() < max;
    }
}
