/*
 * Event holding the token of a process and, when built with the three-argument constructor, the
 * resource it acquired and the key under which it was allocated.
 */
package com.sysavio.workflow.resourcemanager.event;

import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.resourcemanager.entities.Resource;

import org.jbpm.graph.exe.Token;

/**
 * Message that indicates a process held by a token has acquired a resource.
 */
public class ResourceAcquiredEvent extends WorkflowEvent {

    private Token token;
    private Resource resource;
    private String allocatedResourceKey;

    /**
     * Leaves resource and allocatedResourceKey null, so both of their getters return null for
     * events built this way.
     */
    public ResourceAcquiredEvent(Token token) {
        this.token = token;
    }

    public ResourceAcquiredEvent(Token token, Resource resource, String allocatedResourceKey) {
        this.token = token;
        this.resource = resource;
        this.allocatedResourceKey = allocatedResourceKey;
    }

    public Token getToken() {
        return token;
    }

    public Resource getResource() {
        return resource;
    }

    public String getAllocatedResourceKey() {
        return allocatedResourceKey;
    }

}
