package com.sysavio.workflow.resourcemanager.util;

import com.sysavio.workflow.resourcemanager.ValidationException;
import com.sysavio.workflow.resourcemanager.entities.Resource;

/**
 * Checks the properties of one resource on its own (the resource manager then checks it against
 * the other resources). Codes: VR-001 name missing, VR-002 resource type missing, VR-003
 * connection string missing, VR-004 negative maximum of concurrent users, VR-005 heartbeat
 * frequency not positive.
 */
public final class ResourceValidator {

    private ResourceValidator() {
    }

    public static void validateResource(Resource resource) throws ValidationException {
        ValidationException ve = new ValidationException();
        if (isBlank(resource.getName())) {
            ve.addErrorCode("VR-001");
        }
        if (resource.getResourceType() == null) {
            ve.addErrorCode("VR-002");
        }
        if (isBlank(resource.getConnectionString())) {
            ve.addErrorCode("VR-003");
        }
        if (resource.getMaxConcurrentUsers() < 0) {
            ve.addErrorCode("VR-004");
        }
        if (resource.getHeartbeatFrequency() != null && resource.getHeartbeatFrequency().longValue() <= 0) {
            ve.addErrorCode("VR-005");
        }
        if (!ve.getErrorCodes().isEmpty()) {
            throw ve;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
