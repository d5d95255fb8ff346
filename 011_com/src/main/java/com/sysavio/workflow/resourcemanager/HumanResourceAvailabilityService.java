package com.sysavio.workflow.resourcemanager;

import com.sysavio.neptune.usermgmt.service.IUserAvailabilityService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.resourcemanager.entities.Resource;

/**
 * This class is an instance of IUserAvailabilityService
 */

public class HumanResourceAvailabilityService implements IUserAvailabilityService {

    /**
     *
     * @param username_a The name of a user
     * @return true if the user has a "busy" human resource associated to it
     */
    public boolean isBusy(String username_a) {
        // The ResourceManagement service must be registered, otherwise the lookup result is
        // dereferenced and fails.
        ResourceManagement resourceManagement = ServiceRegistry.getDefault().lookup(ResourceManagement.class);

        Resource resource = resourceManagement.getResourceByUser(username_a);

        if (resource != null) {
            // Busy only when the resource found for the user carries that exact user name; a
            // resource under a different name counts as not busy.
            if (resource.getName().equals(username_a)) {
                return true;
            }
        }
        return false;
    }
}
