/*
 * Immutable event that carries the token that gives up its resource, the process node where this
 * happens, and the source of the event.
 */
package com.sysavio.workflow.resourcemanager.event;

import com.sysavio.workflow.core.event.WorkflowEvent;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * A token at the given node releases the resource it holds.
 */
public class ReleaseResourceEvent extends WorkflowEvent {

    private static final long serialVersionUID = 1L;

    private final Token token;
    private final Node node;

    public ReleaseResourceEvent(Object source, Token token, Node node) {
        super(source);
        this.token = token;
        this.node = node;
    }

    public Token getToken() {
        return token;
    }

    public Node getNode() {
        return node;
    }
}
