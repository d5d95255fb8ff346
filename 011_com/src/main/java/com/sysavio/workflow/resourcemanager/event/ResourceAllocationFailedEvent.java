/*
 * Immutable event that records a failed allocation: the resource that was asked for, the workflow
 * message that named it and the token that asked, plus the source.
 */
package com.sysavio.workflow.resourcemanager.event;

import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.resourcemanager.entities.Resource;

import org.jbpm.graph.exe.Token;

/**
 * A task message named a resource that could not be allocated to the token.
 */
public class ResourceAllocationFailedEvent extends WorkflowEvent {

    private static final long serialVersionUID = 1L;

    private final Resource resource;
    /**
     * The task message whose resource could not be given to the token.
     */
    private final WorkflowMessage message;
    private final Token token;

    public ResourceAllocationFailedEvent(Object source, Resource resource, WorkflowMessage message, Token token) {
        super(source);
        this.resource = resource;
        this.message = message;
        this.token = token;
    }

    public Resource getResource() {
        return resource;
    }

    public WorkflowMessage getMessage() {
        return message;
    }

    public Token getToken() {
        return token;
    }
}
