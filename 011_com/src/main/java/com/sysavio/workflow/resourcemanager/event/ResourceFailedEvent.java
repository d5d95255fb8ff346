/*
 * Event describing a resource failure for a token at a jBPM node, carrying the failed resource.
 * isHeartBeatFailure tells heartbeat failures apart by reading the resource's operational state.
 */
package com.sysavio.workflow.resourcemanager.event;

import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

public class ResourceFailedEvent extends WorkflowEvent {

    private Token token;
    private Node node;
    private Resource resource;

    public ResourceFailedEvent(Object source, Token token, Node node, Resource resource) {
        super(source);
        this.token = token;
        this.node = node;
        this.resource = resource;
    }

    public Token getToken() {
        return token;
    }
    public Node getNode() {
        return node;
    }
    public Resource getResource() {
        return resource;
    }

    /**
     * Reads the state when called, not when the event was created. Throws NullPointerException if
     * the event was built with a null resource.
     */
    public boolean isHeartBeatFailure() {
        return resource.getOperationalState() == ResourceState.HEARTBEAT_ERROR;
    }

}
