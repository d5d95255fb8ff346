package com.sysavio.workflow.resourcemanager.event;

import com.sysavio.workflow.core.event.WorkflowEvent;

import org.jbpm.graph.exe.Token;

/**
 * The resource request of a token was rejected (the protection keys do not match).
 */
public class ResourceRequestRejectedEvent extends WorkflowEvent {

    private static final long serialVersionUID = 1L;

    private final Token token;

    public ResourceRequestRejectedEvent(Token token) {
        this.token = token;
    }

    public Token getToken() {
        return token;
    }
}
