/*
 * A ResourceFailedEvent subtype carrying the same token, node and resource, and told apart from
 * other failures only by its class.
 */
package com.sysavio.workflow.resourcemanager.event;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

public class ForwardedNodeTimeoutEvent extends ResourceFailedEvent {

    public ForwardedNodeTimeoutEvent(Object source, Token token, Node node, Resource resource) {
        super(source, token, node, resource);
    }

}
