package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.resourcemanager.entities.Resource;

/**
 * Builds the allocation key of a resource (which a token may ask for to get exactly that
 * resource) and tells whether a resource matches a key.
 */
public interface IAllocationKeyService {

    String generateAllocationKey(Resource resource);

    boolean isMatch(Resource resource, String key);
}
